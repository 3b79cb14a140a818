/*
 * Collects touch, typed-key and gamepad input on the UI thread and applies it on the engine
 * thread. Each callback copies what it needs out of the Android event into a Runnable queued in
 * pending. preFrame drains that queue in order and posFrame clears the pulses afterwards, so each
 * frame must call preFrame, then read input, then posFrame. Keys and axes are registries looked up
 * by name and created on first use. They are shared by the queued work, the gamepad handlers and
 * direct setKey calls.
 */
package com.evterio.hotelofslendrina.Engines.Input;

import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evterio.hotelofslendrina.Engines.Input.VOS.Axis;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Key;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The engine's input. Touches and keys arrive on the UI thread and are queued; preFrame applies
 * them on the engine thread, so a whole frame sees one state, and posFrame ends the one-frame
 * pulses (down, up) and drops released touches. A touch released in the frame it went down is
 * released in the next frame, so every touch is seen down in one frame and up in a later one.
 */
public class Input {
    /**
     * Active touches, in the order they went down. Read and changed on the engine thread only.
     */
    public static final List<Touch> touchs = new ArrayList<>();
    /**
     * Registries searched by name; only the synchronized register and get methods touch them.
     */
    private static final List<Axis> axes = new ArrayList<>();
    private static final List<Key> keys = new ArrayList<>();
    /**
     * Keys given a down or up pulse through pressKey this frame, so posFrame clears exactly those.
     */
    private static final List<Key> pulsedKeys = new ArrayList<>();
    /**
     * Runnables from the UI thread waiting for preFrame; every access holds its lock.
     */
    private static final List<Runnable> pending = new LinkedList<>();
    /**
     * Set by a queued release that must wait for the next frame; preFrame stops there.
     */
    private static boolean waitFrame;

    public static final AtomicBoolean keyboardOpenFront = new AtomicBoolean(false);
    public static final GamePad gamePad = new GamePad();

    /**
     * Called when the GL surface is made: touches from before are gone.
     */
    public static void init() {
        // Dropping queued work stops old events from acting on the new, empty touch list.
        synchronized (pending) {
            pending.clear();
        }
        touchs.clear();
    }

    public static void onTouch(MotionEvent event) {
        final int action = event.getActionMasked();
        final int index = event.getActionIndex();
        final int count = event.getPointerCount();
        // Pointer data is copied now because the runnable runs later, on the engine thread, after
        // this callback has returned.
        final int[] ids = new int[count];
        final float[] xs = new float[count];
        final float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }
        queue(new Runnable() {
            // A cancel releases every pointer; an up or pointer-up releases only the pointer at
            // the action index.
            private boolean releases(int i) {
                return action == MotionEvent.ACTION_CANCEL || ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && i == index);
            }

            @Override
            public void run() {
                // The first pass only checks. If a pointer this event releases has a touch that
                // went down this frame, the whole event is deferred before anything is applied.
                // That way the retry next frame doesn't apply other pointers' moves twice.
                for (int i = 0; i < count; i++) {
                    Touch touch = findTouch(ids[i]);
                    if (touch != null && touch.isDown() && releases(i)) {
                        waitFrame = true;
                        return;
                    }
                }
                // The second pass applies the event. The pointer at the action index goes down,
                // every other known pointer moves, and released pointers are released after their
                // last move.
                for (int i = 0; i < count; i++) {
                    Touch touch = findTouch(ids[i]);
                    boolean actionPointer = i == index;
                    if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && actionPointer) {
                        // findTouch skips touches already released, so a reused pointer id gets a
                        // new Touch while the old one waits for posFrame to drop it.
                        if (touch == null) {
                            touch = new Touch(ids[i], xs[i], ys[i]);
                            touchs.add(touch);
                        }
                        touch.press(xs[i], ys[i]);
                    } else if (touch != null) {
                        touch.move(xs[i], ys[i]);
                        if (releases(i)) {
                            touch.release();
                        }
                    }
                }
            }
        });
    }

    private static Touch findTouch(int pointerId) {
        for (int i = 0; i < touchs.size(); i++) {
            Touch touch = touchs.get(i);
            // Only pressed or freshly down touches match, which keeps released ones from being
            // revived.
            if (touch.getPointerId() == pointerId && (touch.isPressed() || touch.isDown())) return touch;
        }
        return null;
    }

    public static int touchCount() {
        return touchs.size();
    }

    public static Touch getTouch(int index) {
        return touchs.get(index);
    }

    /**
     * Typed characters reach Input as keys named by the character; other keys (back, gamepad
     * buttons) are left to the activity and the gamepad.
     */
    public static boolean onKeyEvent(KeyEvent event) {
        int unicode = event.getUnicodeChar();
        // A zero unicode value means the key types no character; both that case and gamepad
        // buttons return false, unhandled.
        if (unicode == 0 || KeyEvent.isGamepadButton(event.getKeyCode())) return false;
        // Repeats from holding a key return true but queue nothing, so a held key pulses down only
        // once.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            pressKey(String.valueOf((char) unicode), true);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            pressKey(String.valueOf((char) unicode), false);
        }
        return true;
    }

    private static void pressKey(final String name, final boolean pressed) {
        queue(new Runnable() {
            @Override
            public void run() {
                // Runs on the engine thread during preFrame, so key state changes only between
                // frames.
                Key key = registerKey(name);
                key.setPressed(pressed);
                if (pressed) key.setDown(true); else key.setUp(true);
                // Listed so posFrame clears the pulse after one frame. A press and a release
                // queued in one frame leave down and up both set, with pressed false.
                pulsedKeys.add(key);
            }
        });
    }

    /**
     * Sets the named key's state as given, registering it when it is new.
     */
    public static void setKey(String name, boolean pressed, boolean down, boolean up) {
        // Applied at once on the calling thread and not added to pulsedKeys, so down and up set
        // here stay until the caller clears them.
        Key key = registerKey(name);
        key.setPressed(pressed);
        key.setDown(down);
        key.setUp(up);
    }

    /**
     * Synchronized on the Input class, so a name is registered at most once even across threads;
     * getKey reenters the same lock.
     */
    public static synchronized Key registerKey(String name) {
        Key key = getKey(name);
        if (key == null) {
            key = new Key(name);
            keys.add(key);
        }
        return key;
    }

    public static Key registerKey(OHString name) {
        return registerKey(name.toString());
    }

    public static synchronized Key getKey(String name) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).compareName(name)) return keys.get(i);
        }
        return null;
    }

    public static synchronized Axis registerAxis(String name) {
        Axis axis = getAxis(name);
        if (axis == null) {
            axis = new Axis(name);
            axes.add(axis);
        }
        return axis;
    }

    public static synchronized Axis getAxis(String name) {
        for (int i = 0; i < axes.size(); i++) {
            if (axes.get(i).compareName(name)) return axes.get(i);
        }
        return null;
    }

    private static void queue(Runnable runnable) {
        synchronized (pending) {
            pending.add(runnable);
        }
    }

    /**
     * Applies what arrived since the last frame, in order. A release whose touch went down in this
     * frame stays queued, with all that came after it, for the next frame.
     */
    public static void preFrame(Context context) {
        List<Runnable> runnables;
        synchronized (pending) {
            // Copies and clears under the lock, then runs without it, so the UI thread can keep
            // queuing while events apply.
            runnables = new ArrayList<>(pending);
            pending.clear();
        }
        for (int i = 0; i < runnables.size(); i++) {
            runnables.get(i).run();
            // Only a deferred touch release sets waitFrame. The runnable that set it is requeued
            // as well, so it runs again in full next frame.
            if (waitFrame) {
                waitFrame = false;
                synchronized (pending) {
                    // Inserted at the front so the deferred work stays ahead of anything queued
                    // meanwhile. For example, with A, B and C queued and B deferring, A runs now,
                    // while B and C run next frame before a newer D.
                    pending.addAll(0, runnables.subList(i, runnables.size()));
                }
                return;
            }
        }
    }

    /**
     * Ends this frame's pulses: released touches go, down and up flags clear.
     */
    public static void posFrame() {
        // Walks backwards so removing an index doesn't skip the next touch.
        for (int i = touchs.size() - 1; i >= 0; i--) {
            Touch touch = touchs.get(i);
            // A touch that is up this frame has had its one frame of up and is dropped; the others
            // get endFrame.
            if (touch.isUp()) touchs.remove(i);
            else touch.endFrame();
        }
        for (Key key : pulsedKeys) {
            key.setDown(false);
            key.setUp(false);
        }
        pulsedKeys.clear();
    }

    /**
     * A game controller: its sticks write the axes "gamepad_left" and "gamepad_right", its
     * buttons the keys named "gamepad_" and the button (gamepad_button_a, gamepad_dpad_up...).
     */
    public static class GamePad {
        public void handleAxis(MotionEvent event) {
            // Values are read on the UI thread and queued, so the axes change only during
            // preFrame.
            final float lx = event.getAxisValue(MotionEvent.AXIS_X), ly = event.getAxisValue(MotionEvent.AXIS_Y);
            final float rx = event.getAxisValue(MotionEvent.AXIS_Z), ry = event.getAxisValue(MotionEvent.AXIS_RZ);
            queue(new Runnable() {
                @Override
                public void run() {
                    Axis left = registerAxis("gamepad_left");
                    left.getValue().x = lx;
                    // Y is negated so that pushing a stick up gives a positive y.
                    left.getValue().y = -ly;
                    Axis right = registerAxis("gamepad_right");
                    right.getValue().x = rx;
                    right.getValue().y = -ry;
                }
            });
        }

        public boolean handleKeyEvent(KeyEvent event, boolean down) {
            int source = event.getSource();
            // Each source must match on all of its bits, not just on a shared class bit.
            boolean fromPad = (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
            if (!fromPad || !KeyEvent.isGamepadButton(event.getKeyCode())) return false;
            // Ups always pass and downs pass only on their first event, so holding a button
            // doesn't repeat the down pulse; true is returned either way.
            if (!down || event.getRepeatCount() == 0) {
                // A code the platform has no name for comes as its number.
                String code = KeyEvent.keyCodeToString(event.getKeyCode());
                // KEYCODE_BUTTON_A becomes "BUTTON_A", then the key "gamepad_button_a".
                if (code.startsWith("KEYCODE_")) code = code.substring("KEYCODE_".length());
                pressKey("gamepad_" + code.toLowerCase(), down);
            }
            return true;
        }
    }
}
