/*
 * Mutable holder pairing an Android View with an arbitrary associated object.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts;

import android.view.View;

public class LayoutPack {

    public View view;
    public Object element;

}
