package org.obvivex.instafilter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.instafilter.activity.part.FilterViewScrollSelectorBase;
import org.obvivex.instafilter.filter.gpu.GPUFilterType;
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
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoCallerPiecesTest {

    @Test
    public void filterTypeTravelsAsItsOrdinal() {
        Parcel parcel = Parcel.obtain();
        GPUFilterType.SEPIA.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertSame(GPUFilterType.SEPIA, GPUFilterType.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void mapFilterBuildsTheChainAndAdjustSetsItsMix() {
        GPUFilterView view = new GPUFilterView(Robolectric.buildActivity(Activity.class).get());
        Bitmap map = Bitmap.createBitmap(256, 4, Bitmap.Config.ARGB_8888);
        view.setMapFilter(map, 1);
        assertTrue(view.filters.get(0) instanceof CurveFilter);
        assertEquals(1, ((CurveFilter) view.filters.get(0)).bitmap.getHeight());
        view.setMapFilter(map, 4);
        assertTrue(view.getFilter() instanceof FilterChain);
        assertTrue(view.filters.get(0) instanceof LutFilter && view.filters.get(1) instanceof CurveFilter);
        assertEquals("map3", ((LutFilter) view.filters.get(0)).filePath);
        assertEquals(3, ((LutFilter) view.filters.get(0)).bitmap.getHeight());
        view.setAdjust(30);
        assertEquals(0.3f, ((LutFilter) view.filters.get(0)).mixturePercent, 1e-6f);
        view.setFilter(new WBRes(), new String("Art"));
    }

    @Test
    public void selectorShowsOneRowPerResourceAndTheAdapterMarksTheSelectedRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterViewScrollSelectorBase selector = new FilterViewScrollSelectorBase(activity, null);
        activity.setContentView(selector, new FrameLayout.LayoutParams(1000, 200));
        selector.setDataAdapter(new ResourceManager() {
            public int getCount() {
                return 3;
            }

            public WBRes getRes(int index) {
                return new WBRes();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        WBHorizontalListView list = (WBHorizontalListView) selector.getChildAt(0);
        assertEquals(3, list.getChildCount());
        assertTrue(list.getChildAt(1).getLeft() > list.getChildAt(0).getLeft());

        ResourceSelectAdapter adapter = (ResourceSelectAdapter) list.getAdapter();
        adapter.selectedPosition = 2;
        View row = adapter.getView(2, null, list);
        assertTrue(((BorderImageView) row.findViewById(org.obvivex.sysresource.R.id.item_icon)).showBorder);
        assertFalse(((BorderImageView) adapter.getView(1, null, list).findViewById(org.obvivex.sysresource.R.id.item_icon)).showBorder);
        adapter.downloadHandler.handleMessage(Message.obtain(null, 1, "2"));
        assertEquals("Download failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchesReachTheListGestures() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WBHorizontalListView list = new WBHorizontalListView(activity, null);
        boolean[] clicked = new boolean[1];
        list.c = new android.view.GestureDetector(activity, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                clicked[0] = true;
                return true;
            }
        });
        long t = SystemClock.uptimeMillis();
        assertTrue(list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertTrue(clicked[0]);
    }
}
