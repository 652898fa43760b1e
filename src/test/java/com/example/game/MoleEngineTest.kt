/*
 * Unit tests of MoleEngine's pure functions, run with fixed inputs and no Android runtime; a
 * rigged Random makes each roll exact.
 */
package com.example.game

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Test

class MoleEngineTest {
    /**
     * nextFloat returns the given value and nextBits returns 0, so any other random value the
     * engine asks for is also fixed.
     */
    private fun rolling(value: Float) = object : Random() {
        override fun nextBits(bitCount: Int) = 0
        override fun nextFloat() = value
    }

    @Test
    fun oneRollPicksGoldenThenBombThenNormal() {
        // CLASSIC: golden below 0.16, bomb below 0.16 + 0.12.
        val kinds = listOf(0f, 0.159f, 0.16f, 0.279f, 0.281f, 0.99f)
            .map { MoleEngine.pickMoleKind(MoleDifficulty.CLASSIC, rolling(it)) }
        // The limits are exclusive: 0.159 is golden but 0.16 is a bomb, 0.279 is a bomb but 0.281
        // is normal.
        assertEquals(
            listOf(MoleKind.GOLDEN, MoleKind.GOLDEN, MoleKind.BOMB, MoleKind.BOMB, MoleKind.NORMAL, MoleKind.NORMAL),
            kinds,
        )
    }

    @Test
    fun pointsGrowWithStreakUpToTheirCaps() {
        val streaks = listOf(0, 1, 2, 5, 6, 9)
        // NORMAL gives 10 at streak 0 or 1 and then 2 more per step (2 gives 12, 5 gives 18), up
        // to a cap of 20 from streak 6; GOLDEN gives 30 and then 5 more per step, reaching its cap
        // of 50 at streak 5; BOMB is always -15.
        assertEquals(listOf(10, 10, 12, 18, 20, 20), streaks.map { MoleEngine.calculateWhackPoints(MoleKind.NORMAL, it) })
        assertEquals(listOf(30, 30, 35, 50, 50, 50), streaks.map { MoleEngine.calculateWhackPoints(MoleKind.GOLDEN, it) })
        assertEquals(List(6) { -15 }, streaks.map { MoleEngine.calculateWhackPoints(MoleKind.BOMB, it) })
    }

    @Test
    fun goldenBonusIsCappedAtRoundLength() {
        // A golden whack adds 2 seconds (40 gives 42), but the result never goes past the round
        // length (44 gives 45, not 46).
        assertEquals(42, MoleEngine.applyGoldenTimeBonus(40, 45))
        assertEquals(45, MoleEngine.applyGoldenTimeBonus(44, 45))
    }

    @Test
    fun timingsRampLinearlyOverTheRoundAndClamp() {
        val fractions = listOf(-1f, 0f, 0.5f, 1f, 2f)
        // CLASSIC's spawn delay moves linearly from 660 to 380 ms and its visible time from 1200
        // to 740 ms as the fraction goes from 0 to 1; fractions outside 0 to 1 clamp to the ends.
        assertEquals(listOf(660L, 660L, 520L, 380L, 380L), fractions.map { MoleEngine.computeDynamicSpawnMs(MoleDifficulty.CLASSIC, it) })
        assertEquals(listOf(1200L, 1200L, 970L, 740L, 740L), fractions.map { MoleEngine.computeDynamicVisibleMs(MoleDifficulty.CLASSIC, it) })
        // FRENZY's spawn delay is 360 ms halfway through a round.
        assertEquals(360L, MoleEngine.computeDynamicSpawnMs(MoleDifficulty.FRENZY, 0.5f))
    }
}
