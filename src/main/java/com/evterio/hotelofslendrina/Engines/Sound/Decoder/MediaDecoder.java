/*
 * Turns a sound file or asset into chunks of interleaved 16-bit stereo samples. The constructor
 * first tries to parse a RIFF/WAVE header. If one is found, the stream is left at the start of the
 * data chunk and readWav reads from it directly. Otherwise a MediaExtractor and a MediaCodec
 * decoder are set up for the first audio track, and readCodec pumps them. readShortData picks the
 * path by which of wav or codec is set, and both paths pass their samples through toStereo. When a
 * source runs out or fails, release closes everything and nulls the fields, so every later call
 * returns null.
 */
package com.evterio.hotelofslendrina.Engines.Sound.Decoder;

import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a sound as 16-bit stereo samples, interleaved left and right, a chunk at a time. PCM WAV
 * files are read directly; other formats go through Android's MediaExtractor and MediaCodec.
 * Mono sounds are given to both channels.
 */
public class MediaDecoder {
    /**
     * Chunk size in frames, one sample per channel; a 16-bit stereo WAV chunk is therefore at most
     * 4096 * 2 * 2 = 16384 bytes.
     */
    private static final int CHUNK_FRAMES = 4096;
    /**
     * How long each dequeue call waits for a codec buffer, in microseconds (10 ms).
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * Set from the WAV fmt chunk or from the track format; channels is updated again if the codec
     * reports a new output format.
     */
    private int sampleRate;
    private int channels;
    // WAV
    private DataInputStream wav;
    /**
     * Bytes of the WAV data chunk not yet read; readWav reduces it and stops once less than one
     * whole frame is left.
     */
    private long wavRemaining;
    // Codec
    private MediaExtractor extractor;
    private MediaCodec codec;
    /**
     * inputDone is set once end of stream has been queued to the codec. outputDone is set once the
     * codec hands back its end-of-stream buffer, or when release runs.
     */
    private boolean inputDone, outputDone;

    public MediaDecoder(File file) throws IOException {
        // When the stream is not WAV, openWav closes it itself; when it is WAV, openWav keeps it
        // open as wav.
        if (!openWav(new FileInputStream(file))) {
            extractor = new MediaExtractor();
            extractor.setDataSource(file.getAbsolutePath());
            openCodec();
        }
    }

    public MediaDecoder(AssetFileDescriptor fd) throws IOException {
        // The header is read through a copy of the descriptor, so closing that stream leaves fd
        // open for the extractor; fd itself is closed once the extractor has it.
        if (!openWav(new AssetFileDescriptor(fd.getParcelFileDescriptor().dup(), fd.getStartOffset(), fd.getLength()).createInputStream())) {
            extractor = new MediaExtractor();
            extractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            openCodec();
        }
        fd.close();
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * The next chunk of interleaved stereo samples, or null at the end.
     */
    public short[] readShortData() {
        // A failed read releases the decoder, so the caller gets the same null it would get at the
        // end of the sound.
        try {
            if (wav != null) return readWav();
            return codec != null ? readCodec() : null;
        } catch (IOException e) {
            e.printStackTrace();
            release();
            return null;
        }
    }

    /**
     * Returns true only for RIFF/WAVE, with wav left at the start of the data chunk. Otherwise it
     * closes the stream and returns false. It throws for anything but 16-bit PCM, and readFully
     * throws if the chunks end before a data chunk.
     */
    private boolean openWav(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
        byte[] head = new byte[12];
        in.mark(12);
        if (in.read(head) != 12 || !new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
            in.close();
            return false;
        }
        byte[] chunkHead = new byte[8];
        while (true) {
            in.readFully(chunkHead);
            String id = new String(chunkHead, 0, 4, "US-ASCII");
            // Chunk sizes are unsigned 32-bit little-endian; masking with 0xFFFFFFFFL keeps sizes
            // above 2^31 positive in the long.
            long size = ByteBuffer.wrap(chunkHead, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
            if (id.equals("fmt ")) {
                byte[] fmt = new byte[(int) size];
                in.readFully(fmt);
                ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                // WAV fmt layout: format tag at offset 0 (1 means PCM), channels at 2, sample rate
                // at 4, bits per sample at 14.
                int format = b.getShort(0), bits = b.getShort(14);
                if (format != 1 || bits != 16) {
                    in.close();
                    throw new IOException("Only 16-bit PCM WAV is supported");
                }
                channels = b.getShort(2);
                sampleRate = b.getInt(4);
            } else if (id.equals("data")) {
                wav = in;
                wavRemaining = size;
                return true;
            } else {
                // RIFF chunks are padded to an even length, so an odd size skips one extra byte: a
                // size of 7 skips 8 bytes.
                in.skipBytes((int) (size + (size & 1)));
            }
        }
    }

    private short[] readWav() throws IOException {
        // Reads whole frames only: with 2 channels and 10 bytes left, 10 / 4 gives 2 frames, and
        // the trailing 2 bytes are never read.
        int frames = (int) Math.min(CHUNK_FRAMES, wavRemaining / (2L * channels));
        if (frames <= 0) {
            release();
            return null;
        }
        byte[] bytes = new byte[frames * channels * 2];
        wav.readFully(bytes);
        wavRemaining -= bytes.length;
        short[] samples = new short[bytes.length / 2];
        // WAV samples are stored little-endian.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return toStereo(samples);
    }

    private void openCodec() throws IOException {
        // The first track whose MIME type starts with "audio/" is used; any other tracks are
        // ignored.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(format, null, null, 0);
                codec.start();
                return;
            }
        }
        // With no audio track, the extractor is released before the throw, since the constructor
        // will not return an object to release it later.
        extractor.release();
        throw new IOException("No audio track");
    }

    /**
     * Each pass queues at most one input buffer and polls for one output buffer, until an output
     * buffer holding samples arrives. Empty buffers and format changes just loop again. If the
     * end-of-stream buffer still holds samples, they are returned, and the next call skips the
     * loop, releases and returns null.
     */
    private short[] readCodec() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!outputDone) {
            if (!inputDone) {
                int in = codec.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                    // A negative size means the extractor has no more samples; an empty buffer
                    // flagged end of stream tells the codec to drain.
                    if (size < 0) {
                        codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The decoder can output a different channel count than the track declared, and
                // toStereo uses this updated count.
                channels = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            } else if (out >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) outputDone = true;
                ByteBuffer buffer = codec.getOutputBuffer(out);
                short[] samples = new short[info.size / 2];
                buffer.position(info.offset);
                // Decoded PCM is 16-bit in native byte order; setting the position to info.offset
                // makes the copy start at the first valid byte.
                buffer.order(ByteOrder.nativeOrder()).asShortBuffer().get(samples);
                // The buffer goes back to the codec once its samples are copied, so the codec can
                // fill it again.
                codec.releaseOutputBuffer(out, false);
                if (samples.length > 0) return toStereo(samples);
            }
        }
        release();
        return null;
    }

    /**
     * Two channels are returned unchanged. Mono is duplicated: {a, b} becomes {a, a, b, b}. Wider
     * layouts keep the first two samples of each frame, so with 6 channels it keeps indices 0, 1,
     * 6, 7 and so on.
     */
    private short[] toStereo(short[] samples) {
        if (channels == 2) return samples;
        int frames = samples.length / channels;
        short[] stereo = new short[frames * 2];
        for (int i = 0; i < frames; i++) {
            stereo[i * 2] = samples[i * channels];
            stereo[i * 2 + 1] = samples[i * channels + (channels > 1 ? 1 : 0)];
        }
        return stereo;
    }

    /**
     * Each resource is checked and nulled, so running it again does nothing. Setting outputDone
     * keeps readCodec's loop from starting on a released codec.
     */
    private void release() {
        try {
            if (wav != null) wav.close();
        } catch (IOException ignored) {
        }
        wav = null;
        wavRemaining = 0;
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
            outputDone = true;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
