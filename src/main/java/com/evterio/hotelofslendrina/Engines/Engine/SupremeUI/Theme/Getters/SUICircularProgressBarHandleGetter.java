/*
 * Theme getter that resolves to the theme's circular progress bar handle texture. It reports NAME
 * so that ThemeGetterController.inflate can find it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Theme.Getters;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Theme.SUIImageThemeGetter;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Theme.SUITheme;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

public class SUICircularProgressBarHandleGetter extends SUIImageThemeGetter
{
    /**
     * This name repeats the class name, unlike its siblings; inflate must receive this exact value
     * to select this getter.
     */
    public static final OHString NAME = new OHString("SUICircularProgressBarHandleGetter");

    public SUICircularProgressBarHandleGetter()
    {
        super();
    }

    @Override
    public FileTexture get(SUITheme theme)
    {
        return theme.getCircularPBHandle();
    }

    @Override
    public OHString getName()
    {
        return NAME;
    }
}
