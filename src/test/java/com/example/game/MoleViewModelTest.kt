/*
 * Drives MoleViewModel directly, with no activity, using Robolectric's main looper as the game
 * clock through advance. The store is cleared before and after each test, so the stored best and
 * totals start at zero and no write is left queued for the next test.
 */
package com.example.game

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.advance
import com.example.context
import com.example.raisedHole
import com.example.resetStore
import com.example.stored
import com.example.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MoleViewModelTest {
    private lateinit var vm: MoleViewModel
    private val state get() = vm.uiState.value

    @Before
    fun setUp() {
        resetStore()
        // The view model is built straight from the application context instead of through a
        // ViewModelProvider.
        vm = MoleViewModel(context as Application)
    }

    @After
    fun settle() = resetStore()

    @Test
    fun molesRiseAfter220MsAndHideOnTheDifficultysTiming() {
        vm.startRound()
        // The first mole rises exactly 220 ms after the start: none at 219 ms, exactly one at 220
        // ms.
        advance(219)
        assertTrue(state.holes.none { it.isUp })
        advance(1)
        val hole = state.holes.single { it.isUp }.index
        // The mole stays up exactly 1200 ms, the engine's CLASSIC visible time at the start of a
        // round.
        advance(1_199)
        assertTrue(state.holes[hole].isUp)
        advance(1)
        assertFalse(state.holes[hole].isUp)
    }

    @Test
    fun tapsOnWhackedOrEmptyHolesClearTheStreakWithoutScoring() {
        vm.startRound()
        val first = vm.raisedHole(MoleKind.NORMAL)
        vm.onHoleTapped(first)
        // A second tap on the mole already whacked scores nothing and resets the streak to 0,
        // while the best streak stays 1.
        vm.onHoleTapped(first)
        assertEquals(listOf(10, 1, 0, 1), listOf(state.score, state.hitsCount, state.streak, state.bestStreak))
        vm.onHoleTapped(vm.raisedHole(MoleKind.NORMAL))
        // The next two whacks score 10 at streak 0 and 12 at streak 1, so the score is 10 + 10 +
        // 12 = 32 and the best streak is 2.
        vm.onHoleTapped(vm.raisedHole(MoleKind.NORMAL))
        assertEquals(listOf(32, 3, 2, 2), listOf(state.score, state.hitsCount, state.streak, state.bestStreak))
        // A tap on an empty hole only clears the streak; the score and best streak stay the same.
        vm.onHoleTapped(state.holes.first { !it.isUp }.index)
        assertEquals(listOf(32, 0, 2), listOf(state.score, state.streak, state.bestStreak))
    }

    @Test
    fun bombsCostPointsBreakTheStreakAndNeverTakeTheScoreBelowZero() {
        vm.startRound(MoleDifficulty.FRENZY)
        vm.onHoleTapped(vm.raisedHole(MoleKind.NORMAL))
        vm.onHoleTapped(vm.raisedHole(MoleKind.NORMAL))
        // In FRENZY, 10 + 12 = 22, and the bomb takes 15, leaving 7; the bomb doesn't count as a
        // hit and sets the streak to 0.
        vm.onHoleTapped(vm.raisedHole(MoleKind.BOMB))
        assertEquals(listOf(7, 2, 0, 2), listOf(state.score, state.hitsCount, state.streak, state.bestStreak))
        // A second bomb would give 7 - 15 = -8, but the score stops at 0.
        vm.onHoleTapped(vm.raisedHole(MoleKind.BOMB))
        assertEquals(listOf(0, 2), listOf(state.score, state.hitsCount))
    }

    @Test
    fun goldenWhackAddsTwoSeconds() {
        vm.startRound(MoleDifficulty.FRENZY)
        // Playing 3 s first leaves the 35 s clock low enough that 2 more seconds cannot run into
        // the round-length cap.
        advance(3_000)
        val golden = vm.raisedHole(MoleKind.GOLDEN)
        val before = state.remainingSeconds
        vm.onHoleTapped(golden)
        assertEquals(before + 2, state.remainingSeconds)
        // The golden mole is whacked at streak 0, so it is worth its base 30 points.
        assertEquals(30, state.score)
    }

    @Test
    fun lastTickEndsTheRoundStoresItAndOnlyAPositiveScoreAboveTheBestIsNew() {
        vm.startRound()
        // At 44999 ms one second is still left; the next millisecond ends the round at 0.
        advance(44_999)
        assertEquals(listOf(MoleGameStatus.PLAYING, 1), listOf(state.status, state.remainingSeconds))
        advance(1)
        assertEquals(listOf(MoleGameStatus.GAME_OVER, 0), listOf(state.status, state.remainingSeconds))
        assertTrue(state.holes.none { it.isUp })
        // A score of 0 is not a new high score, even though the stored best is also 0.
        assertFalse(state.isNewHighScore)
        waitFor { stored().gamesPlayed == 1 }

        // The second round's 10 beats the stored 0, so it is new, and the store then holds best
        // 10, 1 whack and 2 games.
        vm.startRound()
        vm.onHoleTapped(vm.raisedHole(MoleKind.NORMAL))
        advance(45_000)
        assertTrue(state.isNewHighScore)
        waitFor { state.highScore == 10 }
        assertEquals(listOf(10, 1, 2), stored().let { listOf(it.highScore, it.totalWhacks, it.gamesPlayed) })

        // The third round's 10 only equals the stored best, so it is not new.
        vm.startRound()
        vm.onHoleTapped(vm.raisedHole(MoleKind.NORMAL))
        advance(45_000)
        assertFalse(state.isNewHighScore)
    }

    @Test
    fun resumeWithoutPauseLeavesTheClockAlone() {
        vm.startRound()
        advance(600)
        // Resuming without a pause first must leave the clock as it was: 600 + 400 = 1000 ms gives
        // one tick, 45 to 44.
        vm.onAppResumed()
        advance(400)
        assertEquals(44, state.remainingSeconds)
    }
}
