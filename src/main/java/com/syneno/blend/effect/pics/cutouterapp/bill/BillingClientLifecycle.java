package com.syneno.blend.effect.pics.cutouterapp.bill;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a0_2;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b0_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.s_2;
import com.android.billingclient.api.t_2;
import com.android.billingclient.api.w_2;
import com.android.billingclient.api.x_2;
import com.android.billingclient.api.y_2;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syneno.blend.effect.pics.cutouterapp.CutouterApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import broadcast.BroadcastManager;
import events.BillingEvents;

/**
 * Initiate the billing connection.
 */
public class BillingClientLifecycle implements
        LifecycleObserver,
        g_2,
        n_2,
        l_2,
        m_2 {

    private static final String TAG = "BillingClientLifecycle";
    public static volatile BillingClientLifecycle INSTANCE;

    public Application application;
    public f_2 billingClient;
    /**
     * Product details of the subscriptions, keyed by product id.
     */
    public MutableLiveData<Map<String, k_2>> skuDetailsLiveData = new MutableLiveData<>();
    /**
     * Our static list of subscription SKUs.
     * These must be configured in the developer console.
     */
    public static final List<String> subscriptionIds = Collections.unmodifiableList(
        new ArrayList<String>() {{
            add("weekly");
            add("monthly");
            add("yearly");
        }}
    );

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
        if (application == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        billingClient = new f_2(application, this);
        if (!billingClient.a()) {
            Log.d(TAG, "BillingClient: Start connection...");
            if (billingClient.a()) {
                zzb.zzi("BillingClient", "Service connection is valid. No need to re-initialize.");
                billingClient.g.p(BillingEvents.successEvent(6));
                g(t_2.i);
            } else if (billingClient.b == 1) {
                zzb.zzj("BillingClient", "Client is already in the process of connecting to billing service.");
                i_2 result = t_2.d;
                billingClient.g.o(BillingEvents.failureEvent(37, 6, result));
                g(result);
            } else if (billingClient.b == 3) {
                zzb.zzj("BillingClient",
                    "Client was already closed and can't be reused. Please create another instance.");
                i_2 result = t_2.j;
                billingClient.g.o(BillingEvents.failureEvent(38, 6, result));
                g(result);
            } else {
                int failureReason = 1;
                billingClient.b = 1;
                BroadcastManager broadcastManager = billingClient.e;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
                ((w_2) broadcastManager.receiver).a((Context) broadcastManager.context, filter);
                zzb.zzi("BillingClient", "Starting in-app billing setup.");
                billingClient.i = new s_2(billingClient, this);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List<ResolveInfo> services = billingClient.f.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    ServiceInfo serviceInfo = services.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && className != null) {
                            ComponentName component = new ComponentName(packageName, className);
                            Intent explicitIntent = new Intent(intent);
                            explicitIntent.setComponent(component);
                            explicitIntent.putExtra("playBillingLibraryVersion", billingClient.c);
                            if (billingClient.f.bindService(explicitIntent, billingClient.i, Context.BIND_AUTO_CREATE)) {
                                zzb.zzi("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            zzb.zzj("BillingClient", "Connection to Billing service is blocked.");
                            failureReason = 39;
                        } else {
                            zzb.zzj("BillingClient", "The device doesn't have valid Play Store.");
                            failureReason = 40;
                        }
                    }
                } else {
                    failureReason = 41;
                }
                billingClient.b = 0;
                zzb.zzi("BillingClient", "Billing service unavailable on device.");
                i_2 result = t_2.c;
                billingClient.g.o(BillingEvents.failureEvent(failureReason, 6, result));
                g(result);
            }
        }
    }

    public k_2 getSkuDetails(String sku) {
        if (skuDetailsLiveData.getValue() != null) {
            k_2 skuDetails = null;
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
    public void g(i_2 billingResult) {
        querySkuDetails(billingResult);
    }

    private void querySkuDetails(i_2 billingResult) {
        if (billingResult.a == BillingResponseCode.OK) {
            Log.d(TAG, "querySkuDetails");

            List<o_2.b_2> productList = new ArrayList<>();
            for (String skuProduct: subscriptionIds) {
                o_2.b_2.a_2 productBuilder = new o_2.b_2.a_2();
                productBuilder.a = skuProduct;
                productBuilder.b = "subs";
                if (skuProduct == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                productList.add(new o_2.b_2(productBuilder));
            }

            o_2.a_2 paramsBuilder = new o_2.a_2();
            if (productList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            HashSet<String> productTypes = new HashSet<>();
            for (o_2.b_2 product : productList) {
                if (!"play_pass_subs".equals(product.b)) {
                    productTypes.add(product.b);
                }
            }
            if (productTypes.size() > 1) {
                throw new IllegalArgumentException("All products should be of the same product type.");
            }
            paramsBuilder.a = zzu.zzj(productList);
            o_2 params = new o_2(paramsBuilder);

            if (!billingClient.a()) {
                i_2 result = t_2.j;
                billingClient.g.o(BillingEvents.failureEvent(2, 7, result));
                h(result, new ArrayList<>());
            } else if (!billingClient.q) {
                zzb.zzj("BillingClient", "Querying product details is not supported.");
                i_2 result = t_2.o;
                billingClient.g.o(BillingEvents.failureEvent(20, 7, result));
                h(result, new ArrayList<>());
            } else if (billingClient.f(new x_2(billingClient, params, this, 0), 30000L,
                    new y_2(billingClient, this, 0), billingClient.b()) == null) {
                i_2 result = billingClient.d();
                billingClient.g.o(BillingEvents.failureEvent(25, 7, result));
                h(result, new ArrayList<>());
            }
            queryPurchases();
        }
    }

    @Override
    public void h(i_2 billingResult, List<k_2> skuDetailsList) {
        int responseCode = billingResult.a;
        String debugMessage = billingResult.b;
        switch (responseCode) {
            case BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                Map<String, k_2> newSkuDetailsListMutable = new HashMap<>();
                try {
                    for (k_2 productDetails : skuDetailsList) {
                        newSkuDetailsListMutable.put(productDetails.c, productDetails);
                    }
                } catch (Exception ignored) {
                }
                skuDetailsLiveData.setValue(newSkuDetailsListMutable);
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
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    @Override
    public void i(i_2 billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.a;
        String debugMessage = billingResult.b;
        // The formatted message is built but not logged.
        String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage);
        switch (responseCode) {
            case BillingResponseCode.OK:
                j(purchases);
                break;
            case BillingResponseCode.USER_CANCELED:
                break;
            default:
        }
    }

    /**
     * Log new purchases to analytics and acknowledge them;
     * acknowledged purchases switch on the pro state.
     */
    public void j(@Nullable List<Purchase> purchases) {
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                // A stored state of 4 means pending, anything else counts as purchased (1).
                int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
                if (purchaseState == 1) {
                    if (!purchase.c.optBoolean("acknowledged", true)) {
                           try {                               if(((String) ((ArrayList<?>) purchase.a()).get(0)).equals("weekly")) { FirebaseAnalytics.getInstance(application.getApplicationContext()).logEvent("sub_purchase_week",null); }
                            else if(((String) ((ArrayList<?>) purchase.a()).get(0)).equals("monthly")) {FirebaseAnalytics.getInstance(application.getApplicationContext()).logEvent("sub_purchase_month",null); }
                            else { FirebaseAnalytics.getInstance(application.getApplicationContext()).logEvent("sub_purchase_year",null); } }
                         catch (Exception exception) {exception.printStackTrace(); }
                        JSONObject json = purchase.c;
                        acknowledgePurchase(json.optString("token", json.optString("purchaseToken")));
                    }
                    else
                    {
                        if(purchase.c.optBoolean("acknowledged", true))
                        {
                            CutouterApplication.proState.setValue(true);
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
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        a_2 params = new a_2();
        params.a = purchaseToken;
        BillingEvents listener = new BillingEvents();
        if (!billingClient.a()) {
            i_2 result = t_2.j;
            billingClient.g.o(BillingEvents.failureEvent(2, 3, result));
            listener.C(result);
            return;
        }
        if (TextUtils.isEmpty(params.a)) {
            zzb.zzj("BillingClient", "Please provide a valid purchase token.");
            i_2 result = t_2.g;
            billingClient.g.o(BillingEvents.failureEvent(26, 3, result));
            listener.C(result);
            return;
        }
        if (!billingClient.m) {
            i_2 result = t_2.b;
            billingClient.g.o(BillingEvents.failureEvent(27, 3, result));
            listener.C(result);
            return;
        }
        if (billingClient.f(new x_2(billingClient, params, listener, 1), 30000L,
                new y_2(billingClient, listener, 1), billingClient.b()) == null) {
            i_2 result = billingClient.d();
            billingClient.g.o(BillingEvents.failureEvent(25, 3, result));
            listener.C(result);
        }
    }

    /**
     * Query Google Play Billing for existing subscription purchases.
     */
    public void queryPurchases() {
        if (!billingClient.a()) {
            billingClient.g.o(BillingEvents.failureEvent(2, 9, t_2.j));
            j(zzu.zzk());
        } else if (TextUtils.isEmpty("subs")) {
            zzb.zzj("BillingClient", "Please provide a valid product type.");
            billingClient.g.o(BillingEvents.failureEvent(50, 9, t_2.e));
            j(zzu.zzk());
        } else if (billingClient.f(new b0_2(billingClient, "subs", this, 0), 30000L,
                new a0_2(billingClient, this, 0), billingClient.b()) == null) {
            i_2 result = billingClient.d();
            billingClient.g.o(BillingEvents.failureEvent(25, 9, result));
            j(zzu.zzk());
        }
    }

    /**
     * Clean up the connection to the Google Play when destroying.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestory() {
        if (billingClient.a()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After the connection is ended, a new BillingClient must be created.
            billingClient.g.p(BillingEvents.successEvent(12));
            try {
                billingClient.e.unregister();
                if (billingClient.i != null) {
                    s_2 connection = billingClient.i;
                    synchronized (connection.a) {
                        connection.c = null;
                        connection.b = true;
                    }
                }
                if (billingClient.i != null && billingClient.h != null) {
                    zzb.zzi("BillingClient", "Unbinding from service.");
                    billingClient.f.unbindService(billingClient.i);
                    billingClient.i = null;
                }
                billingClient.h = null;
                ExecutorService executor = billingClient.u;
                if (executor != null) {
                    executor.shutdownNow();
                    billingClient.u = null;
                }
            } catch (Exception e) {
                zzb.zzk("BillingClient", "There was an exception while ending connection!", e);
            } finally {
                billingClient.b = 3;
            }
        }
    }
}
