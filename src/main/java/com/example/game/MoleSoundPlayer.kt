/*
 * One background thread writes each event's synthesized WAV to the cache and loads it into a
 * SoundPool, recording the sample id per event. The pool's load listener marks ids as ready, and
 * play uses the pool only when both records agree; otherwise it queues a one-shot AudioTrack on
 * that same thread. A volatile released flag is checked before queued work, so after release play
 * does nothing and pending tasks exit early.
 */
package com.example.game

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.media.SoundPool
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max

/**
 * Lightweight SoundPool-backed player. Synthesizes WAV files into the cache
 * directory off the main thread and loads them into the SoundPool; plays
 * fall back to direct AudioTrack output while a sample isn't ready.
 */
class MoleSoundPlayer(context: Context) {
    private val appContext: Context = context.applicationContext
    /**
     * A single thread runs file writes, loads and fallback playback in turn, so fallback sounds
     * play one after another rather than overlapping.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Written on the executor thread and read on play's caller thread, hence the concurrent map.
     */
    private val soundIds = ConcurrentHashMap<MoleSoundEvent, Int>()
    /**
     * Filled by the load listener; an id that is in soundIds but not here is still loading or
     * failed to load.
     */
    private val loadedIds = ConcurrentHashMap.newKeySet<Int>()

    /**
     * Volatile so the executor thread sees a call to release promptly.
     */
    @Volatile
    private var released = false

    /**
     * Allows up to eight overlapping streams; in the listener, status 0 means the sample loaded
     * successfully.
     */
    private val soundPool: SoundPool = SoundPool.Builder()
        .setMaxStreams(8)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()
        .also { pool ->
            pool.setOnLoadCompleteListener { _, sampleId, status ->
                if (status == 0) loadedIds.add(sampleId)
            }
        }

    init {
        // Eagerly synthesize + load every event off the main thread.
        executor.execute {
            if (released) return@execute
            try {
                val dir = File(appContext.cacheDir, "mole_sfx").apply { mkdirs() }
                for (event in MoleSoundEvent.values()) {
                    if (released) return@execute
                    // Each file is named after its enum constant, so every construction overwrites
                    // the same file for each event.
                    val file = File(dir, event.name.lowercase() + ".wav")
                    val bytes = MoleSoundSynthesizer.buildWavBytes(event)
                    FileOutputStream(file).use { it.write(bytes) }
                    val id = soundPool.load(file.absolutePath, 1)
                    // load returns 0 on failure; such events never enter soundIds and always take
                    // the fallback path.
                    if (id != 0) soundIds[event] = id
                }
            } catch (_: Throwable) {
                // Silent degrade: if synthesis fails, play() falls back to direct PCM playback.
            }
        }
    }

    fun play(event: MoleSoundEvent) {
        if (released) return
        val id = soundIds[event]
        // An id is recorded before loading finishes, so loadedIds confirms it is playable.
        if (id != null && loadedIds.contains(id)) {
            val streamId = soundPool.play(id, 1f, 1f, 1, 0, 1f)
            // play returns 0 when no stream started, for example when all eight are busy; the
            // fallback then runs instead.
            if (streamId != 0) return
        }
        // Fallback: direct in-memory PCM playback (still off the main thread).
        executor.execute {
            if (released) return@execute
            playFallbackAudioTrack(event)
        }
    }

    private fun playFallbackAudioTrack(event: MoleSoundEvent) {
        try {
            val pcm = MoleSoundSynthesizer.synthesizePcm16(event)
            val sampleRate = MoleSoundSynthesizer.SAMPLE_RATE
            val channelConfig = AudioFormat.CHANNEL_OUT_MONO
            val encoding = AudioFormat.ENCODING_PCM_16BIT
            val minBuffer = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding)
            // Two bytes per 16-bit sample, so the buffer holds the whole clip whenever it is
            // larger than the platform minimum.
            val bufSize = max(minBuffer, pcm.size * 2)
            val track = AudioTrack.Builder()
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setEncoding(encoding)
                        .setSampleRate(sampleRate)
                        .setChannelMask(channelConfig)
                        .build()
                )
                .setBufferSizeInBytes(bufSize)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build()
            try {
                // Started before writing; in stream mode, write blocks this thread until all
                // samples are handed over, and the clip's length is then waited out so that stop
                // and release don't cut it off.
                track.play()
                track.write(pcm, 0, pcm.size)
                Thread.sleep(pcm.size * 1_000L / sampleRate)
            } finally {
                try {
                    // Cleanup always runs, and each step is guarded on its own so a failing stop
                    // doesn't skip release.
                    track.stop()
                } catch (_: Throwable) {
                }
                try {
                    track.release()
                } catch (_: Throwable) {
                }
            }
        } catch (_: Throwable) {
            // Fully silent fallback — never crash the game loop for an SFX fault.
        }
    }

    fun release() {
        // Set first so later play calls and queued tasks bail out; shutdownNow then interrupts the
        // running task and drops pending ones.
        released = true
        try {
            soundPool.release()
        } catch (_: Throwable) {
        }
        try {
            executor.shutdownNow()
        } catch (_: Throwable) {
        }
    }
}
