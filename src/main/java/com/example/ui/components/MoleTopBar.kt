/*
 * The bar above the board: the stored high score and total whack count, and buttons that toggle
 * sound and the theme and restart the round. Each button's word tells its current state.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.ui.theme.LocalMoleColors

/**
 * Every shown value arrives as a parameter and each button only calls its callback, so the labels
 * change only when the caller recomposes with new soundEnabled, isDarkTheme or score values.
 */
@Composable
fun MoleTopBar(
    highScore: Int,
    totalWhacks: Int,
    soundEnabled: Boolean,
    isDarkTheme: Boolean,
    onToggleSound: () -> Unit,
    onToggleTheme: () -> Unit,
    onRestart: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Colors come from the LocalMoleColors composition local, so the bar follows whatever palette
    // the surrounding theme provides.
    val colors = LocalMoleColors.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title all the width the stats text leaves over, which pushes
            // the stats to the row's right edge.
            Text(
                text = stringResource(R.string.app_name),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = colors.primaryMeadow,
                modifier = Modifier.weight(1f),
            )
            // top_stats is formatted with the high score first and the whack count second; the app
            // tests expect text such as "Best 120 · Whacks 33", so the string's placeholders must
            // keep that order.
            Text(
                text = stringResource(R.string.top_stats, highScore, totalWhacks),
                style = MaterialTheme.typography.bodyMedium,
                color = colors.onSurfaceMuted,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            TextButton(onClick = onToggleSound) {
                // The label names the current state rather than the action: with sound enabled it
                // reads "Sound on", and tapping it turns sound off.
                Text(stringResource(if (soundEnabled) R.string.action_sound_on else R.string.action_sound_off))
            }
            TextButton(onClick = onToggleTheme) {
                // isDarkTheme true shows "Dark theme"; in the app tests, tapping "Light theme"
                // sets a dark override and the label then reads "Dark theme".
                Text(stringResource(if (isDarkTheme) R.string.action_theme_dark else R.string.action_theme_light))
            }
            TextButton(onClick = onRestart) {
                Text(stringResource(R.string.action_restart))
            }
        }
    }
}
