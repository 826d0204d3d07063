/*
 * Handles the end of saving the edited result: it hides the busy dialog, then opens sharing or
 * reports the failure.
 */
package app.cutout.listeners;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.syneno.blend.effect.pics.cutouterapp.EffecterActivity;
import com.syneno.blend.effect.pics.cutouterapp.ShareActivity;

import saver.BitmapSaver;

/**
 * After the result is saved, opens the share screen with its Uri, once per save.
 */
public final class EffecterShareListener implements BitmapSaver.SaveListener {
    public final EffecterActivity activity;

    public EffecterShareListener(EffecterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaved(Uri uri) {
        activity.hideProgress();
        // isSaving is set here and never cleared in this class, so a second onSaved only hides the
        // progress dialog.
        if (!activity.isSaving) {
            activity.isSaving = true;
            Intent intent = new Intent(activity, ShareActivity.class);
            // A Uri is Parcelable, so it travels as an extra under the key "uri".
            intent.putExtra("uri", uri);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onSaveFailed() {
        // A failure also hides the dialog, so the screen does not stay busy.
        activity.hideProgress();
        Toast.makeText(activity, "Save Failed", Toast.LENGTH_SHORT).show();
    }
}
