/*
 * Keeps the online cutout material catalogue as a lazily created singleton. parseGroups turns a
 * server response into CutGroupRes groups, each holding the CutRes materials that fit the app's
 * version code, and fills both groups and the flat materials list. On success it posts
 * RefreshRunnable; on failure it posts GroupNotifyTask, which pushes groups into groupLiveData.
 * Observable observers are told after every call through the finally block, and the change flag is
 * also raised by the constructor and markChanged.
 */
package app.cutout.listeners;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.syneno.blend.effect.pics.cutouterapp.CutEffectResType;
import com.syneno.blend.effect.pics.cutouterapp.CutGroupRes;
import com.syneno.blend.effect.pics.cutouterapp.CutRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ResPrefs;

public final class CutResRepository extends Observable {

    /**
     * The field is volatile so that the double-checked locking in getInstance never hands out a
     * partly built object.
     */
    public static volatile CutResRepository instance;

    // Usable materials of every group after the first one.
    public ArrayList materials = new ArrayList();

    /**
     * Holds every parsed group in server order, including the first group, whose materials are
     * reordered.
     */
    public ArrayList groups = new ArrayList();
    public MutableLiveData<List<CutGroupRes>> groupLiveData = new MutableLiveData<>();

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * creates the repository.
     */
    public Handler handler = new Handler();

    public CutResRepository() {
        setChanged();
    }

    /**
     * A null response, or a status other than 200, resets the saved update time to 0 and keeps the
     * current lists. Short data or an empty array also keeps the lists, but leaves the update time
     * as it is. Observers are notified in every case.
     */
    public static void parseGroups(CutResRepository repository, String response, Context context) {
        // This check sits before the try, so a null repository throws without reaching the finally
        // block or notifying anyone.
        Objects.requireNonNull(repository);
        try {
            // Each return inside the try still runs the finally block, and that is how the early
            // exits notify observers too.
            if (response == null) {
                ResPrefs.saveUpdateTime(context, 0L);
                return;
            }
            JSONObject root = new JSONObject(response);
            if (root.getInt("status") != 200) {
                ResPrefs.saveUpdateTime(context, 0L);
                return;
            }
            String data = root.getString("data");
            // The length check ensures substring(5) below leaves at least one character.
            if (TextUtils.isEmpty(data) || data.length() < 6) {
                return;
            }
            // The group list is Base64 text after a five-character prefix.
            String payload = data.substring(5);
            // Invalid Base64 or JSON throws into the outer catch, which resets the update time and
            // clears groups.
            String decoded = new String(Base64.decode(payload.getBytes(), Base64.DEFAULT));
            JSONArray groupArray = new JSONArray(decoded);
            if (groupArray.length() <= 0) {
                return;
            }
            // The old lists are cleared only after a non-empty array has been decoded, so a
            // response that fails earlier keeps the previous catalogue.
            repository.materials.clear();
            repository.groups.clear();
            for (int i = 0; i < groupArray.length(); i++) {
                JSONObject groupObject = (JSONObject) groupArray.get(i);
                CutGroupRes group = new CutGroupRes();
                ArrayList list = new ArrayList();
                // Missing or null fields come back as -1 or an empty string; a present value of
                // the wrong type throws and aborts the whole parse.
                group.setId(repository.getIntField(groupObject, "id"));
                group.setName(repository.getStringField(groupObject, "name"));
                group.setIcon(repository.getStringField(groupObject, "icon"));
                group.setSort_num(repository.getIntField(groupObject, "sort_num"));
                // Groups without a material entry are left out.
                if (!groupObject.has("material")) {
                    continue;
                }
                // A group whose material array is empty is still added below, with an empty list.
                JSONArray materialArray = (JSONArray) groupObject.get("material");
                if (materialArray != null && materialArray.length() > 0) {
                    for (int j = 0; j < materialArray.length(); j++) {
                        JSONObject materialObject = (JSONObject) materialArray.get(j);
                        CutRes res = new CutRes();
                        res.setResType(CutEffectResType.ONLINE);
                        res.setResId(repository.getStringField(materialObject, "id"));
                        res.setGname(group.getName());
                        res.setUniqueId(repository.getStringField(materialObject, "uniqid"));
                        res.setResName(repository.getStringField(materialObject, "name"));
                        res.setImgUrl(repository.getStringField(materialObject, "image"));
                        res.setRawimg(repository.getStringField(materialObject, "rawimg"));
                        res.setImage_w_h(repository.getStringField(materialObject, "image_w_h"));
                        res.setZipUrl(repository.getStringField(materialObject, "data_zip"));
                        res.setMin_version(repository.getStringField(materialObject, "min_version"));
                        res.setMax_version(repository.getStringField(materialObject, "max_version"));
                        res.setIs_hot(repository.getIntField(materialObject, "is_hot"));
                        res.setIs_lock(repository.getIntField(materialObject, "is_lock"));
                        res.setIs_new(repository.getIntField(materialObject, "is_new"));
                        res.setDesc(repository.getStringField(materialObject, "desc"));
                        // A material is kept unless the app version is outside its range.
                        boolean supported = true;
                        try {
                            // The long version code is narrowed to int before it is compared with
                            // the bounds.
                            int versionCode = (int) getAppVersionCode(context.getApplicationContext());
                            String minVersion = res.getMin_version();
                            // Both bounds are inclusive. With version code 15, a min of "10" and a
                            // max of "15" keep the material, while a min of "16" or a max of "14"
                            // drops it. A bound that is not an integer throws
                            // NumberFormatException, which is caught and leaves the material kept.
                            if (minVersion != null && minVersion.length() > 0
                                    && versionCode < Integer.parseInt(minVersion)) {
                                supported = false;
                            } else {
                                String maxVersion = res.getMax_version();
                                if (maxVersion != null && maxVersion.length() > 0
                                        && versionCode > Integer.parseInt(maxVersion)) {
                                    supported = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (supported) {
                            list.add(res);
                            // The first group's materials stay only in that group's own list and
                            // never enter materials.
                            if (i > 0) {
                                repository.materials.add(res);
                            }
                        }
                    }
                }
                // Only the first group's list is reordered, through RandomOrderComparator. A failure
                // there is only logged, and the group is still added.
                if (i == 0) {
                    try {
                        int size = list.size();
                        Random random = new Random();
                        if (size > 0) {
                            Collections.sort(list, new RandomOrderComparator(random, size));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                group.setMaterial(list);
                repository.groups.add(group);
            }
            // Observable observers are notified synchronously on the calling thread, while
            // RefreshRunnable runs later on the handler's thread.
            repository.handler.post(new RefreshRunnable(repository));
        } catch (Throwable e) {
            // Any failure lands here, including one thrown while the lists are half filled; groups
            // is emptied, and GroupNotifyTask posts that empty list to groupLiveData.
            e.printStackTrace();
            ResPrefs.saveUpdateTime(context, 0L);
            repository.groups.clear();
            repository.handler.post(new GroupNotifyTask(repository));
        } finally {
            // setChanged is needed before each notifyObservers, because Observable clears the flag
            // once it notifies.
            repository.setChanged();
            repository.notifyObservers();
        }
    }

    public static CutResRepository getInstance() {
        // The check outside the lock keeps the usual path lock-free, and the second check inside
        // it stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (CutResRepository.class) {
                if (instance == null) {
                    instance = new CutResRepository();
                }
            }
        }
        return instance;
    }

    /**
     * JSONObject.isNull is true for a missing key and for a JSON null alike, so either one gives
     * an empty string instead of an exception.
     */
    public final String getStringField(JSONObject object, String key) throws JSONException {
        if (object.isNull(key)) {
            return "";
        }
        return object.getString(key);
    }

    /**
     * Follows the same rule as getStringField, with -1 as the absent value; a value that is not a
     * number makes getInt throw JSONException.
     */
    public final int getIntField(JSONObject object, String key) throws JSONException {
        if (object.isNull(key)) {
            return -1;
        }
        return object.getInt(key);
    }

    /**
     * Reads getLongVersionCode from Android P (API 28) on and the int versionCode field before it;
     * an unknown package name yields 0.
     */
    public static long getAppVersionCode(Context context) {
        long versionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
            versionCode = 0L;
        }
        return versionCode;
    }

    /**
     * Raises the flag so that the next notifyObservers call reaches the observers.
     */
    public static void markChanged(CutResRepository repository) {
        repository.setChanged();
    }
}
