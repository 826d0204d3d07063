/*
 * Checks the chosen-photo strip, which reads its items from the tags of its container's child
 * views, and the folder list's detection of a downward scroll past a density-scaled threshold.
 */
package org.obvivex.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.photoselector.service.ImageMediaItem;
import org.obvivex.photoselector.view.PhotoChooseScrollView;
import org.obvivex.photoselector.view.ZhangPhilListView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectorPartsTest {

    /**
     * Only filePath is set, since the strip reads nothing else here.
     */
    private static ImageMediaItem item(String path) {
        ImageMediaItem item = new ImageMediaItem();
        item.filePath = path;
        return item;
    }

    @Test
    public void theChosenStripGivesFileUrisOfItsItems() {
        Context context = RuntimeEnvironment.getApplication();
        PhotoChooseScrollView strip = new PhotoChooseScrollView(context);
        for (String path : new String[]{"/p/a.jpg", "/p/b.jpg"}) {
            View view = new View(context);
            // The strip finds each item through the view's tag, so an untagged child would carry
            // no item.
            view.setTag(item(path));
            strip.mContainer.addView(view);
        }
        // The count, the items and the URIs all follow the order in which children were added.
        assertEquals(2, strip.getCount());
        assertEquals("/p/b.jpg", strip.getChoosedMeidiaItem().get(1).filePath);
        // Each path becomes a file URI.
        assertEquals(Arrays.asList(Uri.fromFile(new File("/p/a.jpg")), Uri.fromFile(new File("/p/b.jpg"))), strip.getChoosedUris());
    }

    @Test
    public void theFolderListNoticesADownwardScroll() {
        Context context = RuntimeEnvironment.getApplication();
        ZhangPhilListView list = new ZhangPhilListView(context);
        // The threshold is 150 dp converted to pixels and truncated.
        assertEquals((int) (150 * context.getResources().getDisplayMetrics().density), list.scrollThreshold);
        // The scroll check must still work when no outside listener is set.
        list.setOnScrollListener(null);
        String[] rows = new String[60];
        Arrays.fill(rows, "row");
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        list.setLayoutParams(new ViewGroup.LayoutParams(200, 300));
        // The list has no window, so it is measured and laid out by hand at 200 by 300 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 300);
        // At the first layout, nothing has scrolled yet.
        assertFalse(list.scrolledDown);
        list.setSelection(30);
        // Moving to row 30 of 60 only takes effect after another measure and layout, which shifts
        // the list well past the threshold.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 300);
        assertTrue(list.scrolledDown);
    }
}
