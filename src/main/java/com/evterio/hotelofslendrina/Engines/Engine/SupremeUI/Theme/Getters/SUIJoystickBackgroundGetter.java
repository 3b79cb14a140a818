/*
 * Theme getter that resolves to the theme's joystick background texture. It reports NAME so
 * ThemeGetterController.inflate can find it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Theme.Getters;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Theme.SUIImageThemeGetter;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Theme.SUITheme;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

public class SUIJoystickBackgroundGetter extends SUIImageThemeGetter
{
    /**
     * Stored names must match this value exactly, or inflate falls back to the default sprite
     * getter.
     */
    public static final OHString NAME = new OHString("JoystickBackground");

    public SUIJoystickBackgroundGetter()
    {
        super();
    }

    @Override
    public FileTexture get(SUITheme theme)
    {
        return theme.getJoystickBackground();
    }

    @Override
    public OHString getName()
    {
        return NAME;
    }
}
