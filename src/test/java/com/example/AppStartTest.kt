package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.moleDataStore
import com.example.game.MoleViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun startShowsScreenWithStoredSettings() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        runBlocking {
            context.moleDataStore.edit {
                it.clear()
                it[booleanPreferencesKey("sound_enabled")] = false
                it[intPreferencesKey("theme_mode")] = 2
                it[intPreferencesKey("high_score")] = 120
                it[intPreferencesKey("total_whacks")] = 33
            }
        }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        lateinit var vm: MoleViewModel
        scenario.onActivity { vm = ViewModelProvider(it)[MoleViewModel::class.java] }
        compose.waitUntil(5_000) { vm.uiState.value.highScore == 120 }
        val state = vm.uiState.value
        assertEquals(false, state.soundEnabled)
        assertEquals(true, state.darkThemeOverride)
        assertEquals(33, state.totalWhacks)
        for (hole in 1..9) compose.onNodeWithContentDescription("Hole $hole, empty").assertIsDisplayed()
        compose.onNodeWithText("Best 120", substring = true).assertIsDisplayed()
        compose.onNodeWithText("Classic").assertIsDisplayed()
        compose.onNodeWithText("Start").assertIsDisplayed()
    }
}
