/*
 * Mask element that carries a texture, a vertex sized from its current width and height, and
 * optional circular mask settings.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Model.SUIVertex;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;

public class SUIMaskElement extends SUIElement {
    /**
     * Stays null, meaning no circular settings, until initCircular is called.
     */
    public CircularMaskOptions circular = null;

    /**
     * Replaces any earlier settings with fresh defaults and returns this so the call can be
     * chained.
     */
    public SUIMaskElement initCircular() {
        this.circular = new CircularMaskOptions();
        return this;
    }

    private final SUIVertex vertex = new SUIVertex();
    public TextureInstance texture;

    public void updateWithoutBorder() {
        this.vertex.updateWithoutBorder(getW(), getH());
    }

    /**
     * X and Y clamp amounts go to the vertex separately, unlike the image element, which passes
     * one amount.
     */
    public void updateVertex(int clampUvXAmount, int clampUvYAmount) {
        this.vertex.update(getW(), getH(), clampUvXAmount, clampUvYAmount);
    }

    /**
     * Uses the same clamp amount for both axes.
     */
    public void updateVertex(int clampUvAmount){
        this.vertex.update(getW(), getH(), clampUvAmount, clampUvAmount);
    }

    public SUIVertex getVertex() {
        return vertex;
    }
}
