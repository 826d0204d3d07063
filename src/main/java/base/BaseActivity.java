/*
 * Gives subclasses a single busy dialog that is built lazily, reused, and dismissed when the
 * activity is destroyed.
 */
package base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity with a busy dialog.
 */
public class BaseActivity extends AppCompatActivity {
    private Dialog progressDialog;

    /** Shows a modal busy dialog; showing it again does nothing. */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.setContentView(new ProgressBar(this));
            // The dialog is not cancelable, so back presses and outside touches cannot remove it;
            // only hideProgress can.
            progressDialog.setCancelable(false);
            // A transparent window background leaves only the spinner visible.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is not left attached to the
        // destroyed activity.
        hideProgress();
        super.onDestroy();
    }
}
