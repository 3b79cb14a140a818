/*
 * Turns touches over the object's SUIRect into a press signal that lasts one update. Each
 * parallelUpdate first clears the previous press. It then lets the SUIEventEntry test the rect, or
 * runs the entry's disabled update when there is no rect. Finally it raises down on the first
 * update in which the entry reports isOver, and it will not raise it again until isOver turns
 * false. The static block registers the type with ComponentDictionary under the SUI menu so it can
 * be found by its serialized name.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIComponent;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIEventEntry;

/**
 * A touch button over its SUIRect: isDown is true for the one update in which a touch takes it.
 */
public class SUIButton extends SUIComponent {

    public static final String SERIALIZED_NAME = "SUIButton";
    public static final Class SERIALIZED_CLASS_TYPE = SUIButton.class;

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

    @Expose
    public final SUIEventEntry eventEntry;

    private boolean down = false;
    private boolean downShoted = false;
    /**
     * Names SUIRect as the component this one requires; it is built once and returned on every
     * call.
     */
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME, "SUIRect");

    public SUIButton() {
        super(SERIALIZED_NAME);
        // With no entry given, the button gets a fresh default one.
        eventEntry = new SUIEventEntry();
    }

    public SUIButton(SUIEventEntry eventEntry) {
        super(SERIALIZED_NAME);
        this.eventEntry = eventEntry;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        // Clearing this first means isDown is true only for the update that set it, so readers
        // must poll within that update.
        if (down) down = false;

        // With no rect there is nothing to test touches against, so the entry gets its disabled
        // update instead.
        if (myRect != null) {
            eventEntry.parallelUpdate(myRect, null);
        } else {
            eventEntry.parallelDisabledUpdate();
        }

        // downShoted holds until the touch leaves, so a held touch is down only once.
        if (eventEntry.isOver()) {
            // With the touch over on updates 1 to 3, off on 4 and over again on 5, down is true on
            // updates 1 and 5 only.
            if (!downShoted) {
                down = true;
                downShoted = true;
            }
        } else {
            downShoted = false;
        }
    }

    @Override
    public void parallelDisabledUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelDisabledUpdate(gameObject, isEditor);
        eventEntry.parallelDisabledUpdate();
        // Clearing downShoted as well means a touch still over the rect when the object is enabled
        // again counts as a new press.
        down = false;
        downShoted = false;
    }

    public boolean isDown() {
        return down;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Type getType() {
        return Type.SUIButton;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        eventEntry.destroy();
    }

    @Override
    public Component clone() {
        // The clone gets a clone of the entry, and both of its flags start false.
        return new SUIButton(eventEntry.clone());
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }
}
