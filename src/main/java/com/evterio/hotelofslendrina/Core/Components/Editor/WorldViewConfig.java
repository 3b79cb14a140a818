/*
 * Holds the editor's selected axis type, orientation, perspective and mode as public mutable
 * fields with defaults, plus a lazily cached scale factor derived from screen density.
 */
package com.evterio.hotelofslendrina.Core.Components.Editor;

import android.content.Context;

import com.evterio.hotelofslendrina.Engines.Engine.Screen;

public class WorldViewConfig {

    public enum Orientation{
        Global,
        Local
    }
    public enum AxisType{
        Position,
        Rotation,
        Scale,
        Disable,
        UIScale,
        UIAnchor
    }
    public enum Perspective{
        D2,
        D3
    }
    public enum Mode{
        Free3D,
        Free2D,
        UIEditor,
        SkeletonEditor,
        AnimationEditor
    }

    public AxisType axis = AxisType.Position;
    public Orientation orientation = Orientation.Local;
    public Perspective perspective = Perspective.D3;
    public Mode mode = Mode.Free3D;
    private float DPIIncrement = 0;
    /**
     * Divides Screen.DPI by 160 and caches the result, so a density of 320 gives 2.0. Zero marks
     * the cache as unset, so a zero result is computed again on every call.
     */
    public float getDPIIncrement(Context context){
        if(DPIIncrement == 0)
            this.DPIIncrement = (Screen.DPI(context)/160f)*1f;
        return DPIIncrement;
    }
}
