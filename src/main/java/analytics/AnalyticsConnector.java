/*
 * Keeps one process-wide connector that forwards analytics events and user properties to an
 * AppMeasurementSdk. getInstance builds it lazily under double-checked locking. For the default
 * app it also puts the current data-collection default in the startup bundle, and subscribes so
 * that later changes reach the SDK through measurement.zza. logEvent and setUserProperty forward a
 * call only after every zzc check for it returns true; otherwise they drop it silently.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzee;
import com.google.firebase.analytics.connector.internal.zzc;

import com.google.android.gms.common.internal.Preconditions;

import com.google.firebase.FirebaseApp;
import com.google.firebase.DataCollectionDefaultChange;

import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class AnalyticsConnector implements BaseActivity {

  /**
   * Volatile so a thread passing the unlocked null check sees a fully built connector.
   */
  private static volatile BaseActivity instance;
  final AppMeasurementSdk measurement;
  final Map<String, Object> userProperties;

  AnalyticsConnector(AppMeasurementSdk measurement) {
    Preconditions.checkNotNull(measurement);
    this.measurement = measurement;
    this.userProperties = new ConcurrentHashMap<>();
  }

  public static BaseActivity getInstance(
    FirebaseApp firebaseApp,
    Context context,
    Subscriber subscriber) {
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(subscriber);
    Preconditions.checkNotNull(context.getApplicationContext());
    if (instance == null) {
      synchronized (AnalyticsConnector.class) {
        if (instance == null) {
          // Capacity 1 because at most one key is added below; for an app that is not the default,
          // the bundle stays empty.
          Bundle bundle = new Bundle(1);
          if (firebaseApp.isDefaultApp()) {
            // follow later changes of the data collection default
            subscriber.subscribe(
              DataCollectionDefaultChange.class,
                Runnable::run,
              event ->{
                boolean enabled = ((DataCollectionDefaultChange) event.getPayload()).enabled;
                // Takes the class lock, so an event waits for a getInstance call that is still
                // building the connector; checkNotNull throws if instance is still unset.
                synchronized (AnalyticsConnector.class) {
                  ((AnalyticsConnector) Preconditions.checkNotNull(instance)).measurement.zza(enabled);
                }
              });
            bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
          }
          instance = new AnalyticsConnector(zzee.zzg(context,  null, null, null, bundle).zzd());
        }
      }
    }
    return instance;
  }

  @Override
  public void logEvent(String origin, String name, Bundle params) {
    // A null bundle becomes an empty one, so the checks and the SDK always get a bundle.
    if (params == null) {
      params = new Bundle();
    }
    if (!zzc.zzl(origin)) {
      return;
    }
    if (!zzc.zzj(name, params)) {
      return;
    }
    if (!zzc.zzh(origin, name, params)) {
      return;
    }
    // zzc.zze runs on the same bundle just before it is logged.
    zzc.zze(origin, name, params);
    measurement.logEvent(origin, name, params);
  }

  @Override
  public void setUserProperty(
    String origin, String name, Object value) {
    if (!zzc.zzl(origin)) {
      return;
    }
    if (!zzc.zzm(origin, name)) {
      return;
    }
      measurement.setUserProperty(origin, name, value);
  }
}
