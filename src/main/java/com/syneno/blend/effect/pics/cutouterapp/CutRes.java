/*
 * Serializable description of one cutout effect material: its URLs, display fields, lock and
 * version strings, and where its downloaded content lives on external storage. save prepares the
 * cuteffect directory under getExternalFilesDir and queues a DownloadTask on the worker executor,
 * which fetches zipUrl into cuteffect/<resName>. isContentExits checks the matching
 * cuteffect/<resName>_data folder for a config.json. On a save made while the SharedPreferences
 * first-run flag is missing, everything under cuteffect is wiped once. The two static helpers do
 * the file deletion for both paths.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import downloader.Downloader;
import downloader.TaskExecutors;

import java.io.File;
import java.io.Serializable;

public class CutRes implements Serializable {

    /**
     * Defaults hold until a setter overwrites them: unlocked, the 1_1 aspect string, and 1.0 for
     * both version bounds.
     */
    private int is_lock = 0;
    private String rawimg = "";
    private int sort_num;
    private String image_w_h = "1_1";
    private String min_version = "1.0";
    private String max_version = "1.0";
    private Object mTag;
    /**
     * Package-private so DownloadTask can read it directly; ONLINE selects the cached download,
     * and any other value, null included, selects the fresh one.
     */
    CutEffectResType resType;
    private int is_new;
    private String uniqueId;

    public String getUniqueId() {
        return uniqueId;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * FailureNotifier calls onFailure on this callback when the download cannot start or fails.
     */
    public static interface ResultCallback {
        public void onSuccess();

        public void onFailure();

        public void onStart();
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object mTag) {
        this.mTag = mTag;
    }

    public String getMin_version() {
        return min_version;
    }

    public void setMin_version(String min_version) {
        this.min_version = min_version;
    }

    public String getMax_version() {
        return max_version;
    }

    public void setMax_version(String max_version) {
        this.max_version = max_version;
    }

    public int getIs_lock() {
        return is_lock;
    }

    public void setIs_lock(int is_lock) {
        this.is_lock = is_lock;
    }

    public String getRawimg() {
        return rawimg;
    }

    public void setRawimg(String rawimg) {
        this.rawimg = rawimg;
    }


    public int getSort_num() {
        return sort_num;
    }

    public void setSort_num(int sort_num) {
        this.sort_num = sort_num;
    }

    public String getImage_w_h() {
        return image_w_h;
    }

    public void setImage_w_h(String image_w_h) {
        this.image_w_h = image_w_h;
    }

    private int is_hot;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private int position;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    private String desc;
    private String resName;

    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    private String gname;

    private String resId;

    private String imgUrl;
    private String descripUrl;
    private String type;
    private String zipUrl;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDescripUrl() {
        return descripUrl;
    }

    public void setDescripUrl(String descripUrl) {
        this.descripUrl = descripUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CutEffectResType getResType() {
        return resType;
    }

    public void setResType(CutEffectResType resType) {
        this.resType = resType;
    }

    /**
     * Returns true only when both the data folder and its config.json exist. A data folder without
     * config.json has its contents deleted and returns false. Example: cuteffect/hat_data holding
     * files but no config.json returns false and ends up empty.
     */
    public boolean isContentExits(Context context) {
        String data_path = context.getExternalFilesDir(null).getAbsolutePath() + "/cuteffect/" + getResName() + "_data";
        File data_dir = new File(data_path);
        File config = new File(data_path + "/config.json");
        if (data_dir.exists()) {
            if (config.exists()) {
                return true;
            } else {
                deleteUselessFile(data_path);
            }
        }
        return false;
    }

    public void save(final Context context, final ResultCallback callback) {
        //delete all data
        String is_first = null;
        // Reading the flag is wrapped so that any failure, Errors included, leaves is_first null
        // and triggers the cleanup below.
        try {
            is_first = context.getSharedPreferences("cuteffect", Context.MODE_PRIVATE).getString("is_first", null);
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        if (TextUtils.isEmpty(is_first)) {
            String data_path = context.getExternalFilesDir(null).getAbsolutePath() + "/cuteffect";
            // Removes everything inside cuteffect but keeps the folder itself; commit writes the
            // flag synchronously, so later saves skip this wipe.
            deleteUselessFile(data_path);
            SharedPreferences.Editor editor = context.getSharedPreferences("cuteffect", Context.MODE_PRIVATE).edit();
            editor.putString("is_first", "1");
            editor.commit();
        }

        final Downloader downloader = new Downloader();

        final String res_path = context.getExternalFilesDir(null).getAbsolutePath() + "/cuteffect/";

        // Makes sure the cuteffect folder exists before the worker thread writes into it.
        if (res_path.endsWith("/")) {
            File filter_dir = new File(res_path);
            if (!filter_dir.exists()) {
                filter_dir.mkdirs();
            }
        }
        // The download runs on the worker executor and save returns at once; failures reach the
        // callback through FailureNotifier.
        TaskExecutors.worker().execute(new DownloadTask(this, context, callback, downloader));
    }

    /**
     * Empties a directory without removing the directory itself, recursing into subfolders through
     * deleteDirectory; a plain file path is deleted outright. A missing path or an empty listing
     * does nothing, and any exception is swallowed. Example: cuteffect holding a.zip and a_data/
     * ends as an empty cuteffect folder.
     */
    public static void deleteUselessFile(String filepath) {
        try {
            File f = new File(filepath);// 定义文件路径
            if (f.isDirectory()) {
                File[] files = f.listFiles();// 如果是文件夹，则列出其中的文件
                if (files == null || files.length == 0) {
                    return;
                }
                for (int j = 0; j < files.length; j++) {
                    if (files[j].isDirectory()) {// 如果是文件夹递归调用
                        deleteDirectory(files[j]);
                    } else {// 否则直接删除文件
                        files[j].delete();
                    }
                }
            } else {// 如果非文件夹直接删除
                f.delete();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Deletes depth-first: children go before the folder, because File.delete fails on a non-empty
     * directory. A null listing leaves the folder in place.
     */
    public static void deleteDirectory(File f) {
        //如果该文件不存在则返回
        if (!f.exists()) {
            return;
        }
        //如果是文件则直接删除
        if (f.isFile()) {
            f.delete();
            return;
        }
        //循环递归删除目录中的所有内容
        File[] files = f.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            deleteDirectory(files[i]);
        }
        //删除完目录中的内容后删除该目录
        f.delete();
    }
}
