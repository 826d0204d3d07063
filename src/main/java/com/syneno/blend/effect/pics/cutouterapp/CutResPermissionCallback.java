/*
 * Runs an effect selection only once the needed permissions are held. On TIRAMISU and later it
 * checks the media permission set; on earlier versions it checks the storage set. When they are
 * granted it calls onEffectSelected at once. Otherwise it stores the activity, item and group list
 * as a task in a static field of CutResTasks and requests permission, with request code 2 for
 * media and 1 for storage.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import android.os.Build;

import app.cutout.listeners.CutResTasks;
import permissioncheck.PermissionUtil;

import java.util.List;

public final class CutResPermissionCallback implements CutResAdapter.OnItemClickListener {

    public final MainActivity activity;
    public final List groups;

    public CutResPermissionCallback(MainActivity activity, List list) {
        this.activity = activity;
        this.groups = list;
    }

    public final void saveWithPermission(CutRes cutRes) {
        MainActivity mainActivity = this.activity;
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = CutResTasks.mediaPermissions;
            if (PermissionUtil.isGranted(mainActivity, permissions)) {
                activity.onEffectSelected(cutRes, groups);
                return;
            }
            CutResTasks.pendingTask = new CutResTasks.PendingCutTask(mainActivity, cutRes, groups);
            PermissionUtil.request(mainActivity, permissions, 2);
        } else {
            permissions = CutResTasks.storagePermissions;
            if (PermissionUtil.isGranted(mainActivity, permissions)) {
                activity.onEffectSelected(cutRes, groups);
                return;
            }
            CutResTasks.currentTask = new CutResTasks.CutTask(mainActivity, cutRes, groups);
            PermissionUtil.request(mainActivity, permissions, 1);
        }
    }
}
