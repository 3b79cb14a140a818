/*
 * Maps a stored name to the getter that supplies an image texture from the theme. inflate scans
 * the fixed getters array and returns the shared instance whose getName equals the given name. If
 * none matches, it returns a new base getter, which gives the default sprite.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Theme;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Theme.Getters.SUICircularProgressBarHandleGetter;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Theme.Getters.SUIDrivingWheelGetter;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Theme.Getters.SUIJoystickBackgroundGetter;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Theme.Getters.SUIJoystickHandleGetter;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

public class ThemeGetterController
{
    public static final OHString DEFAULT_NAME = new OHString("Default");

    /**
     * These shared instances are returned by inflate. The base getter comes first so DEFAULT_NAME
     * resolves to it. Names must be distinct, because the first match wins.
     */
    public static final SUIImageThemeGetter[] getters = {
            new SUIImageThemeGetter(),
            new SUIJoystickBackgroundGetter(),
            new SUIJoystickHandleGetter(),
            new SUIDrivingWheelGetter(),
            new SUICircularProgressBarHandleGetter(),
    };

    public static SUIImageThemeGetter inflate(OHString name)
    {
        for (int i = 0; i < getters.length; ++i)
        {
            SUIImageThemeGetter getter = getters[i];

            if (getter.getName().equals(name))
            {
                return getter;
            }
        }

        // An unknown name gets a fresh base getter instead of null, so callers can always call get
        // on the result.
        return new SUIImageThemeGetter();
    }
}
