/*
 * Lists the round phases: not started, in progress and ended.
 */
package com.example.game

enum class MoleGameStatus {
    READY,
    PLAYING,
    GAME_OVER
}
