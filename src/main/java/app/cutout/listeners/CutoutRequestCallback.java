/*
 * Handles the network reply to a cutout request made from an AdjustMaskActivity, reading and
 * writing that activity's fields directly. On either reply it first checks imageTask: if it is
 * missing or already started, the reply counts as late; otherwise the timeout is cancelled and
 * imageTask cleared. A status of 200 with a decodable scoremap becomes a mask that replaces
 * maskBitmap, is saved as a PNG with its rect in the mask cache, and opens the mask editor on the
 * UI thread. Other outcomes log an event and, unless a started task already handled them, post a
 * failure message to the UI thread.
 */
package app.cutout.listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.AppHelpers;
import com.syneno.blend.effect.pics.cutouterapp.AdjustMaskActivity;
import com.syneno.blend.effect.pics.cutouterapp.utils.CutItem;

import analytics.AnalyticsReporter;
import app.cutout.ui.MaskCache;
import app.cutout.ui.NetClient;
import app.cutout.ui.TimeoutTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class CutoutRequestCallback implements NetClient.ResponseCallback {
    /**
     * The activity's fields are changed from this callback directly, while UI steps are posted
     * through runOnUiThread.
     */
    public final AdjustMaskActivity activity;
    /**
     * Send time in milliseconds, compared with System.currentTimeMillis to report how long
     * recognition took.
     */
    public final long startTime;

    public CutoutRequestCallback(AdjustMaskActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public final void onSuccess(String body) {
        Bitmap bitmap;
        AdjustMaskActivity activity = this.activity;
        try {
            AppHelpers.logEvent(activity, "cutout_request_response");
            // No imageTask means no request is being awaited, so the reply is treated as late: a
            // failure is shown and a timeout event is logged.
            if (activity.imageTask == null) {
                activity.runOnUiThread(new ResetCutoutTask(activity));
                AppHelpers.logEvent(this.activity, "cutout_request_response_15s_out");
                return;
            }
            // A started task means its timeout already fired and showed the failure, so the stale
            // result is dropped and only logged.
            if (activity.imageTask.started) {
                activity.imageTask = null;
                AppHelpers.logEvent(activity, "cutout_request_response_15s_out");
                return;
            }
            // Cancelling the timeout and clearing imageTask marks this reply as the one that
            // answered; any later check of imageTask finds it null.
            TimeoutTask.cancelTimeout(activity.imageTask);
            this.activity.imageTask = null;
            long currentTimeMillis = System.currentTimeMillis();

            // Analytics errors are swallowed so that they cannot stop the reply from being
            // handled.
            try {
                // Whole seconds, truncated: a reply 2,700 ms after startTime is reported as 2.
                int timeTaken = (int) ((currentTimeMillis - startTime) / 1000);
                HashMap<String, String> params = new HashMap<>();
                params.put("cutpaster_recognize_time", String.valueOf(timeTaken));
                AnalyticsReporter.logEvent("cutpaster_recognize_time", params);
                HashMap<String, String> params2 = new HashMap<>();
                params2.put("recognize_thing", "recognize_suc");
                AnalyticsReporter.logEvent("recognize_thing", params2);
            } catch (Exception e) {
            }

            // A body that cannot be parsed throws into the outer catch, which shows the failure
            // and logs an unknown-error event.
            JSONObject jsonObject = JSON.parseObject(body);
            if (jsonObject.containsKey("status")) {
                int statusCode = jsonObject.getIntValue("status");
                if (statusCode == 200) {
                    AppHelpers.logEvent(this.activity, "cutout_response_ok");
                    // The data field is parsed a second time, as a CutItem; a null item leads to
                    // the failure posted at the end of this branch.
                    CutItem item = JSON.parseObject(jsonObject.getString("data"), CutItem.class);
                    if (item != null) {
                        if (!TextUtils.isEmpty(item.getScoremap())) {
                            String scoremap = item.getScoremap();
                            bitmap = null;
                            try {
                                // A bad payload leaves bitmap null and leads to the reset below.
                                byte[] data = Base64.decode(scoremap, Base64.DEFAULT);
                                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Both the decoded score map and the built mask must be non-null and
                            // not recycled; otherwise control falls through to the failure posted
                            // below.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                Bitmap maskBitmap = AdjustMaskActivity.buildMask(activity, activity.sourceBitmap, bitmap, this.activity.brushSize);
                                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                                    // The previous mask is recycled before it is replaced, so its
                                    // pixel memory is released.
                                    if (!(this.activity.maskBitmap == null || this.activity.maskBitmap.isRecycled())) {
                                        this.activity.maskBitmap.recycle();
                                    }
                                    this.activity.maskBitmap = maskBitmap;
                                    // maskReady is set before the file is written, so a failed
                                    // save still leaves the new mask usable in memory.
                                    this.activity.maskReady = true;
                                    String maskDir = MaskCache.getCacheDir(this.activity);
                                    // The file name is derived from the image path, so each source
                                    // image maps to one mask file, and a new result overwrites the
                                    // old one.
                                    String filePath = maskDir + MaskCache.getDataFileName(activity.imageUri.getPath());
                                    File maskFile = new File(filePath);
                                    // An existing file is deleted; otherwise the cache directory
                                    // is created when missing. Errors in both steps are only
                                    // printed.
                                    if (maskFile.exists()) {
                                        try {
                                            maskFile.delete();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        File dir = new File(maskDir);
                                        try {
                                            if (!dir.exists()) {
                                                dir.mkdirs();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        // The file is written as a PNG, which ignores the quality
                                        // value of 100, and try-with-resources closes the stream;
                                        // write errors are only printed.
                                        if (maskFile.exists()) {
                                            maskFile.delete();
                                        }
                                        try (FileOutputStream fos = new FileOutputStream(maskFile)) {
                                            maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                            fos.flush();
                                        }
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // The CutItem's rect is stored under the same image path as
                                    // the mask file.
                                    MaskCache.saveRect(activity, activity.toCutoutRect(item), activity.imageUri.getPath());
                                // The score map is recycled unless buildMask returned that same
                                // object, which now backs activity.maskBitmap.
                                if (!(bitmap.isRecycled() || bitmap == maskBitmap)) {
                                    bitmap.recycle();
                                }
                                // The editor opens only after the mask is in place and saved, and
                                // it opens on the UI thread.
                                this.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        activity.showMaskEditor();
                                    }
                                });
                                return;
                                }
                            }
                        }
                        // Reached when the scoremap is empty, cannot be decoded, or the mask
                        // cannot be built.
                        this.activity.runOnUiThread(new ResetCutoutRunnable(this));
                        return;
                    }
                    // Reached when the data field gives no CutItem.
                    this.activity.runOnUiThread(new ResetCutoutRunnable(this));
                    return;
                }

                // A non-200 status is reported with a "code:" prefix; for example, status 404 is
                // sent as "code:404".
                AppHelpers.logEvent(activity, "cutout_response_error");
                HashMap<String, String> params = new HashMap<>();
                StringBuilder sb = new StringBuilder("code:");
                sb.append(statusCode);
                params.put("status", sb.toString());
                AnalyticsReporter.logEvent("cutout_response_error", params);
                if (activity.imageTask == null) {
                    activity.runOnUiThread(new ResetCutoutRunnable(this));
                    return;
                }
                if (activity.imageTask.started) {
                    activity.imageTask = null;
                    return;
                }
                TimeoutTask.cancelTimeout(activity.imageTask);
                activity.imageTask = null;
                // resultBitmap is recycled only when it is a separate bitmap; when it is the same
                // object as sourceBitmap it is kept, because recycling it would also destroy the
                // source.
                if (!(activity.resultBitmap == null || this.activity.resultBitmap.isRecycled() || this.activity.resultBitmap == this.activity.sourceBitmap)) {
                    this.activity.resultBitmap.recycle();
                }
                this.activity.resultBitmap = null;
                this.activity.runOnUiThread(new CutoutFailureRunnable(this));
                return;
            }
            // A body without a status key is logged and shown as a failure.
            AppHelpers.logEvent(this.activity, "cutout_response_no_status");
            this.activity.runOnUiThread(new ResetCutoutRunnable(this));
        } catch (Exception e) {
            // Any exception thrown above ends here, and the failure is still shown on the UI
            // thread.
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    AdjustMaskActivity.showRecognizeFailed(activity);
                }
            });
            AppHelpers.logEvent(this.activity, "cutout_response_unkown_error");
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        AppHelpers.logEvent(this.activity, "cutout_request_fail");
        AdjustMaskActivity activity = this.activity;
        if (activity.imageTask != null) {
            if (activity.imageTask.started) {
                activity.imageTask = null;
                AppHelpers.logEvent(this.activity, "cutout_request_fail_15s_out");
                return;
            }
            TimeoutTask.cancelTimeout(activity.imageTask);
            this.activity.imageTask = null;
            // A null exception or an empty message is not reported, but the failure is still
            // shown.
            if (exception != null) {
                String cause = exception.getMessage();
                if (!TextUtils.isEmpty(cause)) {
                    HashMap<String, String> paramMap = new HashMap<>();
                    paramMap.put("cutpaste_error", cause);
                    AnalyticsReporter.logEvent("cutpaste_error", paramMap);
                    HashMap<String, String> paramMap2 = new HashMap<>();
                    paramMap2.put("message", cause);
                    AnalyticsReporter.logEvent("cutout_fail", paramMap2);
                }
            }
            if (!(this.activity.resultBitmap == null || this.activity.resultBitmap.isRecycled() || this.activity.resultBitmap == this.activity.sourceBitmap)) {
                this.activity.resultBitmap.recycle();
            }
            this.activity.resultBitmap = null;
            // SafeResetCutoutRunnable ignores any exception thrown while the failure is shown.
            this.activity.runOnUiThread(new SafeResetCutoutRunnable(this));
            return;
        }
        // With no pending task, the failure is still shown and the reply is logged as late.
        this.activity.runOnUiThread(new CutoutFailureRunnable(this));
        AppHelpers.logEvent(this.activity, "cutout_request_fail_15s_out");
    }
}
