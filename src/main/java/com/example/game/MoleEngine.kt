/*
 * Stateless game rules: build the empty board, pick what pops up, score a whack and derive round
 * timings from a difficulty. Every function takes its inputs as arguments, so callers own the
 * board and the clock.
 */
package com.example.game

import kotlin.random.Random

object MoleEngine {
    const val HOLE_COUNT = 9
    const val BOMB_PENALTY = -15
    const val GOLDEN_TIME_BONUS_SECONDS = 2

    fun createEmptyHoles(): List<MoleHoleState> {
        // Hole i sits at list position i, so a hole's index is also its list position.
        return List(HOLE_COUNT) { index ->
            MoleHoleState(index = index)
        }
    }

    fun pickMoleKind(
        difficulty: MoleDifficulty,
        random: Random = Random.Default
    ): MoleKind {
        // One roll covers both odds; on CLASSIC a roll of 0.20 is past 0.16 but under 0.28, so it
        // yields BOMB.
        val roll = random.nextFloat()
        return when {
            roll < difficulty.goldenChance -> MoleKind.GOLDEN
            roll < difficulty.goldenChance + difficulty.bombChance -> MoleKind.BOMB
            else -> MoleKind.NORMAL
        }
    }

    fun calculateWhackPoints(
        kind: MoleKind,
        nextStreak: Int
    ): Int {
        // Streaks below 1 count as 1, so bonuses never go negative; NORMAL caps at streak 6 (20
        // pts) and GOLDEN caps at streak 5 (50 pts).
        val safeStreak = nextStreak.coerceAtLeast(1)
        return when (kind) {
            MoleKind.NORMAL -> {
                val streakBonus = ((safeStreak - 1) * 2).coerceAtMost(10)
                10 + streakBonus
            }
            MoleKind.GOLDEN -> {
                val goldenStreakBonus = ((safeStreak - 1) * 5).coerceAtMost(20)
                30 + goldenStreakBonus
            }
            MoleKind.BOMB -> BOMB_PENALTY
        }
    }

    fun applyGoldenTimeBonus(
        currentRemaining: Int,
        maxDuration: Int
    ): Int {
        // Capped at the round length: 44 remaining out of 45 gives 45, not 46.
        return (currentRemaining + GOLDEN_TIME_BONUS_SECONDS).coerceAtMost(maxDuration)
    }

    /**
     * [elapsedFraction] is the share of the round already played, clamped to 0..1;
     * the interval moves linearly from the start value to the end value.
     */
    fun computeDynamicSpawnMs(difficulty: MoleDifficulty, elapsedFraction: Float): Long {
        // For CLASSIC at t=0.25 this gives 660 + (380-660)*0.25 = 590 ms.
        val t = elapsedFraction.coerceIn(0f, 1f)
        return (difficulty.spawnIntervalStartMs + (difficulty.spawnIntervalEndMs - difficulty.spawnIntervalStartMs) * t)
            .toLong()
    }

    fun computeDynamicVisibleMs(difficulty: MoleDifficulty, elapsedFraction: Float): Long {
        val t = elapsedFraction.coerceIn(0f, 1f)
        // toLong truncates; for CLASSIC at t=0.5 this gives 1200 - 230 = 970 ms.
        return (difficulty.visibleDurationStartMs +
            (difficulty.visibleDurationEndMs - difficulty.visibleDurationStartMs) * t)
            .toLong()
    }
}
