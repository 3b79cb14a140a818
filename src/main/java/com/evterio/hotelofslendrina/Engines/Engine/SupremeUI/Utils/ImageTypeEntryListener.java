/*
 * Callback for a control that picks an SUIImageUtils.Type; it is asked to refresh and told the
 * selected type.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils;

public interface ImageTypeEntryListener
{
    void refresh();

    void onSelected(SUIImageUtils.Type type);
}
