/*
 * Turns a touch held inside an SUIRect into a per-update slide delta and publishes it on a named
 * input axis, with one-update down and up pulses alongside it. Each parallelUpdate first resolves
 * the axis from axisName. The SUIEventEntry then reports touch enter and exit through
 * eventEntryListener, which sets or clears overTouch. Finally the touch is measured against
 * lastPos and the result is written to the axis. The listener and parallelUpdate share overTouch
 * and hasLastPos, and every path that loses the touch clears both, so the next touch starts from
 * zero instead of jumping; parallelDisabledUpdate puts all state back to its starting values.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIComponent;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntryListener;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntryReverseListener;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUtils;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Input.Input;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Axis;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;

/**
 * A touch area that reports how far the touch holding it slid since the last update, as a
 * fraction of the area's size (a slide across the whole width gives x = 1; up is positive y),
 * and writes it to the input axis named axisName. The axis is 0 while no touch slides.
 */
public class SUISlideArea extends SUIComponent {

    public static final String SERIALIZED_NAME = "SUISlideArea";
    public static final Class SERIALIZED_CLASS_TYPE = SUISlideArea.class;

    static {
        // Runs once when the class loads and registers it in the component dictionary under
        // SERIALIZED_NAME, listed in the SUI menu.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "SUI";
            }
        });
    }

    @Expose
    private String axisName = "slide";
    @Expose
    public final SUIEventEntry eventEntry;

    /**
     * Cached axis. It is kept while its name matches axisName and is registered again when the
     * name changes.
     */
    private Axis inputAxis;
    /**
     * The touch the event entry last reported as entered. It is null after an exit or while there
     * is no rect.
     */
    private Touch overTouch;
    /**
     * Stays false until a first position of the current touch is stored, so the first update after
     * an enter yields a zero slide instead of a jump from an older position.
     */
    private boolean hasLastPos = false;
    /**
     * Previous touch position, in the y-up pixels that convertTouchPosition returns.
     */
    private final Vector2 lastPos = new Vector2();
    private final Vector2 touchPos = new Vector2();
    private final Vector2 slide = new Vector2();

    private boolean down = false;
    /**
     * downShoted and upShoted latch the two pulses. upShoted starts true so that no up pulse fires
     * before any touch has been over the area.
     */
    private boolean downShoted = false;
    private boolean up = false;
    private boolean upShoted = true;

    private final SUIEventEntryListener eventEntryListener = new SUIEventEntryListener() {
        @Override
        public void onTouchEnter(Touch touch, int idx, SUIEventEntryReverseListener reverseListener) {
            overTouch = touch;
            hasLastPos = false;
        }

        @Override
        public void onTouchExit(Touch touch, int idx, SUIEventEntryReverseListener reverseListener) {
            overTouch = null;
            hasLastPos = false;
        }
    };

    /**
     * Declares that this component needs an SUIRect on the same object.
     */
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME, "SUIRect");

    /**
     * Runtime wrapper, made on the first toJAVARuntime call or set through setRuntime.
     */
    Component run;

    public SUISlideArea() {
        super(SERIALIZED_NAME);
        // A slide may leave the area without losing its touch.
        eventEntry = new SUIEventEntry().setDispatchTouchWhenOutsideRect(false);
    }

    /**
     * Uses the given eventEntry as it is; clone passes in its own copy.
     */
    public SUISlideArea(String axisName, SUIEventEntry eventEntry) {
        super(SERIALIZED_NAME);
        this.axisName = axisName;
        this.eventEntry = eventEntry;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);

        if (axisName == null || axisName.isEmpty()) {
            inputAxis = null;
        } else if (inputAxis == null || !inputAxis.compareName(axisName)) {
            inputAxis = Input.registerAxis(axisName);
        }

        // down and up are pulses left from the previous update. They are cleared here before the
        // latches below may set them again.
        if (down) down = false;
        if (up) up = false;

        // Zeroed first so that every path without a moving touch writes 0 to the axis.
        slide.set(0f);
        if (myRect != null) {
            eventEntry.parallelUpdate(myRect, eventEntryListener);

            if (overTouch != null) {
                overTouch.getGameViewPosition(touchPos);
                // Flips y so the delta is y-up, which makes an upward slide positive.
                SUIUtils.convertTouchPosition((int) touchPos.x, (int) touchPos.y, touchPos);
                if (hasLastPos) {
                    int w = myRect.getScreenW();
                    int h = myRect.getScreenH();
                    // Example: with width 500, x going from 100 to 150 gives 0.1. A zero width or
                    // height leaves that component at 0 instead of dividing by zero.
                    if (w > 0) slide.x = (touchPos.x - lastPos.x) / w;
                    if (h > 0) slide.y = (touchPos.y - lastPos.y) / h;
                }
                // Stored after the delta so the next update measures from this position.
                lastPos.set(touchPos);
                hasLastPos = true;
            }
        } else {
            // Without a rect there is nothing to hit, so the entry runs as disabled and the touch
            // is dropped.
            eventEntry.parallelDisabledUpdate();
            overTouch = null;
            hasLastPos = false;
        }

        // down and up last one update each; the latches keep a held or released touch from
        // repeating them.
        if (eventEntry.isOver()) {
            upShoted = false;
            if (!downShoted) {
                down = true;
                downShoted = true;
            }
        } else {
            downShoted = false;
            if (!upShoted) {
                up = true;
                upShoted = true;
            }
        }

        // Written on every update, so the axis holds 0 on updates with no slide instead of keeping
        // the last delta.
        if (inputAxis != null) {
            inputAxis.getValue().set(slide);
        }
    }

    @Override
    public void parallelDisabledUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelDisabledUpdate(gameObject, isEditor);
        // Clears the touch, the pulses and the latches to their field defaults and zeroes the
        // axis, so a disabled area leaves no stale slide behind.
        eventEntry.parallelDisabledUpdate();
        overTouch = null;
        hasLastPos = false;
        down = false;
        downShoted = false;
        up = false;
        upShoted = true;
        if (inputAxis != null) inputAxis.getValue().set(0f);
    }

    public SUIEventEntry getEventEntry() {
        return eventEntry;
    }

    public boolean isPressed() {
        return eventEntry.isOver();
    }

    public boolean isDown() {
        return down;
    }

    public boolean isUp() {
        return up;
    }

    public Axis getAxis() {
        return inputAxis;
    }

    /**
     * Takes the axis and its name; null clears both, so nothing is written until a name is set.
     */
    public void setAxis(Axis axis) {
        this.inputAxis = axis;
        this.axisName = axis != null ? axis.getName() : "";
    }

    public String getAxisName() {
        return axisName;
    }

    /**
     * An empty name writes to no axis.
     */
    public void setAxisName(String axisName) {
        // The cached axis is not touched here. parallelUpdate swaps it on its next run, once
        // compareName stops matching.
        this.axisName = axisName == null ? "" : axisName;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The event entry belongs to this component and is torn down with it.
        eventEntry.destroy();
    }

    @Override
    public com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component clone() {
        // The copy keeps axisName and gets a cloned event entry. The runtime wrapper is not
        // carried over, so the copy makes its own on demand.
        return new SUISlideArea(axisName, eventEntry.clone());
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    @Override
    public void setRuntime(Component component) {
        this.run = component;
    }

    @Override
    public Component toJAVARuntime() {
        // Made once and cached, so later calls return the same wrapper.
        return run != null ? run : (run = new JAVARuntime.SUISlideArea(this));
    }
}
