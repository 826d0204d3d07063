/*
 * Supplies the uri, columns and order that LoadRunnable queries with; rows with the same
 * date_added fall back to the larger _id first, so the order stays stable.
 */
package loader;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The media-store query for the selector: every image, newest first.
 */
public final class LoadRequest {
    public final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public final String[] projection = {"_id", "_data", "_display_name", "mime_type", "date_added", "width", "height"};
    public final String sortOrder = "date_added DESC, _id DESC";
}
