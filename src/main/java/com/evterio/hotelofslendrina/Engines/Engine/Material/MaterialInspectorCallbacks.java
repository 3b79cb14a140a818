package com.evterio.hotelofslendrina.Engines.Engine.Material;

/**
 * No data is passed, so refresh carries no hint of which property changed.
 */
public interface MaterialInspectorCallbacks {
    void refresh();//Refreshes the inspector components on a material changes
}
