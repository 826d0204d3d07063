/*
 * Shows a subscription screen with weekly, monthly and yearly plans and starts a Play Billing
 * purchase for the chosen one. onCreate gets the shared BillingClientLifecycle, fills three price
 * labels and a struck-through 30-day figure from its product-details LiveData whenever that map
 * changes, and wires the clickable views to onClick. onClick keeps selectedPlan and the three
 * layouts' selected states in step, and the continue button looks up that plan's ProductDetails
 * and launches the billing flow with the last offer's token. The activity closes with an OK result
 * carrying billing_result true once the application's proState LiveData reports true.
 */
package com.syneno.blend.effect.pics.cutouterapp.bill;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syneno.blend.effect.pics.cutout.R;
import com.syneno.blend.effect.pics.cutouterapp.CutouterApplication;
import com.privacy.ui.PrivacyPolicyActivity;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BillingActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int DEFAULT_FLAGS;
    /**
     * Set in onCreate before any observer or listener is registered, because both the
     * product-details observer and onClick read it.
     */
    public BillingClientLifecycle billingClientLifecycle;
    public ViewGroup monthLayout;
    /**
     * Product key passed to getSkuDetails on continue; it starts as monthly to match the month
     * layout that onCreate marks selected, and onClick only ever sets it to weekly, monthly or
     * yearly.
     */
    public String selectedPlan = "monthly";
    public ViewGroup weekLayout;
    public ViewGroup yearLayout;

    static {
        DEFAULT_FLAGS = 0;
    }

    /**
     * Passes the title, the address and upload_point false as extras; if starting the activity
     * throws, a short toast (duration 0 is Toast.LENGTH_SHORT) asks the user to retry instead of
     * crashing.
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
        // The three nested tests are read inside out: a month click skips to the block at the end
        // of the method, a week click to the block after the year test, a year click to the block
        // right after the switch, and every other id reaches the switch.
        if (id != R.id.cl_month) {
            if (id != R.id.cl_week) {
                if (id != R.id.cl_year) {
                    switch (id) {
                        case R.id.billing_continue: {
                            // A null result, such as when product details have not loaded, ends in
                            // a Connect Failure toast instead of a purchase.
                            ProductDetails skuDetails = this.billingClientLifecycle.getSkuDetails(this.selectedPlan);
                            if (skuDetails != null) {
                                List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = skuDetails.getSubscriptionOfferDetails();
                                // Stays empty when the product has no subscription offers;
                                // otherwise the last offer's token is used, which is the same
                                // offer whose price getPrice shows.
                                String offerToken = "";
                                if (offerDetailsList != null && offerDetailsList.size() > 0) {
                                    offerToken = offerDetailsList.get(offerDetailsList.size() - 1).getOfferToken();
                                }
                                // The flow carries exactly one product: the selected plan with the
                                // chosen offer token.
                                List<BillingFlowParams.ProductDetailsParams> productParams = Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).setOfferToken(offerToken).build());
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productParams).build();
                                BillingClientLifecycle lifecycle = this.billingClientLifecycle;
                                // This only logs. launchBillingFlow checks readiness again and then
                                // answers SERVICE_DISCONNECTED (-1).
                                if (!lifecycle.billingClient.isReady()) {
                                    Log.e("BillingClientLifecycle", "launchBillingFlow: BillingClient is not ready");
                                }
                                BillingResult result = lifecycle.billingClient.launchBillingFlow(this, flowParams);
                                int responseCode = result.getResponseCode();
                                Log.d("BillingClientLifecycle", "launchBillingFlow: BillingResponse " + responseCode + " " + result.getDebugMessage());
                                // Every response code, failures included, is handed with this
                                // activity to billingresult.BillingResultRunnable on the UI
                                // thread.
                                runOnUiThread(new billingresult.BillingResultRunnable(this, responseCode));
                                return;
                            }
                            Toast.makeText(this, "Connect Failure", 0).show();
                            return;
                        }
                        case R.id.billing_restore:
                            // Does nothing when no lifecycle is set; if the query leads proState
                            // to report true, the observer from onCreate closes this screen.
                            BillingClientLifecycle lifecycle = this.billingClientLifecycle;
                            if (lifecycle != null) {
                                lifecycle.queryPurchases();
                                return;
                            }
                            return;
                        default:
                            switch (id) {
                                case R.id.tv_policy:
                                    try {
                                        // Any throwable is swallowed so the click has no further
                                        // effect; openPolicyPage itself already turns an Exception
                                        // into a toast.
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
                // Reached only for a year click; selection is exclusive, so the other two layouts
                // are cleared along with setting the plan key.
                this.yearLayout.setSelected(true);
                this.monthLayout.setSelected(false);
                this.weekLayout.setSelected(false);
                this.selectedPlan = "yearly";
                return;
            }
            // Reached only for a week click.
            this.weekLayout.setSelected(true);
            this.monthLayout.setSelected(false);
            this.yearLayout.setSelected(false);
            this.selectedPlan = "weekly";
            return;
        }
        // Reached only for a month click.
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
        // Observed with this activity as owner, so updates arrive only while it is started and
        // stop once it is destroyed; each change reloads all three prices.
        billingClientLifecycle.skuDetailsLiveData.observe(this, new Observer<Map<String, ProductDetails>>() {
            @Override
            public final void onChanged(Map<String, ProductDetails> map) {
                // A null map leaves the labels as they are; the lookups below go through
                // getSkuDetails rather than the map argument.
                if (map != null) {
                    try {
                        ProductDetails weeklyDetails = BillingActivity.this.billingClientLifecycle.getSkuDetails("weekly");
                        // getPrice returns null when a product or its phases are missing, and
                        // setText then shows empty text.
                        String weeklyPrice = BillingActivity.this.getPrice(weeklyDetails);
                        ((TextView) BillingActivity.this.findViewById(R.id.tv_week_price)).setText(weeklyPrice);
                        ProductDetails monthlyDetails = BillingActivity.this.billingClientLifecycle.getSkuDetails("monthly");
                        String monthlyPrice = BillingActivity.this.getPrice(monthlyDetails);
                        ((TextView) BillingActivity.this.findViewById(R.id.tv_month_price)).setText(monthlyPrice);
                        ProductDetails yearlyDetails = BillingActivity.this.billingClientLifecycle.getSkuDetails("yearly");
                        String yearlyPrice = BillingActivity.this.getPrice(yearlyDetails);
                        ((TextView) BillingActivity.this.findViewById(R.id.tv_year_price)).setText(yearlyPrice);
                        TextView textView = (TextView) BillingActivity.this.findViewById(R.id.month_week_price);
                        // The reference figure is computed from the weekly product, not the
                        // monthly one.
                        textView.setText(BillingActivity.formatWeekEquivalentPrice(weeklyDetails));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Strike-through flag for the reference price, added to the paint's other flags
        TextView weekPriceView = (TextView) findViewById(R.id.month_week_price);
        weekPriceView.setPaintFlags(weekPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        CutouterApplication.proState.observe(this, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean isPro) {
                // Checks for null before unboxing; a false or null value keeps the screen open.
                if (isPro != null && isPro) {
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("billing_result", true);
                        // -1 is Activity.RESULT_OK, so the caller gets an OK result with
                        // billing_result true.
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
        // Initial selection matches the default selectedPlan of monthly.
        this.weekLayout.setSelected(false);
        this.monthLayout.setSelected(true);
        this.yearLayout.setSelected(false);
        findViewById(R.id.billing_back).setOnClickListener(this);
        findViewById(R.id.billing_restore).setOnClickListener(this);
        findViewById(R.id.tv_terms).setOnClickListener(this);
        findViewById(R.id.tv_policy).setOnClickListener(this);
        findViewById(R.id.billing_continue).setOnClickListener(this);
        // Logs home_sub_show with no parameters on every onCreate, including recreation after a
        // configuration change.
        FirebaseAnalytics.getInstance(this).logEvent("home_sub_show", null);
    }

    /**
     * Returns the formatted price of the last pricing phase of the last offer. The two branches pick
     * the same offer, because with one offer the last index is 0. Returns null when the details,
     * the offers or the phases are missing or empty.
     */
    public final String getPrice(ProductDetails productDetails) {
        if (productDetails != null) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
            if (offerDetailsList != null && offerDetailsList.size() > 0) {
                if (offerDetailsList.size() == 1) {
                    List<ProductDetails.PricingPhase> pricingPhases = offerDetailsList.get(0).getPricingPhases().getPricingPhaseList();
                    if (pricingPhases != null && pricingPhases.size() > 0) {
                        return pricingPhases.get(pricingPhases.size() - 1).getFormattedPrice();
                    }
                } else {
                    List<ProductDetails.PricingPhase> pricingPhases = offerDetailsList.get(offerDetailsList.size() - 1).getPricingPhases().getPricingPhaseList();
                    if (pricingPhases != null && pricingPhases.size() > 0) {
                        return pricingPhases.get(pricingPhases.size() - 1).getFormattedPrice();
                    }
                }
            }
        }
        return null;
    }

    // Price of the last pricing phase in micros, scaled to a 30-day period
    public static String formatWeekEquivalentPrice(ProductDetails productDetails) {
        // Returns an empty string rather than null when the details, offers or phases are missing
        // or empty, which clears the label.
        if (productDetails != null) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
            if (offerDetailsList != null && offerDetailsList.size() > 0) {
                if (offerDetailsList.size() == 1) {
                    List<ProductDetails.PricingPhase> pricingPhases = offerDetailsList.get(0).getPricingPhases().getPricingPhaseList();
                    if (pricingPhases != null && pricingPhases.size() > 0) {
                        // Computes micros * 30 / 7,000,000. For example, 2,990,000 gives 89,700,000
                        // / 7,000,000 ≈ 12.814, which formats as "12.81". The arithmetic is done
                        // in float, so large amounts keep only about seven significant digits.
                        float monthEquivalent = pricingPhases.get(pricingPhases.size() - 1).getPriceAmountMicros() * 30.0F / 7E06F;
                        // The currency code is prefixed with no space, so a USD amount of 12.814
                        // reads as USD12.81.
                        return pricingPhases.get(pricingPhases.size() - 1).getPriceCurrencyCode()
                                + new DecimalFormat(".00").format(monthEquivalent);
                    }
                } else {
                    List<ProductDetails.PricingPhase> pricingPhases = offerDetailsList.get(offerDetailsList.size() - 1).getPricingPhases().getPricingPhaseList();
                    if (pricingPhases != null && pricingPhases.size() > 0) {
                        float monthEquivalent = pricingPhases.get(pricingPhases.size() - 1).getPriceAmountMicros() * 30.0F / 7E06F;
                        // The pattern has no required integer digit, so an amount below one loses
                        // its leading zero: 0.5 formats as .50.
                        String formatted = new DecimalFormat(".00").format(monthEquivalent);
                        return pricingPhases.get(pricingPhases.size() - 1).getPriceCurrencyCode() + formatted;
                    }
                }
            }
        }
        return "";
    }
}
