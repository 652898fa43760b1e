package com.example.data

/**
 * User preferences and lifetime stats for WhackMole.
 * Persisted via Jetpack DataStore Preferences (see [UserPreferencesRepository]).
 *
 * @property soundEnabled Whether sound effects are enabled.
 * @property darkThemeOverride Null = follow system theme; true = dark; false = light.
 * @property highScore Best single-round score ever recorded.
 * @property totalWhacks Cumulative whacks across all rounds.
 * @property gamesPlayed Total rounds recorded.
 */
data class MolePreferences(
    val soundEnabled: Boolean = true,
    val darkThemeOverride: Boolean? = null,
    val highScore: Int = 0,
    val totalWhacks: Int = 0,
    val gamesPlayed: Int = 0,
)
