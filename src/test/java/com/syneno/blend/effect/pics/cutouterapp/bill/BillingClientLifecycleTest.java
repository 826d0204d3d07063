/*
 * Tests BillingClientLifecycle, the singleton that owns the billing client and turns purchase
 * callbacks into the shared proState flag. setUp resets proState, starts the process lifecycle so
 * that ON_CREATE builds the client, and then fetches the instance. tearDown drops the singleton.
 * Purchases are built from JSON with a fixed signature and passed straight to the listener
 * methods. The main looper is idled before each proState check so that posted updates have landed.
 */
package com.syneno.blend.effect.pics.cutouterapp.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MethodCallsLogger;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.syneno.blend.effect.pics.cutouterapp.CutouterApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import events.BillingEvents;

@RunWith(RobolectricTestRunner.class)
public class BillingClientLifecycleTest {
    private BillingClientLifecycle lifecycle;

    @Before
    public void setUp() {
        CutouterApplication.proState.setValue(false);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        lifecycle = BillingClientLifecycle.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        BillingClientLifecycle.INSTANCE = null;
    }

    @Test
    public void processStartBuildsClientAndNoPlayStoreGivesNoDetails() {
        // No Play Store answers under Robolectric. The client exists but never becomes ready, so
        // no product details are ever published.
        assertNotNull(lifecycle.billingClient);
        assertFalse(lifecycle.billingClient.isReady());
        assertNull(lifecycle.skuDetailsLiveData.getValue());
    }

    @Test
    public void onlyAcknowledgedPurchasesMakeUserPro() throws Exception {
        // The first purchase has a purchaseState other than 0 and does not count towards pro.
        lifecycle.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(
                purchase("{\"productId\":\"monthly\",\"purchaseState\":4,\"purchaseToken\":\"t0\"}")));
        // Unacknowledged: logged, then acknowledged; the client is not connected, so it fails.
        lifecycle.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(
                purchase("{\"productId\":\"weekly\",\"purchaseState\":0,\"acknowledged\":false,\"purchaseToken\":\"t1\"}")));
        // With no acknowledged field, the billing library treats the purchase as acknowledged,
        // which is what the later query step relies on.
        Purchase acknowledged = purchase("{\"productId\":\"yearly\",\"purchaseState\":0,\"purchaseToken\":\"t2\"}");
        // Delivered with USER_CANCELED, even this purchase leaves the user unpaid. The earlier
        // weekly purchase has still logged sub_purchase_week.
        lifecycle.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), Collections.singletonList(acknowledged));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CutouterApplication.proState.getValue());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("sub_purchase_week")));

        // Only the query path, answering OK with the same purchase, sets proState to true.
        lifecycle.onQueryPurchasesResponse(result(BillingResponseCode.OK), Collections.singletonList(acknowledged));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CutouterApplication.proState.getValue());
    }

    @Test
    public void acknowledgeSuccessMakesUserPro() {
        // The acknowledge callback makes the user pro only on OK. SERVICE_DISCONNECTED leaves
        // proState false.
        new BillingEvents().onAcknowledgePurchaseResponse(result(BillingResponseCode.SERVICE_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CutouterApplication.proState.getValue());
        new BillingEvents().onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CutouterApplication.proState.getValue());
    }

    @Test
    public void adapterCallsCreateAndDestroyOnce() {
        // This is a separate lifecycle rather than the singleton, so its billingClient starts null
        // and only the adapter's calls touch it.
        BillingClientLifecycle fresh = new BillingClientLifecycle(RuntimeEnvironment.getApplication());
        BillingClientLifecycle_LifecycleAdapter adapter = new BillingClientLifecycle_LifecycleAdapter(fresh);
        MethodCallsLogger logger = new MethodCallsLogger();
        // The third argument is onAny, and an onAny pass builds nothing. The shared
        // MethodCallsLogger lets the second ON_CREATE build the client and makes the third one a
        // no-op, so the same client stays in place.
        adapter.callMethods(null, Lifecycle.Event.ON_CREATE, true, logger);
        assertNull(fresh.billingClient);
        adapter.callMethods(null, Lifecycle.Event.ON_CREATE, false, logger);
        BillingClient client = fresh.billingClient;
        adapter.callMethods(null, Lifecycle.Event.ON_CREATE, false, logger);
        assertSame(client, fresh.billingClient);
        // Not connected, so onDestory leaves the client as it is instead of closing it.
        adapter.callMethods(null, Lifecycle.Event.ON_DESTROY, false, logger);
        assertEquals(BillingClient.ConnectionState.DISCONNECTED, client.getConnectionState());
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static Purchase purchase(String json) throws Exception {
        return new Purchase(json, "sig");
    }
}
