package app.content;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import com.applovin.exoplayer2.c.i_2;
import com.applovin.exoplayer2.i.k_2;
import com.applovin.exoplayer2.m.m_2;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.abt.AbtException;
import com.inmobi.media.ab;
import com.inmobi.media.da;
import com.inmobi.media.ei;
import com.inmobi.media.er;

import config.RemoteConfigHolder;

import configstore.ConfigCache;
import configstore.ConfigFile;
import configstore.ConfigSnapshot;

import eventstore.EventDatabase;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import sync.SyncGuard;

import transport.DeliveryContext;

import uploads.StartupScheduler;
import uploads.UploadRunner;

import views.ReceivedContent;
import views.ViewSupport;

/**
 * Single adapter for many callback interfaces. Each callback casts target to the type it needs, so
 * an instance built with the wrong target throws ClassCastException only when that callback runs.
 * kind matters only in execute().
 */
public final class ContentCallbackAdapter implements CommitContentListener, i_2.a_2, m_2.b_2.a_2, SyncGuard.GuardedWork, Continuation, SuccessContinuation, ab, er.c_2 {
   public final int kind;
   public final Object target;

   public ContentCallbackAdapter(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void finish() {
      da.a((da)this.target);
   }

   @Override
   public final boolean commitContent(InputContentWrapper content, int flags, Bundle bundle) {
      // target must be a View for this callback.
      View view = (View)this.target;
      int sdk = Build.VERSION.SDK_INT;
      boolean handled = false;
      // bit 0 asks for a read grant on the content URI
      if (sdk >= 25 && (flags & 1) != 0) {
         try {
            // If the read grant fails, the content is dropped and false is returned before
            // anything is delivered.
            content.impl.requestPermission();
         } catch (Exception e) {
            Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
            return handled;
         }
         InputContentInfo info = (InputContentInfo)content.impl.unwrap();
         // The caller's bundle is copied rather than edited, so adding the extra leaves it
         // unchanged.
         if (bundle == null) {
            bundle = new Bundle();
         } else {
            bundle = new Bundle(bundle);
         }
         bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
      }
      // The clip carries exactly one item: the content URI.
      ClipData data = new ClipData(content.impl.getDescription(), new ClipData.Item(content.impl.getContentUri()));
      ReceivedContent.Builder builder;
      // Both builders get the same data and source value; only the builder class depends on API
      // 31.
      if (sdk >= 31) {
         builder = new ReceivedContent.PlatformBuilder(data, 2);
      } else {
         builder = new ReceivedContent.LegacyBuilder(data, 2);
      }
      builder.setLinkUri(content.impl.getLinkUri());
      builder.setExtras(bundle);
      // Returns true only when performReceiveContent returns null. Any returned remainder means
      // false.
      if (ViewSupport.performReceiveContent(view, builder.build()) == null) {
         handled = true;
      }
      return handled;
   }

   @Override
   public final Object execute() {
      // Kinds 4 and 5 are special. Every other kind treats target as a StartupScheduler.
      switch (this.kind) {
         case 4:
            return ((EventDatabase)this.target).cleanUp();
         case 5:
            ((UploadRunner)this.target).healthStore.reset();
            return null;
         default:
            StartupScheduler initializer = (StartupScheduler)this.target;

            // Schedules every active context once. An empty list schedules nothing.
            for (DeliveryContext context : initializer.store.activeContexts()) {
               initializer.scheduler.schedule(context, 1);
            }

            return null;
      }
   }

   @Override
   public final void onDefaultDisplayChanged(Display display) {
      m_2.a((m_2)this.target, display);
   }

   @Override
   public final void onVisibilityChanged(List visible, List invisible) {
      ei.c((ei)this.target, visible, invisible);
   }

   @Override
   public final void releaseOutputBuffer(i_2 buffer) {
      ((com.applovin.exoplayer2.i.d_2)this.target).a((k_2)buffer);
   }

   /**
    * The snapshot is cast but not used. The task always resolves to the fetch response held in
    * target.
    */
   @Override
   public final Task then(Object result) {
      com.google.firebase.remoteconfig.internal.a_2.a_3 fetchResponse = (com.google.firebase.remoteconfig.internal.a_2.a_3)this.target;
      ConfigSnapshot snapshot = (ConfigSnapshot)result;
      int[] ignored = com.google.firebase.remoteconfig.internal.a_2.k;
      return Tasks.forResult(fetchResponse);
   }

   /**
    * Returns true exactly when the task succeeded. On success the fetched cache is cleared before
    * ABT experiments are replaced.
    */
   @Override
   public final Object then(Task task) {
      RemoteConfigHolder config = (RemoteConfigHolder)this.target;
      Objects.requireNonNull(config);
      boolean activated;
      if (task.isSuccessful()) {
         ConfigCache fetchedCache = config.fetchedCache;
         // Each lock is held alone, so the cached task reset and the file delete are not one
         // atomic step.
         synchronized (fetchedCache) {
            fetchedCache.cachedTask = Tasks.forResult(null);
         }

         ConfigFile storage = fetchedCache.storage;
         synchronized (storage) {
            storage.context.deleteFile(storage.fileName);
         }

         if (task.getResult() != null) {
            JSONArray experiments = ((ConfigSnapshot)task.getResult()).experiments;
            // Without an ABT instance, experiments are skipped. Parse or update failures are only
            // logged and the result stays true.
            if (config.abt != null) {
               try {
                  List<Map<String, String>> experimentMaps = RemoteConfigHolder.toExperimentMaps(experiments);
                  config.abt.replaceExperiments(experimentMaps);
               } catch (JSONException e) {
                  Log.e("FirebaseRemoteConfig", "Could not parse ABT experiments from the JSON response.", e);
               } catch (AbtException e) {
                  Log.w("FirebaseRemoteConfig", "Could not update ABT experiments.", e);
               }
            }
         } else {
            // A null result is still reported as activated.
            Log.e("FirebaseRemoteConfig", "Activated configs written to disk are null.");
         }

         activated = true;
      } else {
         activated = false;
      }

      return activated;
   }
}
