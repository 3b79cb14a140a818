/*
 * Sends touch, key, gamepad and back events to the player and checks what Input reports inside a
 * component's update. Events are dispatched on the test thread, while each frame is drawn by
 * submitting onDrawFrame to a single-thread executor and waiting for it, so every event is
 * followed by a known number of frames. The reader component adds one string per update to seen,
 * and start clears that list after two warm-up frames, so each test compares only its own frames.
 * The executor is shut down after each test.
 */
package com.evterio.hotelofslendrina.Engines.Input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.evterio.hotelofslendrina.Activities.CompiledPlayer.CompiledPlayer;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Key;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;
import com.evterio.hotelofslendrina.R;
import com.evterio.hotelofslendrina.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Events reach the player's activity and GL view on the main thread while frames are drawn on a
 * GL thread of their own, as on a device; a component in the loaded world reads Input in its
 * update, as a game's scripts do.
 */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
    /**
     * One worker thread stands in for the GL thread: every frame runs on it, and submit(...).get()
     * waits, so a frame never overlaps the next event.
     */
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();
    /**
     * Filled by the reader on the executor thread and read on the test thread; waiting on get() is
     * what makes those writes visible to the test.
     */
    private final List<String> seen = new ArrayList<>();
    private CompiledPlayer player;
    private OGLRenderer renderer;

    /**
     * Launches the player, draws its first frames and adds a reader whose update records what the
     * frame shows: the touches, or the named key.
     */
    private void start(final String watched) throws Exception {
        player = Start.launch();
        renderer = Start.renderer(player);
        // The first frames also run on the executor, so the renderer draws on the same thread from
        // the start.
        glThread.submit(() -> Start.play(renderer, 1280, 720, 12)).get();
        WorldInstantiate.instantiate(new GameObject("reader", null, new Component("reader") {
            @Override
            public void update(GameObject gameObject, boolean isEditor) {
                // null selects touch mode; any other value names the key to watch.
                if (watched == null) {
                    StringBuilder frame = new StringBuilder();
                    for (int i = 0; i < Input.touchCount(); i++) {
                        Touch touch = Input.getTouch(i);
                        Vector2 position = touch.getGameViewPosition(new Vector2());
                        // Each touch is written as id@x,y followed by its phases and ended with
                        // ';'; a frame with no touches records an empty string.
                        frame.append(touch.getPointerId()).append('@').append((int) position.x).append(',').append((int) position.y)
                                .append(touch.isDown() ? " down" : "").append(touch.isPressed() ? " pressed" : "").append(touch.isUp() ? " up" : "").append(';');
                    }
                    seen.add(frame.toString());
                } else {
                    Key key = Input.getKey(watched);
                    // A key Input does not know yet is recorded as "none"; otherwise down and up
                    // are written only on the frames they report, and pressed or released on every
                    // frame.
                    seen.add(key == null ? "none" : (key.isDown() ? "down " : "") + (key.isPressed() ? "pressed" : "released") + (key.isUp() ? " up" : ""));
                }
            }
        }));
        frames(2);
        // The two frames let the reader start recording, and clearing the list gives each test an
        // empty history.
        seen.clear();
    }

    private void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) glThread.submit(() -> renderer.onDrawFrame(Start.gl())).get();
    }

    /**
     * Draws frames until the reader records the given value, at most 50.
     */
    private void framesUntil(String value) throws Exception {
        // Stops as soon as the value is recorded, sleeping 5 ms between frames; after 50 tries it
        // returns, and the test's own assertion reports the failure.
        for (int i = 0; i < 50 && !seen.contains(value); i++) {
            frames(1);
            Thread.sleep(5);
        }
    }

    /**
     * Each row is {pointer id, x, y}; its place in the array is the pointer index inside the
     * event, which is not the id.
     */
    private static MotionEvent touch(int action, float[][] pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = (int) pointers[i][0];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][1];
            coords[i].y = pointers[i][2];
        }
        // Arguments: down time 0, event time now, action, pointer count, the two arrays, meta
        // state, button state, x and y precision 1, device id, edge flags, the touchscreen source
        // and flags.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, pointers.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @After
    public void stop() {
        glThread.shutdownNow();
    }

    @Test
    public void touchesReachInputWithPositionsAndPhases() throws Exception {
        start(null);
        View view = player.findViewById(R.id.myGLSurfaceView);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[][]{{0, 100, 200}}));
        frames(1);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][]{{0, 150, 260}}));
        frames(1);
        // A second finger goes down, then the first one lifts: the second keeps its own place.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][]{{0, 150, 260}, {1, 900, 40}}));
        frames(1);
        // ACTION_POINTER_UP without an index shift names pointer index 0, so id 0 is the finger
        // that lifts while id 1 moves to 910,50.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, new float[][]{{0, 160, 270}, {1, 910, 50}}));
        frames(1);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[][]{{1, 920, 60}}));
        frames(2);

        // One entry per frame: down shows only on the frame after a finger touches, up only on the
        // frame after it lifts, and a lifted touch is gone one frame later, which leaves the final
        // empty string. Positions come back equal to the event coordinates.
        List<String> expected = new ArrayList<>();
        expected.add("0@100,200 down pressed;");
        expected.add("0@150,260 pressed;");
        expected.add("0@150,260 pressed;1@900,40 down pressed;");
        expected.add("0@160,270 up;1@910,50 pressed;");
        expected.add("1@920,60 up;");
        expected.add("");
        assertEquals(expected, seen);
    }

    @Test
    public void keysAndGamepadReachInput() throws Exception {
        start("a");
        // Key a reads down and pressed on the frame after it goes down, then pressed alone; after
        // the up event it reads released with up once, then released alone.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        frames(2);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        frames(2);
        assertEquals("[down pressed, pressed, released up, released]", seen.toString());

        long now = SystemClock.uptimeMillis();
        // This constructor takes down time, event time, action, code, repeat, meta state, device
        // id 1, scan code, flags and source, so the key is marked as coming from a gamepad.
        player.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD));
        frames(1);
        // Named after the platform's name of the code: gamepad_button_a on a device.
        Key button = Input.getKey("gamepad_" + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_A).replace("KEYCODE_", "").toLowerCase());
        // button is kept and read again after the up event, so the test expects the same Key
        // object to report the release.
        assertTrue(button != null && button.isPressed());
        player.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD));
        frames(1);
        assertTrue(!button.isPressed());

        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, -1f);
        coords[0].setAxisValue(MotionEvent.AXIS_Z, -0.25f);
        // Stick motion goes through dispatchGenericMotionEvent with device id 1 and the joystick
        // source, not through touch dispatch.
        player.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, 1, 0, InputDevice.SOURCE_JOYSTICK, 0));
        frames(1);
        // AXIS_X and AXIS_Y feed the left stick, which comes back as 0.5,1.0: y has its sign
        // turned, so -1 becomes 1. AXIS_Z feeds the right stick's x, which comes back unchanged as
        // -0.25.
        assertEquals("0.5,1.0", Input.getAxis("gamepad_left").getValue().x + "," + Input.getAxis("gamepad_left").getValue().y);
        assertEquals(-0.25f, Input.getAxis("gamepad_right").getValue().x, 0f);
    }

    @Test
    public void backKeyIsPressedForAFrame() throws Exception {
        start("android_back");
        // Back arrives through onBackPressed instead of a KeyEvent, and the frame where it shows
        // is not fixed, so the test waits for pressed, then for released, and checks that they
        // came in that order.
        player.onBackPressed();
        framesUntil("pressed");
        framesUntil("released");
        assertTrue(seen.toString(), seen.indexOf("pressed") >= 0 && seen.indexOf("released") > seen.indexOf("pressed"));
    }
}
