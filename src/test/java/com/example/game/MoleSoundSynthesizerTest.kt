/*
 * Checks each event's WAV against its own PCM samples: a 44-byte header for mono 16-bit PCM at
 * 44.1 kHz, followed by the samples in little-endian order.
 */
package com.example.game

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Test

class MoleSoundSynthesizerTest {
    @Test
    fun eachWavHeaderAndDataMatchItsSamples() {
        for (event in MoleSoundEvent.values()) {
            val pcm = MoleSoundSynthesizer.synthesizePcm16(event)
            val wav = ByteBuffer.wrap(MoleSoundSynthesizer.buildWavBytes(event)).order(ByteOrder.LITTLE_ENDIAN)
            fun text(at: Int) = String(ByteArray(4) { wav.get(at + it) }, Charsets.US_ASCII)
            assertEquals(44 + pcm.size * 2, wav.limit())
            assertEquals(listOf("RIFF", "WAVE", "fmt ", "data"), listOf(text(0), text(8), text(12), text(36)))
            // The RIFF size is 36 plus the data bytes; then come the fmt chunk size 16, the rate
            // 44100, the byte rate 44100 × 2 = 88200, and the data size of 2 bytes per sample.
            assertEquals(listOf(36 + pcm.size * 2, 16, 44_100, 88_200, pcm.size * 2),
                listOf(wav.getInt(4), wav.getInt(16), wav.getInt(24), wav.getInt(28), wav.getInt(40)))
            // Format 1 is PCM, with 1 channel, a block align of 2 bytes and 16 bits per sample.
            assertEquals(listOf<Short>(1, 1, 2, 16), listOf(wav.getShort(20), wav.getShort(22), wav.getShort(32), wav.getShort(34)))
            assertEquals(pcm.toList(), List(pcm.size) { wav.getShort(44 + it * 2) })
            // Every clip's loudest sample is exactly 27500 in magnitude.
            assertEquals(27_500, pcm.maxOf { abs(it.toInt()) })
        }
        // Sample counts fix the clip lengths at 44.1 kHz: MOLE_POP lasts about 68 ms, WHACK_HIT
        // about 115 ms and GOLDEN_WHACK about 301 ms.
        assertEquals(2998, MoleSoundSynthesizer.synthesizePcm16(MoleSoundEvent.MOLE_POP).size)
        assertEquals(5071, MoleSoundSynthesizer.synthesizePcm16(MoleSoundEvent.WHACK_HIT).size)
        assertEquals(13274, MoleSoundSynthesizer.synthesizePcm16(MoleSoundEvent.GOLDEN_WHACK).size)
    }
}
