/*
 * Only an OK response code posts true to the application's pro state. Any other code posts
 * nothing, so a failed acknowledgement never sets the state to false.
 */
package events;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.syneno.blend.effect.pics.cutouterapp.CutouterApplication;

/**
 * Listener of BillingClientLifecycle's acknowledgePurchase: an acknowledged purchase makes the
 * user pro. The library may answer off the main thread, hence postValue.
 */
public class BillingEvents implements AcknowledgePurchaseResponseListener {
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            CutouterApplication.proState.postValue(true);
        }
    }
}
