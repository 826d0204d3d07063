/*
 * A FrameLayout that, once handed a ResourceManager, copies its resources into an array, wraps
 * them in a ResourceSelectAdapter with 40-unit icons, and adds a horizontal list showing them,
 * registering itself as that list's item-click listener.
 */
package org.obvivex.instafilter.activity.part;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import callback.MaterialUrlInterface;
import callback.OnResourceChangedListener;

import manager.ResourceManager;

import widget.ResourceSelectAdapter;

import org.obvivex.sysresource.resource.WBRes;
import org.obvivex.sysresource.resource.widget.WBHorizontalListView;

public class FilterViewScrollSelectorBase extends FrameLayout implements AdapterView.OnItemClickListener{

    public FilterViewScrollSelectorBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWBOnResourceChangedListener(OnResourceChangedListener onResourceChangedListener) {
    }

    /**
     * Indexes 0 to getCount()-1 are read in order, so a count of 3 yields a three-entry array; a
     * count of zero yields an empty array and a list with no items.
     */
    public void setDataAdapter(ResourceManager adapter) {
        this.dataAdapter = adapter;
        int count = adapter.getCount();
        WBRes[] list = new WBRes[count];
        for (int i = 0; i < count; i++) {
            list[i] = this.dataAdapter.getRes(i);
        }
        ResourceSelectAdapter wbAdapter = new ResourceSelectAdapter(getContext(), list);
        wbAdapter.iconSize = 40;
        wbAdapter.iconHeight = 40;
        WBHorizontalListView listView = new WBHorizontalListView(getContext(), null);
        listView.setAdapter(wbAdapter);
        listView.setOnItemClickListener(this);
        addView(listView);
    }

    /**
     * Holds the ResourceManager from the latest setDataAdapter call; it stays null until then.
     */
    public ResourceManager dataAdapter;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public void setWBMaterialUrlInterface(MaterialUrlInterface wbMaterialUrlInterface) {
    }
}
