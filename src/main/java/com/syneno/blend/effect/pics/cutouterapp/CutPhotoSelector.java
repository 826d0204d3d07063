/*
 * Photo picker screen that turns a captured or chosen picture into a file Uri and passes it to
 * AdjustMaskActivity. It either starts that activity with the chosen CutRes or, in result mode,
 * returns the Uri to its caller. Camera capture is checked for permissions first, and the grant
 * comes back through onRequestPermissionsResult with request code 0. The isProcessing flag blocks
 * a second hand-off until onResume clears it. When the app is not in the pro state, resuming also
 * preloads reward and banner ads.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.android.billingclient.api.AppHelpers;
import com.miribex.levelad.bannerad.PicsJoinBannerAdManager;
import com.miribex.levelad.rewardad.RewardAdManager;
import com.syneno.blend.effect.pics.cutout.R;

import appconfig.AppPermissions;
import permissioncheck.PermissionUtil;
import app.photoselector.ui.PhotoSelectorActivity;

import java.io.File;

public class CutPhotoSelector extends PhotoSelectorActivity {
	public boolean isProcessing = false;
	public CutRes effectRes;
	public boolean resultMode = false;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Result mode needs no material, so only the other mode finishes the screen when
		// effect_res is absent.
		resultMode = getIntent().getBooleanExtra("MODE", false);
		effectRes = (CutRes) getIntent().getSerializableExtra("effect_res");
		if(effectRes == null && !resultMode){
			finish();
			Toast.makeText(this,"The material has error",Toast.LENGTH_SHORT).show();
		}
		arrowUp = true;
		AppHelpers.logEvent(this,"material_gallery_show");
	}

	@Override
	public final void onStorageUnavailable() {

	}

	@Override
	public final void onPictureMissing() {

	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 0 matches the request made in takePhoto; a partial grant does nothing.
		if (requestCode == 0) {
			if (PermissionUtil.allGranted(grantResults)) {

				proceedAfterPermission();
			}
		}
	}

	public final void proceedAfterPermission() {
		// Calls the superclass capture directly, because calling the override here would run the
		// permission check again.
		super.takePhoto();
	}

	@Override
	public final void onResume() {
		super.onResume();
		isProcessing = false;
		// Ads load only when proState holds FALSE; a null value skips them, just as the pro state
		// does.
		if (Boolean.FALSE.equals(CutouterApplication.proState.getValue())) {
			try {
				RewardAdManager.getInstance("base_rewardad").load(this, null);
				PicsJoinBannerAdManager.getInstance("editor_banner").loadAd(this,null);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void takePhoto() {
		String[] requiredPermissions = AppPermissions.REQUIRED;
		if (!PermissionUtil.isGranted(this, requiredPermissions)) {
			PermissionUtil.request(this, requiredPermissions,
					0);
		}else{
			proceedAfterPermission();
		}
	}

	@Override
	public final void onPhotoCaptured(Uri photoUri) {
		// A null capture Uri shows the warning_no_sdmemory message and opens nothing.
		if(photoUri == null)
			Toast.makeText(this,R.string.warning_no_sdmemory,Toast.LENGTH_LONG).show();
		else
			openAdjustMask(photoUri);
	}

	@Override
	public final void onPhotoSelected(Uri photoUri) {
		openAdjustMask(photoUri);
	}

	public final void openAdjustMask(Uri uri){
		// Stops a second pick from opening the editor twice; the flag stays set until onResume
		// resets it.
		if(isProcessing)return;
		isProcessing = true;
		if (uri != null) {
			if (!uri.toString().startsWith("file://")) {
				uri = Uri.fromFile(new File(uri.toString()));
			}
			if (resultMode) {
				Intent intent = new Intent(this, AdjustMaskActivity.class);
				intent.putExtra("uri", uri);
				setResult(RESULT_OK, intent);
				finish();
			}else {
				Intent intent = new Intent(this, AdjustMaskActivity.class);
				intent.putExtra("uri", uri);
				intent.putExtra("effect_res", effectRes);
				startActivity(intent);
			}
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

	}

	@Override
	public final void onPause(){
		super.onPause();
	}
}
