/*
 * Supplies PhotoItemView cells for the photo grid from a list of media items. getView reuses
 * recycled cells and binds each one to its item, the click listener and the thumbnail size. It
 * shows the selection mark when the item's file path is in selectedItems. Every cell it hands out
 * is also recorded in views, so the activity can clear their images on destroy.
 */
package app.photoselector.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.obvivex.photoselector.R;
import org.obvivex.photoselector.service.ImageMediaItem;
import org.obvivex.photoselector.view.PhotoItemView;

/**
 * 适配器
 */
public final class PhotoGridAdapter extends BaseAdapter{
	public GridView gridView = null;
	public final Context context;
	public int thumbWidth = 0;
	public int thumbHeight = 0;
	/**
	 * Null means an empty grid: getCount returns 0, while getItem would throw.
	 */
	public List<ImageMediaItem> mediaItems;
	public boolean singleChoice = false;
	public HashMap<PhotoItemView, PhotoItemView> views = new HashMap<PhotoItemView, PhotoItemView>();
	public PhotoClickListener clickListener;
	public static interface PhotoClickListener {
	}

	public PhotoGridAdapter(Context c, PhotoClickListener listener, boolean isSingleChoice) {
		context = c;
		this.singleChoice=isSingleChoice;
		clickListener = listener;
		LayoutInflater.from(context);
		new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
	}
	/**
	 * Holds file paths rather than items; getView checks each item's filePath against it.
	 */
	public ArrayList selectedItems = new ArrayList();
	@Override
	public final int getCount() {
		return mediaItems==null?0:mediaItems.size();
	}
	
	@Override
	public final Object getItem(int position) {
		return mediaItems.get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public final boolean hasStableIds() {
		return true;
	}
	
	@Override
	public final int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		PhotoItemView view = null;
		ImageMediaItem item=null;
		
		// An index past the end, or a null list, lands in the catch and yields a blank unbound
		// cell instead of an exception.
		try {
			item=mediaItems.get(position);
		} catch (Exception e) {
			view=new PhotoItemView(context, singleChoice);
			return view;
		}
		
				
		if (convertView == null) {
			view = new PhotoItemView(context, singleChoice);
			convertView = view;
		}
		else {
			view = (PhotoItemView)convertView;
		}
		// Keys and values are the same cell, so the map works as a set of every cell created or
		// recycled here.
		if (views.get(view) == null) {
			views.put(view, view);
		}
		
		if (gridView != null) {
			view.setGridView(gridView);
		}
		view.setDataItem(item, position, clickListener, null,thumbWidth,thumbHeight);
		
		if (selectedItems.contains(item.filePath)) {
			view.findViewById(R.id.imgSelectView).setVisibility(View.VISIBLE);
		}else {
			view.findViewById(R.id.imgSelectView).setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
}
