/*
 * Feeds a circular mask element from the object's SUIRect on every update. parallelUpdate copies
 * the rect's bounds and total layer into the SUIMaskElement, writes the three exposed angle
 * values, recomputes the element and raises render. The element is wrapped once in an
 * SUIMaskHierarchy, which the drawing side reaches through getHierarchy. The render code lowers
 * render after it links the mask.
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
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIMaskElement;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Hierarchy.SUIMaskHierarchy;

/**
 * Clips the object's descendants to a circle sector inside its SUIRect: the sector starts at
 * rotation degrees and spans length degrees, its edge softened by smooth. The renderer puts the
 * centre at the middle of the rect.
 */
public class SUICircularMask extends SUIComponent {

    public static final String SERIALIZED_NAME = "SUICircularMask";
    public static final Class SERIALIZED_CLASS_TYPE = SUICircularMask.class;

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
    public float rotation = 0;
    /**
     * The default of 360 degrees spans the whole circle.
     */
    @Expose
    public float length = 360;
    @Expose
    public float smooth = 0;

    /**
     * The element and the hierarchy are created once per component and reused on every update; the
     * hierarchy always holds this same element.
     */
    private final SUIMaskElement element = new SUIMaskElement().initCircular();
    private final SUIMaskHierarchy hierarchy = new SUIMaskHierarchy(element);
    /**
     * Raised by each update with a rect and lowered by the render capture that links the mask.
     */
    public boolean render = false;
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME, "SUIRect");

    public SUICircularMask() {
        super(SERIALIZED_NAME);
    }

    public SUICircularMask(float rotation, float length, float smooth) {
        super(SERIALIZED_NAME);
        this.rotation = rotation;
        this.length = length;
        this.smooth = smooth;
    }

    @Override
    public void parallelUpdate(GameObject go, boolean isEditor) {
        super.parallelUpdate(go, isEditor);
        // Without a rect the element keeps its last state and render is not raised.
        if (myRect == null) return;
        element.set(myRect);
        // Uses the total layer, not the rect's own layer, so the mask sits at the same depth as
        // the rect it belongs to.
        element.layer = myRect.getTotalLayer();
        element.circular.rotation = rotation;
        element.circular.length = length;
        element.circular.smooth = smooth;
        // Runs after all of the element's inputs are set; a value changed after this call takes
        // effect only on the next update.
        element.updateWithoutBorder();
        render = true;
    }

    public SUIMaskHierarchy getHierarchy() {
        return hierarchy;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component clone() {
        // The clone copies only the three angles; its element, hierarchy and render flag start
        // fresh.
        return new SUICircularMask(rotation, length, smooth);
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }
}
