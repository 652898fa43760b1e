/*
 * Turns the stored DataStore keys into MolePreferences snapshots, and writes settings and
 * finished-round results back. Reads go through preferencesFlow, which fills in defaults for
 * missing keys. Each write runs inside one DataStore edit block. The theme is stored as an int
 * code and decoded into the nullable Boolean.
 */
package com.example.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/*
 * Gives every Context one shared preferences DataStore; the delegate keeps one instance per
 * process.
 */
val Context.moleDataStore: DataStore<Preferences> by preferencesDataStore(name = "whack_a_mole_prefs")

/**
 * Typed access to the WhackMole DataStore.
 */
class UserPreferencesRepository(private val context: Context) {

    private object Keys {
        val SOUND_ENABLED = booleanPreferencesKey("sound_enabled")

        // Tri-state: 0 = follow system, 1 = force light, 2 = force dark.
        val THEME_MODE = intPreferencesKey("theme_mode")

        val HIGH_SCORE = intPreferencesKey("high_score")
        val TOTAL_WHACKS = intPreferencesKey("total_whacks")
        val GAMES_PLAYED = intPreferencesKey("games_played")
    }

    /** Reactive stream of the full settings + lifetime-stats snapshot. */
    val preferencesFlow: Flow<MolePreferences> = context.moleDataStore.data.map { prefs ->
        MolePreferences(
            soundEnabled = prefs[Keys.SOUND_ENABLED] ?: true,
            darkThemeOverride = when (prefs[Keys.THEME_MODE] ?: 0) {
                // Code 1 maps to false and 2 to true; a missing key (read as 0) or any other
                // stored number yields null.
                1 -> false
                2 -> true
                else -> null
            },
            highScore = prefs[Keys.HIGH_SCORE] ?: 0,
            totalWhacks = prefs[Keys.TOTAL_WHACKS] ?: 0,
            gamesPlayed = prefs[Keys.GAMES_PLAYED] ?: 0,
        )
    }

    suspend fun setSoundEnabled(enabled: Boolean) {
        context.moleDataStore.edit { it[Keys.SOUND_ENABLED] = enabled }
    }

    suspend fun setDarkThemeOverride(dark: Boolean) {
        // Only ever writes 1 or 2, the same codes preferencesFlow decodes.
        context.moleDataStore.edit { it[Keys.THEME_MODE] = if (dark) 2 else 1 }
    }

    /**
     * Folds a finished round into the lifetime stats.
     */
    suspend fun recordRoundResult(score: Int, whacksInRound: Int) {
        // The reads and writes of all three counters share one atomic edit, so a concurrent call
        // cannot slip in between them.
        context.moleDataStore.edit { prefs ->
            if (score > (prefs[Keys.HIGH_SCORE] ?: 0)) prefs[Keys.HIGH_SCORE] = score
            // A zero or negative whack count leaves the total untouched, but the round still
            // counts toward gamesPlayed.
            if (whacksInRound > 0) {
                prefs[Keys.TOTAL_WHACKS] = (prefs[Keys.TOTAL_WHACKS] ?: 0) + whacksInRound
            }
            prefs[Keys.GAMES_PLAYED] = (prefs[Keys.GAMES_PLAYED] ?: 0) + 1
        }
    }
}
