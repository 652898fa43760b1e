/*
 * Checks the sound and theme toggles in the state and in the store, closing and relaunching the
 * activity to show that each value persists. Effect playback is checked by reaching into
 * MoleSoundPlayer's private soundPool and executor by reflection and marking every WAV as loaded
 * on Robolectric's SoundPool shadow. Theme colors are checked by drawing the decor view into a
 * bitmap, which needs native graphics mode.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.SoundPool
import android.view.HapticFeedbackConstants
import android.view.ViewGroup
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.game.MoleKind
import com.example.game.MoleSoundEvent
import com.example.game.MoleSoundPlayer
import com.example.ui.theme.GardenBgDark
import com.example.ui.theme.MeadowBgLight
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The sound and theme toggles, and sound effects with haptics. */
@RunWith(AndroidJUnit4::class)
class SettingsAndSoundJobsTest : AppTest() {
    @Test
    fun soundToggleIsStoredAndSilencesEffects() {
        launch()
        tap("Sound on")
        assertFalse(state.soundEnabled)
        // Waits for the stored value before closing, so the relaunch reads sound off from the
        // store.
        waitFor { !stored().soundEnabled }
        scenario.close()
        relaunch()
        compose.onNodeWithText("Sound off").assertIsDisplayed()
        val events = mutableListOf<MoleSoundEvent>()
        // Launching on Dispatchers.Main.immediate from the main thread begins collecting at once,
        // before the taps below, so no event is missed; the collector is cancelled at the end.
        val collector = CoroutineScope(Dispatchers.Main.immediate).launch { vm.soundEvents.collect { events += it } }
        tap("Start")
        step(2_000)
        // With sound off, two seconds of play emit no events at all, not even mole pops.
        assertEquals(emptyList<MoleSoundEvent>(), events)
        tap("Sound off")
        // Turning sound on emits the chime as its first event.
        assertEquals(MoleSoundEvent.SOUND_ON_CHIME, events.first())
        assertTrue(state.soundEnabled)
        collector.cancel()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun themeToggleSwitchesColoursAndIsStored() {
        launch()
        // With no override stored, the background is drawn in the light color MeadowBgLight.
        assertEquals(MeadowBgLight.toArgb(), backgroundPixel())
        // The label shows the current theme, so tapping "Light theme" sets a dark override.
        tap("Light theme")
        assertEquals(true, state.darkThemeOverride)
        assertEquals(GardenBgDark.toArgb(), backgroundPixel())
        waitFor { stored().darkThemeOverride == true }
        scenario.close()
        relaunch()
        compose.onNodeWithText("Dark theme").assertIsDisplayed()
        tap("Dark theme")
        assertEquals(false, state.darkThemeOverride)
        waitFor { stored().darkThemeOverride == false }
    }

    @Test
    fun soundEffectsPlayThroughSoundPoolWithHaptics() {
        launch()
        lateinit var player: MoleSoundPlayer
        lateinit var composeView: ViewGroup
        scenario.onActivity {
            player = field(it, "soundPlayer")
            // The first child of the content view is the Compose host; its own first child is the
            // view whose haptic calls are checked below.
            composeView = it.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        }
        // Until loadAll marks the samples as loaded, plays go to the AudioTrack fallback, which
        // the pool's shadow does not record.
        val pool = loadAll(player)
        fun played(event: MoleSoundEvent) = shadowOf(pool).wasPathPlayed(wavFile(event).path)
        val haptics = shadowOf(composeView.getChildAt(0))

        tap("Start")
        // Starting a round plays the chime even though sound was not toggled.
        assertTrue(played(MoleSoundEvent.SOUND_ON_CHIME))
        compose.onNodeWithTag("mole_hole_${vm.raisedHole(MoleKind.NORMAL)}").performClick()
        assertTrue(played(MoleSoundEvent.MOLE_POP))
        assertTrue(played(MoleSoundEvent.WHACK_HIT))
        // A hit gives TEXT_HANDLE_MOVE haptics, and the end of the round later gives LONG_PRESS.
        assertEquals(HapticFeedbackConstants.TEXT_HANDLE_MOVE, haptics.lastHapticFeedbackPerformed())
        // 48 s runs past the 45 s round, through the last seconds' ticks and the round-over sound.
        step(48_000)
        assertTrue(played(MoleSoundEvent.TIME_TICK))
        assertTrue(played(MoleSoundEvent.ROUND_OVER))
        assertEquals(HapticFeedbackConstants.LONG_PRESS, haptics.lastHapticFeedbackPerformed())
    }

    /**
     * Draws the whole decor view into an ARGB bitmap and returns the pixel at (2, 2), near the
     * top-left corner, taken as the screen background color.
     */
    private fun backgroundPixel(): Int {
        compose.waitForIdle()
        var pixel = 0
        scenario.onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            pixel = bitmap.getPixel(2, 2)
        }
        return pixel
    }
}

/**
 * Reads a private field by its exact name: renaming the field makes this throw
 * NoSuchFieldException, and the unchecked cast fails only where the value is used.
 */
@Suppress("UNCHECKED_CAST")
fun <T> field(owner: Any, name: String): T =
    owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

/**
 * Must match the path where the player writes each sample, the cache dir's mole_sfx folder with
 * the event's lowercase name, because the SoundPool shadow tracks loads and plays by path.
 */
fun wavFile(event: MoleSoundEvent) = File(context.cacheDir, "mole_sfx/${event.name.lowercase()}.wav")

/** Waits for the player's start-up work, then reports every sample as loaded by its SoundPool. */
fun loadAll(player: MoleSoundPlayer): SoundPool {
    // Blocks on an empty task sent to the player's executor before touching the pool.
    field<java.util.concurrent.ExecutorService>(player, "executor").submit {}.get()
    val pool = field<SoundPool>(player, "soundPool")
    // Reports each path as loaded with success, so from here on play goes through the pool instead
    // of the fallback.
    MoleSoundEvent.values().forEach { shadowOf(pool).notifyPathLoaded(wavFile(it).path, true) }
    return pool
}
