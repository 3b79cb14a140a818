/*
 * Each Editor instance creates and holds its own WorldViewConfig, which is public and can be
 * replaced.
 */
package com.evterio.hotelofslendrina.Core.Components.Editor;

public class Editor {
    public WorldViewConfig worldViewConfig = new WorldViewConfig();
}
