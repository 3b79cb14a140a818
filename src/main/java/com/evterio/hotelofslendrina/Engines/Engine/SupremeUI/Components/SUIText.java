/*
 * Feeds a text to the UI renderer as a single SUITextElement placed by its SUIRect. Each
 * parallelUpdate copies the rect, total layer, text and color into the reused element and opens
 * allowCapture. The renderer side reads the element through elementCount and getElement and then
 * calls setCaptured, which closes it until the next update. With no rect, nothing is offered.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.SimpleComponentRequired;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.ComponentExtras.SUIComponent;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIElement;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUITextElement;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Implementations.RenderableSUI;

/**
 * A text drawn in its SUIRect, in the default font.
 */
public class SUIText extends SUIComponent implements RenderableSUI {

    public static final String SERIALIZED_NAME = "SUIText";
    public static final Class SERIALIZED_CLASS_TYPE = SUIText.class;

    static {
        // Registers the class in the component dictionary when it loads, under the SUI menu.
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
    public String text = "Text";
    @Expose
    public ColorINT color = new ColorINT();

    /**
     * One element reused across updates. Its fields are rewritten on every update that has a rect.
     */
    private final SUITextElement element = new SUITextElement();
    /**
     * True only between an update that found a rect and the next setCaptured call.
     */
    private boolean allowCapture = false;
    private final ComponentRequired componentRequired = new SimpleComponentRequired(SUIRect.class, SERIALIZED_NAME, "SUIRect");

    public SUIText() {
        super(SERIALIZED_NAME);
    }

    public SUIText(String text, ColorINT color) {
        super(SERIALIZED_NAME);
        this.text = text;
        this.color = color;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        if (myRect != null) {
            element.set(myRect);
            element.layer = myRect.getTotalLayer();
            element.text = text;
            // A null color draws with a new default ColorINT, made fresh on each such update.
            element.color = color != null ? color : new ColorINT();
            // Links the element back to the component that filled it.
            element.component = this;
            allowCapture = true;
        } else {
            // No rect means no placement, so the element is not offered this update.
            allowCapture = false;
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int elementCount() {
        return 1;
    }

    @Override
    public SUIElement getElement(int idx) {
        // There is only one element, so idx is never looked at.
        return element;
    }

    @Override
    public boolean allowCapture() {
        return allowCapture;
    }

    @Override
    public void setCaptured() {
        // Blocks a second capture of the same element until parallelUpdate opens it again.
        allowCapture = false;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Type getType() {
        return Type.SUIText;
    }

    @Override
    public Component clone() {
        // Builds a new component from the current text and the color run through ColorINT.clone.
        // The element and the capture flag start fresh in the copy.
        return new SUIText(text, ColorINT.clone(color));
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }
}
