/*
 * An immutable snapshot of one round's display state: difficulty, hole contents, score and streak
 * counters, the timer and user settings.
 */
package com.example.game

data class MoleUiState(
    val difficulty: MoleDifficulty = MoleDifficulty.CLASSIC,
    val status: MoleGameStatus = MoleGameStatus.READY,
    val holes: List<MoleHoleState> = MoleEngine.createEmptyHoles(),
    val score: Int = 0,
    val hitsCount: Int = 0,
    val streak: Int = 0,
    val bestStreak: Int = 0,
    val remainingSeconds: Int = MoleDifficulty.CLASSIC.durationSeconds,
    val totalSeconds: Int = MoleDifficulty.CLASSIC.durationSeconds,
    val isNewHighScore: Boolean = false,
    val soundEnabled: Boolean = true,
    val darkThemeOverride: Boolean? = null,
    val highScore: Int = 0,
    val totalWhacks: Int = 0,
) {
    /**
     * The fraction of time left, clamped to 0..1, with a zero total giving 0 rather than a
     * division by zero.
     */
    val timerProgress: Float
        get() = if (totalSeconds > 0) {
            (remainingSeconds.toFloat() / totalSeconds.toFloat()).coerceIn(0f, 1f)
        } else {
            0f
        }
}
