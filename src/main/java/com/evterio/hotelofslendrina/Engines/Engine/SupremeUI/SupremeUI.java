/*
 * Owns the UI subsystems, one each for layouts, matrices, input events and the theme, and drives
 * them from the engine loop. preUpdate runs layout calculation, then matrix calculation, then the
 * input preUpdate, in that fixed order on every call. Other code reaches the subsystems through
 * the getters, as SUIEventEntry does with getInputEvent.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.InputEvents.SUIInputEvent;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.SUILayoutController;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Matrix.SUIMatrixCalculator;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Theme.SUITheme;

/**
 * Motor de l'UI
 */
public class SupremeUI{

    private final SUILayoutController layoutController = new SUILayoutController();
    private final SUIMatrixCalculator matrixCalculator = new SUIMatrixCalculator();
    private final SUIInputEvent inputEvent = new SUIInputEvent();
    private final SUITheme theme = new SUITheme();

    /**
     * Only the theme reacts to a new surface.
     */
    public void onSurfaceCreated(){
        theme.onSurfaceCreated();
    }

    public void preUpdate(){

        // Each step is wrapped in a profiler section only while the profiler is active; otherwise
        // profile stays null and is still passed to pop.
        Profile profile = null;

        if(ProfilerV2.isActive()) profile = ProfilerV2.pushProfile("Calculate layouts");
            layoutController.calculateLayouts();
        ProfilerV2.pop(profile);

        profile = null;
        if(ProfilerV2.isActive()) profile = ProfilerV2.pushProfile("Matrix update");
            matrixCalculator.calculate();
        ProfilerV2.pop(profile);

        profile = null;
        if(ProfilerV2.isActive()) profile = ProfilerV2.pushProfile("Input update");
            inputEvent.preUpdate();
        ProfilerV2.pop(profile);
    }

    public SUITheme getTheme() {
        return theme;
    }

    public SUILayoutController getLayoutController(){
        return layoutController;
    }

    public SUIMatrixCalculator getMatrixCalculator() {
        return matrixCalculator;
    }

    public SUIInputEvent getInputEvent() {
        return inputEvent;
    }
}
