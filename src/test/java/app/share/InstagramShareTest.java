/*
 * Checks InstagramShare.shareUri, which sends an image Uri with a text to one named package. With
 * the package not installed, or with a null Uri, it returns false and toasts a warning. Once the
 * package is registered with the shadow package manager, it returns true and starts an ACTION_SEND
 * intent aimed at that package. A null activity makes the call fail inside, which must give false
 * with no toast.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.syneno.blend.effect.pics.cutout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstagramShareTest {

    @Test
    public void shareUriSendsTheImageOnlyToAnInstalledApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri uri = Uri.parse("file:///sdcard/share.png");

        assertFalse(InstagramShare.shareUri(activity, "com.twitter.android", "shareTwitter", "#PicsPro", uri));
        assertEquals(activity.getString(R.string.warning_no_installed), ShadowToast.getTextOfLatestToast());
        // The package is still not installed here, yet the image warning is the one shown, so the
        // null Uri is checked before the installed package.
        assertFalse(InstagramShare.shareUri(activity, "com.twitter.android", "shareTwitter", "#PicsPro", null));
        assertEquals(activity.getString(R.string.warning_no_image), ShadowToast.getTextOfLatestToast());

        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        assertTrue(InstagramShare.shareUri(activity, "com.twitter.android", "shareTwitter", "#PicsPro", uri));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals(uri, intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("#PicsPro", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.twitter.android", intent.getPackage());
    }

    @Test
    public void shareUriReturnsFalseWithoutToastWhenStartingThrows() {
        // A null activity and package make the start throw; the failure is caught and shows only
        // as the false result.
        assertFalse(InstagramShare.shareUri(null, null, "share", "", Uri.parse("file:///sdcard/share.png")));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
