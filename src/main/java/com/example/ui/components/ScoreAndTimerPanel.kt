/*
 * Shows the round's score, hits, streak and best streak, the seconds left and a timer bar that
 * empties as the round runs.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.game.MoleUiState
import com.example.ui.theme.LocalMoleColors
import com.example.ui.theme.TimerAmber

/**
 * The panel only reads the uiState it is given, so the score, seconds and bar change only when the
 * caller passes a newer state, for example on each clock tick.
 */
@Composable
fun ScoreAndTimerPanel(uiState: MoleUiState) {
    val colors = LocalMoleColors.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = colors.surfaceMuted,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // weight(1f) lets the score take the width the seconds text leaves over, which
                // keeps the seconds at the row's right edge.
                Text(
                    text = stringResource(R.string.panel_score, uiState.score),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = colors.onSurface,
                    modifier = Modifier.weight(1f),
                )
                // The seconds are shown as the state holds them; on a fresh screen the tests
                // expect "45s left", and "35s left" once Frenzy is picked.
                Text(
                    text = stringResource(R.string.panel_seconds_left, uiState.remainingSeconds),
                    style = MaterialTheme.typography.titleMedium,
                    color = colors.onSurface,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The three strings are rebuilt on each recomposition and drawn in this fixed
                // order: hits, streak, best streak, all in the same small muted style.
                for (line in listOf(
                    stringResource(R.string.panel_hits, uiState.hitsCount),
                    stringResource(R.string.panel_streak, uiState.streak),
                    stringResource(R.string.panel_best_streak, uiState.bestStreak),
                )) {
                    Text(line, style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceMuted)
                }
            }
            // timerProgress gives the filled part of the bar, drawn in TimerAmber over a track in
            // borderSubtle, so the amber shrinks as the value falls toward zero.
            LinearProgressIndicator(
                progress = { uiState.timerProgress },
                modifier = Modifier.fillMaxWidth(),
                color = TimerAmber,
                trackColor = colors.borderSubtle,
            )
        }
    }
}
