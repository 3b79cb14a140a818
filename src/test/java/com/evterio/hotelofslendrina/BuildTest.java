/*
 * Checks Screen.DPI against the display density: under the xhdpi qualifier the application context
 * reports 320, and a null context gives 0 instead of throwing.
 */
package com.evterio.hotelofslendrina;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evterio.hotelofslendrina.Engines.Engine.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    @Config(qualifiers = "xhdpi")
    public void screenDpiFollowsTheDisplayDensity() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(320, Screen.DPI(context));
        assertEquals(0, Screen.DPI(null));
    }
}
