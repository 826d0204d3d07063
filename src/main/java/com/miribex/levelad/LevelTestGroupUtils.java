/*
 * Reads the ad layout JSON, taken from remote config when it is valid and otherwise from the asset
 * copy, and extracts settings from it. getIntPartAdLevelBuild turns one ad part's entry into a
 * LevelAdIdsBuild of groups and levels. The other getters each read one value under a fixed
 * section and fall back to a default when the JSON, the section or the value is missing or not a
 * number. Each call reparses the whole JSON, and all parse errors are swallowed.
 */
package com.miribex.levelad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import remoteconfig.RemoteConfigHolder;

import org.json.JSONObject;

import analytics.EventLogger;

public class LevelTestGroupUtils {

	/***
	 * Builds the test groups and their ad levels for the given ad part.
	 *
	 * @param partadname
	 * @return
	 */
	public static LevelAdIdsBuild getIntPartAdLevelBuild(Context context,
			String partadname) {
		// Created before parsing so that any failure still returns this object, empty or with the
		// groups parsed so far.
		final LevelAdIdsBuild build = new LevelAdIdsBuild(partadname);
	
		String jsonString=getJsonString();
		if (jsonString != null && jsonString.length() > 0) {
			try {
				final JSONObject jsonPartObj = new JSONObject(jsonString);
				// getJSONObject throws when the part is absent, leaving the build with count 0 and
				// no groups.
				JSONObject partAdObj = jsonPartObj.getJSONObject(partadname);
				String testgroupcount = partAdObj
						.optString("group_count");
				// optString returns an empty string for a missing key, so parseInt throws and the
				// build stays empty.
				int testGroupCount = Integer.parseInt(testgroupcount);
				// The count is stored before any group is parsed, so an early failure leaves fewer
				// groups than this count; getIdlist then reads only those.
				build.setTestGroupCount(testGroupCount);
				// Groups are read from keys group1 through groupN, and the 1-based number is kept
				// as the group index.
				for (int j = 0; j < testGroupCount; j++) {
					int groupCount = j + 1;
					LevelAdIdsBuild.TestGroupInfo info = new LevelAdIdsBuild.TestGroupInfo();
					info.setGroupIndex(groupCount);
					JSONObject jsonAdGroupObj = partAdObj
							.getJSONObject("group" + groupCount);
					String groupRate = jsonAdGroupObj
							.optString("group_rate");
					info.setGroupRate(Integer.parseInt(groupRate));
					boolean isbottomfill;
					// Any bottom_fill value other than exactly "0", including a missing key, marks
					// the group as bottom fill.
					if (!"0".equals(jsonAdGroupObj.optString("bottom_fill"))) {
						isbottomfill = true;
					} else {
						isbottomfill = false;
					}

					info.setBottomfill(isbottomfill);
					String count = jsonAdGroupObj
							.optString("level_count");
					int adcount = Integer.parseInt(count);
					info.setLevelCount(adcount);
					for (int i = 0; i < adcount; i++) {
						int level = i + 1;
						LevelAdIdsBuild.IdsInfo idsinfo = new LevelAdIdsBuild.IdsInfo();
						// Each level value is "type,id". For example, "typeA,id1" gives adtype
						// typeA and id id1, and any fields after the second are ignored. A missing
						// level has no second field, so indexing throws. That drops this group and
						// ends the loop, so later groups are lost as well.
						String adinfo = jsonAdGroupObj.optString(
								"level" + level).split(",")[1];
						String adname = jsonAdGroupObj.optString(
								"level" + level).split(",")[0];
						idsinfo.setAdtype(adname);
						idsinfo.setId(adinfo);
						idsinfo.setBottomfill(isbottomfill);
						idsinfo.setLevel(level);
						idsinfo.setTestGroup(groupCount);
						info.addidsinfo(idsinfo);
					}
					// A group is added only after all of its levels have parsed.
					build.addTestGroupInfo(info);
				}

			} catch (Exception e) {
			}
		}

		return build;
	}

	/**
	 * True only when the root has ad_json_version at least the local version; for example, 3
	 * against 1 passes. Any parse failure gives false.
	 */
	private static boolean checkJsonValid(String ad_json, int local_app_ad_version) {
		boolean isValid = false;
		try {
			JSONObject obj = new JSONObject(ad_json);
			if (obj.has("ad_json_version") && obj.getInt("ad_json_version") >= local_app_ad_version) {
				isValid = true;
			}
		} catch (Exception e) {
		}
		return isValid;
	}

	public static int getReloadWhenClose(Context context, String fill_reload){
		// Defaults to 1 when the JSON, the reload_after_click section or the key is missing or not
		// an integer.
		int replaytimes=1;
		String jsonString=getJsonString();
		if (jsonString != null && jsonString.length() > 0) {
			try {
				final JSONObject jsonPartObj = new JSONObject(jsonString);
				JSONObject partAdObj = jsonPartObj.getJSONObject("reload_after_click");
				String reloadtimes = partAdObj.optString(fill_reload);
				replaytimes=Integer.parseInt(reloadtimes);
			} catch (Exception e) {
			}
		}
		return replaytimes;
	}

	public static int getDismissWhenClose(Context context, String fill_dismiss){
		// Same fallback pattern as above, with default 1, read from the dismiss_after_click
		// section.
		int close=1;
		String jsonString=getJsonString();
		if (jsonString != null && jsonString.length() > 0) {
			try {
				final JSONObject jsonPartObj = new JSONObject(jsonString);
				JSONObject partAdObj = jsonPartObj.getJSONObject("dismiss_after_click");
				String dismiss = partAdObj.optString(fill_dismiss);
				close=Integer.parseInt(dismiss);
			} catch (Exception e) {
			}
		}
		return close;
	}

	public static int getOverTime(Context context, String fill_overttimes){
		// Defaults to 35 when the overtimes section or the key cannot be read as an integer.
		int overtime=35;
		String jsonString=getJsonString();
		if (jsonString != null && jsonString.length() > 0) {
			try {
				final JSONObject jsonPartObj = new JSONObject(jsonString);
				JSONObject partAdObj = jsonPartObj.getJSONObject("overtimes");
				String text = partAdObj.optString(fill_overttimes);
				overtime=Integer.parseInt(text);
			} catch (Exception e) {
			}
		}
		return overtime;
	}

	public static int getBannerConfig(String key){
		// The banner, native, interstitial, reward and app-open config getters share this pattern
		// and return 0 when their section or key is unusable.
		int value=0;
		String jsonString=getJsonString();
		if (jsonString != null && jsonString.length() > 0) {
			try {
				final JSONObject jsonPartObj = new JSONObject(jsonString);
				JSONObject partAdObj = jsonPartObj.getJSONObject("bannerad_config");
				String text = partAdObj.optString(key);
				value=Integer.parseInt(text);
			} catch (Exception e) {
			}
		}
		return value;
	}

	public static int getNativeConfig(String key){
		int value=0;
		String jsonString=getJsonString();
		if (jsonString != null && jsonString.length() > 0) {
			try {
				final JSONObject jsonPartObj = new JSONObject(jsonString);
				JSONObject partAdObj = jsonPartObj.getJSONObject("nativead_config");
				String text = partAdObj.optString(key);
				value=Integer.parseInt(text);
			} catch (Exception e) {
			}
		}
		return value;
	}

	public static int getIntAdConfig(String key){
		int value=0;
		String jsonString=getJsonString();
		if (jsonString != null && jsonString.length() > 0) {
			try {
				final JSONObject jsonPartObj = new JSONObject(jsonString);
				JSONObject partAdObj = jsonPartObj.getJSONObject("intad_config");
				String text = partAdObj.optString(key);
				value=Integer.parseInt(text);
			} catch (Exception e) {
			}
		}
		return value;
	}

	public static int getRewardConfig(String key){
		int value=0;
		String jsonString=getJsonString();
		if (jsonString != null && jsonString.length() > 0) {
			try {
				final JSONObject jsonPartObj = new JSONObject(jsonString);
				JSONObject partAdObj = jsonPartObj.getJSONObject("rewardad_config");
				String text = partAdObj.optString(key);
				value=Integer.parseInt(text);
			} catch (Exception e) {
			}
		}
		return value;
	}

	public static int getOpenappAdConfig(String key){
		int value=0;
		String jsonString=getJsonString();
		if (jsonString != null && jsonString.length() > 0) {
			try {
				final JSONObject jsonPartObj = new JSONObject(jsonString);
				JSONObject partAdObj = jsonPartObj.getJSONObject("appopenad_config");
				String text = partAdObj.optString(key);
				value=Integer.parseInt(text);
			} catch (Exception e) {
			}
		}
		return value;
	}

	public static String getOpenappAdId(){
		// Returns an empty string when the JSON or the base_openappad section is missing;
		// optString also gives an empty string for a missing id.
		String id="";
		String jsonString=getJsonString();
		if (jsonString != null && jsonString.length() > 0) {
			try {
				final JSONObject jsonPartObj = new JSONObject(jsonString);
				JSONObject partAdObj = jsonPartObj.getJSONObject("base_openappad");
				id = partAdObj.optString("id");
			} catch (Exception e) {
			}
		}
		return id;
	}

	// Prefers the remote config when it is valid for this app's ad version, else the local assets JSON.
	private static String getJsonString() {
		String jsonData;
		try {
			jsonData =RemoteConfigHolder.getInstance().getString("ad_levelpart_info");
			// Falls back when the remote value is empty or older than the app ad version. The
			// local string may still be null if the asset load has not finished.
			if (TextUtils.isEmpty(jsonData) || !checkJsonValid(jsonData, LevelAdLocalJsonManager.getInstance().getApp_ad_version())) {
				jsonData = LevelAdLocalJsonManager.getInstance().getLocalJsonAd();
			}
		} catch (Exception e) {
			try {
				// "\\s*" removes all whitespace, so "Model X 1" is logged as "ModelX1".
				String device = Build.MODEL != null ? Build.MODEL.trim().replaceAll("\\s*",  "") : "";
				EventLogger.logEvent("firebase_exception", Build.MANUFACTURER, device);
			}
			catch (Exception e1){
			}
			// After any remote lookup failure, the local assets JSON is used, even when logging
			// the event itself failed.
			jsonData = LevelAdLocalJsonManager.getInstance().getLocalJsonAd();
		}
		return jsonData;
	}
}
