/*
 * Opens PrivacyPolicyActivity with a title, a URL and upload_point off. It checks that the title
 * is shown, that the URL goes to the WebView, and that the back arrow finishes the screen.
 */
package com.privacy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.syneno.blend.effect.pics.cutout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void showsTitleLoadsUrlAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicyActivity.class)
                .putExtra("policy_title", "Terms of Service")
                .putExtra("url", "http://policy.example/TermsofService/")
                .putExtra("upload_point", false);
        // setup runs the activity through create, start and resume, so its views are bound before
        // the asserts.
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();

        assertEquals("Terms of Service", ((TextView) activity.findViewById(R.id.tv_policy_page_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.policy_web_view);
        // The shadow records the last URL passed to loadUrl, so this holds without any network.
        assertEquals("http://policy.example/TermsofService/", shadowOf(webView).getLastLoadedUrl());
        activity.findViewById(R.id.iv_policy_page_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
