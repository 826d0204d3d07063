/*
 * Robolectric tests for EffecterActivity, which puts the cut-out subject held in AppHelpers.cutout
 * over a chosen effect. Each test starts a local server for effect zips and thumbnails, clears the
 * download and repository singletons, and fills the repository with three effects in three groups.
 * The activity opens with one effect selected and waits until its two built-in effects are
 * unpacked. Tests then tap list items or feed results and reward or billing callbacks, and check
 * the effect view, the download overlay, the files under "cuteffect", and the share or exit flow.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AppHelpers;
import com.miribex.levelad.AdTestSupport;
import com.syneno.blend.effect.pics.cutout.R;
import com.syneno.blend.effect.pics.cutouterapp.bill.BillingActivity;
import com.syneno.blend.effect.pics.cutouterapp.view.BFWithFilterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import app.cutout.listeners.CutResRepository;
import localserver.LocalServer;
import task.DownloadManager;
import tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffecterActivityTest {
    /**
     * Its external files dir holds the "cuteffect" folder and the "just.tmp" file the activity
     * writes.
     */
    final Context context = RuntimeEnvironment.getApplication();
    File effects;
    LocalServer server;
    CutRes plain, curve, locked;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        AdTestSupport.setUpAds();
        // Both singletons are cleared so each test builds a fresh download manager and repository
        // instead of reusing the previous test's state.
        DownloadManager.instance = null;
        CutResRepository.instance = null;
        CutouterApplication.proState.setValue(false);
        // The home screen made it when it downloaded the effect the user picked.
        effects = new File(context.getExternalFilesDir(null), "cuteffect");
        effects.mkdirs();
        // The cut-out: opaque red in 100..200 x 100..300 of 300x400, transparent around.
        AppHelpers.cutout = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(AppHelpers.cutout).drawRect(100, 100, 200, 300, red);
        plain = res("fb_plain", "Filters", 0);
        curve = res("fb_curve", "Filters", 0);
        // Only this effect has is_lock 1, so tapping it asks for a rewarded ad first.
        locked = res("stuff_locked", "Body", 1);
        CutResRepository repository = CutResRepository.getInstance();
        // As the tests assert, the list reads None, Background, stuff_locked, fb_plain, fb_curve
        // at positions 0 to 4, and the group tabs are Body then Filters, without Featured.
        repository.groups.addAll(Arrays.asList(group("Featured", plain), group("Body", locked), group("Filters", plain, curve)));
        repository.materials.addAll(Arrays.asList(locked, plain, curve));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Name, id and unique id all come from one name, and the zip and thumbnail are served by the
     * local server under /effects.
     */
    CutRes res(String name, String group, int lock) {
        CutRes res = new CutRes();
        res.setResName(name);
        res.setResId(name);
        res.setUniqueId("u_" + name);
        res.setGname(group);
        res.setIs_lock(lock);
        res.setResType(CutEffectResType.ONLINE);
        res.setZipUrl(server.baseUrl() + "/effects/" + name + ".zip");
        res.setImgUrl(server.baseUrl() + "/effects/" + name + "/thumb.png");
        return res;
    }

    static CutGroupRes group(String name, CutRes... material) {
        CutGroupRes group = new CutGroupRes();
        group.setName(name);
        group.setMaterial(new ArrayList<>(Arrays.asList(material)));
        return group;
    }

    /** Puts an effect folder of the local server where a finished download leaves it. */
    void onDisk(String name) throws Exception {
        File dir = new File(effects, name + "_data");
        dir.mkdirs();
        // The stub folder must exist, since listFiles returns null for a missing one and the loop
        // would throw. Existing files are replaced, so a repeated call just overwrites them.
        for (File f : new File("stubs/data/effects/" + name).listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    EffecterActivity open(CutRes selected) {
        Intent intent = new Intent(context, EffecterActivity.class).putExtra("effect_res", selected);
        // setup() runs create, start and resume, so the lists are built before the wait below.
        EffecterActivity a = Robolectric.buildActivity(EffecterActivity.class, intent).setup().get();
        // The built-ins are unpacked from the assets on every start.
        AdTestSupport.waitFor(() -> new File(effects, "None_data/config.json").exists()
                && new File(effects, "Background_data/config.json").exists());
        return a;
    }

    /**
     * RecyclerView only holds view holders for rows it has laid out, so the list is scrolled to
     * the position and polled until a holder exists before its image is clicked.
     */
    static void tap(EffecterActivity a, int position) {
        RecyclerView list = a.effectList;
        list.scrollToPosition(position);
        AdTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img).performClick();
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensWithTheSubjectTheListAndTheSelectedEffect() throws Exception {
        // With fb_plain already on disk, the selected effect builds its view during start-up with
        // filter type 0.
        onDisk("fb_plain");
        EffecterActivity a = open(plain);
        assertEquals(Arrays.asList("Body", "Filters"), Arrays.asList(((CutGroupRes) a.topGroupList.get(0)).getName(),
                ((CutGroupRes) a.topGroupList.get(1)).getName()));
        assertEquals(5, a.effectAdapter.getItemCount());
        assertEquals("None", ((CutRes) a.effectResList.get(0)).getResName());
        assertEquals("Background", ((CutRes) a.effectResList.get(1)).getResName());
        // Position 3 is fb_plain, after None, Background and stuff_locked from Body.
        assertEquals(3, a.effectPosition);
        assertEquals(0, ((BFWithFilterView) a.effectView).filterType);
        // After opening, the activity writes "just.tmp" to the external files dir in the
        // background.
        AdTestSupport.waitFor(() -> new File(context.getExternalFilesDir(null), "just.tmp").exists());
    }

    @Test
    public void closesWithoutItsInputs() {
        // Three kinds of missing input each finish the activity: no "effect_res" extra, no cut-out
        // bitmap, and an empty group list in the repository.
        assertTrue(Robolectric.buildActivity(EffecterActivity.class, new Intent(context, EffecterActivity.class)).setup().get().isFinishing());
        AppHelpers.cutout = null;
        EffecterActivity a = Robolectric.buildActivity(EffecterActivity.class,
                new Intent(context, EffecterActivity.class).putExtra("effect_res", plain)).setup().get();
        assertTrue(a.isFinishing());
        // It stops there: no list, and no "enter" interstitial is asked for.
        assertNull(a.effectList);
        CutResRepository.getInstance().groups.clear();
        AppHelpers.cutout = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertTrue(Robolectric.buildActivity(EffecterActivity.class,
                new Intent(context, EffecterActivity.class).putExtra("effect_res", plain)).setup().get().isFinishing());
    }

    @Test
    public void pickingAnEffectOnDiskOrOnlineBuildsItsView() {
        EffecterActivity a = open(plain);
        // fb_plain is not on disk here, so no effect view exists until an item is tapped.
        assertNull(a.effectView);
        // None, unpacked from the assets at the start: at once, 3:4 as its config says.
        tap(a, 0);
        assertEquals(0, ((BFWithFilterView) a.effectView).filterType);
        // Height over width of the layout params must be within 0.01 of 960/720, about 1.333.
        assertEquals(960f / 720f, (float) a.effectView.getLayoutParams().height / a.effectView.getLayoutParams().width, 0.01f);
        // The curve effect is downloaded from the server, with the overlay and the item's ring.
        tap(a, 4);
        // fb_curve is not on disk, so tapping it shows the download overlay until the server's zip
        // is unpacked. The view then switches to filter type 2 and the overlay hides.
        assertTrue(visible(a, R.id.download_anim));
        AdTestSupport.waitFor(() -> a.effectView instanceof BFWithFilterView && ((BFWithFilterView) a.effectView).filterType == 2);
        assertFalse(visible(a, R.id.download_anim));
        EffecterActivity.EffectAdapter.EffectViewHolder holder =
                (EffecterActivity.EffectAdapter.EffectViewHolder) a.effectList.findViewHolderForAdapterPosition(4);
        assertEquals(1f, holder.progressView.progress, 0f);
        assertSame(curve, a.selectedRes);
    }

    @Test
    public void aLockedEffectAsksForTheAdThenDownloadsOnRewardOrBilling() {
        EffecterActivity a = open(plain);
        // Position 2 is stuff_locked: the watch-ad dialog shows and the helper holds that effect,
        // but no download starts yet.
        tap(a, 2);
        assertTrue(visible(a, R.id.effect_watch_ad_dialog_container));
        assertSame(locked, a.rewardAdHelper.cutRes);
        assertFalse(visible(a, R.id.download_anim));

        // Calling the reward callback starts the download of the held effect into
        // stuff_locked_data, behind the overlay.
        a.rewardAdHelper.callback.onRewardEarned();
        assertTrue(visible(a, R.id.download_anim));
        AdTestSupport.waitFor(() -> new File(effects, "stuff_locked_data/config.json").exists() && !visible(a, R.id.download_anim));

        // Billing: a paid result downloads the selected effect.
        a.selectedRes = curve;
        // The billing route downloads whatever selectedRes is at that moment, here fb_curve, once
        // BillingActivity returns RESULT_OK with "billing_result" true.
        a.rewardAdHelper.callback.onWatchClicked();
        ShadowActivity.IntentForResult billing = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BillingActivity.class.getName(), billing.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(billing.intent, Activity.RESULT_OK, new Intent().putExtra("billing_result", true));
        assertTrue(visible(a, R.id.download_anim));
        AdTestSupport.waitFor(() -> new File(effects, "fb_curve_data/config.json").exists());
    }

    @Test
    public void aRewardEarnedEarlierOpensTheLockedEffectWithoutTheAd() {
        // A stored "true" under "videores_user_earned" for the effect's name counts as a reward
        // already earned, so the tap skips the dialog and downloads at once.
        EventTracker.putValue(context, "videores_user_earned", "stuff_locked", "true");
        EffecterActivity a = open(plain);
        tap(a, 2);
        assertFalse(visible(a, R.id.effect_watch_ad_dialog_container));
        assertTrue(visible(a, R.id.download_anim));
    }

    @Test
    public void tappingAGroupScrollsTheListToItsFirstEffect() {
        EffecterActivity a = open(plain);
        RecyclerView tabs = a.topRecycler;
        AdTestSupport.waitFor(() -> tabs.findViewHolderForAdapterPosition(1) != null);
        // Tab 1 is Filters, since the tabs are Body then Filters.
        tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_main).performClick();
        // None, Background, then the one effect of Body: Filters starts at 88dp * 2 + 42dp.
        float density = context.getResources().getDisplayMetrics().density;
        // For example, at density 1.0 the expected offset is 88 * 2 + 42 = 218 pixels; each dp
        // term is rounded on its own before adding.
        assertEquals(Math.round(88 * density) * 2 + Math.round(42 * density), a.scrollOffset);
        assertEquals(1, a.topAdapter.selectedPosition);
    }

    @Test
    public void aBackgroundPhotoFromTheSelectorGoesUnderTheSubject() throws Exception {
        EffecterActivity a = open(plain);
        // Position 1 is Background, and tapping it opens the photo picker in "MODE" for result
        // with request code 5170 instead of building a view.
        tap(a, 1);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CutPhotoSelector.class.getName(), pick.intent.getComponent().getClassName());
        assertTrue(pick.intent.getBooleanExtra("MODE", false));
        assertEquals(5170, pick.requestCode);
        File photo = new File(context.getCacheDir(), "photo.png");
        // A 1200x900 solid blue PNG comes back as the picked photo. The view takes it as its user
        // background at filter type 9, scaled to 960 pixels wide.
        Bitmap blue = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("uri", Uri.fromFile(photo)));
        AdTestSupport.waitFor(() -> a.effectView instanceof BFWithFilterView && ((BFWithFilterView) a.effectView).userBg != null);
        assertEquals(9, ((BFWithFilterView) a.effectView).filterType);
        assertEquals(960, ((BFWithFilterView) a.effectView).userBg.getWidth());
    }

    @Test
    public void aMaskAdjustedAgainReplacesTheSubject() throws Exception {
        onDisk("fb_plain");
        EffecterActivity a = open(plain);
        // This control opens AdjustMaskActivity for result with "for_adjust_mask" set and request
        // code 21860.
        a.findViewById(R.id.post_manual_again).performClick();
        ShadowActivity.IntentForResult adjust = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AdjustMaskActivity.class.getName(), adjust.intent.getComponent().getClassName());
        assertTrue(adjust.intent.getBooleanExtra("for_adjust_mask", false));
        assertEquals(21860, adjust.requestCode);
        File tmp = new File(context.getExternalFilesDir(null), "just.tmp");
        // The start-up "just.tmp" is awaited and deleted, so the later wait can only pass on a
        // file written after the new mask.
        AdTestSupport.waitFor(tmp::exists);
        tmp.delete();
        // The new mask is handed over through AppHelpers.cutout before the result arrives. The
        // activity keeps that same bitmap object as its source and as the view's content, and
        // rewrites just.tmp 30 pixels wide.
        AppHelpers.cutout = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(adjust.intent, Activity.RESULT_OK, new Intent());
        assertSame(AppHelpers.cutout, a.sourceBitmap);
        assertSame(AppHelpers.cutout, ((BFWithFilterView) a.effectView).contentBitmap);
        AdTestSupport.waitFor(() -> tmp.exists() && BitmapFactory.decodeFile(tmp.getPath()) != null);
        assertEquals(30, BitmapFactory.decodeFile(tmp.getPath()).getWidth());
    }

    @Test
    public void savingWritesTheSubjectOverTheEffectThenShares() throws Exception {
        onDisk("fb_plain");
        EffecterActivity a = open(plain);
        // The view is measured, laid out and drawn at 300x400 so it has a size and has drawn once
        // before saving.
        a.effectView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        a.effectView.layout(0, 0, 300, 400);
        a.effectView.draw(new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));
        a.findViewById(R.id.top_ok_container).performClick();
        // Saving runs in the background, so the test polls until the share screen has been
        // started.
        AdTestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved;
        try (InputStream in = context.getContentResolver().openInputStream(share.getParcelableExtra("uri"))) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The output is 720x960, not the view's 300x400. The red 100..200 x 100..300 of the
        // 300x400 cut-out scales by 2.4 to 240..480 x 240..720, so the centre pixel (360, 480) is
        // red, while corner (10, 10) shows the effect's #4DB6AC.
        assertEquals(720, saved.getWidth());
        assertEquals(960, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(360, 480));
        assertEquals(Color.parseColor("#4DB6AC"), saved.getPixel(10, 10));
    }

    @Test
    public void savingWithoutAnEffectViewFails() {
        // fb_plain is not on disk, so no effect view exists; saving shows "Save Failed" and starts
        // nothing.
        EffecterActivity a = open(plain);
        a.findViewById(R.id.top_ok_container).performClick();
        assertEquals("Save Failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backClosesTheDownloadOverlayFirstThenAsksBeforeLeaving() {
        EffecterActivity a = open(plain);
        a.findViewById(R.id.download_anim).setVisibility(View.VISIBLE);
        // A back key press while the download overlay is showing only hides the overlay, and no
        // exit dialog appears.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(visible(a, R.id.download_anim));
        assertNull(ShadowDialog.getLatestDialog());
        // The top back control then opens the exit dialog, and its confirm button finishes the
        // activity.
        a.findViewById(R.id.top_back_container).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.exit_confirm).performClick();
        assertTrue(a.isFinishing());
    }
}
