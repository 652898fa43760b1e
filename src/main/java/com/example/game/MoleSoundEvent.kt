/*
 * Every sound cue; the player synthesizes and caches each as its own WAV file.
 */
package com.example.game

enum class MoleSoundEvent {
    MOLE_POP,
    WHACK_HIT,
    GOLDEN_WHACK,
    BOMB_OOPS,
    TIME_TICK,
    ROUND_OVER,
    SOUND_ON_CHIME
}
