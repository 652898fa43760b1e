package com.example

import android.media.AudioManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.game.MoleSoundEvent
import com.example.game.MoleSoundPlayer
import com.example.game.MoleViewModel
import com.example.ui.MoleScreen
import com.example.ui.theme.WhackAMoleTheme

class MainActivity : ComponentActivity() {

    private val viewModel: MoleViewModel by viewModels()
    /**
     * Created in onCreate; onDestroy checks isInitialized, so release is skipped if onCreate never
     * got this far.
     */
    private lateinit var soundPlayer: MoleSoundPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Hardware volume keys control the music stream.
        volumeControlStream = AudioManager.STREAM_MUSIC
        soundPlayer = MoleSoundPlayer(applicationContext)
        setContent {
            // collectAsStateWithLifecycle only collects while the activity is at least STARTED, so
            // the UI stops reading state when it is in the background.
            val state by viewModel.uiState.collectAsStateWithLifecycle()
            val systemDark = isSystemInDarkTheme()
            // A null override follows the system. For example, a null override with a dark system
            // setting gives a dark theme, while a false override gives a light theme even on a
            // dark system.
            val darkTheme = state.darkThemeOverride ?: systemDark
            val haptics = LocalHapticFeedback.current

            // Play each sound event from the ViewModel and add haptic feedback for some of them.
            LaunchedEffect(Unit) {
                // Keying the effect to Unit means it starts once when the content enters
                // composition, so state-driven recompositions do not restart this collector.
                viewModel.soundEvents.collect { event ->
                    soundPlayer.play(event)
                    when (event) {
                        // A normal hit gets a light tick. Golden whacks, bombs and the end of a
                        // round get the stronger long-press pulse. Every other event plays only
                        // its sound.
                        MoleSoundEvent.WHACK_HIT -> haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        MoleSoundEvent.GOLDEN_WHACK,
                        MoleSoundEvent.BOMB_OOPS,
                        MoleSoundEvent.ROUND_OVER -> haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                        else -> Unit
                    }
                }
            }

            WhackAMoleTheme(darkThemeOverride = state.darkThemeOverride) {
                MoleScreen(
                    uiState = state,
                    isDarkTheme = darkTheme,
                    onSelectDifficulty = viewModel::selectDifficulty,
                    onStartRound = { viewModel.startRound() },
                    onHoleTap = viewModel::onHoleTapped,
                    onRestart = viewModel::restartRound,
                    onToggleSound = viewModel::toggleSound,
                    onToggleTheme = { viewModel.toggleDarkTheme(darkTheme) }
                )
            }
        }
    }

    // Forward app pauses and resumes to the game.
    override fun onPause() {
        super.onPause()
        viewModel.onAppPaused()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onAppResumed()
    }

    override fun onDestroy() {
        if (::soundPlayer.isInitialized) soundPlayer.release()
        super.onDestroy()
    }
}
