/*
 * Test helpers that turn hand-written JSON into billing objects. subscription gives details with a
 * single offer token, "tok-" plus the id. subscribe pushes a one-purchase list into
 * BillingClientLifecycle's query callback with response code OK. It then idles the main looper, so
 * whatever the lifecycle posts has run before the caller checks it.
 */
package com.android.billingclient.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.syneno.blend.effect.pics.cutouterapp.bill.BillingClientLifecycle;

import java.util.Collections;

/** Builds ProductDetails (package-private constructor) and purchases for the billing tests. */
public final class TestProducts {
    private TestProducts() {
    }

    /** A subscription with one offer: a free first week, then the given weekly price. */
    public static ProductDetails subscription(String productId, String formattedPrice, long micros) throws Exception {
        // productId and formattedPrice are spliced into the JSON unescaped, so they must hold no
        // quote or backslash. micros is written as a bare number; the first phase always costs 0.
        return new ProductDetails("{\"productId\":\"" + productId + "\",\"type\":\"subs\",\"subscriptionOfferDetails\":"
                + "[{\"basePlanId\":\"b\",\"offerIdToken\":\"tok-" + productId + "\",\"pricingPhases\":["
                + "{\"formattedPrice\":\"Free\",\"priceAmountMicros\":0,\"priceCurrencyCode\":\"USD\",\"billingPeriod\":\"P1W\",\"recurrenceMode\":2},"
                + "{\"formattedPrice\":\"" + formattedPrice + "\",\"priceAmountMicros\":" + micros
                + ",\"priceCurrencyCode\":\"USD\",\"billingPeriod\":\"P1W\",\"recurrenceMode\":1}]}]}");
    }

    /** Hands BillingClientLifecycle an acknowledged yearly subscription, as Play reports a paid user's. */
    public static void subscribe(Application application) throws Exception {
        BillingClientLifecycle.getInstance(application).onQueryPurchasesResponse(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"yearly\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "sig")));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
