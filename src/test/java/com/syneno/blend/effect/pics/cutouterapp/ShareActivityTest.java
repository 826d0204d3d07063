/*
 * Drives ShareActivity, which receives an image Uri in its "uri" extra, under Robolectric with
 * native graphics so bitmaps hold real pixels. DecodingMedia makes MediaStore decode the actual
 * file for all tests, and FailingConfig makes remote-config reads throw for one test. setUp
 * prepares the ads, resets the application and rating singletons and writes a fresh 40x30
 * half-black PNG, which open() then launches. The tests check the preview and blur, the counters
 * kept through EventTracker and prefs, the share intents, square padding through a FileProvider,
 * navigation, and when a rating dialog takes the interstitial's place. An @After hook clears
 * FileProvider's static cache.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.TestProducts;
import com.android.billingclient.api.AppHelpers;
import com.miribex.levelad.AdTestSupport;
import com.miribex.levelad.intad.PicsJoinIntAdManager;
import com.syneno.blend.effect.pics.cutout.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import ad.InterstitialAdHelper;
import app.rate.RateDialog;
import app.rate.RatePromptDialog;
import prefs.PrefsHolder;
import rate.RateManager;
import ratecheck.RateConditions;
import remoteconfig.RemoteConfigHolder;
import tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShareActivityTest.DecodingMedia.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    /** Robolectric's MediaStore hands out a blank 100x100 bitmap; this one decodes the image as a device does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        /**
         * Decoding the real bytes keeps the width, height and pixels of the PNG, which the preview
         * and blur checks rely on.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Remote config whose every read fails. */
    @Implements(RemoteConfigHolder.class)
    public static class FailingConfig {
        @Implementation
        protected String getString(String key) {
            // Every read throws with the key as its message, so the activity must survive a config
            // that never answers.
            throw new IllegalStateException(key);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private Uri uri;

    @Before
    public void setUp() throws IOException {
        AdTestSupport.setUpAds();
        // The shared application context is given to CutouterApplication so the code under test
        // and the tests read the same preferences.
        CutouterApplication.appContext = context;
        CutouterApplication.proState.setValue(false);
        // These static flags and singletons are reset so counters and rating state start fresh in
        // every test.
        AppHelpers.isFirstDay = false;
        RateManager.instance = null;
        RateConditions.instance = null;
        PrefsHolder.instance = null;
        // Each test starts from a new 40x30 file in its own temporary folder.
        uri = png(40, 30);
    }

    /** A PNG, black on its left half and white on its right. */
    private Uri png(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // A default Paint is black and filled, so for a width of 40 the columns from 0 up to 20
        // are black and the rest stay white.
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, new Paint());
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact black and white values survive the round trip through
            // the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private ShareActivity open() {
        // The intent carries only the Uri; an intent without it makes the activity finish.
        return Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("uri", uri)).setup().get();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers a fake package so the activity finds that app installed.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private String shownInterstitials() {
        // Reads the interstitial show count stored under the key AppHelpers supplies; it stays
        // null until an interstitial has shown.
        return EventTracker.getValue(context, "intad_config", AppHelpers.showCountKey());
    }

    @Test
    public void openingShowsThePreviewOnABlurredBackgroundCountsAndShowsAds() {
        ShareActivity activity = open();
        // The top preview keeps the source width of 40.
        assertEquals(40, ((BitmapDrawable) activity.topPreview.getDrawable()).getBitmap().getWidth());
        Bitmap blurred = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_blur_bg)).getDrawable()).getBitmap();
        assertEquals(250, blurred.getHeight());
        // A red value strictly between 40 and 215 shows blended pixels where a hard black and
        // white edge would give an extreme value.
        int edge = Color.red(blurred.getPixel(125, 125));
        assertTrue("smoothed edge " + edge, edge > 40 && edge < 215);
        // Every open raises savecount, so the second open below reads "2", and that visit shows
        // one interstitial.
        assertEquals("1", EventTracker.getValue(context, "intad_config", "savecount"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("share_page_show")));
        FrameLayout nativeAd = activity.findViewById(R.id.native_ad_layout);
        AdTestSupport.waitFor(() -> nativeAd.getChildCount() > 0);
        AdTestSupport.waitFor(() -> PicsJoinIntAdManager.getInstace("base_intad").isLoaded);

        open();
        assertEquals("2", EventTracker.getValue(context, "intad_config", "savecount"));
        AdTestSupport.waitFor(() -> "1".equals(shownInterstitials()));

        // Without a uri extra the activity finishes right away.
        assertTrue(Robolectric.buildActivity(ShareActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void tappingThePreviewZoomsItAndTappingTheMaskClosesIt() {
        ShareActivity activity = open();
        // Tapping the preview shows the mask and the large preview with a 300 ms animation that
        // keeps its end state.
        activity.topPreview.performClick();
        assertEquals(View.VISIBLE, activity.maskView.getVisibility());
        assertEquals(View.VISIBLE, activity.bigPreview.getVisibility());
        assertEquals(300, activity.bigPreview.getAnimation().getDuration());
        assertTrue(activity.bigPreview.getAnimation().getFillAfter());

        // Tapping the mask hides it and leaves the large preview invisible rather than gone.
        activity.maskView.performClick();
        assertEquals(View.GONE, activity.maskView.getVisibility());
        assertEquals(View.INVISIBLE, activity.bigPreview.getVisibility());
    }

    @Test
    public void shareButtonsSendTheImageToTheirAppOrWarnWhenItIsMissing() {
        ShareActivity activity = open();
        // With no matching app installed, the button only toasts a warning and starts nothing.
        activity.findViewById(R.id.share_facebook).performClick();
        assertEquals(context.getString(R.string.warning_no_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        install("com.facebook.katana");
        install("com.twitter.android");
        int[] buttons = {R.id.share_facebook, R.id.share_twitter, R.id.share_more};
        String[] packages = {"com.facebook.katana", "com.twitter.android", null};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, intent.getAction());
            assertEquals("image/*", intent.getType());
            assertEquals(uri, intent.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(packages[i], intent.getPackage());
        }
    }

    // FileProvider caches each authority's roots statically, with the folders of the test that
    // first used it: cleared before and after this one, so other tests' folders are not used here nor
    // this test's there.
    @After
    public void clearFileProviderCache() throws Exception {
        // Reads the private static sCache by reflection and empties it, so the provider's roots
        // are built again from the current context.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void instagramGetsASquareAsItIsAndOtherImagesPaddedToAWhiteSquare() throws Exception {
        // Also called at the start because the @After hook only runs after a test, and an earlier
        // test may have filled the cache.
        clearFileProviderCache();
        // Registers a FileProvider under the app's own authority, with Uri permission grants
        // enabled, so the activity can hand out content Uris for the padded image.
        String authority = context.getPackageName() + ".fileprovider";
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
        install("com.instagram.android");
        // A 30x30 image is already square, so it is shared unchanged under its original Uri.
        uri = png(30, 30);
        ShareActivity square = open();
        square.findViewById(R.id.share_instagram).performClick();
        Intent intent = shadowOf(square).getNextStartedActivity();
        assertEquals(uri, intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("com.instagram.android", intent.getPackage());

        // A content Uri, as the saver hands out on a device, so the image cannot be read as a path.
        File wideFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "wide.png");
        wideFile.getParentFile().mkdirs();
        // Moves a fresh 40x30 file into the pictures folder, where the provider can serve it.
        new File(png(40, 30).getPath()).renameTo(wideFile);
        uri = FileProvider.getUriForFile(context, authority, wideFile);
        ShareActivity wide = open();
        wide.findViewById(R.id.share_instagram).performClick();
        // The padded copy comes back as a content Uri under the same authority.
        Uri padded = shadowOf(wide).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(authority, padded.getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(padded)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The 40x30 image is padded to 40x40, adding 10 white rows; row 2 is padding, and row
            // 20 at x=5 lies inside the image's black left half.
            assertEquals(40, bitmap.getHeight());
            assertEquals(Color.WHITE, bitmap.getPixel(5, 2));
            assertEquals(Color.BLACK, bitmap.getPixel(5, 20));
        }
    }

    @Test
    public void homeReturnsToTheMainScreenAndBackCloses() {
        ShareActivity activity = open();
        activity.findViewById(R.id.share_home).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must match exactly, so the existing main screen is reused and the activities
        // above it are cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
        activity.findViewById(R.id.share_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingIsAskedOnTheConfiguredVisitsInsteadOfTheInterstitialUntilRated() throws Exception {
        // Config defaults set visits 1 and 3 as rating visits with the ask switch on; the other
        // values are taken as the test gives them.
        RemoteConfigHolder.getInstance().setDefaultsAsync(Map.of("v2rate_rate", "100", "v2rate_user", "101",
                "v2rate_show_time", "1,3", "v2ask_switch", "ON"));
        PrefsHolder prefsHolder = new PrefsHolder(context);
        // The app counts as entered once, as after a first launch.
        prefsHolder.prefs.edit().putInt("SP_ENTER_APP_TIMES", 1).commit();
        // An interstitial is preloaded so that its absence after the rating dialog shows the
        // dialog took its place.
        InterstitialAdHelper.preloadAd(Robolectric.buildActivity(Activity.class).setup().get());
        AdTestSupport.waitFor(() -> PicsJoinIntAdManager.getInstace("base_intad").isLoaded);

        open();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof RateDialog);
        assertEquals(1, context.getSharedPreferences("face_rate", 0).getInt("rate_ask_times", 0));
        assertTrue(ShadowLog.getLogsForTag("AnalyticsReporter").stream().anyMatch(l -> l.msg.equals("ask_rate_1 {ask_rate_1=ask_show_1}")));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs any posted work; a null show count means no interstitial appeared on this
        // rating visit.
        assertNull(shownInterstitials());

        TestProducts.subscribe(RuntimeEnvironment.getApplication());
        open();
        // The second visit is not a rating visit, so the latest dialog is still the first one.
        assertSame(asked, ShadowDialog.getLatestDialog());
        // With the ask switch off, the third visit shows the prompt dialog instead, and the ask
        // count rises to 2.
        RemoteConfigHolder.getInstance().setDefaultsAsync(Map.of("v2rate_rate", "100", "v2rate_user", "101",
                "v2rate_show_time", "1,3", "v2ask_switch", "off"));
        open();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatePromptDialog);
        assertEquals(2, context.getSharedPreferences("face_rate", 0).getInt("rate_ask_times", 0));

        // Marking the user as rated before the fourth open; the share-visit counter then reads 3.
        prefsHolder.prefs.edit().putBoolean("SP_USER_HAS_RATE", true).commit();
        open();
        assertEquals(3, prefsHolder.prefs.getInt("SP_ENTER_SHARE_ACTIVITY_TIMES", 0));
    }

    @Test
    @Config(shadows = FailingConfig.class)
    public void aFailingRemoteConfigAsksNothingAndTheVisitStillCounts() {
        // Because every config read fails, no dialog is shown, yet the share-visit counter still
        // reaches 1.
        open();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, new PrefsHolder(context).prefs.getInt("SP_ENTER_SHARE_ACTIVITY_TIMES", 0));
    }
}
