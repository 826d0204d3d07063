package com.android.billingclient.api;

/** Builds ProductDetails (package-private constructor) for the billing tests. */
public final class TestProducts {
    private TestProducts() {
    }

    /** A subscription with one offer: a free first week, then the given weekly price. */
    public static ProductDetails subscription(String productId, String formattedPrice, long micros) throws Exception {
        return new ProductDetails("{\"productId\":\"" + productId + "\",\"type\":\"subs\",\"subscriptionOfferDetails\":"
                + "[{\"basePlanId\":\"b\",\"offerIdToken\":\"tok-" + productId + "\",\"pricingPhases\":["
                + "{\"formattedPrice\":\"Free\",\"priceAmountMicros\":0,\"priceCurrencyCode\":\"USD\",\"billingPeriod\":\"P1W\",\"recurrenceMode\":2},"
                + "{\"formattedPrice\":\"" + formattedPrice + "\",\"priceAmountMicros\":" + micros
                + ",\"priceCurrencyCode\":\"USD\",\"billingPeriod\":\"P1W\",\"recurrenceMode\":1}]}]}");
    }
}
