/*
 * Shows the selector's media items in a GridView that is configured through setters. Thumb size,
 * columns, spacing and singleChoice are read only in onCreateView, so they must be set before the
 * view is created. Items can arrive at any time: they are stored, and pushed to the adapter at
 * once if it already exists. The adapter is built with an ItemClickHandler for this fragment.
 */
package app.photoselector.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.obvivex.photoselector.R;
import org.obvivex.photoselector.service.ImageMediaItem;

/**
 * The photo grid of the selector. Items may be set before the view exists; they are bound once it
 * does.
 */
public class PhotoGridFragment extends Fragment {
    public interface PhotoFragmentCallback {
    }

    /**
     * Read only when the adapter is built, so set it before onCreateView.
     */
    public boolean singleChoice;
    public PhotoSelectorActivity activity;
    public PhotoFragmentCallback callback;
    public PhotoGridAdapter adapter;

    /**
     * Set only by newInstance; a fragment created any other way has 0.
     */
    private int thumbSize;
    /**
     * Four columns unless setColumns runs before the view is created.
     */
    private int columns = 4;
    private int horizontalSpacing;
    private int verticalSpacing;
    private List<ImageMediaItem> items;

    public static PhotoGridFragment newInstance(int thumbSize) {
        PhotoGridFragment fragment = new PhotoGridFragment();
        fragment.thumbSize = thumbSize;
        return fragment;
    }

    public void setSpacing(int horizontal, int vertical) {
        horizontalSpacing = horizontal;
        verticalSpacing = vertical;
    }

    public void setColumns(int n) {
        columns = n;
    }

    public void setItems(List<ImageMediaItem> list) {
        items = list;
        // Before onCreateView the list is only stored, and onCreateView hands it to the new
        // adapter.
        if (adapter != null) {
            adapter.mediaItems = list;
            adapter.notifyDataSetChanged();
        }
    }

    /** Clears the items only; callback, choice mode, columns and spacing stay. */
    public void reset() {
        setItems(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ps_fragment_photo_grid, container, false);
        GridView gridView = root.findViewById(R.id.gridView);
        adapter = new PhotoGridAdapter(getContext(), new ItemClickHandler(this), singleChoice);
        adapter.gridView = gridView;
        // Thumbnails are square, with thumbSize on each side.
        adapter.thumbWidth = adapter.thumbHeight = thumbSize;
        adapter.mediaItems = items;
        // Later calls to setColumns or setSpacing do not reach this grid, because these values are
        // applied only here.
        gridView.setNumColumns(columns);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setAdapter(adapter);
        return root;
    }
}
