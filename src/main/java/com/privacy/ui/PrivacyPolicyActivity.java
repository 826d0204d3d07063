/*
 * Full-screen page with a title bar and a back button that loads a web page named by the launching
 * intent.
 */
package com.privacy.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syneno.blend.effect.pics.cutout.R;

/**
 * Shows the privacy policy or terms page in a WebView. Extras: "policy_title" (the title),
 * "url" (the page) and "upload_point" (passed as false by every caller; not used here).
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        ((TextView) findViewById(R.id.tv_policy_page_title)).setText(getIntent().getStringExtra("policy_title"));
        findViewById(R.id.iv_policy_page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole page; the web history is not stepped back.
                finish();
            }
        });
        WebView webView = findViewById(R.id.policy_web_view);
        // Links open inside the page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Loads the "url" extra exactly as given, with the WebView's default settings.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
