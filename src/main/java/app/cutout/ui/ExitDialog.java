/*
 * Builds a centred confirm-to-exit dialog from an inflated layout. The cancel button only
 * dismisses it. The confirm button dismisses it, requests an interstitial and calls the
 * ExitListener passed in. The context and listener sit in public fields that ExitConfirmListener
 * reads at click time.
 */
package app.cutout.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syneno.blend.effect.pics.cutout.R;

public final class ExitDialog extends Dialog
{
    public Context context;
    public ExitListener listener;

    public interface ExitListener
    {
        void onExit();
    }

    public ExitDialog(Context context, ExitListener listener) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(context, R.layout.layout_cut_back, null));

        // The click listeners hold this dialog, and so reach its context and listener, only when
        // clicked. They therefore use whatever values the fields have at that moment.
        findViewById(R.id.exit_cancel).setOnClickListener(new DismissClickListener(this));
        findViewById(R.id.exit_confirm).setOnClickListener(new ExitConfirmListener(this));

        // properties
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The content behind the dialog is dimmed at 0.8, and the window spans the full screen
        // width.
        lp.dimAmount = 0.8f;
        lp.width = ScreenUtil.getScreenWidth(context);
        window.setAttributes(lp);
    }
}
