package com.syneno.blend.effect.pics.cutouterapp.bill;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.b0_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.t_2;
import com.android.billingclient.api.z_2;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzm;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.gms.internal.play_billing.zzz;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syneno.blend.effect.pics.cutout.R;
import com.syneno.blend.effect.pics.cutouterapp.CutouterApplication;
import com.privacy.ui.PrivacyPolicyActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BillingActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int DEFAULT_FLAGS;
    public BillingClientLifecycle billingClientLifecycle;
    public ViewGroup monthLayout;
    public String selectedPlan = "monthly";
    public ViewGroup weekLayout;
    public ViewGroup yearLayout;

    static {
        DEFAULT_FLAGS = 0;
    }

    /**
     * The page is opened in PrivacyPolicyActivity with its title and URL as extras. If the
     * activity cannot start, a toast asks the user to reopen the app.
     */
    public final void openPolicyPage(String url, String title) {
        try {
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            intent.putExtra("policy_title", title);
            intent.putExtra("url", url);
            intent.putExtra("upload_point", false);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "please reopen app and retry", 0).show();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.billing_back) {
            onBackPressed();
            return;
        }
        // Clicks on the three plan cards skip the nested checks and reach the selection code at
        // the end. Each branch there leaves exactly one card selected and sets selectedPlan to
        // match it.
        if (id != R.id.cl_month) {
            if (id != R.id.cl_week) {
                if (id != R.id.cl_year) {
                    switch (id) {
                        case R.id.billing_continue: {
                            // selectedPlan holds one of "weekly", "monthly" or "yearly". These are
                            // the keys the details observer in onCreate uses.
                            k_2 skuDetails = this.billingClientLifecycle.getSkuDetails(this.selectedPlan);
                            if (skuDetails != null) {
                                List<k_2.d_2> offerDetailsList = skuDetails.h;
                                ArrayList productParams = new ArrayList();
                                String offerToken = "";
                                if (offerDetailsList != null && offerDetailsList.size() > 0) {
                                    // Takes the last offer. getPrice and formatWeekEquivalentPrice
                                    // also read the last offer, so the token bought is the one
                                    // whose price is shown. With a null or empty list the token
                                    // stays the empty string.
                                    offerToken = offerDetailsList.get(offerDetailsList.size() - 1).a;
                                }
                                h_2.a_2.a_3 paramsBuilder = new h_2.a_2.a_3();
                                paramsBuilder.a = skuDetails;
                                if (skuDetails.a() != null) {
                                    Objects.requireNonNull(skuDetails.a());
                                    paramsBuilder.b = skuDetails.a().a;
                                }
                                // This assignment runs after the block above, so paramsBuilder.b
                                // always ends up as offerToken.
                                paramsBuilder.b = offerToken;
                                zzm.zzc(paramsBuilder.a, "ProductDetails is required for constructing ProductDetailsParams.");
                                zzm.zzc(paramsBuilder.b, "offerToken is required for constructing ProductDetailsParams.");
                                productParams.add(new h_2.a_2(paramsBuilder));
                                ArrayList<h_2.a_2> paramsList = new ArrayList<>(productParams);
                                boolean hasProducts = !paramsList.isEmpty();
                                if (!hasProducts) {
                                    throw new IllegalArgumentException("Details of the products must be provided.");
                                }
                                h_2.a_2 firstParams = paramsList.get(0);
                                for (int i = 0; i < paramsList.size(); i++) {
                                    h_2.a_2 params = paramsList.get(i);
                                    if (params == null) {
                                        throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                                    }
                                    // Every product must have the same type as the first. The only
                                    // exception is an entry of type "play_pass_subs".
                                    if (i != 0 && !params.a.d.equals(firstParams.a.d) && !params.a.d.equals("play_pass_subs")) {
                                        throw new IllegalArgumentException("All products should have same ProductType.");
                                    }
                                }
                                String packageName = firstParams.a.b();
                                for (h_2.a_2 params : paramsList) {
                                    // Package names are compared against the first product's. The
                                    // comparison is skipped when either the first product or this
                                    // one is "play_pass_subs".
                                    if (!firstParams.a.d.equals("play_pass_subs") && !params.a.d.equals("play_pass_subs")
                                            && !packageName.equals(params.a.b())) {
                                        throw new IllegalArgumentException("All products must have the same package name.");
                                    }
                                }
                                h_2 flowParams = new h_2();
                                // True when the first product has a non-empty package name. That
                                // alone makes hasExtraParams 1 below, which then requires
                                // client.l.
                                flowParams.a = hasProducts && !paramsList.get(0).a.b().isEmpty();
                                flowParams.b = null;
                                flowParams.c = null;
                                // Both operands are the literal null, so hasOldPurchase is always
                                // 0. The check below cannot throw with these arguments.
                                int hasOldPurchase = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
                                boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                                if (hasOldPurchase != 0 && hasExternalTransactionId) {
                                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                                }
                                h_2.b_2 updateParams = new h_2.b_2();
                                updateParams.a = null;
                                updateParams.c = 0;
                                updateParams.d = 0;
                                updateParams.b = null;
                                flowParams.d = updateParams;
                                flowParams.f = new ArrayList<>();
                                flowParams.g = false;
                                flowParams.e = zzu.zzj(paramsList);
                                BillingClientLifecycle lifecycle = this.billingClientLifecycle;
                                // This only logs. Readiness is checked again inside the launch
                                // block, which fails there with code 2.
                                if (!lifecycle.billingClient.a()) {
                                    Log.e("BillingClientLifecycle", "launchBillingFlow: BillingClient is not ready");
                                }
                                f_2 client = lifecycle.billingClient;
                                i_2 result;
                                // Launches the purchase flow; every exit path leaves its billing result in result
                                launch: {
                                    if (!client.a()) {
                                        androidx.appcompat.widget.h_2 logger = client.g;
                                        result = t_2.j;
                                        logger.o(billinglog.BillingLogEvents.createFailureEvent(2, 2, result));
                                        client.c(result);
                                    } else {
                                        ArrayList skuDetailsList = new ArrayList<>();
                                        // flowParams.f was set to a fresh empty list above, so
                                        // skuDetailsList is empty and firstSkuDetails is null. The
                                        // branches that depend on SkuDetails entries are not
                                        // entered on this path.
                                        skuDetailsList.addAll(flowParams.f);
                                        List launchParamsList = flowParams.e;
                                        SkuDetails firstSkuDetails = (SkuDetails) zzz.zza(skuDetailsList, null);
                                        h_2.a_2 firstLaunchParams = (h_2.a_2) zzz.zza(launchParamsList, null);
                                        if (firstSkuDetails != null) {
                                            throw null;
                                        }
                                        k_2 launchProductDetails = firstLaunchParams.a;
                                        String productId = launchProductDetails.c;
                                        String productType = launchProductDetails.d;
                                        // This check applies only to type "subs". Other product
                                        // types skip it.
                                        if (productType.equals("subs") && !client.j) {
                                            zzb.zzj("BillingClient", "Current client doesn't support subscriptions.");
                                            androidx.appcompat.widget.h_2 logger = client.g;
                                            result = t_2.l;
                                            logger.o(billinglog.BillingLogEvents.createFailureEvent(9, 2, result));
                                            client.c(result);
                                        } else {
                                            h_2.b_2 currentUpdateParams;
                                            int hasExtraParams;
                                            // hasExtraParams is 0 only when every optional field
                                            // still holds its default. The values set above leave
                                            // all of them at default except flowParams.a.
                                            if (flowParams.b == null && flowParams.c == null
                                                    && (currentUpdateParams = flowParams.d).b == null
                                                    && currentUpdateParams.c == 0 && currentUpdateParams.d == 0
                                                    && !flowParams.a && !flowParams.g) {
                                                hasExtraParams = 0;
                                            } else {
                                                hasExtraParams = 1;
                                            }
                                            if (hasExtraParams != 0 && !client.l) {
                                                zzb.zzj("BillingClient",
                                                        "Current client doesn't support extra params for buy intent.");
                                                androidx.appcompat.widget.h_2 logger = client.g;
                                                result = t_2.f;
                                                logger.o(billinglog.BillingLogEvents.createFailureEvent(18, 2, result));
                                                client.c(result);
                                            } else if (skuDetailsList.size() > 1 && !client.p) {
                                                zzb.zzj("BillingClient", "Current client doesn't support multi-item purchases.");
                                                androidx.appcompat.widget.h_2 logger = client.g;
                                                result = t_2.m;
                                                logger.o(billinglog.BillingLogEvents.createFailureEvent(19, 2, result));
                                                client.c(result);
                                            } else if (!launchParamsList.isEmpty() && !client.q) {
                                                zzb.zzj("BillingClient",
                                                        "Current client doesn't support purchases with ProductDetails.");
                                                androidx.appcompat.widget.h_2 logger = client.g;
                                                result = t_2.o;
                                                logger.o(billinglog.BillingLogEvents.createFailureEvent(20, 2, result));
                                                client.c(result);
                                            } else {
                                                Future future;
                                                if (client.l) {
                                                    boolean enablePendingPurchases = client.m;
                                                    boolean enableAlternativeBilling = client.t;
                                                    String libraryVersion = client.c;
                                                    Bundle extraParams = new Bundle();
                                                    extraParams.putString("playBillingLibraryVersion", libraryVersion);
                                                    h_2.b_2 bundleUpdateParams = flowParams.d;
                                                    int replacementMode = bundleUpdateParams.d;
                                                    // A non-zero value in d takes precedence over c, and
                                                    // both are written under "prorationMode". Both are 0
                                                    // here, so the key is left out.
                                                    if (replacementMode != 0) {
                                                        extraParams.putInt("prorationMode", replacementMode);
                                                    } else {
                                                        int prorationMode = bundleUpdateParams.c;
                                                        if (prorationMode != 0) {
                                                            extraParams.putInt("prorationMode", prorationMode);
                                                        }
                                                    }
                                                    if (!TextUtils.isEmpty(flowParams.b)) {
                                                        extraParams.putString("accountId", flowParams.b);
                                                    }
                                                    if (!TextUtils.isEmpty(flowParams.c)) {
                                                        extraParams.putString("obfuscatedProfileId", flowParams.c);
                                                    }
                                                    if (flowParams.g) {
                                                        extraParams.putBoolean("isOfferPersonalizedByDeveloper", true);
                                                    }
                                                    if (!TextUtils.isEmpty(null)) {
                                                        extraParams.putStringArrayList("skusToReplace",
                                                                new ArrayList<>(Arrays.asList(new String[]{null})));
                                                    }
                                                    if (!TextUtils.isEmpty(flowParams.d.a)) {
                                                        extraParams.putString("oldSkuPurchaseToken", flowParams.d.a);
                                                    }
                                                    if (!TextUtils.isEmpty(null)) {
                                                        extraParams.putString("oldSkuPurchaseId", null);
                                                    }
                                                    if (!TextUtils.isEmpty(flowParams.d.b)) {
                                                        extraParams.putString("originalExternalTransactionId", flowParams.d.b);
                                                    }
                                                    if (!TextUtils.isEmpty(null)) {
                                                        extraParams.putString("paymentsPurchaseParams", null);
                                                    }
                                                    if (enablePendingPurchases) {
                                                        extraParams.putBoolean("enablePendingPurchases", true);
                                                    }
                                                    if (enableAlternativeBilling) {
                                                        extraParams.putBoolean("enableAlternativeBilling", true);
                                                    }
                                                    if (!skuDetailsList.isEmpty()) {
                                                        ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                                        new ArrayList<>();
                                                        new ArrayList<>();
                                                        new ArrayList<>();
                                                        new ArrayList<>();
                                                        Iterator iterator = skuDetailsList.iterator();
                                                        if (iterator.hasNext()) {
                                                            Objects.requireNonNull((SkuDetails) iterator.next());
                                                            throw null;
                                                        }
                                                        if (!skuDetailsTokens.isEmpty()) {
                                                            extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                                        }
                                                        if (skuDetailsList.size() > 1) {
                                                            ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                                            ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                                            if (1 < skuDetailsList.size()) {
                                                                Objects.requireNonNull((SkuDetails) skuDetailsList.get(1));
                                                                throw null;
                                                            }
                                                            extraParams.putStringArrayList("additionalSkus", additionalSkus);
                                                            extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                        }
                                                    } else {
                                                        // The capacity is launchParamsList.size() - 1, so
                                                        // this needs at least one entry. An empty list gives
                                                        // -1, and the ArrayList constructor throws on a
                                                        // negative capacity.
                                                        ArrayList<String> additionalSkus = new ArrayList<>(launchParamsList.size() - 1);
                                                        ArrayList<String> additionalSkuTypes = new ArrayList<>(launchParamsList.size() - 1);
                                                        ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                                        ArrayList<String> offerIdTokens = new ArrayList<>();
                                                        ArrayList<String> serializedDocIds = new ArrayList<>();
                                                        for (int index = 0; index < launchParamsList.size(); index++) {
                                                            h_2.a_2 launchParams = (h_2.a_2) launchParamsList.get(index);
                                                            k_2 details = launchParams.a;
                                                            if (!details.f.isEmpty()) {
                                                                skuDetailsTokens.add(details.f);
                                                            }
                                                            // An offer token is added for every product, even an
                                                            // empty one, so its position stays aligned with
                                                            // launchParamsList. The other lists skip empty
                                                            // values and are not aligned.
                                                            offerIdTokens.add(launchParams.b);
                                                            if (!TextUtils.isEmpty(details.g)) {
                                                                serializedDocIds.add(details.g);
                                                            }
                                                            // The first product is sent as the main item, so
                                                            // only entries after index 0 go into additionalSkus.
                                                            // With the single product built above, these lists
                                                            // stay empty and their keys are not put.
                                                            if (index > 0) {
                                                                additionalSkus.add(((h_2.a_2) launchParamsList.get(index)).a.c);
                                                                additionalSkuTypes.add(((h_2.a_2) launchParamsList.get(index)).a.d);
                                                            }
                                                        }
                                                        extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                                        if (!skuDetailsTokens.isEmpty()) {
                                                            extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                                        }
                                                        if (!serializedDocIds.isEmpty()) {
                                                            extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                                        }
                                                        if (!additionalSkus.isEmpty()) {
                                                            extraParams.putStringArrayList("additionalSkus", additionalSkus);
                                                            extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                        }
                                                    }
                                                    // On this path skuDetailsList is always empty, so
                                                    // the else branch always puts
                                                    // SKU_OFFER_ID_TOKEN_LIST. A purchase therefore
                                                    // fails with code 21 unless client.n is set.
                                                    if (extraParams.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.n) {
                                                        androidx.appcompat.widget.h_2 logger = client.g;
                                                        result = t_2.n;
                                                        logger.o(billinglog.BillingLogEvents.createFailureEvent(21, 2, result));
                                                        client.c(result);
                                                        break launch;
                                                    }
                                                    if (firstSkuDetails != null) {
                                                        throw null;
                                                    }
                                                    int hasSkuPackageName;
                                                    if (!TextUtils.isEmpty(firstLaunchParams.a.b())) {
                                                        extraParams.putString("skuPackageName", firstLaunchParams.a.b());
                                                        hasSkuPackageName = 1;
                                                    } else {
                                                        hasSkuPackageName = 0;
                                                    }
                                                    if (!TextUtils.isEmpty(null)) {
                                                        extraParams.putString("accountName", null);
                                                    }
                                                    // This reads this activity's own launch intent. The
                                                    // proxy keys are added only when that intent carries
                                                    // a non-empty PROXY_PACKAGE extra.
                                                    Intent activityIntent = getIntent();
                                                    if (activityIntent == null) {
                                                        zzb.zzj("BillingClient", "Activity's intent is null.");
                                                    } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                                                        String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                                                        extraParams.putString("proxyPackage", proxyPackage);
                                                        // If the proxy package is not installed, its version
                                                        // is recorded as "package not found" and the launch
                                                        // still goes ahead.
                                                        try {
                                                            extraParams.putString("proxyPackageVersion",
                                                                    client.f.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                                        } catch (PackageManager.NameNotFoundException ignored) {
                                                            extraParams.putString("proxyPackageVersion", "package not found");
                                                        }
                                                    }
                                                    // Only 17 can be chosen here. Reaching this point
                                                    // with a non-empty launchParamsList means the check
                                                    // that fails with code 20 already required client.q.
                                                    // The 15, 9 and 6 choices matter only when
                                                    // launchParamsList is empty.
                                                    int apiVersion = client.q && !launchParamsList.isEmpty() ? 17
                                                            : client.o && hasSkuPackageName != 0 ? 15 : client.m ? 9 : 6;
                                                    future = client.f(new z_2(client, apiVersion, productId, productType, flowParams, extraParams),
                                                            5000L, null, client.d);
                                                } else {
                                                    // Reached only when client.l is false. The
                                                    // extra-params check above already fails when
                                                    // flowParams.a is true, so this path needs an empty
                                                    // package name on the first product.
                                                    future = client.f(new b0_2(client, productId, productType, 1), 5000L, null, client.d);
                                                }
                                                try {
                                                    // Waits at most 5000 ms for the buy-intent bundle. A
                                                    // timeout or cancellation fails with code 4. Any
                                                    // other exception fails with code 5.
                                                    Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                                    int responseCode = zzb.zzb(buyIntentBundle, "BillingClient");
                                                    String debugMessage = zzb.zzf(buyIntentBundle, "BillingClient");
                                                    // A non-zero response code from the bundle becomes
                                                    // the result, together with its debug message. No
                                                    // activity is started in that case.
                                                    if (responseCode != 0) {
                                                        zzb.zzj("BillingClient",
                                                                "Unable to buy item, Error response code: " + responseCode);
                                                        result = new i_2();
                                                        result.a = responseCode;
                                                        result.b = debugMessage;
                                                        client.g.o(billinglog.BillingLogEvents.createFailureEvent(3, 2, result));
                                                        client.c(result);
                                                        break launch;
                                                    }
                                                    // The purchase screen is started through
                                                    // ProxyBillingActivity, using the BUY_INTENT pending
                                                    // intent from the bundle.
                                                    Intent proxyIntent = new Intent(this, ProxyBillingActivity.class);
                                                    proxyIntent.putExtra("BUY_INTENT",
                                                            (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                                    startActivity(proxyIntent);
                                                } catch (TimeoutException | CancellationException e) {
                                                    zzb.zzk("BillingClient",
                                                            "Time out while launching billing flow. Try to reconnect", e);
                                                    androidx.appcompat.widget.h_2 logger = client.g;
                                                    result = t_2.k;
                                                    logger.o(billinglog.BillingLogEvents.createFailureEvent(4, 2, result));
                                                    client.c(result);
                                                    break launch;
                                                } catch (Exception e) {
                                                    zzb.zzk("BillingClient",
                                                            "Exception while launching billing flow. Try to reconnect", e);
                                                    androidx.appcompat.widget.h_2 logger = client.g;
                                                    result = t_2.j;
                                                    logger.o(billinglog.BillingLogEvents.createFailureEvent(5, 2, result));
                                                    client.c(result);
                                                    break launch;
                                                }
                                                // The success result is set only after startActivity
                                                // returns without throwing.
                                                result = t_2.i;
                                            }
                                        }
                                    }
                                }
                                // Every exit from the launch block leaves result assigned, so it
                                // is never unassigned here.
                                int responseCode = result.a;
                                Log.d("BillingClientLifecycle", "launchBillingFlow: BillingResponse " + responseCode + " " + result.b);
                                // The response code is handed to the UI thread. This click handler
                                // also runs when the code is non-zero.
                                runOnUiThread(new billingresult.BillingResultRunnable(this, responseCode));
                                return;
                            }
                            // Shown when no product details exist for selectedPlan, for example
                            // before they have loaded.
                            Toast.makeText(this, "Connect Failure", 0).show();
                            return;
                        }
                        case R.id.billing_restore:
                            BillingClientLifecycle billingClientLifecycle2 = this.billingClientLifecycle;
                            // queryPurchases is called only when a lifecycle instance is set.
                            if (billingClientLifecycle2 != null) {
                                billingClientLifecycle2.queryPurchases();
                                return;
                            }
                            return;
                        default:
                            switch (id) {
                                case R.id.tv_policy:
                                    // Any Throwable is swallowed so a failure to open the page
                                    // never reaches the click dispatcher. openPolicyPage already
                                    // catches Exception and shows a toast.
                                    try {
                                        openPolicyPage("http://policy.example/PrivacyPolicy/", "Privacy Policy");
                                    } catch (Throwable ignored) {
                                    }
                                    return;
                                case R.id.tv_terms:
                                    try {
                                        openPolicyPage("http://policy.example/TermsofService/", "Terms of Service");
                                    } catch (Throwable ignored) {
                                    }
                                    return;
                                default:
                                    return;
                            }
                    }
                }
                // Year card selected.
                this.yearLayout.setSelected(true);
                this.monthLayout.setSelected(false);
                this.weekLayout.setSelected(false);
                this.selectedPlan = "yearly";
                return;
            }
            // Week card selected.
            this.weekLayout.setSelected(true);
            this.monthLayout.setSelected(false);
            this.yearLayout.setSelected(false);
            this.selectedPlan = "weekly";
            return;
        }
        // Month card selected.
        this.yearLayout.setSelected(false);
        this.monthLayout.setSelected(true);
        this.weekLayout.setSelected(false);
        this.selectedPlan = "monthly";
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_billing);
        BillingClientLifecycle billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
        this.billingClientLifecycle = billingClientLifecycle;
        // Runs each time the product-details map changes. It reads each plan by key, and a missing
        // plan shows the value getPrice returns for null. Any exception is printed and leaves the
        // remaining views as they were.
        billingClientLifecycle.skuDetailsLiveData.observe(this, new Observer<Map<String, k_2>>() {
            @Override
            public final void onChanged(Map<String, k_2> map) {
                if (map != null) {
                    try {
                        k_2 skuDetails = BillingActivity.this.billingClientLifecycle.getSkuDetails("weekly");
                        String price = BillingActivity.this.getPrice(skuDetails);
                        ((TextView) BillingActivity.this.findViewById(R.id.tv_week_price)).setText(price);
                        k_2 skuDetails2 = BillingActivity.this.billingClientLifecycle.getSkuDetails("monthly");
                        String price2 = BillingActivity.this.getPrice(skuDetails2);
                        ((TextView) BillingActivity.this.findViewById(R.id.tv_month_price)).setText(price2);
                        k_2 skuDetails3 = BillingActivity.this.billingClientLifecycle.getSkuDetails("yearly");
                        String price3 = BillingActivity.this.getPrice(skuDetails3);
                        ((TextView) BillingActivity.this.findViewById(R.id.tv_year_price)).setText(price3);
                        TextView textView = (TextView) BillingActivity.this.findViewById(R.id.month_week_price);
                        // The reference price is built from the weekly details, not the monthly
                        // ones.
                        textView.setText(BillingActivity.formatWeekEquivalentPrice(skuDetails));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Strike-through flag for the reference price
        ((TextView) findViewById(R.id.month_week_price)).getPaint().setFlags(16);
        // Closes the screen once proState becomes true, returning RESULT_OK (-1) with
        // billing_result set to true. Null and false values are ignored.
        CutouterApplication.proState.observe(this, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean isPro) {
                if (isPro != null && isPro) {
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("billing_result", true);
                        BillingActivity.this.setResult(-1, intent);
                        BillingActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        this.weekLayout = (ViewGroup) findViewById(R.id.cl_week);
        this.monthLayout = (ViewGroup) findViewById(R.id.cl_month);
        this.yearLayout = (ViewGroup) findViewById(R.id.cl_year);
        this.weekLayout.setOnClickListener(this);
        this.monthLayout.setOnClickListener(this);
        this.yearLayout.setOnClickListener(this);
        // Monthly starts selected, matching the initial value of selectedPlan.
        this.weekLayout.setSelected(false);
        this.monthLayout.setSelected(true);
        this.yearLayout.setSelected(false);
        findViewById(R.id.billing_back).setOnClickListener(this);
        findViewById(R.id.billing_restore).setOnClickListener(this);
        findViewById(R.id.tv_terms).setOnClickListener(this);
        findViewById(R.id.tv_policy).setOnClickListener(this);
        findViewById(R.id.billing_continue).setOnClickListener(this);
        // Logged on every onCreate, including when the activity is recreated.
        FirebaseAnalytics.getInstance(this).logEvent("home_sub_show", null);
    }

    /**
     * Returns the first field of the last pricing phase of the last offer. The two branches pick
     * the same offer, because with one offer the last index is 0. Returns null when the details,
     * the offers or the phases are missing or empty.
     */
    public final String getPrice(k_2 productDetails) {
        if (productDetails != null) {
            List<k_2.d_2> offerDetailsList = productDetails.h;
            if (offerDetailsList != null && offerDetailsList.size() > 0) {
                if (offerDetailsList.size() == 1) {
                    ArrayList pricingPhases = offerDetailsList.get(0).b.a;
                    if (pricingPhases != null && pricingPhases.size() > 0) {
                        return ((k_2.b_2) pricingPhases.get(pricingPhases.size() - 1)).a;
                    }
                } else {
                    ArrayList pricingPhases = offerDetailsList.get(offerDetailsList.size() - 1).b.a;
                    if (pricingPhases != null && pricingPhases.size() > 0) {
                        return ((k_2.b_2) pricingPhases.get(pricingPhases.size() - 1)).a;
                    }
                }
            }
        }
        return null;
    }

    // Price of the last pricing phase in micros, scaled to a 30-day period
    public static String formatWeekEquivalentPrice(k_2 productDetails) {
        // Uses the same offer and pricing phase as getPrice. Returns "" when any of them is
        // missing.
        if (productDetails != null) {
            List<k_2.d_2> offerDetailsList = productDetails.h;
            if (offerDetailsList != null && offerDetailsList.size() > 0) {
                if (offerDetailsList.size() == 1) {
                    ArrayList pricingPhases = offerDetailsList.get(0).b.a;
                    if (pricingPhases != null && pricingPhases.size() > 0) {
                        // Computes b * 30 / 7,000,000. For example, b = 2,990,000 gives 89,700,000
                        // / 7,000,000 ≈ 12.814, which formats as "12.81". The arithmetic is done
                        // in float, so large amounts keep only about seven significant digits.
                        float monthEquivalent = ((k_2.b_2) pricingPhases.get(pricingPhases.size() - 1)).b * 30.0F / 7E06F;
                        // The ".00" pattern has no integer digit, so values below 1 lose their
                        // leading zero: 0.5 formats as ".50". DecimalFormat rounds half-even by
                        // default.
                        return androidx.activity.e_2.m(((k_2.b_2) pricingPhases.get(pricingPhases.size() - 1)).c,
                                new DecimalFormat(".00").format(monthEquivalent));
                    }
                } else {
                    ArrayList pricingPhases = offerDetailsList.get(offerDetailsList.size() - 1).b.a;
                    if (pricingPhases != null && pricingPhases.size() > 0) {
                        float monthEquivalent = ((k_2.b_2) pricingPhases.get(pricingPhases.size() - 1)).b * 30.0F / 7E06F;
                        String formatted = new DecimalFormat(".00").format(monthEquivalent);
                        return androidx.activity.e_2.m(((k_2.b_2) pricingPhases.get(pricingPhases.size() - 1)).c, formatted);
                    }
                }
            }
        }
        return "";
    }
}
