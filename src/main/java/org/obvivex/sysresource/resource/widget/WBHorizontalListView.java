/*
 * Touches go through HorizontalTouchListener to the gesture detector. Scrolling moves the view's
 * own scroll offset, clamped to the laid-out content, and a tap is mapped back to an adapter
 * position. Every layout pass rebuilds all children from the adapter.
 */
package org.obvivex.sysresource.resource.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import widget.HorizontalTouchListener;

/**
 * A horizontal row of the adapter's views, laid out left to right at their own widths. Dragging
 * scrolls it; a tap clicks the item under it.
 */
public class WBHorizontalListView extends AdapterView<ListAdapter> {
    public ListAdapter adapter;
    public GestureDetector gestureDetector;

    public WBHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report scrolls and taps for
                // the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging the finger left
                // gives a positive value and moves toward later items.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adding the scroll offset turns the touch x into content coordinates, where the
                // children sit. The child index equals the adapter position because onLayout adds
                // the children in adapter order.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
        setOnTouchListener(new HorizontalTouchListener(this));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Old children and scroll are dropped at once; requestLayout makes onLayout rebuild from
        // the new adapter.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        removeAllViewsInLayout();
        int x = 0;
        int height = bottom - top;
        for (int i = 0; i < adapter.getCount(); i++) {
            // No view is passed for reuse, so the adapter supplies every item view on each layout.
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            // A positive width in the params is used exactly; otherwise the child takes its own
            // width. Height is capped at this view's height, and children sit side by side from
            // the top edge.
            child.measure(params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    /** Keeps the scroll between the first item's left edge and the last item's right edge. */
    public int clamp(int x) {
        int count = getChildCount();
        // For children ending at 900 px in a 400 px view, max is 500, so 600 clamps to 500 and -20
        // clamps to 0; content narrower than the view gives max 0.
        int max = count == 0 ? 0 : Math.max(0, getChildAt(count - 1).getRight() - getWidth());
        return Math.max(0, Math.min(x, max));
    }
}
