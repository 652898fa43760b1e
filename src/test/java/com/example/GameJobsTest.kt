/*
 * Plays rounds through MainActivity with the shared AppTest helpers: taps go through Compose test
 * nodes, time moves on Robolectric's main looper through step, and checks read both the view
 * model's state and on-screen text or tags. Moles are found with raisedHole, which keeps advancing
 * the clock until the wanted kind is up, so no test depends on one random sequence. Pause and
 * resume are driven by moving the ActivityScenario between lifecycle states.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.game.MoleDifficulty
import com.example.game.MoleGameStatus
import com.example.game.MoleKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Rounds played on MainActivity's screen, from picking a difficulty to pause and resume. */
@RunWith(AndroidJUnit4::class)
class GameJobsTest : AppTest() {
    @Test
    fun difficultyChipsSetDifficultyAndReturnToReady() {
        launch()
        // Starts a round first so the test shows that picking a chip in the middle of a round
        // sends it back to READY.
        tap("Start")
        tap("Frenzy")
        assertEquals(MoleDifficulty.FRENZY, state.difficulty)
        assertEquals(MoleGameStatus.READY, state.status)
        // The round returns to READY with the new difficulty's full length, 35 s for FRENZY, and
        // not the time left in the round it left.
        assertEquals(35, state.remainingSeconds)
        compose.onNodeWithText("Frenzy").assertIsSelected()
        compose.onNodeWithText("Classic").assertIsNotSelected()
        compose.onNodeWithText("35s left").assertIsDisplayed()
        tap("Easy")
        assertEquals(MoleDifficulty.EASY, state.difficulty)
        assertEquals(45, state.totalSeconds)
    }

    @Test
    fun startActionRunsTimerAndMolesPopUpAndHide() {
        launch()
        tap("Start")
        assertEquals(MoleGameStatus.PLAYING, state.status)
        // The first mole rises 220 ms after the start, so 400 ms leaves exactly one hole up, and
        // single() would throw if there were none or two.
        step(400)
        val hole = state.holes.single { it.isUp }.index
        compose.onNodeWithContentDescription("Hole ${hole + 1}", substring = true).assertIsDisplayed()
        // 400 + 800 = 1200 ms have passed, so exactly one one-second tick has run: 45 becomes 44.
        step(800)
        assertEquals(44, state.remainingSeconds)
        compose.onNodeWithText("44s left").assertIsDisplayed()
        // Steps in 50 ms slices, 3 s at most, until that mole goes down; the assert then fails if
        // it stayed up all that time.
        repeat(60) { if (state.holes[hole].isUp) step(50) }
        assertFalse(state.holes[hole].isUp)

        tap("Classic")
        // After tapping Classic, a tap on hole index 4 must leave the status PLAYING and count no
        // hit.
        compose.onNodeWithTag("mole_hole_4").performClick()
        assertEquals(MoleGameStatus.PLAYING, state.status)
        assertEquals(0, state.hitsCount)
    }

    @Test
    fun whackScoresMoleShowsLabelAndEmptyHoleClearsStreak() {
        launch()
        tap("Start")
        val hole = vm.raisedHole(MoleKind.NORMAL)
        compose.onNodeWithContentDescription("Hole ${hole + 1}, mole").assertIsDisplayed()
        // Stopping the Compose clock's auto advance keeps the "+10" label's animation from running
        // out before it is checked; the next line moves that clock forward by only 100 ms.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithTag("mole_hole_$hole").performClick()
        compose.mainClock.advanceTimeBy(100)
        // A NORMAL whack at streak 0 is worth 10, as the engine test shows, and it raises both
        // streak and best streak to 1.
        assertEquals(listOf(10, 1, 1, 1), listOf(state.score, state.hitsCount, state.streak, state.bestStreak))
        compose.onNodeWithText("+10").assertIsDisplayed()
        compose.mainClock.autoAdvance = true
        // With auto advance back on, 280 ms of looper time is enough for the whacked mole to go
        // down.
        step(280)
        assertFalse(state.holes[hole].isUp)

        // A tap on an empty hole clears the streak but leaves the score, hits and best streak as
        // they were.
        compose.onNodeWithTag("mole_hole_${state.holes.first { !it.isUp }.index}").performClick()
        assertEquals(listOf(10, 1, 0, 1), listOf(state.score, state.hitsCount, state.streak, state.bestStreak))
    }

    @Test
    fun roundEndsShowsResultAndStoresIt() {
        // Earlier totals are seeded so the test shows the round adding to them; 5 is below the
        // coming score of 10, so the high score must rise.
        launch {
            it[intPreferencesKey("high_score")] = 5
            it[intPreferencesKey("total_whacks")] = 7
            it[intPreferencesKey("games_played")] = 2
        }
        tap("Start")
        compose.onNodeWithTag("mole_hole_${vm.raisedHole(MoleKind.NORMAL)}").performClick()
        // 48 s is more than the 45 s round, even with the 1.2 s spent before the whack.
        step(48_000)
        assertEquals(MoleGameStatus.GAME_OVER, state.status)
        assertTrue(state.holes.none { it.isUp })
        assertTrue(state.isNewHighScore)
        compose.onNodeWithText("Round over! Final score 10").assertIsDisplayed()
        compose.onNodeWithText("New high score!").assertIsDisplayed()
        // Games played going from 2 to 3 shows the round's write has landed; then the high score
        // is 10 and total whacks are 7 + 1 = 8.
        waitFor { stored().gamesPlayed == 3 }
        assertEquals(listOf(10, 8), stored().let { listOf(it.highScore, it.totalWhacks) })
        // The state's high score is updated asynchronously after the write, so the test waits for
        // it before checking the top bar's text.
        waitFor { state.highScore == 10 }
        compose.onNodeWithText("Best 10 · Whacks 8").assertIsDisplayed()
    }

    @Test
    fun restartAndPlayAgainStartNewRoundAtSameDifficulty() {
        launch()
        tap("Frenzy")
        tap("Start")
        // Three seconds into a 35 s Frenzy round the clock must already be below 35.
        step(3_000)
        assertTrue(state.remainingSeconds < 35)
        // Restart gives a fresh PLAYING round at the full 35 s and does not return to READY.
        tap("Restart")
        assertEquals(MoleGameStatus.PLAYING, state.status)
        assertEquals(35, state.remainingSeconds)
        // 38 s is more than the restarted 35 s round, so the round must be over.
        step(38_000)
        assertEquals(MoleGameStatus.GAME_OVER, state.status)
        // Play again keeps FRENZY and starts from the full 35 s again.
        tap("Play again")
        assertEquals(MoleGameStatus.PLAYING, state.status)
        assertEquals(MoleDifficulty.FRENZY, state.difficulty)
        assertEquals(35, state.remainingSeconds)
    }

    @Test
    fun leavingPausesRoundAndComingBackCarriesOn() {
        launch()
        tap("Start")
        step(1_300)
        assertTrue(state.holes.any { it.isUp })
        // Moving the scenario to STARTED takes the activity out of RESUMED, which pauses the
        // round: all moles go down and the clock stops.
        scenario.moveToState(Lifecycle.State.STARTED)
        val left = state.remainingSeconds
        assertTrue(state.holes.none { it.isUp })
        // Five seconds of looper time pass without a single tick and without any mole rising.
        step(5_000)
        assertEquals(left, state.remainingSeconds)
        assertTrue(state.holes.none { it.isUp })
        scenario.moveToState(Lifecycle.State.RESUMED)
        // After resuming, 1.1 s brings exactly one tick, so the clock carries on from where it
        // paused and does not count the paused time.
        step(1_100)
        assertEquals(MoleGameStatus.PLAYING, state.status)
        assertEquals(left - 1, state.remainingSeconds)
        assertTrue(state.holes.any { it.isUp })
    }
}
