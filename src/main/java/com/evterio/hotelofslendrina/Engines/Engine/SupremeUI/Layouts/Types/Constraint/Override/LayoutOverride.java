/*
 * Wraps an Android ConstraintLayout so it can be measured and laid out on demand at a given
 * position and size. Through LayoutRect it exposes the SUIRect and SUILayout it belongs to. The
 * rect can be swapped later, but the layout is fixed at construction.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Override;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.LayoutRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.SUILayout;

public class LayoutOverride extends ConstraintLayout implements LayoutRect {
    private SUIRect suiRect;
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
     * Runs a measure and layout pass directly. Integer.MIN_VALUE read as a MeasureSpec is mode
     * AT_MOST with size 0. The layout takes edges, so l 10 with w 100 gives a right edge of 110.
     */
    public void execute(int l, int t, int w, int h){
        requestLayout();
        onMeasure(Integer.MIN_VALUE, Integer.MIN_VALUE);
        onLayout(true, l, t, l + w, t + h);
    }

    @Override
    public void measureChild(View child, Rect out) {
        // The child's bounds in this layout's coordinates, offset through every parent between
        // them, as the coordinator layout gives them.
        out.set(0, 0, child.getWidth(), child.getHeight());
        offsetDescendantRectToMyCoords(child, out);
    }
}
