/*
 * Pages through a fixed list of prebuilt views. Each page's key object is the view itself, which
 * is added to the container when the page is instantiated and removed when it is destroyed.
 */
package app.cutout.listeners;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import androidx.viewpager.widget.PagerAdapter;

public final class ViewPagerAdapter extends PagerAdapter {

    public List<View> views;

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public final int getCount() {
        // The count reads the list as it stands, so a change to the list must be followed by
        // notifyDataSetChanged on the adapter.
        return this.views.size();
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(this.views.get(position));
    }

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        container.addView(this.views.get(position));
        return this.views.get(position);
    }
}
