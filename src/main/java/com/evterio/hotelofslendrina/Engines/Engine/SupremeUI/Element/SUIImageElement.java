/*
 * Element that draws a texture with a color, keeping its own vertex that is rebuilt from the
 * element's current width and height.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Model.SUIVertex;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;

public class SUIImageElement extends SUIElement {
    public TextureInstance texture;
    public ColorINT color;

    private final SUIVertex vertex = new SUIVertex();

    public SUIImageElement(TextureInstance texture){
        this.texture = texture;
    }

    public SUIImageElement() {

    }

    /**
     * Reads getW and getH at call time, so call it after the rect has been set or resized.
     */
    public void updateVertex(int clampUvAmount) {
        this.vertex.update(getW(), getH(), clampUvAmount);
    }

    /**
     * Rebuilds the same vertex through its borderless update, also using the current width and
     * height.
     */
    public void updateWithoutBorder() {
        this.vertex.updateWithoutBorder(getW(), getH());
    }

    public SUIVertex getVertex() {
        return vertex;
    }
}
