/*
 * Seeds DataStore with non-default settings, launches MainActivity, and waits until the view model
 * has loaded them before checking both the state and what the fresh, not yet started screen draws.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The README's start command: MainActivity opens the game screen with the stored settings. */
@RunWith(AndroidJUnit4::class)
class AppStartTest : AppTest() {
    @Test
    fun startShowsScreenWithStoredSettings() {
        // launch clears the store and writes these keys before the activity starts, so the view
        // model's first read already sees them.
        launch {
            it[booleanPreferencesKey("sound_enabled")] = false
            it[intPreferencesKey("theme_mode")] = 2
            it[intPreferencesKey("high_score")] = 120
            it[intPreferencesKey("total_whacks")] = 33
        }
        // The settings load asynchronously, so the test waits on the high score as a sign that the
        // stored values have reached the state before it checks the others.
        waitFor { state.highScore == 120 }
        assertEquals(false, state.soundEnabled)
        // theme_mode code 2 decodes to a dark override, the same mapping the repository test
        // checks.
        assertEquals(true, state.darkThemeOverride)
        assertEquals(33, state.totalWhacks)
        // Content descriptions number holes from 1 to 9, while test tags and state indexes
        // elsewhere start at 0.
        for (hole in 1..9) compose.onNodeWithContentDescription("Hole $hole, empty").assertIsDisplayed()
        // Labels show current states, so sound off reads "Sound off" and the dark override reads
        // "Dark theme".
        for (text in listOf("Best 120 · Whacks 33", "Sound off", "Dark theme", "Restart", "Easy", "Classic",
            "Frenzy", "Score 0", "45s left", "Start")) compose.onNodeWithText(text).assertIsDisplayed()
    }
}
