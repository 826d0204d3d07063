/*
 * Filled by LoadRunnable.read, which grows folders and folderNames in step so index i of one
 * matches index i of the other. getFolderList hands back the same live list, not a copy.
 */
package loader;

import java.util.ArrayList;
import java.util.List;

import org.obvivex.photoselector.service.ImageMediaItem;

/**
 * Photos grouped by folder: index 0 holds every photo, then one list per folder, with the names
 * at the same indexes.
 */
public final class LoadResult {
    public final ArrayList<List<ImageMediaItem>> folders = new ArrayList<>();
    public final ArrayList<String> folderNames = new ArrayList<>();

    public List<List<ImageMediaItem>> getFolderList() {
        return folders;
    }
}
