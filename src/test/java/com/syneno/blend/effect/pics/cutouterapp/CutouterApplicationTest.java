/*
 * Checks the start-up work of CutouterApplication, which Robolectric creates before the test runs:
 * the app context, the first-launch date, the remote config fetch, and the billing client once the
 * process lifecycle has started.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.android.billingclient.api.AppHelpers;
import com.syneno.blend.effect.pics.cutouterapp.bill.BillingClientLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class CutouterApplicationTest {

    @Test
    public void startSetsUpConfigFirstDayAndBilling() {
        // Work that start-up posts to the main looper only runs once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(CutouterApplication.appContext);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The first-launch date is stored under "temp"/"firstdate" as yyyy-MM-dd, so on a fresh
        // app it equals today and isFirstDay is true.
        assertEquals(today, EventTracker.getValue(CutouterApplication.appContext, "temp", "firstdate"));
        assertTrue(AppHelpers.isFirstDay);
        String log = ShadowLog.getLogsForTag("RemoteConfig").toString();
        assertTrue(log, log.contains("fetch 43200") && log.contains("fetchAndActivate"));

        // Setting up this content provider starts the process lifecycle owner, and the billing
        // client is checked only after that.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        assertNotNull(BillingClientLifecycle.INSTANCE.billingClient);
    }
}
