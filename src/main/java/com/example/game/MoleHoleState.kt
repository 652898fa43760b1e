/*
 * Immutable per-hole snapshot; as a data class it is changed with copy and compared field by
 * field.
 */
package com.example.game

data class MoleHoleState(
    val index: Int,
    val kind: MoleKind = MoleKind.NORMAL,
    val isUp: Boolean = false,
    val isWhacked: Boolean = false,
    val lastFeedbackDelta: Int = 0, // Score gained/lost
    val lastFeedbackKind: MoleKind = MoleKind.NORMAL,
    val feedbackToken: Int = 0
)
