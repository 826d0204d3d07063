/*
 * Parcelable photo entry whose parcelling is left entirely to MediaItemRes. CREATOR rebuilds items
 * through the Parcel constructor, and getUri turns the inherited filePath into a file Uri.
 */
package org.obvivex.photoselector.service;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.obvivex.sysutillib.media.MediaItemRes;

import java.io.File;

public class ImageMediaItem extends MediaItemRes {

    public ImageMediaItem() {

    }

    public ImageMediaItem(Parcel in) {
        super(in);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ImageMediaItem> CREATOR = new Parcelable.Creator<ImageMediaItem>() {
        @Override
        public ImageMediaItem createFromParcel(Parcel in) {
            return new ImageMediaItem(in);
        }

        @Override
        public ImageMediaItem[] newArray(int size) {
            return new ImageMediaItem[size];
        }
    };

    public final Uri getUri() {
        // A null filePath makes the File constructor throw NullPointerException.
        return Uri.fromFile(new File(filePath));
    }
}
