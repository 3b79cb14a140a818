/*
 * Interface giving indexed access to SUIElement children through a count and a getter, plus a
 * capture check and its setter.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Implementations;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIElement;

public interface RenderableSUI {


    int elementCount();

    SUIElement getElement(int idx);

    boolean allowCapture();

    void setCaptured();
}
