/*
 * Holds per-level tuning for a round: its length, how many moles may be up at once, start and end
 * timings that other code interpolates between as the round advances, and the odds of special
 * moles.
 */
package com.example.game

/**
 * goldenChance and bombChance share one random roll in MoleEngine.pickMoleKind, so their sum must
 * stay at or below 1; whatever is left over becomes NORMAL.
 */
enum class MoleDifficulty(
    val durationSeconds: Int,
    val maxActiveMoles: Int,
    /** Spawn cadence at round start (ramps toward [spawnIntervalEndMs] as the round progresses). */
    val spawnIntervalStartMs: Long,
    val spawnIntervalEndMs: Long,
    /** How long a mole stays up at round start (ramps toward [visibleDurationEndMs]). */
    val visibleDurationStartMs: Long,
    val visibleDurationEndMs: Long,
    val goldenChance: Float, // Probability to spawn a Golden Mole (0.0 to 1.0)
    val bombChance: Float    // Probability to spawn a Bomb (0.0 to 1.0)
) {
    /**
     * With 14% golden and 8% bomb, 78% of EASY spawns are normal moles.
     */
    EASY(
        durationSeconds = 45,
        maxActiveMoles = 2,
        spawnIntervalStartMs = 820,
        spawnIntervalEndMs = 540,
        visibleDurationStartMs = 1480,
        visibleDurationEndMs = 1040,
        goldenChance = 0.14f, // 14% chance for Golden Mole (bonus points + time bonus)
        bombChance = 0.08f    // 8% chance for Bomb (penalty on hit)
    ),
    CLASSIC(
        durationSeconds = 45,
        maxActiveMoles = 3,
        spawnIntervalStartMs = 660,
        spawnIntervalEndMs = 380,
        visibleDurationStartMs = 1200,
        visibleDurationEndMs = 740,
        goldenChance = 0.16f, // 16% chance for Golden Mole
        bombChance = 0.12f    // 12% chance for Bomb
    ),
    /**
     * Shortest round and fastest timings: the spawn interval falls from 460 to 260 ms, reaching
     * 360 ms at the halfway point.
     */
    FRENZY(
        durationSeconds = 35,
        maxActiveMoles = 4,
        spawnIntervalStartMs = 460,
        spawnIntervalEndMs = 260,
        visibleDurationStartMs = 940,
        visibleDurationEndMs = 560,
        goldenChance = 0.22f, // 22% chance for Golden Mole
        bombChance = 0.14f    // 14% chance for Bomb
    );
}
