/*
 * Registers a component that opens its URL when a button or key listener on the same game object
 * reports being down. Each parallel update first checks GameController.isRunningExcludePaused and
 * a non-empty URL. It then scans the object's components in order and stops at the first SUIButton
 * or SUIKeyEventListener that is down, so the URL opens at most once per update. URL is the only
 * serialized field and can be set from an OHString or a plain String. openURL converts it to a
 * String and hands it to Device.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.Device;

public class SUIOpenLink extends Component {

    public static final String SERIALIZED_NAME = "SUIOpenLink";
    public static final Class SERIALIZED_CLASS_TYPE = SUIOpenLink.class;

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

    /**
     * A null or empty value makes parallelUpdate return before scanning.
     */
    @Expose
    public OHString URL = null;
    JAVARuntime.Component run;


    public SUIOpenLink() {
        super(SERIALIZED_NAME);
    }

    public SUIOpenLink(OHString URL) {
        this();
        this.URL = URL;
    }

    @Override
    public void parallelUpdate(GameObject go, boolean isEditor) {
        super.parallelUpdate(go, isEditor);
        // Returns before scanning when the controller check fails, so no link opens then.
        if (!GameController.isRunningExcludePaused()) {
            return;
        }
        if (URL == null || URL.isEmpty()) {
            return;
        }

        // A component that is both a button and a listener is checked as a button first; either
        // down state opens the URL and ends the scan, and this happens again on each update where
        // isDown still returns true.
        for (int i = 0; i < go.componentCount(); i++) {
            Component comp = go.componentAt(i);
            if (comp instanceof SUIButton) {
                SUIButton button = (SUIButton) comp;
                if (button.isDown()) {
                    openURL();
                    break;
                }
            }
            if (comp instanceof SUIKeyEventListener) {
                SUIKeyEventListener eventListener = (SUIKeyEventListener) comp;
                if (eventListener.isDown()) {
                    openURL();
                    break;
                }
            }
        }
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    /**
     * Builds the copy from OHString.clone of the URL; the runtime wrapper is not carried over.
     */
    @Override
    public Component clone() {
        return new SUIOpenLink(OHString.clone(URL));
    }

    @Override
    public Type getType() {
        return Type.SUIOpenLink;
    }

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if (run == null) {
            return run = new JAVARuntime.SUIOpenLink(this);
        }
        return run;
    }

    /**
     * Uses the static OHString.toString rather than URL.toString, so the call itself does not
     * dereference a null URL.
     */
    public String getURLString() {
        return OHString.toString(URL);
    }

    public OHString getURL() {
        return URL;
    }

    public void setURL(OHString URL) {
        this.URL = URL;
    }

    /**
     * Wraps the plain String in a new OHString.
     */
    public void setURL(String URL) {
        this.URL = new OHString(URL);
    }

    /**
     * Calling this directly skips the running and empty-URL checks that parallelUpdate makes.
     */
    public void openURL() {
        Device.openURL(getURLString());
    }

}
