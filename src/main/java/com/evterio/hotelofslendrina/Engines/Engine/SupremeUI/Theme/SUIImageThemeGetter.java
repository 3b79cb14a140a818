/*
 * Base theme getter: it returns the theme's default sprite under DEFAULT_NAME, and subclasses
 * override both methods to choose another texture.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Theme;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

public class SUIImageThemeGetter
{
    public FileTexture get(SUITheme theme)
    {
        return theme.getSprite();//Default sprite
    }

    public OHString getName()
    {
        return ThemeGetterController.DEFAULT_NAME;
    }
}
