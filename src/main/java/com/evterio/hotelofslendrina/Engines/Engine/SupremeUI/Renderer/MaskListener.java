/*
 * Declares two render callbacks for a UI element, both given view and projection matrices: a plain
 * draw, and a masked draw that also gets mask render info and circular mask options.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Renderer;

import JAVARuntime.OGLES;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.CircularMaskOptions;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIElement;

public interface MaskListener {
    public void simpleRender(SUIElement element, OGLES draw, float[] viewMatrix, float[] projectionMatrix);
    public void maskRender(SUIElement element, OGLES draw, float[] viewMatrix, float[] projectionMatrix, SUIMaskRenderInfo maskInstance, CircularMaskOptions circularMask);
}
