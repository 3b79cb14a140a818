package com.evterio.hotelofslendrina.Engines.Sound.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.AudioTrack;

import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Sound.Adapters.FileSoundEmitter;
import com.evterio.hotelofslendrina.Engines.Sound.Decoder.RawDataDecoder;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileSoundManagerTest.RecordingAudioTrack.class)
public class FileSoundManagerTest {

    /**
     * The host's AudioTrack, keeping the float samples written to it.
     */
    @Implements(AudioTrack.class)
    public static class RecordingAudioTrack extends ShadowAudioTrack {
        static final List<Float> samples = new ArrayList<>();

        @Implementation
        protected int native_write_float(float[] data, int offset, int size, int format, boolean blocking) {
            for (int i = offset; i < offset + size; i++) samples.add(data[i]);
            return size;
        }
    }

    /**
     * A 16-bit PCM WAV at 8000 Hz: frames samples per channel, each channel at a constant value.
     */
    static File wav(File dir, String name, int frames, short... channelValues) throws IOException {
        int channels = channelValues.length;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * channels * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels).putInt(8000)
                .putInt(8000 * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        b.put("data".getBytes()).putInt(frames * channels * 2);
        for (int i = 0; i < frames; i++) for (short v : channelValues) b.putShort(v);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /**
     * The player, with its project pointed at a folder on disk holding the test's sound, as a
     * project that isn't packed in the app's assets is read.
     */
    static OGLRenderer startWithProjectOnDisk(File dir) throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);
        set("loadedProjectName", "Sounds");
        set("loadedProjectLocation", dir.getAbsolutePath());
        return renderer;
    }

    private static void set(String field, String value) throws ReflectiveOperationException {
        Field f = ProjectController.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * A listener that keeps the emitter it is handed and fails the test on an error.
     */
    static FileSoundManager.AsyncListener loadingInto(AtomicReference<FileSoundEmitter> loaded) {
        return new FileSoundManager.AsyncListener() {
            @Override
            public void onLoaded(FileSoundEmitter emitter) {
                loaded.set(emitter);
            }

            @Override
            public void onError(Throwable e) {
                fail(e.toString());
            }
        };
    }

    /**
     * Frames of more than a quarter second each, by the host's clock and the wall clock: each feeds
     * an emitter the most it takes at once, a quarter second (2000 samples at 8000 Hz, times pitch).
     */
    static void slowFrames(OGLRenderer renderer, int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(300));
            Thread.sleep(300);
            renderer.onDrawFrame(Start.gl());
        }
    }

    /**
     * A loaded sound plays while the engine draws frames, holds still while paused, moves at its
     * pitch, stops by itself at its end unless looping, and stop sends it back to the start.
     */
    @Test
    public void loadsAndPlaysPausesLoopsAndStops() throws Exception {
        File dir = Files.createTempDirectory("sounds").toFile();
        wav(dir, "tone.wav", 5000, (short) 16384, (short) -16384);
        OGLRenderer renderer = startWithProjectOnDisk(dir);

        FileSoundEmitter emitter = FileSoundManager.load("tone.wav");
        assertEquals(5000, emitter.getStepsCount());
        assertSame(emitter.getLeftData(), FileSoundManager.load("tone.wav").getLeftData());

        emitter.play();
        slowFrames(renderer, 1);
        assertTrue(emitter.isPlaying());
        assertEquals(2000, emitter.getPosition(), 0);

        emitter.pause();
        slowFrames(renderer, 1);
        assertFalse(emitter.isPlaying());
        assertEquals(2000, emitter.getPosition(), 0);

        emitter.setPitch(0.5f);
        emitter.play();
        slowFrames(renderer, 1);
        assertEquals(3000, emitter.getPosition(), 0);
        emitter.setPitch(2);
        slowFrames(renderer, 1);
        assertFalse(emitter.isPlaying());
        assertEquals(0, emitter.getPosition(), 0);

        emitter.setLooping(true);
        emitter.play();
        slowFrames(renderer, 2);
        assertTrue(emitter.isPlaying());
        assertEquals(8000 - 5000, emitter.getPosition(), 0);

        emitter.stop();
        assertFalse(emitter.isPlaying());
        assertEquals(0, emitter.getPosition(), 0);
    }

    /**
     * loadAsync hands the emitter over on the engine thread once decoded, and at once when the
     * sound is already loaded; a missing file throws before anything is queued.
     */
    @Test
    public void loadsAsyncAndRejectsMissingFiles() throws Exception {
        File dir = Files.createTempDirectory("sounds").toFile();
        wav(dir, "async.wav", 400, (short) 100);
        OGLRenderer renderer = startWithProjectOnDisk(dir);

        AtomicReference<FileSoundEmitter> loaded = new AtomicReference<>();
        FileSoundManager.AsyncListener listener = loadingInto(loaded);
        FileSoundManager.loadAsync("async.wav", listener);
        for (int i = 0; i < 100 && loaded.get() == null; i++) {
            renderer.onDrawFrame(Start.gl());
            Thread.sleep(5);
        }
        FileSoundEmitter first = loaded.get();
        assertNotNull(first);
        assertEquals(400, first.getStepsCount());

        loaded.set(null);
        FileSoundManager.loadAsync("async.wav", listener);
        assertNotNull(loaded.get());
        assertSame(first.getLeftData(), loaded.get().getLeftData());

        try {
            FileSoundManager.loadAsync("missing.wav", listener);
            fail();
        } catch (FileNotFoundException expected) {
        }
        try {
            FileSoundManager.load("missing.wav");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    /**
     * A load on the engine thread while an async load of the same file is pending doesn't wait for
     * the frame that would finish it: it decodes the file itself, and the async load still ends.
     */
    @Test(timeout = 20000)
    public void loadOnTheEngineThreadDuringAnAsyncLoadReturns() throws Exception {
        File dir = Files.createTempDirectory("sounds").toFile();
        wav(dir, "both.wav", 300, (short) 100);
        OGLRenderer renderer = startWithProjectOnDisk(dir);

        AtomicReference<FileSoundEmitter> loaded = new AtomicReference<>();
        FileSoundManager.loadAsync("both.wav", loadingInto(loaded));
        // A load that waits is only let go by the timeout's interrupt.
        long start = System.nanoTime();
        assertEquals(300, FileSoundManager.load("both.wav").getStepsCount());
        assertTrue(System.nanoTime() - start < 15_000_000_000L);
        for (int i = 0; i < 100 && loaded.get() == null; i++) {
            renderer.onDrawFrame(Start.gl());
            Thread.sleep(5);
        }
        assertEquals(300, loaded.get().getStepsCount());
    }

    /**
     * The compiled project's WAV, which the player reads from the app's assets, is found and
     * played: its samples reach the AudioTrack. A file that isn't there is reported missing.
     */
    @Test
    public void playsASoundOfTheCompiledProject() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);

        FileSoundEmitter emitter = FileSoundManager.load("Sounds/tone.wav");
        RecordingAudioTrack.samples.clear();
        emitter.play();
        slowFrames(renderer, 1);
        assertEquals(1600, RecordingAudioTrack.samples.size());
        assertEquals(0.25f, RecordingAudioTrack.samples.get(0), 0);
        assertEquals(-0.25f, RecordingAudioTrack.samples.get(19), 0);
        try {
            FileSoundManager.load("Sounds/missing.wav");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    /**
     * Stereo samples go to their own channel, mono ones to both, scaled from 16 bits to -1..1.
     */
    @Test
    public void decodesToLeftAndRight() throws Exception {
        File dir = Files.createTempDirectory("sounds").toFile();
        RawDataDecoder.Outdata stereo = RawDataDecoder.decode(wav(dir, "stereo.wav", 5000, (short) 16384, (short) -32768));
        assertEquals(8000, stereo.getSampleRate());
        assertEquals(5000, stereo.getLeft().capacity());
        assertEquals(0.5f, stereo.getLeft().get(4999), 0);
        assertEquals(-1f, stereo.getRight().get(4999), 0);

        RawDataDecoder.Outdata mono = RawDataDecoder.decode(wav(dir, "mono.wav", 10, (short) 8192));
        assertEquals(10, mono.getRight().capacity());
        assertEquals(0.25f, mono.getLeft().get(9), 0);
        assertEquals(0.25f, mono.getRight().get(9), 0);
    }
}
