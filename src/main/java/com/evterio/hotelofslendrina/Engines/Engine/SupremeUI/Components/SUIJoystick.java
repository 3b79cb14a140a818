/*
 * Turns a touch held over the component's SUIRect into a two-component axis between -1 and 1,
 * measured from the rect's centre and scaled by its half width and half height. Each
 * parallelUpdate first keeps an input axis registered under axisName. It then lets the event entry
 * report touches through a listener that records the current touch, derives the axis and
 * one-update down and up pulses, and eases a handle rect toward the axis. Last, it copies the
 * axis, optionally inverted per component, into the registered input axis. The handle field
 * decides whether the handle is the first child's SUIRect or the rect found through
 * objectReference.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components;

import JAVARuntime.Component;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIComponent;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntryListener;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntryReverseListener;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIObjectReference;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUnit;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUtils;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Input.Input;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Axis;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class SUIJoystick extends SUIComponent {

    /**
     * Passed to the superclass, registered in the dictionary, returned as the title and used in
     * the SUIRect requirement message.
     */
    public static final String SERIALIZED_NAME = "SUIJoystick";
    public static final Class SERIALIZED_CLASS_TYPE = SUIJoystick.class;


    /**
     * Picks how updateHandleInstance finds the handle: Child0 takes the SUIRect of the first
     * child, Other resolves objectReference.
     */
    public enum HandleObject {
        Child0,
        Other
    }


    @Expose
    public InspectorEditor eventEditor = new InspectorEditor();
    @Expose
    public boolean spherical = true;
    /**
     * Multiplies the per-update easing factor in updateHandlePosition, so larger values move the
     * handle toward the axis faster.
     */
    @Expose
    public float lerpSpeed = 1f;
    /**
     * An empty name means no input axis is kept. setAxisName rejects empty names, but
     * setInputAxis(null) sets it to empty.
     */
    @Expose
    private String axisName = "axis";
    @Expose
    public HandleObject handle = HandleObject.Child0;
    @Expose
    public SUIObjectReference objectReference;
    @Expose
    public boolean invertY = false;
    @Expose
    public boolean invertX = false;
    /**
     * When false, parallelUpdate drops the input axis on every update, so the axis is never
     * written out.
     */
    @Expose
    public boolean enableGA = true;
    /**
     * Persisted, so the migration in parallelUpdate that turns off outside-rect dispatch runs once
     * per saved object whose version is below 1.
     */
    @Expose
    public int version = 0;


    private Axis inputAxis;
    private SUIRect handleRect;
    /**
     * Written only by the listener's enter and exit callbacks, which run inside
     * eventEntry.parallelUpdate. It is null while no touch is over the rect.
     */
    private Touch overTouch;
    private final SUIEventEntryListener eventEntryListener;
    @Expose
    public final SUIEventEntry eventEntry;


    /**
     * down and up are one-update pulses; the matching Shoted flags latch so that each press gives
     * one down and each release one up.
     */
    private boolean down;
    private boolean downShoted;
    private boolean up;
    private boolean upShoted;
    /**
     * Reused vectors that avoid allocation per update: axis holds the result, normAxis is scratch
     * for the spherical clamp, touchPos is scratch for the touch offset.
     */
    private final Vector2 axis;
    private final Vector2 normAxis;
    private final Vector2 touchPos;


    /**
     * The value -99999 marks "no handle position yet", so the first positioned update snaps to the
     * axis instead of easing from an arbitrary value.
     */
    private float currentHandleX;
    private float currentHandleY;


    private final ComponentRequired componentRequired;

    /**
     * Caches the JAVARuntime wrapper built by toJAVARuntime or supplied through setRuntime.
     */
    Component run;

    static {
        // Runs once when the class loads and makes the component known to ComponentDictionary
        // under the "SUI" menu.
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


    public SUIJoystick() {
        super(SERIALIZED_NAME);
        eventEntryListener = new SUIEventEntryListener() {
            @Override
            public void onTouchEnter(Touch touch, int idx, SUIEventEntryReverseListener reverseListener) {
                SUIJoystick.this.overTouch = touch;
            }

            @Override
            public void onTouchExit(Touch touch, int idx, SUIEventEntryReverseListener reverseListener) {
                SUIJoystick.this.overTouch = null;
            }
        };

        down = false;
        downShoted = false;
        up = false;
        // Starting the up latch as set keeps an up pulse from firing before the first press.
        upShoted = true;
        axis = new Vector2();
        normAxis = new Vector2();
        touchPos = new Vector2();
        currentHandleX = -99999f;
        currentHandleY = -99999f;
        componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME,"SUIRect");
        // This constructor turns off dispatch outside the rect itself; the other constructors take
        // the entry as given.
        eventEntry = new SUIEventEntry().setDispatchTouchWhenOutsideRect(false);
        objectReference = new SUIObjectReference();
    }

    /**
     * The given entry is used as is; for objects whose version is below 1, parallelUpdate later
     * turns off its outside-rect dispatch.
     */
    public SUIJoystick(SUIEventEntry eventEntry) {
        super(SERIALIZED_NAME);
        eventEntryListener = new SUIEventEntryListener() {
            @Override
            public void onTouchEnter(Touch touch, int idx, SUIEventEntryReverseListener reverseListener) {
                SUIJoystick.this.overTouch = touch;
            }

            @Override
            public void onTouchExit(Touch touch, int idx, SUIEventEntryReverseListener reverseListener) {
                SUIJoystick.this.overTouch = null;
            }
        };

        down = false;
        downShoted = false;
        up = false;
        upShoted = true;
        axis = new Vector2();
        normAxis = new Vector2();
        touchPos = new Vector2();
        currentHandleX = -99999f;
        currentHandleY = -99999f;
        componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME,"SUIRect");

        this.eventEntry = eventEntry;
        objectReference = new SUIObjectReference();
    }

    public SUIJoystick(SUIEventEntry eventEntry, SUIObjectReference suiObjectReference) {
        super(SERIALIZED_NAME);
        eventEntryListener = new SUIEventEntryListener() {
            @Override
            public void onTouchEnter(Touch touch, int idx, SUIEventEntryReverseListener reverseListener) {
                SUIJoystick.this.overTouch = touch;
            }

            @Override
            public void onTouchExit(Touch touch, int idx, SUIEventEntryReverseListener reverseListener) {
                SUIJoystick.this.overTouch = null;
            }
        };

        down = false;
        downShoted = false;
        up = false;
        upShoted = true;
        axis = new Vector2();
        normAxis = new Vector2();
        touchPos = new Vector2();
        currentHandleX = -99999f;
        currentHandleY = -99999f;
        componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME,"SUIRect");

        this.eventEntry = eventEntry;
        objectReference = suiObjectReference;
    }


    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);

        // One-time migration: version is raised first, so later updates skip this branch.
        if (version < 1) {
            version = 1;
            eventEntry.setDispatchTouchWhenOutsideRect(false);
        }


        if (enableGA) {

            // Name checks run in order: an empty name drops the axis, a renamed axis is dropped,
            // and a missing axis is registered again under the current name.
            if (axisName.isEmpty()) {
                inputAxis = null;
            }

            if (inputAxis != null && !inputAxis.compareName(axisName)) {
                inputAxis = null;
            }

            if (inputAxis == null && !axisName.isEmpty()) {
                inputAxis = Input.registerAxis(axisName);
            }

        } else {
            inputAxis = null;
        }



        // Pulses are cleared at the start of every update, so isDown and isUp are true for exactly
        // one update.
        if (down) down = false;
        if (up) {
            up = false;
        }

        if (myRect != null) {
            eventEntry.parallelUpdate(myRect, eventEntryListener);


            // Example: rect at x=100, y=200 with w=200, h=100 has centre (200,250). A converted
            // touch at (250,250) gives an offset of (50,0), so xd = 50/100 = 0.5 and yd = 0.
            if (overTouch != null) {
                overTouch.getGameViewPosition(touchPos);
                SUIUtils.convertTouchPosition((int) touchPos.x, (int) touchPos.y, touchPos);
                int mx = myRect.getScreenX();
                int my = myRect.getScreenY();
                int mw = myRect.getScreenW();
                int mh = myRect.getScreenH();

                int centerX = (int) (mx + ((float) mw / 2));
                int centerY = (int) (my + ((float) mh / 2));

                touchPos.subLocal(centerX, centerY);

                float xd = touchPos.x / ((float) mw / 2);
                float yd = touchPos.y / ((float) mh / 2);

                // Touches held beyond the rect's edge still report at most ±1 per component.
                axis.x = Mathf.clamp(-1f, xd, 1f);
                axis.y = Mathf.clamp(-1f, yd, 1f);
            } else {
                axis.set(0f);
            }

            // The edge detection here runs only while myRect exists; without a rect, the pulses
            // stay cleared from above.
            if (eventEntry.isOver()) {
                if (!down && !downShoted) {
                    down = true;
                    downShoted = true;
                }
                upShoted = false;
            } else {
                downShoted = false;
                if (!up && !upShoted) {
                    up = true;
                    upShoted = true;
                }
            }


            // The instance is resolved first because updateHandlePosition reads handleRect.
            updateHandleInstance();
            updateHandlePosition();
        } else {
            eventEntry.parallelDisabledUpdate();
        }


        if (inputAxis != null) {
            inputAxis.getValue().x = invertX ? -axis.x : axis.x;
            inputAxis.getValue().y = invertY ? -axis.y : axis.y;
        }
    }


    private void updateHandleInstance() {
        if (handle == HandleObject.Child0) {
            if (handleRect != null) {


                // Drops the cached handle if its object is garbage, if it no longer belongs to the
                // first child, or if there are no children, so the search below runs again.
                if (ObjectUtils.isGarbage(handleRect.gameObject)) {
                    handleRect = null;
                } else if (gameObject.childrenCount() > 0) {
                    GameObject child = gameObject.childAt(0);

                    if (child != null && handleRect.gameObject != child) {
                        handleRect = null;
                    }

                } else {
                    handleRect = null;
                }

            }

            if (handleRect == null) {

                if (gameObject.childrenCount() > 0) {
                    GameObject child = gameObject.childAt(0);
                    if (child != null) {
                        handleRect = (SUIRect) child.findComponent(com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type.SUIRect);
                    }
                } else {
                    handleRect = null;
                }

            }
        } else {
            // The reference is refreshed before each lookup, so a changed target takes effect on
            // the next update.
            objectReference.update();


            if (objectReference.getObject() == null) {
                handleRect = null;
            } else {
                handleRect = objectReference.searchUIRect();
            }
        }
    }

    private void updateHandlePosition() {
        if (handleRect != null) {

            int mw = myRect.getScreenW();
            int mh = myRect.getScreenH();
            int hw = handleRect.getScreenW();
            int hh = handleRect.getScreenH();

            float ax = axis.x;
            float ay = axis.y;

            // Clamping each component to the size of the normalized component keeps the handle
            // inside a unit circle. Example: axis (1,1) normalizes to about (0.707,0.707) and is
            // clamped to that. Axis (0.3,0.4) normalizes to (0.6,0.8) and stays unchanged.
            if (spherical) {
                normAxis.set(axis);
                normAxis.normalizeLocal();

                float nx = Mathf.abs(normAxis.x);
                float ny = Mathf.abs(normAxis.y);

                ax = Mathf.clamp(-nx,axis.x,nx);
                ay = Mathf.clamp(-ny,axis.y,ny);
            }


                if (currentHandleX == -99999f) {
                    currentHandleX = ax;
                } else {
                    float d = ax - currentHandleX;
                    // The lerp factor grows with the size of the remaining distance. Example:
                    // d=±0.5, lerpSpeed=1 and a frame of 0.016 s give 0.51 * 20 * 0.016 ≈ 0.16.
                    currentHandleX = Mathf.lerp(currentHandleX, ax,(Mathf.abs(d) + 0.01f) * 20f * lerpSpeed * Time.getUnscaledDeltaTime());
                }

                if (currentHandleY == -99999f) {
                    currentHandleY = ay;
                } else {
                    float d = ay - currentHandleY;
                    currentHandleY = Mathf.lerp(currentHandleY, ay,(Mathf.abs(d) + 0.01f) * 20f * lerpSpeed * Time.getUnscaledDeltaTime());
                }

                // Maps -1..1 onto the free space of the rect. Example: mw=200, hw=50,
                // currentHandleX=0 gives (0.5)*150 = 75 px, which centres the handle; -1 gives 0
                // and 1 gives 150.
                int x = (int) ((currentHandleX * 0.5f + 0.5f) * (mw - hw));
                int y = (int) ((currentHandleY * 0.5f + 0.5f) * (mh - hh));

                // Both margins are forced to pixel units so the computed values are read as
                // pixels, whatever units the handle rect had before.
                handleRect.setInt("leftMargin", x);
                handleRect.setUnit("leftMargin", SUIUnit.UnitType.Pixel);
                handleRect.setInt("bottomMargin", y);
                handleRect.setUnit("bottomMargin", SUIUnit.UnitType.Pixel);


        }
    }


    @Override
    public void parallelDisabledUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelDisabledUpdate(gameObject, isEditor);

        eventEntry.parallelDisabledUpdate();

        // Clears pending pulses while disabled, so a stale down or up does not last.
        if (down) down = false;
        if (up) {
            up = false;
        }
    }


    public SUIEventEntry getEventEntry() {
        return eventEntry;
    }

    /**
     * True for the whole time a touch is over the rect, unlike isDown, which is true only on the
     * first update of a press.
     */
    public boolean isPressed() {
        return eventEntry.isOver();
    }

    public boolean isDown() {
        return down;
    }

    public boolean isUp() {
        return up;
    }

    public boolean isSpherical() {
        return spherical;
    }

    public void setSpherical(boolean spherical) {
        this.spherical = spherical;
    }

    public String getAxisName() {
        return axisName;
    }

    /**
     * Throws NullPointerException for both null and empty names.
     */
    public void setAxisName(String axisName) {
        if(axisName == null || axisName.isEmpty()){
            throw new NullPointerException("Axis name can't be empty or null");
        }
        this.axisName = axisName;
    }

    public Axis getInputAxis() {
        return inputAxis;
    }

    /**
     * Keeps axisName in step with the axis. Passing null empties the name, so parallelUpdate keeps
     * no axis afterwards.
     */
    public void setInputAxis(Axis inputAxis) {
        if(inputAxis != null){
            axisName = inputAxis.getName();
        }else{
            axisName = "";
        }
        this.inputAxis = inputAxis;
    }

    /**
     * Returns the internal vector itself; while myRect exists, parallelUpdate overwrites it on
     * every update.
     */
    public Vector2 getAxis() {
        return axis;
    }

    public void setAxis(Vector2 axis) {
        if(axis == null){
            throw new NullPointerException("Axis can't be null");
        }
        // Copies the components into the internal vector; the next update overwrites them while a
        // rect is present.
        this.axis.set(axis);
    }

    public float getLerpSpeed() {
        return lerpSpeed;
    }

    public void setLerpSpeed(float lerpSpeed) {
        this.lerpSpeed = lerpSpeed;
    }


    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type getType() {
        return com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type.SUIJoystick;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the event entry when the component leaves its object.
        eventEntry.destroy();
    }

    @Override
    public com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component clone() {
        // The copy gets a cloned event entry and its own listener, touch state and object
        // reference.
        return new SUIJoystick(eventEntry.clone());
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
        // Built lazily on first call and reused after that.
        return run != null ? run : (run = new JAVARuntime.SUIJoystick(this));
    }
}
