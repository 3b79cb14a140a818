// Stand-in for androidx.constraintlayout's ConstraintSet, which no registry here serves: a copy
// of the children's ConstraintLayout.LayoutParams keyed by view id, edited with connect and
// written back with applyTo.
package androidx.constraintlayout.widget;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class ConstraintSet {
    public static final int MATCH_CONSTRAINT = 0;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;
    public static final int BOTTOM = 4;

    private final SparseArray<ConstraintLayout.LayoutParams> constraints = new SparseArray<>();

    /**
     * Copies the size, margins and connections of every child that has an id.
     */
    public void clone(ConstraintLayout layout) {
        constraints.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Children without an id are skipped here and in applyTo; the library throws a
            // RuntimeException for them.
            if (child.getId() != View.NO_ID) {
                // Only layout params are kept; the library's clone also records visibility, alpha
                // and transforms.
                constraints.put(child.getId(), new ConstraintLayout.LayoutParams(child.getLayoutParams()));
            }
        }
    }

    /**
     * Connects startSide of view startID to endSide of view endID, which replaces the earlier
     * connection of that side, and sets that side's margin.
     */
    public void connect(int startID, int startSide, int endID, int endSide, int margin) {
        ConstraintLayout.LayoutParams lp = constraints.get(startID);
        if (lp == null) {
            lp = new ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            constraints.put(startID, lp);
        }
        int unset = ConstraintLayout.LayoutParams.UNSET;
        if (startSide == LEFT && (endSide == LEFT || endSide == RIGHT)) {
            lp.leftToLeft = endSide == LEFT ? endID : unset;
            lp.leftToRight = endSide == RIGHT ? endID : unset;
            lp.leftMargin = margin;
        } else if (startSide == RIGHT && (endSide == LEFT || endSide == RIGHT)) {
            lp.rightToLeft = endSide == LEFT ? endID : unset;
            lp.rightToRight = endSide == RIGHT ? endID : unset;
            lp.rightMargin = margin;
        } else if (startSide == TOP && (endSide == TOP || endSide == BOTTOM)) {
            lp.topToTop = endSide == TOP ? endID : unset;
            lp.topToBottom = endSide == BOTTOM ? endID : unset;
            lp.topMargin = margin;
        } else if (startSide == BOTTOM && (endSide == TOP || endSide == BOTTOM)) {
            lp.bottomToTop = endSide == TOP ? endID : unset;
            lp.bottomToBottom = endSide == BOTTOM ? endID : unset;
            lp.bottomMargin = margin;
        } else {
            // The library also connects BASELINE, START and END; here only LEFT/RIGHT and
            // TOP/BOTTOM pairs are accepted.
            throw new IllegalArgumentException("Cannot connect side " + startSide + " to side " + endSide);
        }
    }

    /**
     * Gives each child of the layout whose id is in this set the stored params; other children
     * keep theirs.
     */
    public void applyTo(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            ConstraintLayout.LayoutParams lp = child.getId() == View.NO_ID ? null : constraints.get(child.getId());
            if (lp != null) child.setLayoutParams(new ConstraintLayout.LayoutParams(lp));
        }
        layout.requestLayout();
    }

    /**
     * Same as applyTo; this set holds no custom attributes.
     */
    public void applyToWithoutCustom(ConstraintLayout layout) {
        applyTo(layout);
    }
}
