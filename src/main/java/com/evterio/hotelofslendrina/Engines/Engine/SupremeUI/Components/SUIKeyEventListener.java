/*
 * Binds a UI rect to a named input key. On each update it keeps a Key registered under keyName and
 * lets the event entry decide whether a touch is over the rect. It turns that into a held state
 * plus one-update down and up pulses, then writes all three into the Key. While disabled, the
 * pulses are cleared before being pushed, and detach sets all three key flags to false.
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
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIComponent;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Coordinates.SUIPixelsRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.UnitOutput;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Input.Input;
import com.evterio.hotelofslendrina.Engines.Input.VOS.Key;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

public class SUIKeyEventListener extends SUIComponent {

    public static final String SERIALIZED_NAME = "SUIKeyEventListener";
    public static final Class SERIALIZED_CLASS_TYPE = SUIKeyEventListener.class;

    /**
     * A null or empty name means no key is kept; setKey(null) sets it to null.
     */
    @Expose
    private OHString keyName;
    @Expose
    public InspectorEditor eventEditor = new InspectorEditor();
    @Expose
    public final SUIEventEntry eventEntry;


    /**
     * Looked up again from keyName whenever the name no longer matches, so renaming takes effect
     * on the next update.
     */
    private Key key;


    /**
     * down and up last one update; the Shoted flags latch so each press gives one down and each
     * release one up.
     */
    private boolean down;
    private boolean downShoted;
    private boolean up;
    private boolean upShoted;


    private final SUIPixelsRect rect;
    private final SUIPixelsRect gameViewRect;
    private final Vector2 pos;
    private final UnitOutput unitOutput;

    private final ComponentRequired componentRequired;


    Component run;


    static {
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


    public SUIKeyEventListener() {
        super(SERIALIZED_NAME);
        // A new listener binds to the name "keyName" until another name is set.
        keyName = new OHString("keyName");
        down = false;
        downShoted = false;
        up = false;
        upShoted = true;
        rect = new SUIPixelsRect();
        gameViewRect = new SUIPixelsRect();
        pos = new Vector2();
        unitOutput = new UnitOutput();
        componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME,"SUIRect");
        eventEntry = new SUIEventEntry();
    }

    /**
     * Stores the given OHString object itself, while setKeyName stores a new OHString built from
     * it.
     */
    public SUIKeyEventListener(OHString keyName) {
        super(SERIALIZED_NAME);
        this.keyName = keyName;
        down = false;
        downShoted = false;
        up = false;
        upShoted = true;
        rect = new SUIPixelsRect();
        gameViewRect = new SUIPixelsRect();
        pos = new Vector2();
        unitOutput = new UnitOutput();
        componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME,"SUIRect");
        eventEntry = new SUIEventEntry();
    }

    public SUIKeyEventListener(OHString keyName, SUIEventEntry eventEntry) {
        super(SERIALIZED_NAME);
        this.keyName = keyName;
        down = false;
        downShoted = false;
        up = false;
        upShoted = true;
        rect = new SUIPixelsRect();
        gameViewRect = new SUIPixelsRect();
        pos = new Vector2();
        unitOutput = new UnitOutput();
        componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME,"SUIRect");
        this.eventEntry = eventEntry;
    }

    public SUIKeyEventListener(String keyName) {
        super(SERIALIZED_NAME);
        this.keyName = new OHString(keyName);
        down = false;
        downShoted = false;
        up = false;
        upShoted = true;
        rect = new SUIPixelsRect();
        gameViewRect = new SUIPixelsRect();
        pos = new Vector2();
        unitOutput = new UnitOutput();
        componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME,"SUIRect");
        eventEntry = new SUIEventEntry();
    }

    public SUIKeyEventListener(String keyName, SUIEventEntry eventEntry) {
        super(SERIALIZED_NAME);
        this.keyName = new OHString(keyName);
        down = false;
        downShoted = false;
        up = false;
        upShoted = true;
        rect = new SUIPixelsRect();
        gameViewRect = new SUIPixelsRect();
        pos = new Vector2();
        unitOutput = new UnitOutput();
        componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME,"SUIRect");
        this.eventEntry = eventEntry;
    }


    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);


        // Resolution order: an empty name drops the key, a name that no longer matches drops it,
        // and a dropped key is registered again under the current name.
        if (keyName == null || keyName.isEmpty()) {
            key = null;
        }

        if (key != null && keyName != null && !keyName.isEmpty()) {
            try {
                if (!key.compareName(keyName)) {
                    key = null;
                }
            }catch (Exception io){
                io.printStackTrace();
                key = null;
            }
        } else if (key != null) {
            key = null;
        }

        if (key == null && keyName != null && !keyName.isEmpty()) {
            key = Input.registerKey(keyName);
        }


        // Clearing at the start of each update makes each pulse visible for exactly one update.
        if (down) down = false;
        if (up) up = false;

        if (myRect != null) {
            // No listener is passed because only isOver is read here.
            eventEntry.parallelUpdate(myRect, null);
        } else {
            eventEntry.parallelDisabledUpdate();
        }

        // upShoted starts true, so no up is reported before the first press.
        if (eventEntry.isOver()) {
            upShoted = false;
            // Trace: first update over gives down=true and latches. Later updates over leave down
            // false, because the latch holds. The first update not over clears the latch and fires
            // up once.
            if (!down && !downShoted) {
                down = true;
                downShoted = true;
            }
        } else {
            downShoted = false;
            if (!up && !upShoted) {
                up = true;
                upShoted = true;
            }
        }

        // Written after edge detection, so the key sees this update's pulses.
        if(key != null){
            key.setPressed(isPressed());
            key.setDown(isDown());
            key.setUp(isUp());
        }
    }

    @Override
    public void parallelDisabledUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelDisabledUpdate(gameObject, isEditor);
        eventEntry.parallelDisabledUpdate();
        // Clears any pending pulse, and the down latch with it, while disabled, then pushes that
        // state to the key.
        if (down) {
            down = false;
            downShoted = false;
        }
        if (up) {
            up = false;
        }

        if(key != null){
            key.setPressed(isPressed());
            key.setDown(isDown());
            key.setUp(isUp());
        }


    }


    private boolean isTouchInside(SUIPixelsRect rect, Vector2 pos) {
        int rsy = gameViewRect.h - rect.y - rect.h;
        return pos.x >= rect.x && pos.x <= rect.x + rect.w && pos.y >= rsy && pos.y <= rect.h + rsy;
    }


    public SUIEventEntry getEventEntry() {
        return eventEntry;
    }

    /**
     * True for every update a touch is over the rect, not only the first.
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

    public Key getKey() {
        return key;
    }

    /**
     * Keeps keyName in step with the key, so parallelUpdate does not drop a key set here.
     */
    public void setKey(Key key) {
        if(key != null){
            keyName = new OHString(key.getName());
        }else{
            keyName = null;
        }
        this.key = key;
    }

    public OHString getKeyName() {
        // Returns a copy, so changing the result does not rename the bound key.
        return keyName.clone();
    }

    public void setKeyName(OHString keyName) {
        this.keyName = new OHString(keyName);
    }

    public void setKeyName(String keyName) {
        this.keyName = new OHString(keyName);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type getType() {
        return com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type.SUIKeyEventListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the key's flags so that it does not stay pressed after the listener is removed.
        if(key != null){
            key.setPressed(false);
            key.setDown(false);
            key.setUp(false);
        }
        eventEntry.destroy();
    }

    @Override
    public com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component clone() {
        // The copy gets its own name object and a cloned event entry.
        return new SUIKeyEventListener(OHString.clone(keyName),eventEntry.clone());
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
        // Built lazily on first call and cached for later calls.
        return run != null ? run : (run = new JAVARuntime.SUIKeyEventListener(this));
    }
}
