/*
 * Shows a two-button prompt whose clicks go through a handler stored in listener. Either button
 * dismisses the dialog held by the handler's manager and logs an "ask_rate_" event tagged with the
 * handler's index. The positive button then asks that manager to show the star dialog, passing
 * along the handler's host, app name, mail address and callback. onCreate inflates the layout,
 * wires both buttons to this class and sizes the window to the screen width less 100 dp.
 */
package app.rate;

import analytics.EventLogger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.miribex.face.rate.R;

import rate.RateDialogListener;

import strings.StringBuilders;

/**
 * listener must be a RateDialogListener, because both button handlers cast it.
 */
public final class RateDialog extends AlertDialog implements View.OnClickListener
{
    public Context context;
    /**
     * While null, both buttons do nothing at all, not even dismiss.
     */
    public RateListener listener;
    public Button negativeButton;
    public Button positiveButton;

    public RateDialog(final Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    @Override
    public final void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.btn_negative) {
            if (this.listener != null) {
                final RateDialogListener handler = (RateDialogListener) this.listener;
                // Dismisses the manager's current dialog, if it has one, rather than calling
                // dismiss on this instance directly.
                final Dialog shown = handler.manager.dialog;
                if (shown != null) {
                    shown.dismiss();
                }
                // For index 2 the logged value is "ask_not really_2".
                EventLogger.logEvent(StringBuilders.appendAndBuild(StringBuilders.newBuilder("ask_rate_"), handler.index, ""), StringBuilders.newBuilder("ask_not really_").append(handler.index).append("").toString());
            }
        }
        else if (id == R.id.btn_positive && this.listener != null) {
            final RateDialogListener handler = (RateDialogListener) this.listener;
            final Dialog shown = handler.manager.dialog;
            if (shown != null) {
                shown.dismiss();
            }
            EventLogger.logEvent(StringBuilders.appendAndBuild(StringBuilders.newBuilder("ask_rate_"), handler.index, ""), StringBuilders.newBuilder("ask_nice_").append(handler.index).append("").toString());
            // The dismiss and the log come before the star dialog is requested, so the event is
            // recorded even if showing it fails.
            handler.manager.showStarDialog(handler.host, handler.appName, handler.mailAddress, handler.callback);
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final View view = View.inflate(this.context, R.layout.lib2_face_rate_dialog_rate, null);
        this.negativeButton = view.findViewById(R.id.btn_negative);
        this.positiveButton = view.findViewById(R.id.btn_positive);
        this.negativeButton.setOnClickListener(this);
        this.positiveButton.setOnClickListener(this);
        this.setContentView(view);
        // A touch outside the dialog cancels it; no cancel listener is set here, so that path logs
        // nothing.
        this.setCanceledOnTouchOutside(true);
        // Any exception while adjusting the window is printed, and the dialog keeps its default
        // size and position.
        try {
            final Window window = this.getWindow();
            final WindowManager.LayoutParams attributes = window.getAttributes();
            // Converts 100 dp to pixels, rounding by adding 0.5 and truncating: 1080 px wide at
            // density 3.0 gives 1080 - 300 = 780 px.
            attributes.width = this.context.getResources().getDisplayMetrics().widthPixels - (int)(this.context.getResources().getDisplayMetrics().density * 100.0f + 0.5f);
            window.setAttributes(attributes);
            window.setGravity(Gravity.CENTER);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The posted runnable does nothing when it runs.
        view.postDelayed(new NoOpRunnable(), 500L);
    }

    /**
     * Declares no methods; it only gives the listener field a type.
     */
    public interface RateListener
    {
    }
}
