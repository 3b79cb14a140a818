/*
 * Wraps a game script as a camera filter. toJAVARuntime asks the JCompiler once for a CameraFilter
 * subclass named by className and keeps whatever its listener hands back in script. Until a script
 * arrives, and for good after a failed search, callers get the base class's runtime filter.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.CameraFilter;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces.CameraFilterSearchListener;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filter;

/**
 * A filter written as a game script: a CameraFilter subclass, named by className and made by the
 * JCompiler the first time it is asked for.
 */
public class JavaFilter extends Filter {

    final static public String SERIALIZED_NAME = "JavaFilter";

    @Expose
    public String className = "";

    private CameraFilter script;
    /**
     * Set before the search starts, so the JCompiler is asked at most once per instance, even when
     * it reports an error or className is changed later.
     */
    private boolean searched;

    public JavaFilter() {
        super(SERIALIZED_NAME);
    }

    @Override
    public String getTittle() {
        return className == null || className.isEmpty() ? SERIALIZED_NAME : className;
    }

    /**
     * The script instance, or the plain wrapper while no script class is found.
     */
    @Override
    public CameraFilter toJAVARuntime() {
        if (!searched && className != null && !className.isEmpty()) {
            searched = true;
            Core.jCompiler.trySearchClassHasCameraFilter(className, new CameraFilterSearchListener() {
                @Override
                public void resultComponent(CameraFilter filter, Class classAddress) {
                    // Kept for every later call; if the listener answers during
                    // trySearchClassHasCameraFilter, this same call already returns the script.
                    script = filter;
                }

                @Override
                public void onError(String error) {
                    System.out.println("JavaFilter " + className + ": " + error);
                }
            });
        }
        return script != null ? script : super.toJAVARuntime();
    }
}
