/*
 * Holds the textures that make up the UI theme. Every field is null until onSurfaceCreated loads
 * it from the engine assets through TextureManager.tryLoadTexture, so accessors called before then
 * return null. Getter classes read these fields through the matching accessor, and
 * ThemeGetterController picks the getter by name.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Theme;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;

public class SUITheme
{
    /**
     * Fallback texture returned by the base SUIImageThemeGetter and by any getter name that
     * inflate does not recognise.
     */
    private FileTexture sprite = null;

    private FileTexture panel = null;

    private FileTexture checkBoxOn = null;
    private FileTexture checkBoxOff = null;

    private FileTexture buttonNormal = null;
    private FileTexture buttonPressed = null;

    private FileTexture joystickHandle = null;
    private FileTexture joystickBackground = null;

    private FileTexture drivingWheel = null;

    private FileTexture circularPBHandle = null;

    public SUITheme()
    {
    }

    public void onSurfaceCreated()
    {
        sprite = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/sprite.png");

        panel = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/panel.png");

        checkBoxOn = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/checkboxOn.png");
        checkBoxOff = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/checkboxOff.png");

        buttonNormal = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/buttonNormal.png");
        buttonPressed = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/buttonPressed.png");

        joystickHandle = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/joystick_handle.png");
        joystickBackground = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/joystick_background.png");

        drivingWheel = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/driving_wheel.png");

        circularPBHandle = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/circular_progress_bar_handle.png");
    }

    public FileTexture getSprite()
    {
        return sprite;
    }

    /**
     * The panel, check box and button textures have no getter in ThemeGetterController's list, so
     * callers read them through these accessors directly.
     */
    public FileTexture getPanel()
    {
        return panel;
    }

    public FileTexture getCheckBoxOn()
    {
        return checkBoxOn;
    }

    public FileTexture getCheckBoxOff()
    {
        return checkBoxOff;
    }

    public FileTexture getButtonNormal()
    {
        return buttonNormal;
    }

    public FileTexture getButtonPressed()
    {
        return buttonPressed;
    }

    public FileTexture getJoystickHandle()
    {
        return joystickHandle;
    }

    public FileTexture getJoystickBackground()
    {
        return joystickBackground;
    }

    public FileTexture getDrivingWheel()
    {
        return drivingWheel;
    }

    public FileTexture getCircularPBHandle()
    {
        return circularPBHandle;
    }
}
