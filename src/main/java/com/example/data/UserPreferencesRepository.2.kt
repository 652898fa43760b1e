/*
 * Gives every Context one shared preferences DataStore; the delegate keeps one instance per
 * process.
 */
package com.example.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.moleDataStore: DataStore<Preferences> by preferencesDataStore(name = "whack_a_mole_prefs")
