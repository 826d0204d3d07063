package com.syneno.blend.effect.pics.cutouterapp;

import download.Downloader;

/**
 * Carries the task and both paths. dataPath ends with "/", and targetPath does not.
 */
public final class DownloadListener extends Downloader.Listener {
    public final DownloadTask task;
	public final String targetPath;
	public final String dataPath;

	public DownloadListener(DownloadTask task, String targetPath, String dataPath) {
        this.task = task;
        this.targetPath = targetPath;
        this.dataPath = dataPath;
    }
}
