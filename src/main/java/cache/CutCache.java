/*
 * Process-wide singleton that holds mask-editing state, created lazily on the first getInstance
 * call.
 */
package cache;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Keeps the mask strokes and the picture between the mask screen and the effect screen.
 */
public final class CutCache {
    public static CutCache instance;

    /**
     * All lists start null, and callers must assign them before use.
     */
    public ArrayList<MaskPath> strokes;
    public ArrayList<MaskPath> strokeHistory;
    public ArrayList<MaskPath> discardedStrokes;
    public MaskPath currentStroke;
    public MaskPath currentPath;
    public Uri imageUri;

    public static CutCache getInstance() {
        if (instance == null) {
            instance = new CutCache();
        }
        return instance;
    }
}
