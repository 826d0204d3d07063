/*
 * Shares an image through a send intent, either from a bitmap aimed at Instagram or from a ready
 * URI aimed at any package. shareBitmap checks the bitmap and the install, saves the bitmap to a
 * file with a .jpg suffix, turns the path into a URI and hands it to shareUri. shareUri builds and
 * starts the ACTION_SEND intent. Failed checks return false, some of them after a toast naming the
 * problem.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import org.obvivex.sysutillib.R;

import install.AppInstallChecker;
import saver.ImageFileSaver;

public final class InstagramShare {
    public static boolean shareBitmap(Activity activity, Bitmap bitmap) {
        try {
            if (bitmap.isRecycled()) {
                Toast.makeText(activity, activity.getResources().getString(R.string.warning_no_image), Toast.LENGTH_LONG).show();
                return false;
            } else if (!AppInstallChecker.isInstalled(activity, "com.instagram.android")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG).show();
                return false;
            } else {
                // A null path means the save failed, and the method returns false without a toast.
                String path = ImageFileSaver.saveBitmap(activity, ".jpg", bitmap);
                if (path == null) {
                    return false;
                }
                File file = new File(path);
                // A plain file URI is used below Android N, or when the app targets below M;
                // otherwise the FileProvider authority is the package name plus ".fileprovider".
                Uri uri = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) ? Uri.fromFile(file) : FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                if (uri == null) {
                    return false;
                }
                return shareUri(activity, "com.instagram.android", "shareig", "", uri);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public static boolean shareUri(Activity activity, String packageName, String title, String text, Uri uri) {
        try {
            if (uri == null) {
                Toast.makeText(activity, activity.getResources().getString(R.string.warning_no_image), Toast.LENGTH_LONG).show();
                return false;
            } else if (packageName != null && !AppInstallChecker.isInstalled(activity, packageName)) {
                Toast.makeText(activity, activity.getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG).show();
                return false;
            } else {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/*");
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.putExtra("android.intent.extra.TITLE", title);
                intent.putExtra("android.intent.extra.TEXT", text);
                if (packageName != null) {
                    intent.setPackage(packageName);
                }
                activity.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            // Any exception from building or starting the intent, such as no matching activity,
            // yields false instead of propagating.
            return false;
        }
    }
}
