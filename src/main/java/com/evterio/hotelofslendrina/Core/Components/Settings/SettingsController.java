/*
 * Groups one engine settings object and one editor settings object, each created once and final,
 * so every caller gets the same instances.
 */
package com.evterio.hotelofslendrina.Core.Components.Settings;

import com.evterio.hotelofslendrina.Core.Components.Settings.Editor.Editor;
import com.evterio.hotelofslendrina.Core.Components.Settings.Engine.Engine;

/**
 * The settings Core hands out: the engine's (GL version, shader precision, defaults) and the
 * app's folders.
 */
public class SettingsController {
    public final Engine engine = new Engine();
    public final Editor editor = new Editor();
}
