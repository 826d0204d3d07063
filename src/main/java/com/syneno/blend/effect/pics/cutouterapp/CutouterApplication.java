/*
 * Application entry point that sets up process-wide services at startup: analytics, remote config,
 * the ad SDKs and the billing lifecycle observer. It also exposes the application Context and a
 * proState LiveData as statics, which screens such as CutPhotoSelector read to decide whether to
 * load ads. Failures in analytics and remote-config setup are swallowed so they cannot stop
 * startup.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.AppHelpers;
import com.applovin.sdk.AppLovinSdk;
import com.miribex.levelad.LevelAdLocalJsonManager;
import com.google.android.gms.ads.MobileAds;
import com.syneno.blend.effect.pics.cutouterapp.bill.BillingClientLifecycle;

import java.text.SimpleDateFormat;
import java.util.Date;

import analytics.AnalyticsReporter;
import app.cutout.listeners.OnFetchCompleteListener;
import remoteconfig.RemoteConfigHolder;
import remoteconfig.RemoteConfigSettings;
import tracking.EventTracker;

/**
 * Android Application class. Used for accessing singletons.
 */
public class CutouterApplication extends Application {
	public static Context appContext;

	/**
	 * Starts at false; CutPhotoSelector loads ads only while it holds FALSE.
	 */
	public static MutableLiveData<Boolean> proState = new MutableLiveData<>(false);
	@Override
	public final void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		try{
			AnalyticsReporter.Builder builder = new AnalyticsReporter.Builder();
			builder.logEnabled = false;
			builder.build(this);
		}catch (Exception e){

		}
		try{
			RemoteConfigHolder remoteConfig = RemoteConfigHolder.getInstance();
			if (remoteConfig != null) {
				RemoteConfigSettings.Builder settingsBuilder = new RemoteConfigSettings.Builder();
				RemoteConfigSettings settings = new RemoteConfigSettings(settingsBuilder);
				remoteConfig.setConfigSettingsAsync(settings);
				remoteConfig.prepare();
				remoteConfig.fetch(43200L).addOnCompleteListener(new OnFetchCompleteListener(remoteConfig));
			}

		}catch (Exception e){

		}

		MobileAds.initialize(appContext);
		AppLovinSdk.getInstance(this).setMediationProvider("max");
		AppLovinSdk.initializeSdk(this, null);
		LevelAdLocalJsonManager.getInstance().setLocalJsonFile(getApplicationContext(), "ad_json_local.json");
		LevelAdLocalJsonManager.getInstance().setApp_ad_version(24);

		// Marks the install's first calendar day. The first launch stores today's yyyy-MM-dd
		// string, and any later launch whose date string equals it also sets isFirstDay. A launch
		// on a different day leaves the flag untouched.
		Date date = new Date();
		String dateString = (new SimpleDateFormat("yyyy-MM-dd")).format(date);
		String firstDate = EventTracker.getValue(this, "temp", "firstdate");
		if (firstDate == null) {
			AppHelpers.isFirstDay = true;
			EventTracker.putValue(this, "temp", "firstdate", dateString);

		} else if (dateString.equals(firstDate)) {
			AppHelpers.isFirstDay = true;
		}
		// Ties the billing client to the whole process lifecycle rather than to a single activity.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(BillingClientLifecycle.getInstance(this));

	}

}
