/*
 * The line under the board that follows the round's status: a start button while READY, a hint
 * while PLAYING, and the final score, any new high score and a play-again button after GAME_OVER.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.game.MoleGameStatus
import com.example.game.MoleUiState
import com.example.ui.theme.LocalMoleColors

/**
 * Only one of three layouts is shown, chosen by uiState.status, and both the start button and the
 * play-again button call the same onStartRound, so starting from READY and replaying after
 * GAME_OVER use one callback.
 */
@Composable
fun RoundActionBanner(
    uiState: MoleUiState,
    onStartRound: () -> Unit,
) {
    // Colors come from LocalMoleColors, so the banner follows the palette that the surrounding
    // theme provides.
    val colors = LocalMoleColors.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = colors.surface,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            when (uiState.status) {
                MoleGameStatus.READY -> {
                    Text(stringResource(R.string.banner_ready), color = colors.onSurfaceMuted)
                    Button(onClick = onStartRound) { Text(stringResource(R.string.action_start)) }
                }
                // The PLAYING case shows only a hint and no button, so this banner offers no way
                // to stop or restart a running round.
                MoleGameStatus.PLAYING -> {
                    Text(stringResource(R.string.banner_playing), color = colors.onSurface)
                }
                MoleGameStatus.GAME_OVER -> {
                    // banner_game_over is formatted with the round's score; the app tests expect
                    // "Round over! Final score 10" after one normal whack.
                    Text(
                        text = stringResource(R.string.banner_game_over, uiState.score),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = colors.onSurface,
                    )
                    // The flag comes from state and is not compared here; the view model tests
                    // show it stays false for a score of 0 and for a score that only equals the
                    // stored best.
                    if (uiState.isNewHighScore) {
                        Text(stringResource(R.string.banner_new_high_score), color = colors.goldAccent)
                    }
                    // Play again calls the same callback as Start; the app tests show it begins a
                    // PLAYING round at the difficulty already chosen.
                    Button(onClick = onStartRound) { Text(stringResource(R.string.action_play_again)) }
                }
            }
        }
    }
}
