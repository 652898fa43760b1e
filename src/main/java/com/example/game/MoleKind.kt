/*
 * The kinds a hole can show; MoleEngine holds the scoring for each.
 */
package com.example.game

enum class MoleKind {
    NORMAL,  // +10 to +20 pts
    GOLDEN,  // +30 to +50 pts + 2 seconds time bonus
    BOMB     // -15 pts
}
