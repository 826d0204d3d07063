/*
 * Horizontal strip of chosen photos held in one LinearLayout. Each child view's tag is expected to
 * be its ImageMediaItem, and the getters walk the children in order to return those items or their
 * Uris.
 */
package org.obvivex.photoselector.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.obvivex.photoselector.service.ImageMediaItem;

/**
 * 选中图片的水平滚动视图
 */
public class PhotoChooseScrollView extends HorizontalScrollView {
    public LinearLayout mContainer;

    public PhotoChooseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new HashMap<>();
        new HashMap<>();
        initContainer();
    }

    public PhotoChooseScrollView(Context context) {
        super(context);
        new HashMap<>();
        new HashMap<>();
        initContainer();
    }

    public final void initContainer() {
        mContainer = new LinearLayout(getContext());
        // Wrap-content width lets the row grow past the screen so the scroll view can scroll it;
        // the height fills the strip.
        mContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer);
    }

    /**
     * Counts child views, one per chosen item.
     */
    public int getCount() {
        return mContainer.getChildCount();
    }

    public List<ImageMediaItem> getChoosedMeidiaItem() {
        List<ImageMediaItem> itemsList = new ArrayList<>();
        int count = mContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            // A tag that is not an ImageMediaItem throws ClassCastException; a null tag adds a
            // null entry.
            itemsList.add((ImageMediaItem) mContainer.getChildAt(i).getTag());
        }
        return itemsList;
    }

    public List<Uri> getChoosedUris() {
        List<Uri> urisList = new ArrayList<>();
        int count = mContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            // Here a null tag throws NullPointerException instead, since getUri is called on it.
            urisList.add(((ImageMediaItem) mContainer.getChildAt(i).getTag()).getUri());
        }
        return urisList;
    }

    public interface Callback {
    }

    public void setCallback(Callback callback) {
    }

}
