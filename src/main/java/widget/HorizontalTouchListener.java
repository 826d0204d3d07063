package widget;

import android.view.MotionEvent;
import android.view.View;

import org.obvivex.sysresource.resource.widget.WBHorizontalListView;

/**
 * Forwards every touch to listView.gestureDetector's onTouchEvent and returns its result as the
 * consumed flag.
 */
public final class HorizontalTouchListener implements View.OnTouchListener {
    public final WBHorizontalListView listView;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return listView.gestureDetector.onTouchEvent(event);
    }

    public HorizontalTouchListener(WBHorizontalListView listView) {
        this.listView = listView;
    }
}
