/*
 * Places child SUI layouts inside one Android view group, turning each child's
 * SUICoordinatorInjection units into width, height, margins and padding. init must run first,
 * because it creates the LayoutOverride that getView returns and that execute and addElement use.
 * addElement moves the child's view under this view group, then calculateLP fills its params from
 * the injection. Injections of any other type leave the params unchanged.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Coordinator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.SUILayout;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Override.LayoutOverride;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUnit;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.UnitOutput;

public class SUICoordinatorWorker extends SUILayout {
    private SUIRect myRect;
    private LayoutOverride layoutOverride;
    /**
     * A single reused holder: every injection getter fills it, so its type and pixels must be read
     * before the next getter call overwrites them.
     */
    private final UnitOutput unitOutput = new UnitOutput();

    public SUICoordinatorWorker(SUIRect myRect) {
        this.myRect = myRect;
    }

    @Override
    public void init(Context context) {
        // Until this runs, layoutOverride is null, so getView returns null and execute or
        // addElement fail with a NullPointerException.
        layoutOverride = new LayoutOverride(context, myRect, this);
    }

    @Override
    public void parallelUpdate() { }

    @Override
    public void execute(int l, int t, int w, int h) {
        layoutOverride.execute(l, t, w, h);
    }

    @Override
    public void addElement(SUILayout suiLayout, SUILayoutInjection suiLayoutInjection, InsertType insertType) {
        // Both views are cast to ViewGroup, so a child whose view is not a ViewGroup fails here
        // with a ClassCastException.
        ViewGroup rootLayout = ((ViewGroup) getView());
        ViewGroup childView = ((ViewGroup) suiLayout.getView());
        ViewGroup parentOfChildView = (ViewGroup) childView.getParent();
        // An Android view can have only one parent. A view attached elsewhere is first removed
        // from that parent. A view already under this root is not added again and only gets new
        // params.
        if(parentOfChildView == null) {
            rootLayout.addView(childView);
            calculateLP(childView, suiLayoutInjection, insertType);
        } else if(parentOfChildView != rootLayout) {
            parentOfChildView.removeView(suiLayout.getView());
            rootLayout.addView(childView);
            calculateLP(childView, suiLayoutInjection, insertType);
        } else {
            calculateLP(childView, suiLayoutInjection, insertType);
        }
    }

    private void calculateLP(ViewGroup childView, SUILayoutInjection suiLayoutInjection, InsertType insertType) {
        // The cast only works if the child's params are CoordinatorLayout.LayoutParams, which
        // depends on the view group that added it. Any insert type except UseInjectionParameters
        // throws below.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) childView.getLayoutParams();
        if(suiLayoutInjection instanceof SUICoordinatorInjection) {
            SUICoordinatorInjection suiCoordinatorInjection = (SUICoordinatorInjection) suiLayoutInjection;
            if(insertType == InsertType.UseInjectionParameters) {
                suiCoordinatorInjection.getWidth(unitOutput);
                if(unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                    // Sizes the child as a share of this view's inner width. A width of 1000 with
                    // 20 px padding on each side and a percentage of 0.5 gives (1000 - 20 - 20) *
                    // 0.5 = 480. getWidth is 0 until this view is first laid out, so the result is
                    // then zero or below.
                    layoutParams.width = (int) ((((layoutOverride.getWidth() - layoutOverride.getPaddingLeft() - layoutOverride.getPaddingRight()) * suiCoordinatorInjection.getWidthPercentage())));
                } else if(unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // Any unit type other than MatchParent and WrapContent is used as its pixel
                    // value.
                    layoutParams.width = unitOutput.getPixels();
                }
                suiCoordinatorInjection.getHeight(unitOutput);
                if(unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                    // Same rule as the width, using the height less top and bottom padding and the
                    // height percentage.
                    layoutParams.height = (int) ((((layoutOverride.getHeight() - layoutOverride.getPaddingTop() - layoutOverride.getPaddingBottom()) * suiCoordinatorInjection.getHeightPercentage())));
                } else if(unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.height = unitOutput.getPixels();
                }
                suiCoordinatorInjection.getLeftMargin(unitOutput);
                if(unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                    layoutParams.leftMargin = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if(unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                    layoutParams.leftMargin = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.leftMargin = unitOutput.getPixels();
                }
                // The injection's bottom values are applied to the view's top side
                suiCoordinatorInjection.getBottomMargin(unitOutput);
                if(unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                    layoutParams.topMargin =  ViewGroup.LayoutParams.MATCH_PARENT;
                } else if(unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                    layoutParams.topMargin = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.topMargin = unitOutput.getPixels();
                }
                childView.setLayoutParams(layoutParams);
                // setPadding takes left, top, right and bottom in that order, so the injection's
                // bottom padding goes to the top and its top padding to the bottom. Java evaluates
                // arguments left to right, so each getter's pixels are read before the next getter
                // refills the shared unitOutput.
                childView.setPadding(
                        suiCoordinatorInjection.getLeftPadding(unitOutput).getPixels(),
                        suiCoordinatorInjection.getBottomPadding(unitOutput).getPixels(),
                        suiCoordinatorInjection.getRightPadding(unitOutput).getPixels(),
                        suiCoordinatorInjection.getTopPadding(unitOutput).getPixels()
                );
                childView.requestLayout();
            } else {
                throw new IllegalArgumentException("The type " + insertType + " was not registered here!");
            }
        }
    }

    @Override
    public void calculateBounding(SUIRect sizeSource, SUIRect out) { }

    @Override
    public View getView() {
        return layoutOverride;
    }

    @Override
    public void setRect(SUIRect rect) {
        // Before init there is no layout view yet, so the rect is dropped.
        if(layoutOverride != null) layoutOverride.setRect(rect);
    }

    @Override
    public SUIRect getRect() {
        return myRect;
    }

    @Override
    public SUILayoutInjection newInjection() {
        return new SUICoordinatorInjection();
    }

    @Override
    public boolean compareInjection(SUILayoutInjection suiLayoutInjection) {
        return suiLayoutInjection instanceof SUICoordinatorInjection;
    }
}
