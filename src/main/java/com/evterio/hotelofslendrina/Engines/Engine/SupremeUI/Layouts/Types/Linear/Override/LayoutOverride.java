package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Linear.Override;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.LayoutRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.SUILayout;

import java.lang.reflect.Method;

public class LayoutOverride extends LinearLayout implements LayoutRect {

    private SUIRect suiRect;
    private SUILayout suiLayout;

    /**
     * Stays null until one reflective call succeeds. After that, measureChild reuses it without
     * searching again.
     */
    private Method getRectMethod = null;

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
     * Right and bottom are derived from size. For example, left 10 and width 50 give right 60.
     */
    public void execute(int left, int top, int width, int height) {
        requestLayout();
        onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        onLayout(true, left, top,left+width,top+height);
    }

    @Override
    public void measureChild(View child, Rect rect) {
        // If the cached call throws, the trace is printed and the method is looked up again below.
        if(getRectMethod!=null) {
            try {
                getRectMethod.invoke(this,child,true,rect);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Looks up CoordinatorLayout's hidden getChildRect once and caches it
        for (Method method: CoordinatorLayout.class.getDeclaredMethods()) {
            if(method.getName().equals("getChildRect")) {
                method.setAccessible(true);
                try {
                    method.invoke(this,child,true,rect);
                    getRectMethod = method;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure stops the search, so the exception below is thrown.
                    break;
                }
            }
        }
        // Reached when no method named getChildRect is found or its call failed.
        throw new IllegalArgumentException("The method getChildRect doesnt exist in this layout");
    }


}
