/*
 * Places the visible children left to right in rows, moving a child to a new row when it would
 * cross the right edge. onMeasure and onLayout walk the children with the same wrapping rule, one
 * to total the size and one to place each child at its measured size, so a change to one walk must
 * be made in the other. The check and generate overrides make every child carry this class's
 * LayoutParams, whose spacings both walks read.
 */
package com.norroro.egorealestate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps them onto a new row when the width runs out.
 * Each child's LayoutParams give the space kept after it and below its row.
 */
public class FlowLayout extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int horizontalSpacing = 0;
        public int verticalSpacing = 0;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        /**
         * Inflated params keep zero spacing, since no spacing attributes are read here.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width left for children inside the padding; an UNSPECIFIED spec carries no real limit,
        // so no wrapping is done then.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, rowHeight = 0, width = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width), getChildMeasureSpec(heightMeasureSpec, 0, lp.height));

            // A new row starts only when the current one already holds a child, so a child wider
            // than the row gets a row to itself. Example: maxWidth 100, widths 60 and 50, spacing
            // 10: the second would start at 70 and end at 120, so it wraps.
            if (bounded && x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Trailing horizontal spacing is left out of the width, while a row's height is its
            // largest child height plus that child's vertical spacing.
            width = Math.max(width, x + child.getMeasuredWidth());
            x += child.getMeasuredWidth() + lp.horizontalSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.verticalSpacing);
        }

        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Measured from the left edge, so the padding that x starts from lies inside it; the wrap
        // test matches onMeasure's, shifted by the left padding.
        int maxWidth = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxWidth) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.horizontalSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.verticalSpacing);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        LayoutParams lp = new LayoutParams(0, 0);
        lp.width = p.width;
        lp.height = p.height;
        return lp;
    }
}
