/*
 * Connects to Google Play Billing when a lifecycle owner is created, loads details for the weekly,
 * monthly and yearly subscriptions, and checks the subscriptions the user already holds. create
 * builds the client and starts the connection. onBillingSetupFinished then hands off to
 * querySkuDetails, which fires the product details query and the purchases query together. Product
 * details land in skuDetailsLiveData, keyed by product id, where getSkuDetails reads them.
 * Purchases from queryPurchases or onPurchasesUpdated go to j, which logs and acknowledges new
 * purchases and posts true to CutouterApplication.proState for already acknowledged ones.
 * getInstance shares one instance, and create must run before any query because billingClient
 * stays null until then.
 */
package com.syneno.blend.effect.pics.cutouterapp.bill;

import android.app.Application;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syneno.blend.effect.pics.cutouterapp.CutouterApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import events.BillingEvents;

/**
 * Initiate the billing connection.
 */
public class BillingClientLifecycle implements
        LifecycleObserver,
        BillingClientStateListener,
        ProductDetailsResponseListener,
        PurchasesUpdatedListener,
        PurchasesResponseListener {

    private static final String TAG = "BillingClientLifecycle";
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully assigned
     * reference.
     */
    public static volatile BillingClientLifecycle INSTANCE;

    public Application application;
    /**
     * Null until create runs; querySkuDetails, queryPurchases, acknowledgePurchase and onDestory
     * all dereference it.
     */
    public BillingClient billingClient;
    /**
     * Product details of the subscriptions, keyed by product id.
     */
    public MutableLiveData<Map<String, ProductDetails>> skuDetailsLiveData = new MutableLiveData<>();
    /**
     * Our static list of subscription SKUs.
     * These must be configured in the developer console.
     */
    public static final List<String> subscriptionIds = Collections.unmodifiableList(
        new ArrayList<String>() {{
            // These ids are sent as SUBS products by querySkuDetails and compared in j to choose
            // the analytics event.
            add("weekly");
            add("monthly");
            add("yearly");
        }}
    );

    /**
     * The application argument is used only by the call that builds the instance; later calls
     * ignore it. Checking null both outside and inside the lock means only early callers
     * synchronize, and at most one instance is built.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(application);
                }
            }
        }
        return INSTANCE;
    }

    public BillingClientLifecycle(Application application) {
        this.application = application;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        // Builds a new client on every ON_CREATE, with this object receiving purchase updates.
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        // The client was just built, so this normally starts the connection; its result arrives in
        // onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * Returns null when no details have been posted yet or the id is absent; for example,
     * getSkuDetails("weekly") before onProductDetailsResponse has posted returns null.
     */
    public ProductDetails getSkuDetails(String sku) {
        if (skuDetailsLiveData.getValue() != null) {
            ProductDetails skuDetails = null;
            if (skuDetailsLiveData.getValue() != null) {
                skuDetails = skuDetailsLiveData.getValue().get(sku);
            }
            if (skuDetails == null) {
                Log.e("Billing", "Could not find SkuDetails to make purchase.");
                return null;
            } else {
                return skuDetails;
            }
        } else {
            return null;
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A failed setup is passed on as well, but querySkuDetails acts only on OK, so nothing is
        // queried and no retry follows.
        querySkuDetails(billingResult);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // No reconnect is attempted here; only create starts a connection.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    /**
     * Builds one SUBS product per id, three here, and fires both queries without waiting. Their
     * results arrive in separate callbacks, in any order.
     */
    private void querySkuDetails(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            Log.d(TAG, "querySkuDetails");

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (String skuProduct: subscriptionIds) {
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuProduct).setProductType(BillingClient.ProductType.SUBS).build());
            }
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

            billingClient.queryProductDetailsAsync(params, this);
            queryPurchases();
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                // A fresh map replaces the previous value instead of merging into it, so if only
                // "weekly" and "yearly" come back, getSkuDetails("monthly") returns null.
                Map<String, ProductDetails> newSkuDetailsListMutable = new HashMap<>();
                // If iteration throws, the map built so far, possibly empty, is still posted.
                try {
                    for (ProductDetails productDetails : skuDetailsList) {
                        newSkuDetailsListMutable.put(productDetails.getProductId(), productDetails);
                    }
                } catch (Exception ignored) {
                }
                // postValue lets this run on the billing callback thread; observers receive the
                // map on the main thread.
                skuDetailsLiveData.postValue(newSkuDetailsListMutable);
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingResponseCode.DEVELOPER_ERROR:
            case BillingResponseCode.ERROR:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
            case BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
            default:
                // Every code not matched above, including these three, is logged at the wtf level.
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // The formatted message is built but not logged.
        String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage);
        // Only OK passes purchases on to j; cancellations and errors drop them.
        switch (responseCode) {
            case BillingResponseCode.OK:
                j(purchases);
                break;
            case BillingResponseCode.USER_CANCELED:
                break;
            default:
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // The response code is not checked here; j returns without action on a null or empty list.
        j(purchases);
    }

    /**
     * Log new purchases to analytics and acknowledge them;
     * acknowledged purchases switch on the pro state.
     */
    public void j(@Nullable List<Purchase> purchases) {
        // Purchases in states other than PURCHASED are skipped. Pro state is not posted in the
        // same pass that acknowledges; it is posted when a later query returns the purchase
        // already acknowledged. Nothing here ever posts false.
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                int purchaseState = purchase.getPurchaseState();
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                           // The first product id picks the event, so any id other than "weekly"
                           // or "monthly", including "yearly", logs sub_purchase_year. If this
                           // throws, for example on an empty product list, the trace is printed
                           // and the acknowledgement still goes ahead.
                           try {                               if(purchase.getProducts().get(0).equals("weekly")) { FirebaseAnalytics.getInstance(application.getApplicationContext()).logEvent("sub_purchase_week",null); }
                            else if(purchase.getProducts().get(0).equals("monthly")) {FirebaseAnalytics.getInstance(application.getApplicationContext()).logEvent("sub_purchase_month",null); }
                            else { FirebaseAnalytics.getInstance(application.getApplicationContext()).logEvent("sub_purchase_year",null); } }
                         catch (Exception exception) {exception.printStackTrace(); }
                        acknowledgePurchase(purchase.getPurchaseToken());
                    }
                    else
                    {
                        if(purchase.isAcknowledged())
                        {
                            // For a purchase made this session, this is reached only after a later
                            // queryPurchases returns it acknowledged.
                            CutouterApplication.proState.postValue(true);
                        }
                    }


                }
            }
        }
    }

    /**
     * Acknowledge a purchase.
     *
     * @param purchaseToken the token of the purchase to acknowledge
     */
    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // A new BillingEvents receives the acknowledgement result; nothing here queries purchases
        // again afterwards.
        BillingEvents listener = new BillingEvents();
        billingClient.acknowledgePurchase(params, listener);
    }

    /**
     * Query Google Play Billing for existing subscription purchases.
     */
    public void queryPurchases() {
        // Results arrive in onQueryPurchasesResponse. Only SUBS purchases are queried.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), this);
    }

    /**
     * Clean up the connection to the Google Play when destroying.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestory() {
        // Only a ready client is ended; the next ON_CREATE builds a fresh client through create.
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After the connection is ended, a new BillingClient must be created.
            billingClient.endConnection();
        }
    }
}
