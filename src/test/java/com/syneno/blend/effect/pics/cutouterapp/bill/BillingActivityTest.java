/*
 * Drives the subscription screen BillingActivity through Robolectric: plan-card selection, price
 * labels fed from the shared billing lifecycle, the continue and restore buttons without a Play
 * Store connection, the policy links, and closing. Each test starts with a non-pro user and a
 * process lifecycle started by the content provider, so the BillingClientLifecycle singleton has
 * built its client before the activity uses it. tearDown clears that singleton so the next test
 * gets a new one. Prices reach the screen when a product map is posted to skuDetailsLiveData,
 * which the activity observes.
 */
package com.syneno.blend.effect.pics.cutouterapp.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.TestProducts;
import com.syneno.blend.effect.pics.cutout.R;
import com.syneno.blend.effect.pics.cutouterapp.CutouterApplication;
import com.syneno.blend.effect.pics.cutouterapp.SettingActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import billingresult.BillingResultRunnable;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
    private BillingActivity activity;

    @Before
    public void setUp() {
        // proState is static and outlives a single test. Resetting it first keeps a pro state left
        // by another test from closing the activity as soon as it opens.
        CutouterApplication.proState.setValue(false);
        // As the device does at start: ON_CREATE of the process builds and connects the client.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // INSTANCE is process-wide. Nulling it makes the next test's getInstance build a new
        // lifecycle and client instead of reusing this one.
        BillingClientLifecycle.INSTANCE = null;
    }

    @Test
    public void opensWithMonthlySelected() {
        assertTrue(activity.findViewById(R.id.cl_month).isSelected());
        assertFalse(activity.findViewById(R.id.cl_week).isSelected());
        assertFalse(activity.findViewById(R.id.cl_year).isSelected());
        // Monthly is the default plan. Opening the screen logs home_sub_show, which is expected as
        // the first FirebaseAnalytics log line.
        assertEquals("monthly", activity.selectedPlan);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("home_sub_show"));
    }

    @Test
    public void eachCardSelectsItsPlanAlone() {
        // The clicks go week, year, then month. Each click must also clear the card selected
        // before it, so exactly one card is ever selected.
        activity.findViewById(R.id.cl_week).performClick();
        assertEquals("weekly", activity.selectedPlan);
        assertTrue(activity.findViewById(R.id.cl_week).isSelected());
        assertFalse(activity.findViewById(R.id.cl_month).isSelected());
        activity.findViewById(R.id.cl_year).performClick();
        assertEquals("yearly", activity.selectedPlan);
        assertTrue(activity.findViewById(R.id.cl_year).isSelected());
        assertFalse(activity.findViewById(R.id.cl_week).isSelected());
        activity.findViewById(R.id.cl_month).performClick();
        assertEquals("monthly", activity.selectedPlan);
        assertTrue(activity.findViewById(R.id.cl_month).isSelected());
        assertFalse(activity.findViewById(R.id.cl_year).isSelected());
    }

    @Test
    public void showsLastPhasePricesAndStruckWeeklyMonthEquivalent() throws Exception {
        setDetails();
        assertEquals("$2.99", text(R.id.tv_week_price));
        assertEquals("$9.99", text(R.id.tv_month_price));
        assertEquals("$59.99", text(R.id.tv_year_price));
        // month_week_price is derived from the weekly amount of 2.99 rather than read from a
        // product. It is shown with the currency code instead of the symbol, and must be both
        // struck through and anti-aliased.
        assertEquals("USD12.81", text(R.id.month_week_price));
        int flags = ((TextView) activity.findViewById(R.id.month_week_price)).getPaintFlags();
        assertTrue((flags & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue((flags & Paint.ANTI_ALIAS_FLAG) != 0);
    }

    @Test
    public void continueFailsWithoutDetailsOrPlayStore() throws Exception {
        // With no product details yet, the click only shows the Connect Failure toast.
        activity.findViewById(R.id.billing_continue).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Connect Failure", ShadowToast.getTextOfLatestToast());

        // Once details exist, the click reaches the unconnected client. launchBillingFlow logs
        // SERVICE_DISCONNECTED and a second toast is shown.
        setDetails();
        activity.findViewById(R.id.billing_continue).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowLog.getLogsForTag("BillingClientLifecycle").stream()
                .anyMatch(l -> l.msg.startsWith("launchBillingFlow: BillingResponse " + BillingResponseCode.SERVICE_DISCONNECTED)));

        // Neither an OK nor a USER_CANCELED result posted back to the activity may add a toast, so
        // the count stays at 2.
        new BillingResultRunnable(activity, BillingResponseCode.OK).run();
        new BillingResultRunnable(activity, BillingResponseCode.USER_CANCELED).run();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void restoreWithoutPlayStoreLeavesUserUnpaid() {
        // Restore queries an unconnected client. After the main looper has run its posted work,
        // the user is still unpaid and the screen is still open.
        activity.findViewById(R.id.billing_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CutouterApplication.proState.getValue());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void policyAndTermsOpenThePolicyPage() {
        // getNextStartedActivity consumes the intent it returns, so the second check sees only the
        // terms intent. The shared helper from SettingActivityTest checks both the title and the
        // address.
        activity.findViewById(R.id.tv_policy).performClick();
        SettingActivityTest.assertPolicyPage(shadowOf(activity).getNextStartedActivity(),
                "Privacy Policy", "http://policy.example/PrivacyPolicy/");
        activity.findViewById(R.id.tv_terms).performClick();
        SettingActivityTest.assertPolicyPage(shadowOf(activity).getNextStartedActivity(),
                "Terms of Service", "http://policy.example/TermsofService/");
    }

    @Test
    public void backFinishes() {
        activity.findViewById(R.id.billing_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithResultWhenPro() throws Exception {
        // Subscribing through TestProducts makes the user pro. The activity reacts by finishing
        // with RESULT_OK and billing_result set to true.
        TestProducts.subscribe(activity.getApplication());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("billing_result", false));
    }

    private void setDetails() throws Exception {
        // Each product carries a formatted price and its amount in micros, for example 2_990_000
        // for 2.99. Setting the map on skuDetailsLiveData makes the screen refresh all its price
        // labels.
        Map<String, ProductDetails> map = new HashMap<>();
        map.put("weekly", TestProducts.subscription("weekly", "$2.99", 2_990_000L));
        map.put("monthly", TestProducts.subscription("monthly", "$9.99", 9_990_000L));
        map.put("yearly", TestProducts.subscription("yearly", "$59.99", 59_990_000L));
        activity.billingClientLifecycle.skuDetailsLiveData.setValue(map);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
