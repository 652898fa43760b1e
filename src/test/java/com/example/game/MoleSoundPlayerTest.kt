/*
 * Follows one MoleSoundPlayer through its life: WAV files written at start-up, plays before
 * loading sent to the AudioTrack fallback, plays after loading sent to SoundPool, and nothing
 * played after release. The private executor and pool are reached with field.
 */
package com.example.game

import android.media.SoundPool
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.context
import com.example.field
import com.example.wavFile
import java.util.concurrent.ExecutorService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MoleSoundPlayerTest {
    @Test
    fun writesWavsPlaysThroughSoundPoolOnlyOnceLoadedAndNothingAfterRelease() {
        val player = MoleSoundPlayer(context)
        val executor = field<ExecutorService>(player, "executor")
        val pool = shadowOf(field<SoundPool>(player, "soundPool"))
        // Blocking on an empty task waits for the start-up work queued before it, the writing of
        // the WAV files.
        executor.submit {}.get()
        for (event in MoleSoundEvent.values()) {
            // Each file on disk must equal the synthesizer's WAV bytes exactly.
            assertArrayEquals(MoleSoundSynthesizer.buildWavBytes(event), wavFile(event).readBytes())
        }

        player.play(MoleSoundEvent.WHACK_HIT)
        executor.submit {}.get()
        // Still loading: the sound goes to the AudioTrack fallback, whose 16-bit writes Robolectric
        // does not record.
        assertFalse(pool.wasPathPlayed(wavFile(MoleSoundEvent.WHACK_HIT).path))
        // The fallback track is kept until its whole clip has played.
        val clipNanos = MoleSoundSynthesizer.synthesizePcm16(MoleSoundEvent.BOMB_OOPS).size *
            1_000_000_000L / MoleSoundSynthesizer.SAMPLE_RATE
        // The executor wait after this play must last at least the clip's length, samples × 1e9 /
        // sample rate nanoseconds, which shows that the fallback holds its track until the clip
        // has played.
        val start = System.nanoTime()
        player.play(MoleSoundEvent.BOMB_OOPS)
        executor.submit {}.get()
        assertTrue(System.nanoTime() - start >= clipNanos)

        // Once every path is reported as loaded, play goes through the pool at once, so the check
        // needs no executor wait.
        MoleSoundEvent.values().forEach { pool.notifyPathLoaded(wavFile(it).path, true) }
        player.play(MoleSoundEvent.WHACK_HIT)
        assertTrue(pool.wasPathPlayed(wavFile(MoleSoundEvent.WHACK_HIT).path))

        // After release, play does nothing and the executor is shut down.
        player.release()
        player.play(MoleSoundEvent.GOLDEN_WHACK)
        assertFalse(pool.wasPathPlayed(wavFile(MoleSoundEvent.GOLDEN_WHACK).path))
        assertTrue(executor.isShutdown)
    }
}
