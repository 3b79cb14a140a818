/*
 * Holds the mask rect and texture that a masked UI draw reads. It is filled from an element's
 * bounding rect or copied from another info.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Renderer;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIElement;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;

/**
 * What a masked draw needs: the pixel rect the mask texture covers (u_maskRect) and the mask
 * texture itself. A null maskTexture draws unclipped (the white texture stands in for it).
 */
public class SUIMaskRenderInfo {
    public int x;
    public int y;
    public int w;
    public int h;
    /**
     * Not owned here: set copies only the reference, so several infos may point to one texture.
     */
    public TextureInstance maskTexture;

    /**
     * The mask passes render into frame buffers sized and placed by the element's bounding rect,
     * so that rect is where the mask texture lies on screen.
     */
    public void setRect(SUIElement element) {
        this.x = element.getBoundingX();
        this.y = element.getBoundingY();
        this.w = element.getBoundingW();
        this.h = element.getBoundingH();
    }

    /**
     * Copies the rect and shares the texture reference.
     */
    public void set(SUIMaskRenderInfo info) {
        this.x = info.x;
        this.y = info.y;
        this.w = info.w;
        this.h = info.h;
        this.maskTexture = info.maskTexture;
    }
}
