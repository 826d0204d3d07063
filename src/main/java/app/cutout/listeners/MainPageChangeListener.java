/*
 * Keeps the home tab strip in step with the pager.
 */
package app.cutout.listeners;

import androidx.viewpager.widget.ViewPager;

import com.syneno.blend.effect.pics.cutouterapp.CutTabAdapter;
import com.syneno.blend.effect.pics.cutouterapp.MainActivity;

/**
 * A swipe of the home pager moves the tab highlight to the new page and scrolls the tab into view.
 */
public final class MainPageChangeListener implements ViewPager.OnPageChangeListener {

    public final MainActivity activity;

    public MainPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        CutTabAdapter adapter = activity.groupAdapter;
        // Both the old and the new position are marked changed, so the adapter rebinds them with
        // the updated selectedIndex. The old index has to be read before it is overwritten.
        adapter.notifyItemChanged(adapter.selectedIndex);
        adapter.selectedIndex = position;
        adapter.notifyItemChanged(position);
        activity.topRecycler.smoothScrollToPosition(position);
    }

    /**
     * Scroll progress and scroll state are not used; only the settled page matters.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
