/*
 * Forwards a click on the camera tile to ItemClickHandler.onPhotoClick with the cell's position. A
 * null listener ignores the click, and any other listener type throws ClassCastException.
 */
package org.obvivex.photoselector.view;

import android.view.View;

import app.photoselector.ui.PhotoGridAdapter;
import app.photoselector.ui.ItemClickHandler;

public final class CameraClickListener implements View.OnClickListener {

    private final PhotoGridAdapter.PhotoClickListener clickListener;
    private final int position;

    public CameraClickListener(PhotoGridAdapter.PhotoClickListener clickListener, int position) {
        this.clickListener = clickListener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            ((ItemClickHandler) clickListener).onPhotoClick(position);
        }
    }
}
