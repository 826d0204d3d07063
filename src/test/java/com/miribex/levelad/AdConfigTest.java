/*
 * Checks how the ad layer reads its configuration. Values come from the bundled asset loaded in
 * setUpAds, and a remote JSON replaces them only when its ad_json_version matches the app's. From
 * that config comes the per-placement waterfall of network and id pairs. Remote JSON is injected
 * as Remote Config defaults under ad_levelpart_info, and it is cleared after each test so later
 * tests see only the bundle.
 */
package com.miribex.levelad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import remoteconfig.RemoteConfigHolder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdConfigTest {

    @Before
    public void setUp() {
        AdTestSupport.setUpAds();
    }

    @After
    public void tearDown() {
        RemoteConfigHolder.getInstance().setDefaultsAsync(Collections.emptyMap());
    }

    @Test
    public void bundledConfigAppliesUntilARemoteOneOfTheAppsVersionArrives() {
        assertEquals(3, LevelTestGroupUtils.getIntAdConfig("Allinter_maxcount"));
        assertEquals(35, LevelTestGroupUtils.getOverTime(null, "admob_reward"));

        // Version 23 differs from the app version 24 that setUpAds sets, so the bundled count of 3
        // still holds; with 24 the remote value 5 wins.
        remote(23);
        assertEquals(3, LevelTestGroupUtils.getIntAdConfig("Allinter_maxcount"));
        remote(24);
        assertEquals(5, LevelTestGroupUtils.getIntAdConfig("Allinter_maxcount"));
    }

    @Test
    public void waterfallListsThePlacementsLevelsInOrder() {
        List<LevelAdIdsBuild.IdsInfo> ids = LevelAdIdsBuild.creatLevelAdisBuild(RuntimeEnvironment.getApplication(), "base_intad").getIdlist();
        assertEquals(2, ids.size());
        assertEquals("admob", ids.get(0).getAdtype());
        assertEquals("admob-int-1", ids.get(0).getId());
        assertEquals("applovin", ids.get(1).getAdtype());
        assertEquals("max-int-1", ids.get(1).getId());

        // A placement absent from the config yields a null list, not an empty one.
        assertNull(LevelAdIdsBuild.creatLevelAdisBuild(RuntimeEnvironment.getApplication(), "no_such_part").getIdlist());
    }

    @Test
    public void aRemoteConfigMissingAGroupUsesTheGroupsItHas() {
        // group_count says 2 but only group1 exists; the build must still return group1's single
        // level, and it does so with a null context.
        String json = "{\"ad_json_version\":24,\"p\":{\"group_count\":2,\"group1\":{\"group_rate\":100,\"level_count\":1,\"level1\":\"admob,a\"}}}";
        RemoteConfigHolder.getInstance().setDefaultsAsync(Collections.singletonMap("ad_levelpart_info", json));
        assertEquals("a", LevelAdIdsBuild.creatLevelAdisBuild(null, "p").getIdlist().get(0).getId());
    }

    private static void remote(int version) {
        String json = "{\"ad_json_version\":" + version + ",\"intad_config\":{\"Allinter_maxcount\":5}}";
        RemoteConfigHolder.getInstance().setDefaultsAsync(Collections.singletonMap("ad_levelpart_info", json));
    }
}
