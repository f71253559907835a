/*
 * Lays child views out left to right, starting a new row when the next child would cross the right
 * padding, with fixed pixel gaps from dimension resources between children and between rows.
 * onMeasure walks the children to find the height the rows need. onLayout repeats the same walk to
 * place each child at its measured size. Both skip GONE children and use the same wrap test, so
 * the placed rows match the measured height.
 */
package com.ralvatec.bluenote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

    /**
     * Gap in pixels added after each child within a row.
     */
    private int horizontalPadding;
    /**
     * Gap in pixels added between rows.
     */
    private int verticalPadding;

    public FlowLayout(Context context) {
        super(context);
        loadPadding();
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPadding();
    }

    /**
     * Every constructor calls this, so both gaps are set before the first measure.
     */
    private void loadPadding() {
        horizontalPadding = getResources().getDimensionPixelSize(R.dimen.flowlayout_horizontal_padding);
        verticalPadding = getResources().getDimensionPixelSize(R.dimen.flowlayout_vertical_padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        // Requested width when the parent leaves it open. resolveSize gives the spec size for
        // EXACTLY and the smaller of 100 and the spec size for AT_MOST.
        int width = 100;

        int lineHeight = 0;

        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        int measuredChildWidth;

        width = resolveSize(width, widthMeasureSpec);

        for (int index = 0; index < getChildCount(); index++) {
            final View child = getChildAt(index);

            if (child.getVisibility() != GONE) {

                // Children are measured against this view's own specs, with no padding subtracted.
                child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width),
                        getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));

                measuredChildWidth = child.getMeasuredWidth();

                // wrap to the next line when the child does not fit
                if (measuredChildWidth + xPos + getPaddingRight() > width) {
                    // For example, with width 300 and 10 padding on each side, a 100-wide child at
                    // xPos 220 needs 330, more than 300, so it starts a new row at x 10.
                    xPos = getPaddingLeft();
                    yPos += lineHeight + verticalPadding;
                    lineHeight = 0;
                }

                // The line height is updated after the wrap check, so a child that wraps counts
                // toward its own line.
                lineHeight = Math.max(child.getMeasuredHeight(), lineHeight);

                // The gap is added after every child, including the last one in a row, and it
                // counts in the fit test of the next child.
                xPos += measuredChildWidth + horizontalPadding;
            }
        }

        // Height is the top of the last row plus that row's tallest child plus the bottom padding.
        height = yPos + lineHeight + getPaddingBottom();

        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        int lineHeight = 0;
        int measuredChildWidth;
        int measuredChildHeight;

        // Rows break where they did in onMeasure only when the width given here equals the
        // measured width.
        final int width = right - left;

        for (int index = 0; index < getChildCount(); index++) {
            final View childView = getChildAt(index);

            if (childView.getVisibility() != GONE) {

                measuredChildWidth = childView.getMeasuredWidth();
                measuredChildHeight = childView.getMeasuredHeight();

                if (measuredChildWidth + xPos + getPaddingRight() > width) {
                    xPos = getPaddingLeft();
                    yPos += lineHeight + verticalPadding;
                    lineHeight = 0;
                }

                lineHeight = Math.max(measuredChildHeight, lineHeight);

                childView.layout(xPos, yPos, xPos + measuredChildWidth, yPos + measuredChildHeight);
                xPos += measuredChildWidth + horizontalPadding;
            }
        }
    }

}
