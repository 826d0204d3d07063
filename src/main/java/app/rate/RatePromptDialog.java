/*
 * Shows a star-rating dialog in which a StarAnimView reports the chosen star count, and the dialog
 * updates its emoji, texts and button to match. Pressing the button with no stars does nothing;
 * otherwise it notifies actionListener, then opens the store page for five stars or builds a
 * feedback email for any other count, and finally dismisses itself and logs the rating. Cancelling
 * instead is logged by RateCancelListener, which reads rating and promptId from this dialog.
 * appInfo must be set before a non-five rating is submitted, and promptId only tags the analytics
 * events.
 */
package app.rate;

import analytics.EventLogger;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miribex.face.rate.R;
import com.miribex.face.rate.view.StarAnimView;

import feedback.FeedbackInfo;

import java.util.Objects;

import strings.StringBuilders;

public final class RatePromptDialog extends AlertDialog
{
    /**
     * Optional; when set, it is notified before the store page or the email chooser is opened.
     */
    public RateActionListener actionListener;
    /**
     * Supplies the mail URI, app name and activity for the feedback email; a null value makes
     * submitting a one-to-four-star rating throw NullPointerException.
     */
    public FeedbackInfo appInfo;
    public Context context;
    public ImageView emojiView;
    public TextView titleView;
    public TextView detailView;
    public Button rateButton;
    /**
     * Holds the last star count reported by the star view; 0 means none is chosen and blocks
     * submitting.
     */
    public int rating;
    public int promptId;

    public RatePromptDialog(final Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final View view = View.inflate(this.context, R.layout.lib2_face_rate_dialog_star_lottie, null);
        this.emojiView = view.findViewById(R.id.icon_emoji);
        this.titleView = view.findViewById(R.id.txt_title_info);
        this.detailView = view.findViewById(R.id.txt_detail_info);
        final StarAnimView starAnimView = view.findViewById(R.id.star_Anim);
        this.rateButton = view.findViewById(R.id.btn_rate);
        starAnimView.setOnStarSelectedListener(new StarSelectedListener());
        this.rateButton.setOnClickListener(new RatePromptDialog.SubmitClickListener());
        this.setContentView(view);
        this.setCanceledOnTouchOutside(true);
        try {
            final Window window = this.getWindow();
            final WindowManager.LayoutParams attributes = window.getAttributes();
            // Same sizing as RateDialog with a 50 dp margin: 1080 px at density 2.75 gives 137.5 +
            // 0.5 truncated to 138, so the width is 942 px.
            attributes.width = this.context.getResources().getDisplayMetrics().widthPixels - (int)(this.context.getResources().getDisplayMetrics().density * 50.0f + 0.5f);
            window.setAttributes(attributes);
            window.setGravity(Gravity.CENTER);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Registered last; the listener reads rating when the cancel happens, so it sees the
        // latest selection.
        this.setOnCancelListener(new RateCancelListener(this));
    }

    public interface RateActionListener
    {
        void onRate();
    }

    public final class StarSelectedListener implements StarAnimView.OnStarSelectedListener
    {
        @Override
        public final void onStarSelected(final int stars) {
            // Stored first so that a later submit or cancel sees this value even if an unmatched
            // count skips the switch below.
            RatePromptDialog.this.rating = stars;
            if (stars == 0) {
                RatePromptDialog.this.rateButton.setText(R.string.lib2_face_rate_rate_star_btn_txt);
                // The button is only dimmed; clicks still arrive, and the submit handler ignores
                // them while rating is 0.
                RatePromptDialog.this.rateButton.setAlpha(0.3f);
            }
            else if (stars == 5) {
                RatePromptDialog.this.rateButton.setText(R.string.lib2_face_rate_rate_star5_btn_txt);
                RatePromptDialog.this.rateButton.setAlpha(1.0f);
            }
            else {
                RatePromptDialog.this.rateButton.setText(R.string.lib2_face_rate_rate_star_btn_txt);
                RatePromptDialog.this.rateButton.setAlpha(1.0f);
            }
            final ImageView emoji = RatePromptDialog.this.emojiView;
            final TextView title = RatePromptDialog.this.titleView;
            final TextView detail = RatePromptDialog.this.detailView;
            // A count outside 0 to 5 matches no case and leaves the emoji, title and detail as
            // they were, though rating and the button have already been updated.
            switch (stars) {
                case 5: {
                    emoji.setImageResource(R.drawable.lib2_face_rate_emoji_5star);
                    title.setText(R.string.lib2_face_rate_rate_star5_title);
                    detail.setText(R.string.lib2_face_rate_rate_star5_info);
                    emoji.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    break;
                }
                case 4: {
                    emoji.setImageResource(R.drawable.lib2_face_rate_emoji_4star);
                    title.setText(R.string.lib2_face_rate_rate_star4_title);
                    detail.setText(R.string.lib2_face_rate_rate_star4_info);
                    emoji.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    break;
                }
                // Ratings 1, 2 and 3 share one title and one detail text and differ only in the
                // emoji drawable.
                case 3: {
                    emoji.setImageResource(R.drawable.lib2_face_rate_emoji_3star);
                    title.setText(R.string.lib2_face_rate_rate_star1_2_3_title);
                    detail.setText(R.string.lib2_face_rate_rate_star1_2_3_info);
                    emoji.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    emoji.setImageResource(R.drawable.lib2_face_rate_emoji_2star);
                    title.setText(R.string.lib2_face_rate_rate_star1_2_3_title);
                    detail.setText(R.string.lib2_face_rate_rate_star1_2_3_info);
                    emoji.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    break;
                }
                case 1: {
                    emoji.setImageResource(R.drawable.lib2_face_rate_emoji_1star);
                    title.setText(R.string.lib2_face_rate_rate_star1_2_3_title);
                    detail.setText(R.string.lib2_face_rate_rate_star1_2_3_info);
                    emoji.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    break;
                }
                case 0: {
                    // The detail text stays shown.
                    emoji.setVisibility(View.GONE);
                    title.setVisibility(View.GONE);
                    detail.setText(R.string.lib2_face_rate_rate_star0_info);
                    break;
                }
            }
        }
    }

    public final class SubmitClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(final View view) {
            // Returns before anything else, so no listener call, no dismiss and no event happen
            // for a zero rating.
            if (RatePromptDialog.this.rating == 0) {
                return;
            }
            if (RatePromptDialog.this.actionListener != null) {
                RatePromptDialog.this.actionListener.onRate();
            }
            // Only exactly five stars goes to the store; every other nonzero count takes the email
            // path.
            if (RatePromptDialog.this.rating == 5) {
                final String packageName = RatePromptDialog.this.context.getPackageName();
                try {
                    RatePromptDialog.this.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
                }
                catch (ActivityNotFoundException ex) {
                    Toast.makeText(RatePromptDialog.this.context, "No Play Store installed on device", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                final FeedbackInfo info = RatePromptDialog.this.appInfo;
                Objects.requireNonNull(info);
                final Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse(info.mailUri));
                intent.putExtra("android.intent.extra.SUBJECT", "for " + info.appName);
                // The body reads, for example, "App Name: Foo android\nApp Version:1.2\nSystem
                // Version:13\nPhone:<model>\n\nYour Question:\n", with no space after "App
                // Version:".
                final StringBuilder body = new StringBuilder().append("App Name: ").append(info.appName).append(" android\nApp Version:");
                // The activity from appInfo, not this dialog's context, supplies the package
                // manager and starts the chooser.
                final Context activityContext = info.activity;
                final PackageManager packageManager = activityContext.getPackageManager();
                String versionName;
                try {
                    versionName = packageManager.getPackageInfo(activityContext.getPackageName(), 0).versionName;
                }
                catch (PackageManager.NameNotFoundException ex) {
                    ex.printStackTrace();
                    // A null version name is appended as the text "null".
                    versionName = null;
                }
                body.append(versionName).append("\nSystem Version:").append(Build.VERSION.RELEASE).append("\nPhone:");
                intent.putExtra("android.intent.extra.TEXT", body.append(Build.MODEL).append("\n\nYour Question:\n").toString());
                try {
                    // Wrapping the intent in a chooser lets the user pick which mail app handles
                    // the SENDTO request.
                    info.activity.startActivity(Intent.createChooser(intent, "share with"));
                }
                catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    if (info.activity != null) {
                        Toast.makeText(info.activity, "plz install any Email app!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Reached after either path, including when starting the activity failed, since both
            // failures are caught above.
            RatePromptDialog.this.dismiss();
            // For rating 4 and promptId 7 the logged value is "4_rate_7".
            EventLogger.logEvent(StringBuilders.appendAndBuild(new StringBuilder().append("rate_pop_"), RatePromptDialog.this.promptId, ""), "" + RatePromptDialog.this.rating + "_rate_" + RatePromptDialog.this.promptId);
        }
    }
}
