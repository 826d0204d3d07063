/*
 * Builds cache file names and paths for cutout masks and writes a mask's rectangle to that cache
 * as JSON. Names are derived from the source image path's hashCode. The same image path therefore
 * always maps to the same file, and two paths with equal hashes share one file.
 */
package app.cutout.ui;

import android.content.Context;

import com.syneno.blend.effect.pics.cutouterapp.utils.CutoutPicRect;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.json.JSONObject;

import strings.StringBuilders;

public final class MaskCache
{
    /**
     * The result is the app's external files directory followed by "Cache" and a trailing
     * separator.
     */
    public static final String getCacheDir(Context c) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(c.getExternalFilesDir(null).getAbsolutePath());
        String separator = File.separator;
        return StringBuilders.appendAndBuild(stringBuilder, separator, "Cache", separator);
    }

    public static final String getRectFileName(String path) {
        int hash = path.hashCode();
        String name = androidx.activity.StringJoins.join("Mask_", hash);
        // A negative hash gets the prefix Mask_n, with its leading minus sign dropped. For
        // example, hash 456 gives Mask_456.rect and hash -123 gives Mask_n123.rect.
        // getDataFileName uses the same rule with .data.
        if (hash < 0) {
            name = androidx.activity.StringJoins.join("", hash);
            name = StringBuilders.newBuilder("Mask_n").append(name.substring(1)).toString();
        }
        return androidx.activity.StringJoins.join(name, ".rect");
    }

    public static final String getDataFileName(String path) {
        int hash = path.hashCode();
        String name = androidx.activity.StringJoins.join("Mask_", hash);
        if (hash < 0) {
            name = androidx.activity.StringJoins.join("", hash);
            name = StringBuilders.newBuilder("Mask_n").append(name.substring(1)).toString();
        }
        return androidx.activity.StringJoins.join(name, ".data");
    }

    /**
     * Stores left, top, right and bottom as a JSON object in the .rect file for sourceImagePath.
     * It returns false on any exception, including FileWriter failing when the Cache directory
     * does not exist.
     */
    public static boolean saveRect(Context c, CutoutPicRect mask, String sourceImagePath) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("left", mask.getLeft());
            obj.put("top", mask.getTop());
            obj.put("right", mask.getRight());
            obj.put("bottom", mask.getBottom());
            String fileName = getCacheDir(c) + "/" + getRectFileName(sourceImagePath);
            try (Writer writer = new FileWriter(fileName)) {
                writer.write(obj.toString());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
