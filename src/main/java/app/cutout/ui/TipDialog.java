/*
 * Shows a full-width tip dialog near the top of the screen, whose "got" button dismisses it
 * through GotClickListener.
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

public final class TipDialog extends Dialog
{
    public Context context;

    public TipDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(context, R.layout.q_munualadajust_dialog, null));

        findViewById(R.id.btn_got).setOnClickListener(new GotClickListener(this));

        // properties
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP);
        // No dimming is applied, so the screen behind stays fully visible. The window is anchored
        // at the top and shifted 75dp down, converted to pixels.
        lp.dimAmount = 0f;
        lp.width = ScreenUtil.getScreenWidth(context);
        lp.y = ScreenUtil.dip2px(context, 75.0F);
        window.setAttributes(lp);
    }
}
