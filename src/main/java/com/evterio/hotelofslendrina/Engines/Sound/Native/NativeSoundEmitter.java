/*
 * Plays a sound whose left and right channels are held in two NativeFloatBuffers by pushing float
 * samples into a streaming AudioTrack. init must run before play, because play sizes the track
 * from sampleRate and feed reads the buffers. play adds the emitter to the static playing list,
 * and pause and stop remove it. The engine's per-frame update calls feed on each listed emitter,
 * and feed turns elapsed wall-clock time into frames, advancing position by pitch per frame.
 * lostContext drops every playing track at once.
 */
package com.evterio.hotelofslendrina.Engines.Sound.Native;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays decoded stereo samples through an AudioTrack. Each frame update() feeds every playing
 * emitter the samples for the time that passed, at its pitch and volume, looping or stopping at
 * the end.
 */
public class NativeSoundEmitter {
    /**
     * The emitters that update feeds; every access synchronizes on the list itself.
     */
    private static final List<NativeSoundEmitter> playing = new ArrayList<>();
    /**
     * At most this many seconds are fed at once, so a long pause between frames doesn't flood the
     * track.
     */
    private static final float MAX_FEED = 0.25f;

    private NativeFloatBuffer leftData, rightData;
    private int sampleRate;
    /**
     * Length of one channel in samples, taken from leftData; feed reads rightData at the same
     * indices.
     */
    private int stepsCount;
    /**
     * Fractional, so a pitch other than 1 can land between samples; feed plays the sample at the
     * whole part of the position.
     */
    private float position;
    private float volume = 1, pitch = 1;
    private boolean looping;
    private AudioTrack track;
    /**
     * nanoTime of the last feed or play; resetting it in play keeps the time spent paused from
     * being fed as one burst.
     */
    private long lastFeed;

    protected void init(NativeFloatBuffer leftData, NativeFloatBuffer rightData, int sampleRate) {
        this.leftData = leftData;
        this.rightData = rightData;
        this.sampleRate = sampleRate;
        this.stepsCount = leftData.capacity();
    }

    public NativeFloatBuffer getLeftData() {
        return leftData;
    }

    public NativeFloatBuffer getRightData() {
        return rightData;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getStepsCount() {
        return stepsCount;
    }

    public void play() {
        if (track == null) {
            // The track is created on the first play only, with the smallest buffer the platform
            // accepts for float stereo at this rate.
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_FLOAT,
                    AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_FLOAT),
                    AudioTrack.MODE_STREAM);
        }
        track.play();
        lastFeed = System.nanoTime();
        synchronized (playing) {
            if (!playing.contains(this)) playing.add(this);
        }
    }

    public void pause() {
        synchronized (playing) {
            playing.remove(this);
        }
        if (track != null) track.pause();
    }

    /**
     * Stops and goes back to the start.
     */
    public void stop() {
        // pause removes the emitter from playing first, so update stops feeding it; flush then
        // drops samples already queued.
        pause();
        if (track != null) {
            track.flush();
            track.stop();
        }
        position = 0;
    }

    public boolean isPlaying() {
        synchronized (playing) {
            return playing.contains(this);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    /**
     * The playing position, in samples of one channel.
     */
    public float getPosition() {
        return position;
    }

    public void destroy() {
        stop();
        if (track != null) {
            track.release();
            track = null;
        }
    }

    /**
     * Writes the samples due since the last feed, interleaved left and right.
     */
    private void feed(long now) {
        // Example: 20 ms since the last feed at 44100 Hz gives 882 frames (1764 floats); a
        // 1-second gap is capped at 0.25 s, which gives 11025 frames.
        float seconds = Math.min((now - lastFeed) / 1000000000f, MAX_FEED);
        lastFeed = now;
        int frames = (int) (seconds * sampleRate);
        if (frames <= 0 || stepsCount == 0) return;
        float[] out = new float[frames * 2];
        int written = 0;
        for (int i = 0; i < frames; i++) {
            // Wrapping subtracts the length, so the fraction is kept: with 100 steps, position
            // 100.5 becomes 0.5.
            if (position >= stepsCount) {
                if (!looping) break;
                position -= stepsCount;
            }
            int index = (int) position;
            out[written++] = leftData.get(index) * volume;
            out[written++] = rightData.get(index) * volume;
            // A pitch of 2 skips every other sample; a pitch of 0.5 plays each sample twice.
            position += pitch;
        }
        // Writes as much as the track takes without waiting, so update never blocks on a full
        // track buffer.
        if (written > 0) track.write(out, 0, written, AudioTrack.WRITE_NON_BLOCKING);
        // A non-looping sound that reached its end stops, which also puts position back to 0.
        if (position >= stepsCount && !looping) stop();
    }

    /**
     * Called by the engine each frame.
     */
    public static void update() {
        // One timestamp is shared by all emitters in this frame.
        long now = System.nanoTime();
        List<NativeSoundEmitter> emitters;
        synchronized (playing) {
            // Works on a copy because feed can call stop, which removes the emitter from playing
            // during the loop.
            emitters = new ArrayList<>(playing);
        }
        for (NativeSoundEmitter emitter : emitters) emitter.feed(now);
    }

    /**
     * The activity was lost: every track is stopped and released; emitters keep their samples.
     */
    public static void lostContext() {
        // Only emitters in the playing list are touched, and their positions are kept. With track
        // null, the next play builds a new track.
        List<NativeSoundEmitter> emitters;
        synchronized (playing) {
            emitters = new ArrayList<>(playing);
            playing.clear();
        }
        for (NativeSoundEmitter emitter : emitters) {
            if (emitter.track != null) {
                emitter.track.release();
                emitter.track = null;
            }
        }
    }
}
