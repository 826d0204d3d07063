/*
 * Runs on a worker thread: it queries the media store with the loader's request and builds a
 * LoadResult. It posts that result to the callback through the main-thread dispatcher, or posts
 * null for an empty store, a null cursor or a failed query.
 */
package loader;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.obvivex.photoselector.service.ImageMediaItem;

import downloader.TaskExecutors;

/**
 * Reads the media store and groups the photos by folder. The loader's context and callback are
 * taken when built: a load that finishes first clears the context of PhotoLoader.instance.
 */
public final class LoadRunnable implements Runnable {
    private final Context context;
    private final LoadCallback callback;
    private final LoadRequest request;

    /**
     * Copies the loader's fields now, so later changes to the loader do not reach this run.
     */
    public LoadRunnable(PhotoLoader loader) {
        context = loader.context;
        callback = loader.callback;
        request = loader.request;
    }

    @Override
    public void run() {
        LoadResult result = null;
        // try-with-resources skips closing a null cursor, and the check below treats a null cursor
        // as no result.
        try (Cursor cursor = context.getContentResolver().query(request.uri, request.projection, null, null, request.sortOrder)) {
            if (cursor != null) {
                result = read(cursor);
            }
        } catch (Exception e) {
            // A failed query is only logged; result stays null and the callback is still called.
            Log.e("LoadRunnable", "photo query failed", e);
        }
        final LoadResult loaded = result;
        TaskExecutors.Dispatcher.get().execute(new Runnable() {
            @Override
            public void run() {
                callback.onDataLoaded(loaded);
            }
        });
    }

    private static LoadResult read(Cursor cursor) {
        List<ImageMediaItem> all = new ArrayList<>();
        // LinkedHashMap keeps folders in the order first met, and rows arrive newest first, so
        // folders are ordered by their newest photo.
        Map<String, List<ImageMediaItem>> byFolder = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            // Rows without a path, or whose file is gone from disk, are left out of every list.
            if (path == null || !new File(path).exists()) {
                continue;
            }
            ImageMediaItem item = new ImageMediaItem();
            item.filePath = path;
            item.fileName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
            item.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
            item.dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
            item.width = cursor.getInt(cursor.getColumnIndexOrThrow("width"));
            item.height = cursor.getInt(cursor.getColumnIndexOrThrow("height"));
            all.add(item);
            // The parent directory path is the folder key, for example /sdcard/DCIM/Camera for
            // /sdcard/DCIM/Camera/a.jpg. The same item object goes into both the all list and its
            // folder list.
            String folder = new File(path).getParent();
            if (!byFolder.containsKey(folder)) {
                byFolder.put(folder, new ArrayList<ImageMediaItem>());
            }
            byFolder.get(folder).add(item);
        }
        if (all.isEmpty()) {
            return null;
        }
        LoadResult result = new LoadResult();
        result.folders.add(all);
        result.folderNames.add("All");
        for (Map.Entry<String, List<ImageMediaItem>> entry : byFolder.entrySet()) {
            result.folders.add(entry.getValue());
            // Only the last path segment is shown, so two folders with the same name under
            // different parents appear as separate entries with the same name.
            result.folderNames.add(new File(entry.getKey()).getName());
        }
        return result;
    }
}
