/*
 * Drives a linear container for the UI engine: init builds the LayoutOverride view, execute passes
 * position and size to it, and addElement attaches a child layout's view, then sets its
 * LayoutParams and padding from a SUILinearInjection. A size with unit MatchParent is scaled from
 * the container's inner size by the injection's percentage, WrapContent maps to the LayoutParams
 * constant, and any other unit uses its pixel value. A single UnitOutput is shared by all reads,
 * so each result must be used before the next read overwrites it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Linear;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUILinearLayout;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.SUILayout;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Linear.Injection.SUILinearInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Linear.Override.LayoutOverride;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUnit;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.UnitOutput;

public class SUILinearWorker extends SUILayout {
    /**
     * Null until init runs; getView returns it, so init must run before execute or addElement.
     */
    private LayoutOverride layoutOverride;
    private SUIRect myRect;
    /**
     * A scratch holder that every injection getter in calculateLP fills and returns, so reads
     * allocate nothing.
     */
    private final UnitOutput unitOutput = new UnitOutput();

    public SUILinearWorker(SUIRect myRect) {
        this.myRect = myRect;
    }

    @Override
    public void init(Context context) {
        // Create the view
        layoutOverride = new LayoutOverride(context, this.myRect, this);
    }

    @Override
    public void parallelUpdate() {

    }

    @Override
    public void execute(int x, int y, int w, int h) {
        layoutOverride.execute(x, y, w, h);
    }

    @Override
    public void addElement(SUILayout element, SUILayoutInjection injection, InsertType insertType) {
        // Both views are cast to ViewGroup, so the element's view must be one. A detached child is
        // added, a child of another parent is moved here, and an existing child only has its
        // params recomputed.
        ViewGroup viewGroupCopy = (ViewGroup) getView();
        ViewGroup elementViewGroupCopy = (ViewGroup) element.getView();
        ViewGroup elementParent = (ViewGroup) elementViewGroupCopy.getParent();
        if (elementParent == null) {
            viewGroupCopy.addView(elementViewGroupCopy); // Just add to the view
            // Params are computed after addView because calculateLP casts the params the child
            // holds once it is inside this container.
            calculateLP(elementViewGroupCopy, injection, insertType);
        } else if (elementParent != viewGroupCopy) { // Need to remove from parent view first
            elementParent.removeView(element.getView());
            viewGroupCopy.addView(elementViewGroupCopy);
            calculateLP(elementViewGroupCopy, injection, insertType);
        } else { // Already is a child
            calculateLP(elementViewGroupCopy, injection, insertType);
        }
    }

    private void calculateLP(ViewGroup viewGroup, SUILayoutInjection li, InsertType insertType) {
        // An injection of any other type skips everything below, leaving the child's params and
        // padding unchanged.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();

        if (li instanceof SUILinearInjection) {
            SUILinearInjection layoutInjection = (SUILinearInjection) li;
            // Only UseInjectionParameters is handled; any other insert type throws.
            if (insertType == InsertType.UseInjectionParameters) {
                // Width
                layoutInjection.getWidth(unitOutput);

                if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                    // Uses the container's current laid-out width, which is 0 before its first
                    // layout. For example, a width of 500 with padding of 20 and 20 and a
                    // percentage of 0.5 gives (500-40)*0.5 = 230, and the int cast truncates any
                    // fraction.
                    int containerWidthWithoutPadding = this.layoutOverride.getWidth() - this.layoutOverride.getPaddingLeft() - this.layoutOverride.getPaddingRight();
                    lp.width = (int) (containerWidthWithoutPadding * layoutInjection.getWidthPercentage());

                } else if (unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                    lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    lp.width = unitOutput.getPixels();
                }

                // Height
                layoutInjection.getHeight(unitOutput);
                if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                    // Same scaling as for width, with the top and bottom padding subtracted
                    // instead.
                    int containerHeightWithoutPadding = this.layoutOverride.getHeight() - this.layoutOverride.getPaddingTop() - this.layoutOverride.getPaddingBottom();
                    lp.height = (int) (containerHeightWithoutPadding * layoutInjection.getHeightPercentage());
                } else if (unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                    lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    lp.height = unitOutput.getPixels();
                }

                // Margin
                layoutInjection.getLeftMargin(unitOutput);
                // Margins follow the same unit branches, storing the LayoutParams constant itself
                // as the margin value for MatchParent and WrapContent.
                if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                    lp.leftMargin = LinearLayout.LayoutParams.MATCH_PARENT;
                } else if (unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                    lp.leftMargin = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    lp.leftMargin = unitOutput.getPixels();
                }

                layoutInjection.getTopMargin(unitOutput);
                if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                    lp.topMargin = LinearLayout.LayoutParams.MATCH_PARENT;
                } else if (unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                    lp.topMargin = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    lp.topMargin = unitOutput.getPixels();
                }

                // Linear
                lp.weight = layoutInjection.weight;

                // Params are applied before padding. In the setPadding call below, Java evaluates
                // arguments left to right, and each getPixels runs before the next getter
                // overwrites unitOutput, so the shared holder still yields four separate values.
                viewGroup.setLayoutParams(lp);

                // Padding
                viewGroup.setPadding(
                        layoutInjection.getLeftPadding(unitOutput).getPixels(),
                        layoutInjection.getTopPadding(unitOutput).getPixels(),
                        layoutInjection.getRightPadding(unitOutput).getPixels(),
                        layoutInjection.getBottomPadding(unitOutput).getPixels()
                );
                viewGroup.requestLayout();


            } else {
                throw new IllegalArgumentException("The type " + insertType + " was not registered here!");
            }
        }
    }

    @Override
    public View getView() {
        return layoutOverride;
    }

    @Override
    public void setRect(SUIRect rect) {
        // The view exists only after init, so before that the rect is not forwarded; getRect keeps
        // returning the rect given to the constructor.
        if (layoutOverride != null) {
            this.layoutOverride.setRect(rect);
        }
    }

    @Override
    public SUIRect getRect() {
        return myRect;
    }

    @Override
    public SUILayoutInjection newInjection() {
        // Returns a fresh injection of the type that calculateLP acts on.
        return new SUILinearInjection();
    }

    @Override
    public boolean compareInjection(SUILayoutInjection injection) {
        // True for SUILinearInjection or any subclass of it; a null injection gives false.
        return (injection instanceof SUILinearInjection);
    }

    public void setOrientation(SUILinearLayout.Orientation orientation) {
        // Maps the engine's orientation onto the LinearLayout constant; before init there is no
        // view, so the call does nothing.
        switch (orientation) {
            case Horizontal: {
                if (this.layoutOverride != null) {
                    this.layoutOverride.setOrientation(LinearLayout.HORIZONTAL);
                }
                break;
            }
            case Vertical: {
                if (this.layoutOverride != null) {
                    this.layoutOverride.setOrientation(LinearLayout.VERTICAL);
                }
                break;
            }
        }
    }

}
