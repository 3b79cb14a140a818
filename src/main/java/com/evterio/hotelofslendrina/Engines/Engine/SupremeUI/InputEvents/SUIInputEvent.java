/*
 * Routes touches to registered UI listeners once per frame through preUpdate. addListener and
 * removeListener only queue requests, and runSchedules merges those queues into the live weak list
 * at the start of each preUpdate. For each new touch that no capture holds, listeners under it are
 * sorted by layer and offered onTouchEnter from the top layer down. The first listener that
 * accepts captures the touch, along with any other listener that shares its SUIRect. Held touches
 * are then checked for leaving the rect, lifted touches release their captures, and updateCaptures
 * drops captures whose touch is no longer pressed.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.InputEvents;

import com.evterio.hotelofslendrina.Activities.Editor.Interface.Objects.PercentageRect;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.GameView.GameView;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Coordinates.SUIPixelsRect;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Input.Input;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SUIInputEvent {

    /**
     * Live registrations, changed only inside runSchedules while holding this list's lock.
     */
    private final List<SUIEventReference> inputListeners = new ArrayList<>();
    /**
     * Pending additions, merged and cleared by the next runSchedules.
     */
    private final List<SUIEventReference> appendInputListeners = new ArrayList<>();
    private final List<SUIInputListener> removeInputListeners = new ArrayList<>();

    /**
     * Scratch list that sortList rebuilds for each new touch, ascending by layer.
     */
    private final List<SUIInputListener> sortedList = new ArrayList<>();
    /**
     * One entry per listener holding a touch, so a single touch can appear several times when
     * overlapping listeners share a SUIRect.
     */
    private final List<CapturedTouch> capturedTouches = new ArrayList<>();
    /**
     * Collects entries during index loops so that removal happens only after the loop ends and
     * indexes stay valid.
     */
    private final List<CapturedTouch> removeCaptures = new ArrayList<>();

    /**
     * Reused scratch objects shared by every hit test, including the callbacks, so a value is only
     * meaningful until the next test.
     */
    private final SUIPixelsRect rect = new SUIPixelsRect();
    private final SUIPixelsRect gameViewRect = new SUIPixelsRect();
    private final Vector2 touchPos = new Vector2();

    public void preUpdate() {

        runSchedules();

        /*Ensure current gameView*/
        if(GameView.staticCalls == null) return;

        if (GameView.staticCalls.isVisible() && executeInputs()) {

            // Converts the fractional view rect to pixels, e.g. x 0.25 on a 1920-pixel screen
            // gives 480; only h is read by the hit tests.
            PercentageRect gvr = GameView.staticCalls.getRect();
            gameViewRect.x = (int) (gvr.getX() * Screen.getWidth());
            gameViewRect.y = (int) (gvr.getY() * Screen.getHeight());
            gameViewRect.w = (int) (gvr.getW() * Screen.getWidth());
            gameViewRect.h = (int) (gvr.getH() * Screen.getHeight());

            for (int i = 0; i < Input.touchCount(); i++) {
                Touch touch = Input.getTouch(i);
                /*Check if touch enter in views and dispatch it*/
                if (touch.isDown()) {
                    boolean allow = true;

                    // executeCapture returns true when any capture already holds this touch; such
                    // a touch is not offered to new listeners, though its exit check still runs.
                    if (allow && !executeCapture(touch)) {

                        sortList(i, touch);
                        /*Walk the sorted list from the top layer down*/
                        for (int x = sortedList.size() - 1; x >= 0; x--) {
                            SUIInputListener listener = sortedList.get(x);
                            if (listener != null) {
                                boolean captured = listener.onTouchEnter(touch, i, callbacks);
                                if (captured) {

                                    capture(new CapturedTouch(touch, i, listener));

                                    /*Seek for overlaped views*/
                                    for (int y = 0; y < sortedList.size(); y++) {
                                        SUIInputListener otherListener = sortedList.get(y);
                                        if (otherListener != null && otherListener != listener && otherListener.getSUIRect() != null && otherListener.getSUIRect() == listener.getSUIRect()) {

                                            boolean alreadyCaptured = false;
                                            for (int c = 0; c < capturedTouches.size(); c++) {
                                                CapturedTouch cap = capturedTouches.get(c);
                                                if (cap.listener == otherListener) {
                                                    alreadyCaptured = true;
                                                    break;
                                                }
                                            }

                                            if (!alreadyCaptured) {

                                                boolean otherCaptured = otherListener.onTouchEnter(touch, i, callbacks);
                                                if (otherCaptured) {
                                                    capture(new CapturedTouch(touch, i, otherListener));
                                                }
                                            }
                                        }
                                    }

                                    // Only the first accepting listener and its SUIRect siblings
                                    // receive the touch; lower layers never see it.
                                    break;
                                }
                            }
                        }
                    }
                } else if (touch.isPressed()) {

                    executeCapture(touch);

                } else if (touch.isUp()) {

                    releaseCapture(touch);

                }
            }
        }

        // Runs even when the view is hidden or inputs are still gated, so stale captures are
        // dropped every frame once a game view exists.
        updateCaptures();
    }

    /**
     * For each capture of this touch in IsOver mode, the listener gets onTouchExit when the touch
     * lies outside its rect and it opted in; a true return ends that capture. The method returns
     * true when any capture matched, even one ended in this call.
     */
    private boolean executeCapture(Touch touch) {
        boolean hasCapture = false;

        for (int c = 0; c < capturedTouches.size(); c++) {
            CapturedTouch capturedTouch = capturedTouches.get(c);
            if (capturedTouch != null && capturedTouch.touch == touch) {

                hasCapture = true;

                SUIInputListener listener = capturedTouch.listener;
                listener.getRect(rect);
                touch.getGameViewPosition(touchPos);

                /*Verify if touch is outside captured listener*/
                if (capturedTouch.mode == CapturedTouch.CaptureMode.IsOver && !isTouchInside(rect, touchPos) && listener.dispatchTouchWhenOutSideRect()) {
                    boolean captured = listener.onTouchExit(touch, capturedTouch.idx, callbacks);
                    if (captured) {
                        removeCaptures.add(capturedTouch);
                    }
                }
            }
        }

        capturedTouches.removeAll(removeCaptures);
        removeCaptures.clear();

        return hasCapture;
    }

    /**
     * Calls onTouchExit on every capture of the touch and removes them all, ignoring the return
     * value.
     */
    private void releaseCapture(Touch touch) {
        for (int c = 0; c < capturedTouches.size(); c++) {
            CapturedTouch cp = capturedTouches.get(c);
            if (cp != null && cp.touch == touch) {
                SUIInputListener listener = cp.listener;
                listener.onTouchExit(touch, cp.idx, callbacks);
                removeCaptures.add(cp);
            }
        }
        capturedTouches.removeAll(removeCaptures);
        removeCaptures.clear();
    }

    private void capture(CapturedTouch capturedTouch) {
        this.capturedTouches.add(capturedTouch);
    }

    /**
     * Collects live listeners whose rect contains the touch and orders them by layer.
     * Collections.sort is stable, so among equal layers the later-registered listener sits later
     * and is tried first.
     */
    private void sortList(int i, Touch touch) {
        this.sortedList.clear();

        /*Check touch over UI*/
        touch.getGameViewPosition(touchPos);
        synchronized (inputListeners) {
            for (int x = 0; x < inputListeners.size(); x++) {
                SUIEventReference reference = inputListeners.get(x);
                if (reference.weakTest()) {
                    SUIInputListener listener = reference.get();
                    listener.getRect(rect);
                    if (isTouchInside(rect, touchPos)) {
                        sortedList.add(listener);
                    }
                }
            }
        }
        Collections.sort(sortedList, Comparator.comparingInt(SUIInputListener::getLayer));
    }

    /**
     * Converts the rect's y to the opposite vertical origin before comparing, with inclusive
     * edges: with h 1000, rect.y 100 and rect.h 200, rsy is 700 and touch y from 700 to 900 hits.
     */
    private boolean isTouchInside(SUIPixelsRect rect, Vector2 pos) {
        int rsy = (gameViewRect.h - rect.y) - rect.h;
        return pos.x >= rect.x && pos.x <= rect.x + rect.w && pos.y >= rsy && pos.y <= rsy + rect.h;
    }

    /**
     * Same test as the rect overload, taking raw coordinates.
     */
    private boolean isTouchInside(int x, int y, int w, int h, Vector2 pos) {
        int rsy = (gameViewRect.h - y) - h;
        return pos.x >= x && pos.x <= x + w && pos.y >= rsy && pos.y <= rsy + h;
    }

    /**
     * Holds the live-list lock for the whole merge so that sortList and exist never see it
     * half-updated. Additions come first, then removals, then cleanup of collected references.
     */
    private void runSchedules() {
        synchronized (inputListeners) {

            /*Append scheduled input listeners*/
            synchronized (appendInputListeners) {
                for (int i = 0; i < appendInputListeners.size(); i++) {
                    SUIEventReference app = appendInputListeners.get(i);
                    if (app != null) {

                        boolean exists = false;
                        for (int x = 0; x < inputListeners.size(); x++) {
                            SUIEventReference ip = inputListeners.get(x);
                            // Matching is by listener identity, so a listener queued twice is
                            // added once because the first copy is already in the live list when
                            // the second is checked.
                            if (ip != null && ip.validate() && ip.get() == app.get()) {
                                exists = true;
                            }
                        }

                        if (!exists) {
                            inputListeners.add(app);
                        }
                    }
                }
                appendInputListeners.clear();
            }

            /*Remove listeners*/
            synchronized (removeInputListeners) {
                for (int i = 0; i < removeInputListeners.size(); i++) {
                    SUIInputListener removeListener = removeInputListeners.get(i);
                    for (int x = 0; x < inputListeners.size(); x++) {
                        SUIEventReference reference = inputListeners.get(x);
                        if (reference.weakTest()) {
                            SUIInputListener listener = reference.get();
                            if (listener == removeListener) {
                                // Only the first matching reference is removed; break avoids
                                // continuing over the shifted list.
                                inputListeners.remove(reference);
                                break;
                            }
                        }
                    }

                    // After each removal the scan resumes at the same index c, because break skips
                    // c++ and the next entry has shifted into c; this drops every capture held by
                    // the removed listener.
                    boolean go = true;
                    for (int c = 0; go; ) {
                        go = false;
                        for (; c < capturedTouches.size(); c++) {
                            CapturedTouch cap = capturedTouches.get(c);
                            if (cap.listener == removeListener) {
                                capturedTouches.remove(cap);
                                go=true;
                                break;
                            }
                        }
                    }
                }

                removeInputListeners.clear();
            }

            /*Drop references whose listener was collected*/
            boolean go = true;
            // Same resume-at-index pattern, dropping references whose listener has been collected,
            // including ones added after collection.
            for (int x = 0; go; ) {
                go = false;
                for (; x < inputListeners.size(); x++) {
                    SUIEventReference reference = inputListeners.get(x);
                    if (!reference.validate()) {
                        inputListeners.remove(reference);
                        go = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Drops captures whose touch is null or no longer pressed, covering touches that ended without
     * an up event being seen.
     */
    private void updateCaptures() {
        for (int x = 0; x < capturedTouches.size(); x++) {
            CapturedTouch capture = capturedTouches.get(x);
            if (capture.touch == null || !capture.touch.isPressed()) {
                removeCaptures.add(capture);
            }
        }
        capturedTouches.removeAll(removeCaptures);
        removeCaptures.clear();
    }

    /**
     * Takes effect only at the next preUpdate, when runSchedules merges the queue.
     */
    public void addListener(SUIInputListener listener) {
        synchronized (appendInputListeners) {
            this.appendInputListeners.add(new SUIEventReference(listener));
        }
    }

    /**
     * Checks the live list only, so it returns false for a listener that was added but not yet
     * merged.
     */
    public boolean exist(SUIInputListener listener) {
        synchronized (inputListeners) {
            for (int x = 0; x < inputListeners.size(); x++) {
                SUIEventReference reference = inputListeners.get(x);
                if (reference.weakTest()) {
                    if (reference.get() == listener) return true;
                }
            }

            return false;
        }
    }

    /**
     * Queued like additions; runSchedules also drops every capture the listener holds.
     */
    public void removeListener(SUIInputListener listener) {
        synchronized (removeInputListeners) {
            this.removeInputListeners.add(listener);
        }
    }

    public static final boolean EXECUTE_IN_EDITOR_MODE= true;

    /**
     * Touch dispatch is skipped while Engine.frameCount is below 10.
     */
    private boolean executeInputs() {
        return Engine.frameCount>=10;
    }

    /**
     * Passed to every onTouchEnter and onTouchExit call; its hit tests write into the same
     * touchPos the outer class uses.
     */
    private final SUIEventCallbacks callbacks = new SUIEventCallbacks() {

        @Override
        public boolean isTouchInside(SUIPixelsRect rect, Touch touch) {
            touch.getGameViewPosition(touchPos);
            if (SUIInputEvent.this.isTouchInside(rect, touchPos)) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isTouchInside(int x, int y, int w, int h, Touch touch) {
            touch.getGameViewPosition(touchPos);
            if (SUIInputEvent.this.isTouchInside(x, y, w, h, touchPos)) {
                return true;
            }
            return false;
        }

        @Override
        public void dispatch(Touch touch) {
            // Lets a listener end all captures of a touch at once, with onTouchExit called on each
            // holder.
            releaseCapture(touch);
        }
    };
}
