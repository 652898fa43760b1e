/*
 * Runs UserPreferencesRepository against the app's real DataStore, cleared before each test, and
 * reads results back through stored() or the raw stored key. Covers the defaults for missing keys,
 * the integer code behind the theme override, and how round results add up.
 */
package com.example.data

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.context
import com.example.resetStore
import com.example.stored
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class UserPreferencesRepositoryTest {
    private val repo = UserPreferencesRepository(context)
    /**
     * Reads the raw theme_mode integer, not the decoded value, so the test can see how the
     * override is encoded.
     */
    private val themeCode get() = runBlocking { context.moleDataStore.data.first()[intPreferencesKey("theme_mode")] }

    @Before
    fun clear() = resetStore()

    @Test
    fun missingKeysGiveDefaults() = assertEquals(MolePreferences(), stored())

    @Test
    fun themeOverrideIsStoredAsCodeAndDecoded() {
        runBlocking { repo.setDarkThemeOverride(true) }
        // A dark override is stored as code 2 and decodes back to true.
        assertEquals(2 to true, themeCode to stored().darkThemeOverride)
        runBlocking { repo.setDarkThemeOverride(false) }
        assertEquals(1 to false, themeCode to stored().darkThemeOverride)
        // An unknown code such as 7 decodes to null, the same as no override at all.
        resetStore { it[intPreferencesKey("theme_mode")] = 7 }
        assertEquals(null, stored().darkThemeOverride)
    }

    @Test
    fun roundResultsOnlyRaiseHighScoreAndAlwaysCountTheGame() {
        // The high score only goes up (50, then 30 leaves 50, then 80), whacks add up to 4 + 0 + 3
        // = 7, and every call counts one game.
        runBlocking { repo.recordRoundResult(score = 50, whacksInRound = 4) }
        assertEquals(listOf(50, 4, 1), stored().let { listOf(it.highScore, it.totalWhacks, it.gamesPlayed) })
        runBlocking { repo.recordRoundResult(score = 30, whacksInRound = 0) }
        assertEquals(listOf(50, 4, 2), stored().let { listOf(it.highScore, it.totalWhacks, it.gamesPlayed) })
        runBlocking { repo.recordRoundResult(score = 80, whacksInRound = 3) }
        assertEquals(listOf(80, 7, 3), stored().let { listOf(it.highScore, it.totalWhacks, it.gamesPlayed) })
    }
}
