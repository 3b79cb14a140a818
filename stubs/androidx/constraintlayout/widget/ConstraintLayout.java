// Stand-in for androidx.constraintlayout's ConstraintLayout, which no registry here serves: a
// small ViewGroup that places each child, in child order, by its connections to the parent or to
// siblings placed before it, plus its margins. A MATCH_CONSTRAINT side connected at both ends
// spans between them; a fixed or wrapped size connected at both ends is centred between them.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class ConstraintLayout extends ViewGroup {
    private static final int NONE = Integer.MIN_VALUE;

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the full spec size for AT_MOST too, so a wrap_content layout here
        // fills what it is offered; the library's ConstraintLayout wraps its children.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        arrange(width, height, false);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, b - t, true);
    }

    /**
     * Measures every child for a layout of width x height and, when layout is set, places it.
     * A connection to a sibling that is not placed yet (later in child order) is ignored.
     */
    private void arrange(int width, int height, boolean layout) {
        SparseArray<Rect> placed = new SparseArray<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Each side is resolved once, in child order; the library solves all constraints
            // together, so there a view can follow a later sibling.
            int left = edge(lp.leftToLeft, lp.leftToRight, true, width, placed);
            int right = edge(lp.rightToLeft, lp.rightToRight, true, width, placed);
            int top = edge(lp.topToTop, lp.topToBottom, false, height, placed);
            int bottom = edge(lp.bottomToTop, lp.bottomToBottom, false, height, placed);
            if (left != NONE) left += lp.leftMargin;
            if (right != NONE) right -= lp.rightMargin;
            if (top != NONE) top += lp.topMargin;
            if (bottom != NONE) bottom -= lp.bottomMargin;

            child.measure(childSpec(lp.width, left, right, width - getPaddingLeft() - getPaddingRight()),
                    childSpec(lp.height, top, bottom, height - getPaddingTop() - getPaddingBottom()));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = position(left, right, w, getPaddingLeft() + lp.leftMargin);
            int y = position(top, bottom, h, getPaddingTop() + lp.topMargin);
            if (layout) child.layout(x, y, x + w, y + h);
            if (child.getId() != NO_ID) placed.put(child.getId(), new Rect(x, y, x + w, y + h));
        }
    }

    /**
     * The coordinate of the anchor a side is connected to: toStart names the view whose
     * left/top edge is the anchor, toEnd the view whose right/bottom edge is. This layout's own id
     * stands for the parent, whose edges lie inside its padding.
     */
    private int edge(int toStart, int toEnd, boolean horizontal, int size, SparseArray<Rect> placed) {
        boolean start = toStart != LayoutParams.UNSET;
        int target = start ? toStart : toEnd;
        if (target == LayoutParams.UNSET) return NONE;
        // Only the layout's own id means the parent here; the library also accepts PARENT_ID, 0,
        // which this stub looks up among placed siblings instead.
        if (target == getId()) {
            if (horizontal) return start ? getPaddingLeft() : size - getPaddingRight();
            return start ? getPaddingTop() : size - getPaddingBottom();
        }
        Rect r = placed.get(target);
        if (r == null) return NONE;
        if (horizontal) return start ? r.left : r.right;
        return start ? r.top : r.bottom;
    }

    private static int childSpec(int size, int start, int end, int available) {
        if (size == ConstraintSet.MATCH_CONSTRAINT && start != NONE && end != NONE) {
            return MeasureSpec.makeMeasureSpec(Math.max(0, end - start), MeasureSpec.EXACTLY);
        }
        if (size > 0) return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        if (size == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.EXACTLY);
        }
        // WRAP_CONTENT, or MATCH_CONSTRAINT without both ends connected
        return MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST);
    }

    private static int position(int start, int end, int size, int unconnected) {
        if (start != NONE && end != NONE) return start + (end - start - size) / 2;
        if (start != NONE) return start;
        if (end != NONE) return end - size;
        return unconnected;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * No generateLayoutParams(AttributeSet) is overridden, so children inflated from XML arrive
     * with plain ViewGroup.LayoutParams and end up here with no connections or margins; the
     * library reads both from the layout attributes.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Size and margins plus the id each side is connected to (UNSET when not connected), e.g.
     * leftToRight is the view whose right edge this view's left side follows.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        static final int UNSET = -1;

        int leftToLeft = UNSET;
        int leftToRight = UNSET;
        int rightToLeft = UNSET;
        int rightToRight = UNSET;
        int topToTop = UNSET;
        int topToBottom = UNSET;
        int bottomToTop = UNSET;
        int bottomToBottom = UNSET;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            if (source instanceof LayoutParams) {
                LayoutParams c = (LayoutParams) source;
                leftToLeft = c.leftToLeft;
                leftToRight = c.leftToRight;
                rightToLeft = c.rightToLeft;
                rightToRight = c.rightToRight;
                topToTop = c.topToTop;
                topToBottom = c.topToBottom;
                bottomToTop = c.bottomToTop;
                bottomToBottom = c.bottomToBottom;
            }
        }
    }
}
