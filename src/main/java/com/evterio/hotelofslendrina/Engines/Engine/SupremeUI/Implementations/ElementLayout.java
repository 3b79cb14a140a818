/*
 * Interface for an element that exposes an SUILayout and an integer view ID, plus paired allow and
 * mark-run methods for the update and pre-update passes.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Implementations;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.SUILayout;

public interface ElementLayout {

    public SUILayout getLayout();

    public int getViewID();

    public boolean allowUpdate();

    public boolean allowPreUpdate();

    public void setUpdateRunned();

    public void setPreUpdateRunned();
}
