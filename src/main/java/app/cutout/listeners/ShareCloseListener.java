/*
 * Click handler that closes the ShareActivity. The isFinishing check skips finish while the
 * activity is already closing, so repeated clicks request it only once.
 */
package app.cutout.listeners;

import android.view.View;

import com.syneno.blend.effect.pics.cutouterapp.ShareActivity;

public final class ShareCloseListener implements View.OnClickListener {

    public final ShareActivity activity;

    public ShareCloseListener(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override
    public final void onClick(View view) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
