/*
 * Exercises MainActivity under Robolectric against a LocalServer on a free port, whose base URL
 * goes out through the "cutout.server" system property. setUp clears the static singletons and the
 * pro flag so every test starts cold, and tearDown stops the server and removes the property. Each
 * test calls start() first, which builds the activity, waits for the asynchronous group load and
 * copies the loaded groups. The helpers page(), effect() and back() then drive the screen, and
 * assertSelectorOpened() checks the next started intent.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.billingclient.api.TestProducts;
import com.miribex.levelad.AdTestSupport;
import com.syneno.blend.effect.pics.cutout.R;
import com.syneno.blend.effect.pics.cutouterapp.bill.BillingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.cutout.listeners.CutResRepository;
import app.cutout.listeners.CutResTasks;
import core.AppContextHolder;
import localserver.LocalServer;
import prefs.PrefsHolder;
import task.DownloadManager;
import tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private LocalServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private List<CutGroupRes> groups;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, so parallel runs or a leftover server cannot
        // collide on a fixed one.
        server = LocalServer.start(0);
        // Cleared again in tearDown so the URL of this run's server does not leak into other test
        // classes.
        System.setProperty("cutout.server", server.baseUrl());
        // Nulling the static instances makes each test build fresh ones; otherwise groups, queued
        // downloads, prefs or a pending task from an earlier test would carry over.
        CutResRepository.instance = null;
        DownloadManager.instance = null;
        PrefsHolder.instance = null;
        AppContextHolder.instance = null;
        CutResTasks.pendingTask = null;
        // Some tests subscribe to pro, so the flag is reset to non-pro before every test.
        CutouterApplication.proState.setValue(false);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("cutout.server");
    }

    private void start() {
        // setup() runs the activity through create, start, post-create and resume, so its views
        // exist on return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Groups arrive asynchronously from the local server; pagerAdapter is only non-null once
        // they are loaded, so later steps can index pages.
        AdTestSupport.waitFor(() -> activity.pagerAdapter != null);
        // A new list is taken so the tests index a fixed snapshot even if the repository's list is
        // replaced later.
        groups = new ArrayList<>(CutResRepository.getInstance().groups);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private RecyclerView page(int i) {
        // Each pager page is an inflated view kept by the adapter, and the effects grid is its
        // recyclerview child.
        return activity.pagerAdapter.views.get(i).findViewById(R.id.recyclerview);
    }

    // The effect of the Body group, with its files already unpacked when installed
    private CutRes effect(String name, boolean installed) throws IOException {
        // Creating this empty config.json is what the download test waits for after unpacking, so
        // an existing file makes the effect count as installed.
        File config = new File(activity.getExternalFilesDir(null), "cuteffect/" + name + "_data/config.json");
        if (installed) {
            config.getParentFile().mkdirs();
            config.createNewFile();
        }
        // Searches group 1 by resource name; an unknown name fails the test with that name as the
        // message.
        for (CutRes res : groups.get(1).getMaterial()) {
            if (res.getResName().equals(name)) {
                return res;
            }
        }
        throw new AssertionError(name);
    }

    private void assertSelectorOpened(String name) {
        // getNextStartedActivity removes the intent it returns, so each call checks a new start
        // and a second call sees nothing from the first.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutPhotoSelector.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, ((CutRes) intent.getSerializableExtra("effect_res")).getResName());
    }

    private void back() {
        // Back goes through onKeyDown as a real press would, then the main looper is idled so any
        // work it posts runs before the caller asserts.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeListsTheGroupsAsTabsAndTwoColumnPages() throws Exception {
        start();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.rewardAdHelper);
        assertNotNull(activity.billingLauncher);
        // The enter count is stored under this generated preference file name and reads 1 after
        // the first launch.
        assertEquals(1, activity.getSharedPreferences("sp_" + "_".repeat(35), 0).getInt("SP_ENTER_APP_TIMES", 0));
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        assertTrue(groups.size() >= 2);
        assertEquals(groups.size(), activity.groupAdapter.getItemCount());
        assertEquals(groups.size(), activity.pagerAdapter.getCount());
        // Page 1 holds two effects laid out in a two-column staggered grid.
        assertEquals(2, page(1).getAdapter().getItemCount());
        assertEquals(2, ((StaggeredGridLayoutManager) page(1).getLayoutManager()).getSpanCount());

        assertEquals(View.VISIBLE, view(R.id.iv_home_pro).getVisibility());
        // Subscribing flips the pro state, which hides the pro badge at once without a restart.
        TestProducts.subscribe(activity.getApplication());
        assertEquals(View.GONE, view(R.id.iv_home_pro).getVisibility());
        // Leaving the home screen without picking an effect logs the exit event that is checked
        // next.
        controller.pause().stop();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("home_none_exit"));
    }

    @Test
    public void tabTapAndPageSwipeFollowEachOther() {
        start();
        // Tapping tab 1 selects it, moves the pager to the same page and marks effectClicked;
        // swiping back to page 0 then moves the tab selection with it.
        activity.topRecycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_main).performClick();
        assertEquals(1, activity.groupAdapter.selectedIndex);
        assertEquals(1, activity.effectPager.getCurrentItem());
        assertTrue(activity.effectClicked);
        activity.effectPager.setCurrentItem(0);
        assertEquals(0, activity.groupAdapter.selectedIndex);
    }

    @Test
    public void errorPanelThenRefresh() {
        // A 500 status makes the group list fail, so the error panel shows the bad-network text.
        server.listAnswer = "{\"status\":500}";
        start();
        assertEquals(View.VISIBLE, view(R.id.ly_network_error).getVisibility());
        assertEquals("Bad network.", ((TextView) view(R.id.txt_network1)).getText().toString());

        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // The mobile network info is kept so it can be restored; setting it to null makes the
        // device look offline.
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // While offline, refresh only shows a toast, so setupCutGroups is called directly to show
        // the missing-network text.
        view(R.id.click_refresh).performClick();
        assertEquals("Please check the network.", ShadowToast.getTextOfLatestToast());
        MainActivity.setupCutGroups(activity);
        assertEquals("The network is missing.", ((TextView) view(R.id.txt_network1)).getText().toString());

        // With the network restored and the normal list answer back, refresh hides the panel and
        // reloads the groups asynchronously.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        server.listAnswer = null;
        view(R.id.click_refresh).performClick();
        assertEquals(View.GONE, view(R.id.ly_network_error).getVisibility());
        AdTestSupport.waitFor(() -> activity.pagerAdapter.getCount() > 0);
        assertEquals(View.VISIBLE, activity.effectPager.getVisibility());
    }

    @Test
    public void tappingAnEffectAsksForMediaThenDownloadsItAndOpensTheSelector() {
        start();
        // Tapping the first effect of page 1 asks for media permission with request code 2, and
        // granting both permissions starts the download overlay.
        page(1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, CutResTasks.mediaPermissions, new int[] {0, 0});
        assertEquals(View.VISIBLE, view(R.id.download_anim).getVisibility());

        File config = new File(activity.getExternalFilesDir(null), "cuteffect/stuff_white_data/config.json");
        // Download and unpack run off the main thread; once config.json exists, 2 seconds of
        // main-looper time let the posted open-selector step run.
        AdTestSupport.waitFor(config::exists);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertSelectorOpened("stuff_white");
        assertEquals(View.GONE, view(R.id.download_anim).getVisibility());
    }

    @Test
    public void aFailedDownloadHidesTheOverlayWithAToast() {
        start();
        // A hand-built online effect whose zip path on the local server the test expects to fail,
        // ending in the network toast and a hidden overlay.
        CutRes res = new CutRes();
        res.setResName("gone");
        res.setResType(CutEffectResType.ONLINE);
        res.setZipUrl(server.baseUrl() + "/effects/gone.zip");
        activity.openEffect(res);
        assertEquals(View.VISIBLE, view(R.id.download_anim).getVisibility());
        AdTestSupport.waitFor(() -> "Please check your network".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(R.id.download_anim).getVisibility());

        // A download that is no zip fails at unpacking and stays failed
        ShadowToast.reset();
        res.setResType(CutEffectResType.ASSETS);
        res.setZipUrl("ad_json_local.json");
        activity.openEffect(res);
        // Requests are kept in DownloadManager.tasks under the md5 of their URL, so this fetches
        // the one just started.
        DownloadManager.Request request = (DownloadManager.Request) DownloadManager.getInstance().tasks.get(DownloadManager.md5("ad_json_local.json"));
        AdTestSupport.waitFor(() -> "Please check your network".equals(ShadowToast.getTextOfLatestToast()));
        // Idling lets the posted status update land before the request's status is compared with
        // 17.
        ShadowLooper.idleMainLooper();
        assertEquals(17, request.status);
    }

    @Test
    public void aLockedEffectOpensOnlyAfterAnAdOrForPro() throws Exception {
        start();
        // Installed, so no download step runs and only the lock decides whether the selector
        // opens.
        CutRes locked = effect("stuff_locked", true);
        // Logs are cleared so the click-event count below covers only this one selection.
        ShadowLog.clear();
        activity.onEffectSelected(locked, groups);
        assertEquals(View.VISIBLE, view(R.id.effect_watch_ad_dialog_container).getVisibility());
        assertEquals(View.VISIBLE, activity.rewardAdHelper.watchAdView.getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        String events = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        // The first and last index match only if the material-click event was logged at most once.
        assertEquals(events.indexOf("home_material_click"), events.lastIndexOf("home_material_click"));
        assertTrue(ShadowLog.getLogsForTag("AnalyticsReporter").toString().contains("effect_click {Featured=stuff_locked}"));

        // A stored reward for this effect unlocks it; after the reward is set back to false, a pro
        // subscription unlocks it as well.
        EventTracker.putValue(activity, "videores_user_earned", "stuff_locked", "true");
        activity.onEffectSelected(locked, groups);
        assertSelectorOpened("stuff_locked");
        EventTracker.putValue(activity, "videores_user_earned", "stuff_locked", "false");
        TestProducts.subscribe(activity.getApplication());
        activity.onEffectSelected(locked, groups);
        assertSelectorOpened("stuff_locked");
    }

    @Test
    public void aPurchaseOrARewardOpensTheChosenEffect() throws IOException {
        start();
        activity.onEffectSelected(effect("stuff_locked", true), groups);
        // The watch button opens billing for a result; an OK result with billing_result true opens
        // the effect that was chosen before.
        activity.rewardAdHelper.callback.onWatchClicked();
        Intent billing = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        shadowOf(activity).receiveResult(billing, Activity.RESULT_OK, new Intent().putExtra("billing_result", true));
        assertSelectorOpened("stuff_locked");

        // Earning the reward opens the same remembered effect again without selecting it anew.
        activity.rewardAdHelper.callback.onRewardEarned();
        assertSelectorOpened("stuff_locked");
    }

    @Test
    public void backClosesTheAdPromptAndTheOverlayThenExitsOnASecondPress() throws IOException {
        start();
        // Not installed here; the test only checks how back closes the ad prompt.
        activity.onEffectSelected(effect("stuff_locked", false), groups);
        // The order matters: the first press closes the ad prompt, the second hides the overlay,
        // the third only toasts and the fourth finishes.
        back();
        assertEquals(View.GONE, activity.rewardAdHelper.watchAdView.getVisibility());
        view(R.id.download_anim).setVisibility(View.VISIBLE);
        back();
        assertEquals(View.GONE, view(R.id.download_anim).getVisibility());
        back();
        assertEquals("Tap again to exit app!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
