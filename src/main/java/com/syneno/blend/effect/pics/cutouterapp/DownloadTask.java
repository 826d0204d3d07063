/*
 * Worker job created by CutRes.save that builds the archive and data paths for one material and
 * starts its download with a DownloadListener attached.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import android.content.Context;
import android.text.TextUtils;

import downloader.Downloader;
import downloader.TaskExecutors;

public final class DownloadTask implements Runnable {
    public final CutRes res;
	public final Context context;
	public final CutRes.ResultCallback callback;
	public final Downloader downloader;

	public DownloadTask(CutRes res, Context context, CutRes.ResultCallback callback, Downloader downloader) {
        this.res = res;
        this.context = context;
        this.callback = callback;
        this.downloader = downloader;
    }

    @Override
    public void run() {
        String zipUrl = res.getZipUrl();
        // With no zip URL there is nothing to fetch, and the task returns without calling back.
        if(TextUtils.isEmpty(zipUrl))
            return;
        try {
            final String target_path = context.getExternalFilesDir(null).getAbsolutePath()+"/cuteffect/"+res.getResName();
            // The same _data folder that CutRes.isContentExits checks for config.json.
            final String data_path =  context.getExternalFilesDir(null).getAbsolutePath()+"/cuteffect/"+res.getResName()+"_data"+"/";
            DownloadListener listener = new DownloadListener(this, target_path, data_path);

            // ONLINE materials use the cached download; any other resType, null included, forces a
            // fresh download that uses the context.
            if(res.resType == CutEffectResType.ONLINE) {
                downloader.downloadCached(zipUrl, target_path,listener);
            }else
                downloader.downloadFresh(context, zipUrl, target_path, listener);
        }catch(Exception e){
            // Building the paths or starting the download can throw, for example when
            // getExternalFilesDir returns null; the error becomes an onFailure callback.
            TaskExecutors.Dispatcher.get().execute(new FailureNotifier(this));
        }
    }

}
