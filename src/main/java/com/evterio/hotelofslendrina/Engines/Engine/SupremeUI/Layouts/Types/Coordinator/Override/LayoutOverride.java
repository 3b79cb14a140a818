/*
 * Wraps a CoordinatorLayout so the engine can drive measure and layout by hand and can reach the
 * layout's child-rect computation. It keeps the rect and the layout it was built with for the
 * LayoutRect interface, and it runs measure and then layout in a single call with exact sizes.
 * getChildRect is found by reflection once and the Method is cached for later calls.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Override;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.LayoutRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.SUILayout;

import java.lang.reflect.Method;

// Symple class bridge to invoke the getChildRect method and save performance.
public class LayoutOverride extends CoordinatorLayout implements LayoutRect {
    private SUIRect suiRect;
    private SUILayout suiLayout;
    /**
     * Null until the first successful reflective call; after that, measureChild invokes this
     * Method directly.
     */
    private Method getRectMethod = null; // Copy and cache

    public LayoutOverride(Context context, SUIRect rect, SUILayout suiLayout) {
        super(context);
        this.suiRect = rect;
        this.suiLayout = suiLayout;
    }

    public void setRect(SUIRect suiRect) {
        this.suiRect = suiRect;
    }

    @Override
    public SUIRect getRect() {
        return suiRect;
    }

    @Override
    public SUILayout getLayout() {
        return suiLayout;
    }

    /**
     * requestLayout runs first, then measure with EXACTLY specs so the container takes exactly w
     * by h, then layout with edges derived from the origin: x=10, y=20, w=200, h=100 lays out at
     * left 10, top 20, right 210, bottom 120.
     */
    public void execute(int x, int y, int w, int h) {
        requestLayout();
        onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        onLayout(true, x, y, x + w, y + h);
    }

    @Override
    public void measureChild(View child, Rect parent) {
        // Try cached
        if (getRectMethod != null) {
            // If the cached call throws, the stack trace is printed and the method falls back to
            // searching again.
            try {
                getRectMethod.invoke(this, child, true, parent);
                return;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // Iterate all the methods to find the right one
        Method[] allMethods = CoordinatorLayout.class.getDeclaredMethods();
        for (int i = 0; i < allMethods.length; i++) {
            Method currentMethod = allMethods[i];
            if (currentMethod.getName().equals("getChildRect")) {
                currentMethod.setAccessible(true);
                try {
                    currentMethod.invoke(this, child, true, parent);
                    getRectMethod = currentMethod;
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    break;
                }
            }
        }

        // Throw exception if it could not find it.
        throw new IllegalArgumentException("The method getChildRect doesnt exist in this layout");
    }
}
