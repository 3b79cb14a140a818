/*
 * Runs a LinearLayout layout pass on demand for a view linked to an SUIRect and an SUILayout,
 * which it exposes through LayoutRect. execute measures the view with exact sizes and lays it out
 * at a given position, without waiting for the parent to start the pass. measureChild converts a
 * child's bounds into this layout's coordinates.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Linear.Override;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.LayoutRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.SUILayout;

public class LayoutOverride extends LinearLayout implements LayoutRect {

    private SUIRect suiRect;
    private SUILayout suiLayout;

    public LayoutOverride(Context context, SUIRect suiRect, SUILayout suiLayout) {
        super(context);
        this.suiRect = suiRect;
        this.suiLayout = suiLayout;
    }

    /**
     * Replaces the rect after construction, while the layout stays the one given to the
     * constructor.
     */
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

    public void execute(int left, int top, int width, int height) {
        // requestLayout marks the view for a later pass, and the direct calls below run the pass
        // now. For example, execute(10, 20, 300, 200) measures 300×200 and lays out from (10,20)
        // to (310,220).
        requestLayout();
        onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        onLayout(true, left, top,left+width,top+height);
    }

    @Override
    public void measureChild(View child, Rect rect) {
        // The child's bounds in this layout's coordinates, offset through every parent between
        // them, as the coordinator layout gives them.
        rect.set(0, 0, child.getWidth(), child.getHeight());
        offsetDescendantRectToMyCoords(child, rect);
    }


}
