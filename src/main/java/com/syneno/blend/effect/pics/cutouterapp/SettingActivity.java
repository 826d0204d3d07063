/*
 * Runs the settings screen: it shows the installed version name and wires rows for going back,
 * sending feedback by email, sharing the app as text, and opening the privacy and terms pages in
 * PrivacyPolicyActivity. Each row is an independent click listener, and failures are either
 * swallowed or shown as a toast, so none of them closes the screen.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syneno.blend.effect.pics.cutout.R;
import com.privacy.ui.PrivacyPolicyActivity;

public class SettingActivity extends AppCompatActivity {
    /**
     * Zero requests no optional PackageInfo data; versionName and packageName are still filled.
     */
    public static final int PACKAGE_INFO_FLAGS = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_setting);


        TextView appVersionTxt = findViewById(R.id.txt_setting_version);
        // An empty version is shown if the package lookup fails.
        String appVersion = "";
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), PACKAGE_INFO_FLAGS);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
        }
        appVersionTxt.setText(appVersion);

        findViewById(R.id.iv_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.ly_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the version again on each tap rather than reusing the value shown on
                // screen.
                String appName = getResources().getString(com.wang.avi.R.string.app_name);

                PackageManager pm = getPackageManager();
                String packageName = getPackageName();
                String appVersion = "";
                try {
                    PackageInfo pi = pm.getPackageInfo(packageName, PACKAGE_INFO_FLAGS);
                    appVersion = pi.versionName;
                } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                }

                // ACTION_SENDTO with a mailto URI limits handlers to email apps. The body carries
                // the app name, version, device model and OS release, followed by an empty
                // suggestion line. Failures, such as no app handling the intent, are only printed.
                String target = "mailto:";
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    target = target + "feedback@app.example";
                    intent.setData(Uri.parse(target));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "for " + appName);
                    intent.putExtra(Intent.EXTRA_TEXT, "App Name: " + appName + " android\r\n" +
                            "App Version:" + appVersion + "\r\n" +
                            "Phone:" + Build.MODEL + "\r\n" +
                            "System Version:" + Build.VERSION.RELEASE + "\r\n\n" +
                            "Your Suggestion:" + "\r\n");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.ly_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage("http://policy.example/PrivacyPolicy/", "Privacy Policy");
            }
        });

        findViewById(R.id.ly_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text ends with a store details link built from the package name, which
                // is empty if the lookup fails.
                String packageName = "";
                try {
                    PackageManager pm = getApplicationContext().getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(getPackageName(), PACKAGE_INFO_FLAGS);
                    packageName = pi.packageName;
                } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                }
                String appName = SettingActivity.this.getResources().getString(com.wang.avi.R.string.app_name);
                String emailBody = (SettingActivity.this.getResources().getString(com.wang.avi.R.string.app_name)) +
                        ":get it from Google play：" + " https://play.google.com/store/apps/details?id=" + packageName;

                Activity mActivity = SettingActivity.this;
                try {
                    // ACTION_SEND with text/plain lets any share target handle it, and a failure
                    // is silently ignored.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                    intent.putExtra(Intent.EXTRA_TEXT, emailBody);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        findViewById(R.id.ly_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage("http://policy.example/TermsofService/", "Terms of Service");
            }
        });
    }

    /**
     * Hands the title, URL and an "upload_point" flag of false to PrivacyPolicyActivity, and shows
     * a retry toast if starting it throws.
     */
    public final void openWebPage(String url, String title) {
        try {
            Intent intent = new Intent(SettingActivity.this, PrivacyPolicyActivity.class);
            intent.putExtra("policy_title", title);
            intent.putExtra("url", url);
            intent.putExtra("upload_point", false);
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(SettingActivity.this, "please reopen app and retry", Toast.LENGTH_SHORT).show();
        }
    }
}
