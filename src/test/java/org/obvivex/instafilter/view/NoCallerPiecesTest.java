/*
 * Drives GPUFilterView's map filter, which splits a map bitmap into a curve table and a LUT, and
 * the resource selector with its adapter. Both are tested directly rather than through the screens
 * that use them.
 */
package org.obvivex.instafilter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.instafilter.activity.part.FilterViewScrollSelectorBase;
import org.obvivex.sysresource.R;
import org.obvivex.sysresource.resource.WBRes;
import org.obvivex.sysresource.resource.widget.WBHorizontalListView;
import org.obvivex.sysutillib.view.image.BorderImageView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import filterchain.FilterChain;
import gpufilter.CurveFilter;
import gpufilter.LutFilter;
import manager.ResourceManager;
import widget.ResourceSelectAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoCallerPiecesTest {

    @Test
    public void mapFilterBuildsTheChainAndAdjustSetsItsMix() {
        GPUFilterView view = new GPUFilterView(Robolectric.buildActivity(Activity.class).get());
        Bitmap map = Bitmap.createBitmap(256, 4, Bitmap.Config.ARGB_8888);
        // With 1, the whole 256 by 4 map yields only a CurveFilter, whose table is one row high.
        view.setMapFilter(map, 1);
        assertTrue(view.filters.get(0) instanceof CurveFilter);
        assertEquals(1, ((CurveFilter) view.filters.get(0)).bitmap.getHeight());
        // With 4, the view builds a FilterChain of a LutFilter followed by a CurveFilter.
        view.setMapFilter(map, 4);
        assertTrue(view.filter instanceof FilterChain);
        assertTrue(view.filters.get(0) instanceof LutFilter && view.filters.get(1) instanceof CurveFilter);
        assertEquals("map3", ((LutFilter) view.filters.get(0)).filePath);
        // The LUT takes three rows, and the remaining row goes to the curve: 3 + 1 = 4.
        assertEquals(3, ((LutFilter) view.filters.get(0)).bitmap.getHeight());
        view.setAdjust(30);
        // setAdjust(30) reaches the LutFilter in the chain as a mix of 0.3.
        assertEquals(0.3f, ((LutFilter) view.filters.get(0)).mixturePercent, 1e-6f);
    }

    @Test
    public void selectorShowsOneRowPerResourceAndTheAdapterMarksTheSelectedRow() {
        // setup() runs the activity through its lifecycle so the selector can be attached and laid
        // out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterViewScrollSelectorBase selector = new FilterViewScrollSelectorBase(activity, null);
        // A 1000 by 200 area leaves room for all three rows to be laid out at once.
        activity.setContentView(selector, new FrameLayout.LayoutParams(1000, 200));
        selector.setDataAdapter(new ResourceManager() {
            public int getCount() {
                return 3;
            }

            public WBRes getRes(int index) {
                return new WBRes();
            }
        });
        // Idling the main looper runs the pending layout that creates the rows.
        shadowOf(Looper.getMainLooper()).idle();
        WBHorizontalListView list = (WBHorizontalListView) selector.getChildAt(0);
        assertEquals(3, list.getChildCount());
        // Rows are placed left to right.
        assertTrue(list.getChildAt(1).getLeft() > list.getChildAt(0).getLeft());

        ResourceSelectAdapter adapter = (ResourceSelectAdapter) list.getAdapter();
        adapter.selectedPosition = 2;
        // Only the row at selectedPosition shows its icon border; the assertion on row 1 below
        // checks the opposite case.
        View row = adapter.getView(2, null, list);
        assertTrue(((BorderImageView) row.findViewById(R.id.item_icon)).showBorder);
        assertFalse(((BorderImageView) adapter.getView(1, null, list).findViewById(R.id.item_icon)).showBorder);
        // A message with what 1 and object "2" makes the handler show the failure toast.
        adapter.downloadHandler.handleMessage(Message.obtain(null, 1, "2"));
        assertEquals("Download failed!", ShadowToast.getTextOfLatestToast());
    }
}
