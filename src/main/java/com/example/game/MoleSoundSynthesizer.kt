/*
 * Generates the game's short sound effects as mono 16-bit PCM and can wrap them in a WAV file.
 * synthesizePcm16 picks a generator for the event. Each generator fills a DoubleArray of unscaled
 * samples at SAMPLE_RATE, and normalizeToPcm16 then scales the loudest sample to TARGET_PEAK.
 * buildWavBytes takes that result, writes a 44-byte header and then the samples. The object holds
 * no mutable state, and the noise generators use fixed seeds, so each event produces identical
 * samples on every call.
 */
package com.example.game

import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

object MoleSoundSynthesizer {
    const val SAMPLE_RATE = 44100
    /**
     * Leaves headroom below Short.MAX_VALUE (32767), so normalized peaks reach about 84% of full
     * scale.
     */
    private const val TARGET_PEAK = 27500.0

    /**
     * The when is an expression over the enum, so it must be exhaustive, and a new MoleSoundEvent
     * value won't compile until it gets a branch here.
     */
    fun synthesizePcm16(event: MoleSoundEvent): ShortArray {
        val raw = when (event) {
            MoleSoundEvent.MOLE_POP -> buildSweepTone(
                durationMs = 68,
                startFrequency = 310.0,
                endFrequency = 690.0,
                decay = 18.0,
                overtoneRatio = 0.22,
            )

            MoleSoundEvent.WHACK_HIT -> buildCartoonBonk(
                durationMs = 115,
                startFrequency = 490.0,
                endFrequency = 840.0,
                seed = 19,
            )

            MoleSoundEvent.GOLDEN_WHACK -> buildArpeggio(
                notesHz = doubleArrayOf(587.33, 880.0, 1174.66, 1567.98), // D5, A5, D6, G6
                noteDurationMs = 115,
                stepOffsetMs = 52,
                decay = 8.5,
            )

            MoleSoundEvent.BOMB_OOPS -> buildBombBuzz(durationMs = 230, seed = 41)

            MoleSoundEvent.TIME_TICK -> buildSweepTone(
                durationMs = 52,
                startFrequency = 960.0,
                endFrequency = 840.0,
                decay = 28.0,
                overtoneRatio = 0.16,
            )

            MoleSoundEvent.ROUND_OVER -> buildArpeggio(
                notesHz = doubleArrayOf(523.25, 659.25, 783.99, 1046.5), // C5, E5, G5, C6
                noteDurationMs = 155,
                stepOffsetMs = 80,
                decay = 6.2,
            )

            MoleSoundEvent.SOUND_ON_CHIME -> buildArpeggio(
                notesHz = doubleArrayOf(659.25, 987.77), // E5, B5
                noteDurationMs = 95,
                stepOffsetMs = 60,
                decay = 10.0,
            )
        }

        return normalizeToPcm16(raw)
    }

    @Throws(IOException::class)
    fun buildWavBytes(event: MoleSoundEvent): ByteArray {
        val samples = synthesizePcm16(event)
        // Mono 16-bit means two bytes per sample: the 115 ms bonk gives 44100*115/1000 = 5071
        // samples, or 10142 bytes.
        val dataSize = samples.size * 2
        val byteRate = SAMPLE_RATE * 2
        // Presizing to header plus data avoids internal buffer growth while writing.
        val out = ByteArrayOutputStream(44 + dataSize)

        out.write("RIFF".toByteArray(Charsets.US_ASCII))
        // The RIFF size excludes the first 8 bytes: 4 for "WAVE", 24 for the fmt chunk and 8 for
        // the data chunk header, giving 36 + dataSize.
        writeIntLE(out, 36 + dataSize)
        out.write("WAVE".toByteArray(Charsets.US_ASCII))

        out.write("fmt ".toByteArray(Charsets.US_ASCII))
        // The fields are chunk size 16, format 1 (PCM), 1 channel, sample rate, byte rate, block
        // align 2 and 16 bits per sample, and they must match the mono 16-bit data written below.
        writeIntLE(out, 16)
        writeShortLE(out, 1)
        writeShortLE(out, 1)
        writeIntLE(out, SAMPLE_RATE)
        writeIntLE(out, byteRate)
        writeShortLE(out, 2)
        writeShortLE(out, 16)

        out.write("data".toByteArray(Charsets.US_ASCII))
        writeIntLE(out, dataSize)
        for (sample in samples) {
            // Negative samples sign-extend to Int, but only the low 16 bits are written, so
            // two's-complement values survive.
            writeShortLE(out, sample.toInt())
        }

        return out.toByteArray()
    }

    private fun buildSweepTone(
        durationMs: Int,
        startFrequency: Double,
        endFrequency: Double,
        decay: Double,
        overtoneRatio: Double,
    ): DoubleArray {
        // Integer division truncates: 68 ms gives 2998800/1000 = 2998 samples.
        val totalSamples = SAMPLE_RATE * durationMs / 1_000
        val buffer = DoubleArray(totalSamples)
        var phase = 0.0

        for (index in 0 until totalSamples) {
            val t = index / SAMPLE_RATE.toDouble()
            // max(1, …) avoids dividing by zero for a one-sample buffer, and progress reaches
            // exactly 1.0 on the last sample.
            val progress = index / max(1, totalSamples - 1).toDouble()
            val frequency = startFrequency + (endFrequency - startFrequency) * progress
            // Accumulating phase from the instantaneous frequency keeps the waveform continuous
            // while the pitch glides.
            phase += (2.0 * Math.PI * frequency) / SAMPLE_RATE

            // A 4 ms linear ramp (176.4 samples) softens the onset before the exponential decay
            // takes over.
            val attack = (index / (SAMPLE_RATE * 0.004)).coerceIn(0.0, 1.0)
            // With decay 18, the pop's envelope is exp(-18*0.068) ≈ 0.29 at its last sample.
            val envelope = attack * exp(-decay * t)
            val tone = sin(phase) + sin(2.0 * phase) * overtoneRatio
            buffer[index] = tone * envelope
        }

        return buffer
    }

    private fun buildCartoonBonk(
        durationMs: Int,
        startFrequency: Double,
        endFrequency: Double,
        seed: Int,
    ): DoubleArray {
        val totalSamples = SAMPLE_RATE * durationMs / 1_000
        val buffer = DoubleArray(totalSamples)
        val random = Random(seed)
        var phase = 0.0

        for (index in 0 until totalSamples) {
            val t = index / SAMPLE_RATE.toDouble()
            val progress = index / max(1, totalSamples - 1).toDouble()
            // Squaring progress makes the rise start slowly, so at halfway the bonk is 490 +
            // 350*0.25 = 577.5 Hz.
            val frequency = startFrequency + (endFrequency - startFrequency) * (progress * progress)
            phase += (2.0 * Math.PI * frequency) / SAMPLE_RATE

            // The three layers decay at different rates: a fixed 180 Hz thump (34/s), the rising
            // boing (15/s) and a noise slap that fades fastest (55/s).
            val thump = sin(2.0 * Math.PI * 180.0 * t) * exp(-34.0 * t) * 0.75
            val boing = sin(phase) * exp(-15.0 * t)
            // A fresh Random with a fixed seed per call makes the noise repeat exactly.
            val slap = (random.nextDouble() * 2.0 - 1.0) * 0.25 * exp(-55.0 * t)

            buffer[index] = thump + boing + slap
        }

        return buffer
    }

    private fun buildBombBuzz(durationMs: Int, seed: Int): DoubleArray {
        val totalSamples = SAMPLE_RATE * durationMs / 1_000
        val buffer = DoubleArray(totalSamples)
        val random = Random(seed)

        for (index in 0 until totalSamples) {
            val t = index / SAMPLE_RATE.toDouble()
            // This envelope shapes only the two buzz tones; the noise carries its own faster
            // decay.
            val envelope = exp(-9.0 * t)
            val buzzLow = sin(2.0 * Math.PI * 135.0 * t)
            val buzzMid = sin(2.0 * Math.PI * 98.0 * t) * 0.55
            val noise = (random.nextDouble() * 2.0 - 1.0) * 0.38 * exp(-14.0 * t)

            buffer[index] = envelope * (buzzLow + buzzMid) + noise
        }

        return buffer
    }

    private fun buildArpeggio(
        notesHz: DoubleArray,
        noteDurationMs: Int,
        stepOffsetMs: Int,
        decay: Double,
    ): DoubleArray {
        // The length is the last note's start, plus one note, plus a 30 ms tail: the golden whack
        // is 3*52 + 115 + 30 = 301 ms, or 13274 samples.
        val totalSamples = SAMPLE_RATE * (((notesHz.size - 1) * stepOffsetMs) + noteDurationMs + 30) / 1_000
        val buffer = DoubleArray(totalSamples)
        val noteSamples = SAMPLE_RATE * noteDurationMs / 1_000
        // Note starts fall on multiples of this truncated sample count, not on exact milliseconds.
        val stepSamples = SAMPLE_RATE * stepOffsetMs / 1_000

        notesHz.forEachIndexed { noteIndex, noteFrequency ->
            val startSample = noteIndex * stepSamples
            for (localIndex in 0 until noteSamples) {
                val targetIndex = startSample + localIndex
                // Stops this note early if it would run past the buffer; the break exits only the
                // inner loop.
                if (targetIndex >= totalSamples) break

                // Time restarts at each note's own start, so every note gets a fresh attack and
                // decay.
                val t = localIndex / SAMPLE_RATE.toDouble()
                val attack = (localIndex / (SAMPLE_RATE * 0.005)).coerceIn(0.0, 1.0)
                val envelope = attack * exp(-decay * t)
                // The fundamental is mixed with its second and third harmonics at 0.3 and 0.12.
                val tone =
                    sin(2.0 * Math.PI * noteFrequency * t) +
                        sin(2.0 * Math.PI * noteFrequency * 2.0 * t) * 0.3 +
                        sin(3.0 * noteFrequency * (2.0 * Math.PI) * t) * 0.12

                // Adding rather than assigning mixes overlapping notes, since each step is shorter
                // than a note, so sums can exceed 1 until normalized.
                buffer[targetIndex] += envelope * tone
            }
        }

        return buffer
    }

    private fun normalizeToPcm16(raw: DoubleArray): ShortArray {
        var peak = 0.0
        for (value in raw) {
            val absolute = abs(value)
            if (absolute > peak) peak = absolute
        }

        // A near-silent or empty buffer keeps scale 1 instead of dividing by a tiny peak; a peak
        // of 1.6 would give a scale of 17187.5.
        val scale = if (peak > 1e-6) TARGET_PEAK / peak else 1.0
        val pcm = ShortArray(raw.size)
        for (index in raw.indices) {
            // Rounding gives the nearest integer sample, and the clamp bounds the value to the
            // Short range before narrowing.
            val sample = (raw[index] * scale).roundToInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
            pcm[index] = sample.toShort()
        }
        return pcm
    }

    /**
     * ByteArrayOutputStream.write keeps the low 8 bits, so bytes go least significant first: 16
     * becomes 10 00 00 00.
     */
    private fun writeIntLE(out: ByteArrayOutputStream, value: Int) {
        out.write(value and 0xFF)
        out.write((value ushr 8) and 0xFF)
        out.write((value ushr 16) and 0xFF)
        out.write((value ushr 24) and 0xFF)
    }

    private fun writeShortLE(out: ByteArrayOutputStream, value: Int) {
        out.write(value and 0xFF)
        out.write((value ushr 8) and 0xFF)
    }
}
