package measurement.bridge;

import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.android.gms.measurement.internal.zzhe;
import com.google.android.gms.measurement.internal.zzit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import validation.EventValidator;

/**
 * Thin layer over AppMeasurementSdk. Every write is checked through EventValidator first, and
 * anything that fails a check is dropped with no error and no return value.
 */
public final class AppMeasurementBridge implements ConditionalPropertyApi {

    public static volatile AppMeasurementBridge instance;

    @VisibleForTesting
    public final AppMeasurementSdk appMeasurementSdk;

    public AppMeasurementBridge(AppMeasurementSdk appMeasurementSdk) {
        // A null SDK fails here at construction rather than on the first call.
        Preconditions.checkNotNull(appMeasurementSdk);
        this.appMeasurementSdk = appMeasurementSdk;
        new ConcurrentHashMap();
    }

    @Override
    @KeepForSdk
    public final void logEvent(String eventName, Bundle bundle) {
        if (EventValidator.isOriginAllowed("fp")) {
            if (!EventValidator.isEventValid(eventName, bundle)) {
                return;
            }
            if (EventValidator.isParamsValid("fp", eventName, bundle)) {
                this.appMeasurementSdk.logEvent("fp", eventName, bundle);
            }
        }
    }

    @Override
    @KeepForSdk
    public final void clearConditionalUserProperty(String name) {
        this.appMeasurementSdk.clearConditionalUserProperty(name, null, null);
    }

    @Override
    @KeepForSdk
    public final void setConditionalUserProperty(ConditionalPropertyApi.ConditionalUserProperty conditionalUserProperty) {
        boolean valid = false;
        List list = EventValidator.allowedNames;
        String origin = conditionalUserProperty.origin;
        if (origin != null && !origin.isEmpty()) {
            Object value = conditionalUserProperty.value;
            if ((value == null || zzit.zza(value) != null) && EventValidator.isOriginAllowed(origin)) {
                String name = conditionalUserProperty.name;
                boolean allowed;
                // These names are limited to specific origins: "_ce1" and "_ce2" to "fcm" or
                // "frc", and "_ln" to "fcm" or "fiam". They skip the reserved-name and pattern
                // checks below.
                if ("_ce1".equals(name) || "_ce2".equals(name)) {
                    allowed = origin.equals("fcm") || origin.equals("frc");
                } else if ("_ln".equals(name)) {
                    allowed = origin.equals("fcm") || origin.equals("fiam");
                } else if (EventValidator.reservedNames.contains(name)) {
                    allowed = false;
                } else {
                    // Names matching any reserved pattern are rejected.
                    allowed = true;
                    Iterator it = EventValidator.reservedPatterns.iterator();
                    while (it.hasNext()) {
                        if (name.matches((String) it.next())) {
                            allowed = false;
                            break;
                        }
                    }
                }
                if (allowed) {
                    String expiredEventName = conditionalUserProperty.expiredEventName;
                    // Each of the three events is optional, and a null name skips its checks.
                    // Otherwise both name and params are checked under the property's own origin,
                    // not "fp".
                    if (expiredEventName == null || (EventValidator.isEventValid(expiredEventName, conditionalUserProperty.expiredEventParams) && EventValidator.isParamsValid(origin, conditionalUserProperty.expiredEventName, conditionalUserProperty.expiredEventParams))) {
                        String triggeredEventName = conditionalUserProperty.triggeredEventName;
                        if (triggeredEventName == null || (EventValidator.isEventValid(triggeredEventName, conditionalUserProperty.triggeredEventParams) && EventValidator.isParamsValid(origin, conditionalUserProperty.triggeredEventName, conditionalUserProperty.triggeredEventParams))) {
                            String timedOutEventName = conditionalUserProperty.timedOutEventName;
                            if (timedOutEventName == null || (EventValidator.isEventValid(timedOutEventName, conditionalUserProperty.timedOutEventParams) && EventValidator.isParamsValid(origin, conditionalUserProperty.timedOutEventName, conditionalUserProperty.timedOutEventParams))) {
                                valid = true;
                            }
                        }
                    }
                }
            }
        }
        if (!valid) {
            return;
        }
        AppMeasurementSdk sdk = this.appMeasurementSdk;
        // Null string and Bundle fields are left out of the bundle. The long fields and the active
        // flag are always written, so unset ones go as 0 and false.
        Bundle bundle = new Bundle();
        String propertyOrigin = conditionalUserProperty.origin;
        if (propertyOrigin != null) {
            bundle.putString("origin", propertyOrigin);
        }
        String propertyName = conditionalUserProperty.name;
        if (propertyName != null) {
            bundle.putString("name", propertyName);
        }
        Object propertyValue = conditionalUserProperty.value;
        if (propertyValue != null) {
            zzhe.zzb(bundle, propertyValue);
        }
        String triggerEventName = conditionalUserProperty.triggerEventName;
        if (triggerEventName != null) {
            bundle.putString("trigger_event_name", triggerEventName);
        }
        bundle.putLong("trigger_timeout", conditionalUserProperty.triggerTimeout);
        String timedOutEventName = conditionalUserProperty.timedOutEventName;
        if (timedOutEventName != null) {
            bundle.putString("timed_out_event_name", timedOutEventName);
        }
        Bundle timedOutEventParams = conditionalUserProperty.timedOutEventParams;
        if (timedOutEventParams != null) {
            bundle.putBundle("timed_out_event_params", timedOutEventParams);
        }
        String triggeredEventName = conditionalUserProperty.triggeredEventName;
        if (triggeredEventName != null) {
            bundle.putString("triggered_event_name", triggeredEventName);
        }
        Bundle triggeredEventParams = conditionalUserProperty.triggeredEventParams;
        if (triggeredEventParams != null) {
            bundle.putBundle("triggered_event_params", triggeredEventParams);
        }
        bundle.putLong("time_to_live", conditionalUserProperty.timeToLive);
        String expiredEventName = conditionalUserProperty.expiredEventName;
        if (expiredEventName != null) {
            bundle.putString("expired_event_name", expiredEventName);
        }
        Bundle expiredEventParams = conditionalUserProperty.expiredEventParams;
        if (expiredEventParams != null) {
            bundle.putBundle("expired_event_params", expiredEventParams);
        }
        bundle.putLong("creation_timestamp", conditionalUserProperty.creationTimestamp);
        bundle.putBoolean("active", conditionalUserProperty.active);
        bundle.putLong("triggered_timestamp", conditionalUserProperty.triggeredTimestamp);
        // These keys must match the ones read back in getConditionalUserProperties.
        sdk.setConditionalUserProperty(bundle);
    }

    @Override
    @KeepForSdk
    public final List getConditionalUserProperties(String origin) {
        ArrayList arrayList = new ArrayList();
        for (Bundle bundle : this.appMeasurementSdk.getConditionalUserProperties(origin, "")) {
            List list = EventValidator.allowedNames;
            Preconditions.checkNotNull(bundle);
            ConditionalPropertyApi.ConditionalUserProperty conditionalUserProperty = new ConditionalPropertyApi.ConditionalUserProperty();
            conditionalUserProperty.origin = (String) Preconditions.checkNotNull((String) zzhe.zza(bundle, "origin", String.class, null));
            conditionalUserProperty.name = (String) Preconditions.checkNotNull((String) zzhe.zza(bundle, "name", String.class, null));
            conditionalUserProperty.value = zzhe.zza(bundle, "value", Object.class, null);
            conditionalUserProperty.triggerEventName = (String) zzhe.zza(bundle, "trigger_event_name", String.class, null);
            conditionalUserProperty.triggerTimeout = ((Long) zzhe.zza(bundle, "trigger_timeout", Long.class, 0L)).longValue();
            conditionalUserProperty.timedOutEventName = (String) zzhe.zza(bundle, "timed_out_event_name", String.class, null);
            conditionalUserProperty.timedOutEventParams = (Bundle) zzhe.zza(bundle, "timed_out_event_params", Bundle.class, null);
            conditionalUserProperty.triggeredEventName = (String) zzhe.zza(bundle, "triggered_event_name", String.class, null);
            conditionalUserProperty.triggeredEventParams = (Bundle) zzhe.zza(bundle, "triggered_event_params", Bundle.class, null);
            conditionalUserProperty.timeToLive = ((Long) zzhe.zza(bundle, "time_to_live", Long.class, 0L)).longValue();
            conditionalUserProperty.expiredEventName = (String) zzhe.zza(bundle, "expired_event_name", String.class, null);
            conditionalUserProperty.expiredEventParams = (Bundle) zzhe.zza(bundle, "expired_event_params", Bundle.class, null);
            conditionalUserProperty.active = ((Boolean) zzhe.zza(bundle, "active", Boolean.class, Boolean.FALSE)).booleanValue();
            conditionalUserProperty.creationTimestamp = ((Long) zzhe.zza(bundle, "creation_timestamp", Long.class, 0L)).longValue();
            conditionalUserProperty.triggeredTimestamp = ((Long) zzhe.zza(bundle, "triggered_timestamp", Long.class, 0L)).longValue();
            arrayList.add(conditionalUserProperty);
        }
        return arrayList;
    }

    @Override
    @KeepForSdk
    public final Map getUserProperties() {
        return this.appMeasurementSdk.getUserProperties(null, null, false);
    }

    @Override
    @KeepForSdk
    public final int getMaxUserProperties(String origin) {
        return this.appMeasurementSdk.getMaxUserProperties(origin);
    }
}
