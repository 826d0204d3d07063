/*
 * Turns a billing flow response code into feedback for the user on the billing screen.
 */
package billingresult;

import android.widget.Toast;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.syneno.blend.effect.pics.cutouterapp.bill.BillingActivity;

/**
 * Runs on the UI thread with the response code of launchBillingFlow. OK and USER_CANCELED show
 * nothing (a purchase arrives through onPurchasesUpdated); any other code tells the user the
 * billing service could not be reached.
 */
public class BillingResultRunnable implements Runnable {
    /**
     * Used only as the toast's context.
     */
    private final BillingActivity activity;
    private final int responseCode;

    public BillingResultRunnable(BillingActivity activity, int responseCode) {
        this.activity = activity;
        this.responseCode = responseCode;
    }

    @Override
    public void run() {
        if (responseCode != BillingResponseCode.OK && responseCode != BillingResponseCode.USER_CANCELED) {
            Toast.makeText(activity, "Connect Failure", Toast.LENGTH_SHORT).show();
        }
    }
}
