/*
 * Text element holding font, string, color, scale, alignment and the matrices used to place it,
 * plus mask render info that can be turned on with enableMask. It does not override getVertex, so
 * the base null is returned for text.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element;

import JAVARuntime.GUIText;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Renderer.SUIMaskRenderInfo;
import com.evterio.hotelofslendrina.Engines.Engine.TextRender.Font;

public class SUITextElement extends SUIElement {
    public Font font;
    public String text;
    public ColorINT color;
    /**
     * Component, viewMatrix and frustumMatrix are public fields with no accessors here; callers
     * read and write them directly.
     */
    public Component component;
    /**
     * Defaults to 1.0, so text stays unscaled until setScale is called.
     */
    public float scale = 1.0f;
    public GUIText.Alignment alignment = GUIText.Alignment.TopLeft;
    public float[] viewMatrix;
    public float[] frustumMatrix;

    /**
     * Created once with the element and kept; enableMask starts false, so masking is off until it
     * is set.
     */
    public final SUIMaskRenderInfo maskRenderInfo = new SUIMaskRenderInfo();
    public boolean enableMask = false;

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ColorINT getColor() {
        return color;
    }

    public void setColor(ColorINT color) {
        this.color = color;
    }

    public GUIText.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(GUIText.Alignment alignment) {
        this.alignment = alignment;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
