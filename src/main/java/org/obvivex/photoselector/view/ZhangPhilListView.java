/*
 * ListView that tracks which way the list is moving and, while it moves down, widens the vertical
 * overscroll it allows. The listener installed by setOnScrollListener compares each first visible
 * position with the previous one to set scrolledDown, and overScrollBy reads that flag on every
 * overscroll.
 */
package org.obvivex.photoselector.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ZhangPhilListView extends ListView {

    public Context context;

    /**
     * Starting value for lastScrollPosition, the top of the list.
     */
    public static final int DEFAULT_STATE = 0;

    // 图片滚动状态常量
    public int lastScrollPosition = DEFAULT_STATE; // 上一次滚动位置
    public boolean scrolledDown = false; // 是否向下滚动
    public int scrollThreshold; // 滚动阈值

    /**
     * 构造方法
     *
     * @param context
     */
    public ZhangPhilListView(Context context) {
        super(context);
        this.context = context;
        // At a density of 2.0 the threshold is 300 px; at 3.0 it is 450 px.
        scrollThreshold = (int) (150.0f * context.getResources().getDisplayMetrics().density); // 将dip转换为px，使得阀值在各种解析度的手机上都能有较合适的视觉效果
    }

    public ZhangPhilListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        scrollThreshold = (int) (150.0f * context.getResources().getDisplayMetrics().density); // 将dip转换为px，使得阀值在各种解析度的手机上都能有较合适的视觉效果
    }

    @SuppressLint("NewApi")
    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        boolean result = false;
        if (scrolledDown) { // 当滚动方向向下时，增大maxOverScrollY的幅度
            // Downward scrolling doubles the scroll range and caps overscroll at scrollThreshold
            // instead of the caller's maximum. For example, a range of 800 px becomes 1600 px,
            // with up to 300 px of overscroll at density 2.0.
            result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, (int) (scrollRangeY * 2.0f),
                    maxOverScrollX, scrollThreshold, isTouchEvent);
        } else { // 否则使用默认的滚动幅度
            result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                    isTouchEvent);
        }

        return result;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // scrolledDown only changes once this method has been called, since the anonymous listener
        // installed here is what tracks the direction.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An unchanged first position keeps the previous direction, so scrolledDown holds
                // its value while the list pauses.
                if (firstVisibleItem < lastScrollPosition) {
                    // 向上滚动
                    lastScrollPosition = firstVisibleItem;
                    scrolledDown = false;
                } else if (firstVisibleItem > lastScrollPosition) {
                    // 向下滚动
                    lastScrollPosition = firstVisibleItem;
                    scrolledDown = true;
                } else {
                    // 相同位置不理睬
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                // 当正在滚动后松手的时候
                case OnScrollListener.SCROLL_STATE_FLING:
                    break;
                // 当开始滚动的时候
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                // 当滚动结束的时候
                case OnScrollListener.SCROLL_STATE_IDLE:
                    getLastVisiblePosition();
                    getCount();
                    getFirstVisiblePosition();
                    break;
                }
            }
        });
    }

}
