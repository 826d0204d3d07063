/*
 * Builds SettingActivity on a plain Application, so the app's own application class does not run,
 * and checks what each settings row starts. One test reads the version label, then clicks
 * feedback, share, both policy rows and back in turn, reading the started intent after each click.
 * assertPolicyPage is public and static so the policy-page check can be reused.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.privacy.ui.PrivacyPolicyActivity;
import com.syneno.blend.effect.pics.cutout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingActivityTest {

    @Test
    public void showsVersionAndStartsMailShareAndPolicyPages() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The version label reads "1.0" in the test build.
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.txt_setting_version)).getText().toString());

        activity.findViewById(R.id.ly_feedback).performClick();
        // Each click's intent is read right after it, because getNextStartedActivity removes
        // intents one at a time in start order.
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        assertEquals("for Cutout", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the failure message so a failed check prints the actual mail text.
        assertTrue(body, body.contains("Cutout") && body.contains("1.0")
                && body.contains(Build.MODEL) && body.contains(Build.VERSION.RELEASE));

        activity.findViewById(R.id.ly_share).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The share text must end with the store details query for this package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.syneno.blend.effect.pics.cutout"));

        activity.findViewById(R.id.ly_privacy).performClick();
        assertPolicyPage(shadow.getNextStartedActivity(), "Privacy Policy", "http://policy.example/PrivacyPolicy/");
        activity.findViewById(R.id.ly_terms).performClick();
        assertPolicyPage(shadow.getNextStartedActivity(), "Terms of Service", "http://policy.example/TermsofService/");

        activity.findViewById(R.id.iv_setting_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * upload_point is read with a default of true, so the check fails both when the extra is
     * missing and when it is true.
     */
    public static void assertPolicyPage(Intent intent, String title, String url) {
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("policy_title"));
        assertEquals(url, intent.getStringExtra("url"));
        assertFalse(intent.getBooleanExtra("upload_point", true));
    }
}
