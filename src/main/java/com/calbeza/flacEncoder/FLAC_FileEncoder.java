/*
 * Converts a WAV file into a FLAC file in memory. encode walks the RIFF chunk list itself to read
 * the format fields and the raw sample bytes, then widens those bytes into one int per sample. It
 * passes the whole interleaved array to a FLACEncoder configured with the same channel count, rate
 * and sample width. The input stream is closed whether or not encoding succeeds.
 */
package com.calbeza.flacEncoder;

import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACFileOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Encodes a PCM WAV file into FLAC with java-flac-encoder. That library's own file encoder reads
 * through javax.sound, which Android lacks, so the WAV is read here and its samples handed on.
 */
public class FLAC_FileEncoder {

    /**
     * Reads the RIFF chunks of the WAV: "fmt " gives the channels, sample rate and bits per
     * sample, "data" the little-endian samples. Other chunks are skipped.
     */
    public void encode(File inputFile, File outputFile) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(inputFile));
        try {
            // Skips the 12-byte RIFF header (the "RIFF" tag, the total size and "WAVE"), so the
            // loop starts at the first chunk's four-byte id.
            in.skipBytes(12);
            // These defaults apply only if no "fmt " chunk comes before "data"; the loop stops at
            // the data chunk, so a later "fmt " chunk is never read.
            int channels = 1, sampleRate = 16000, bitsPerSample = 16;
            byte[] data = null;
            while (data == null) {
                byte[] id = new byte[4];
                in.readFully(id);
                // Chunk sizes are little-endian while DataInputStream reads big-endian, hence the
                // byte reversal; the same holds for every field read below.
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    // Skips the 2-byte audio format field.
                    in.skipBytes(2);
                    channels = Short.reverseBytes(in.readShort());
                    sampleRate = Integer.reverseBytes(in.readInt());
                    // Skips the byte rate (4 bytes) and block align (2 bytes).
                    in.skipBytes(6);
                    bitsPerSample = Short.reverseBytes(in.readShort());
                    // The fields read so far span 16 bytes of the chunk, and any extension after
                    // them is skipped.
                    in.skipBytes(size - 16);
                } else if (chunk.equals("data")) {
                    data = new byte[size];
                    in.readFully(data);
                } else {
                    in.skipBytes(size);
                }
            }
            int bytesPerSample = bitsPerSample / 8;
            int count = data.length / bytesPerSample;
            int[] samples = new int[count];
            for (int i = 0; i < count; i++) {
                int offset = i * bytesPerSample;
                // 16-bit samples are little-endian and signed: bytes 0x34, 0x12 give 0x1234, and
                // the cast to short restores the sign. Any other width is read as one unsigned
                // byte centred by subtracting 128, so 0x80 becomes 0.
                samples[i] = bytesPerSample == 2
                        ? (short) ((data[offset] & 0xff) | (data[offset + 1] << 8))
                        : (data[offset] & 0xff) - 128;
            }

            StreamConfiguration configuration = new StreamConfiguration(channels,
                    StreamConfiguration.DEFAULT_MIN_BLOCK_SIZE, StreamConfiguration.DEFAULT_MAX_BLOCK_SIZE,
                    sampleRate, bitsPerSample);
            FLACEncoder encoder = new FLACEncoder();
            encoder.setStreamConfiguration(configuration);
            FLACFileOutputStream out = new FLACFileOutputStream(outputFile);
            encoder.setOutputStream(out);
            encoder.openFLACStream();
            // count holds the interleaved samples of all channels, so count / channels is the
            // number of frames; e.g. 32000 samples in stereo are 16000 frames.
            encoder.addSamples(samples, count / channels);
            // The true flag marks these as the last samples, so whatever remains is encoded as the
            // final block.
            encoder.encodeSamples(count / channels, true);
            out.close();
        } finally {
            in.close();
        }
    }
}
