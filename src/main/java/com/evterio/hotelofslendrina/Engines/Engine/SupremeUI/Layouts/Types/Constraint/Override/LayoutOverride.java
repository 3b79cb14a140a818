package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Override;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.LayoutRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.SUILayout;

import java.lang.reflect.Method;

public class LayoutOverride extends ConstraintLayout implements LayoutRect {
    private SUIRect suiRect;
    private Method getRectMethod = null;
    private SUILayout suiLayout;

    public LayoutOverride(Context context, SUIRect suiRect, SUILayout suiLayout) {
        super(context);
        this.suiRect = suiRect;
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
     * Runs a layout pass directly. Integer.MIN_VALUE decodes as MeasureSpec AT_MOST with size 0.
     * The bounds become right = l + w and bottom = t + h, so l=10 and w=100 give right 110.
     */
    public void execute(int l, int t, int w, int h){
        requestLayout();
        onMeasure(Integer.MIN_VALUE, Integer.MIN_VALUE);
        onLayout(true, l, t, l + w, t + h);
    }

    /**
     * The method is cached after the first successful lookup, and a failing cached call falls back
     * to a fresh search. If no matching method exists, or its first call fails,
     * IllegalArgumentException is thrown.
     */
    @Override
    public void measureChild(View child, Rect out) {
        // Reuse the reflected CoordinatorLayout.getChildRect once it has been found
        if (getRectMethod != null) {
            try {
                getRectMethod.invoke(this, child, true, out);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Method[] methods = CoordinatorLayout.class.getDeclaredMethods();
        for (int i=0; i<methods.length; i++){
            Method method = methods[i];
            if(method.getName().equals("getChildRect")){
                method.setAccessible(true);
                try {
                    method.invoke(this, child, true, out);
                    getRectMethod = method;
                    return;
                } catch (Exception e){
                    e.printStackTrace();
                    break;
                }
            }
        }
        throw new IllegalArgumentException("The method getChildRect doesnt exist in this layout");
    }
}
