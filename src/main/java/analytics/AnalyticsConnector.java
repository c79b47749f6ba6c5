package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.t2_2;
import com.google.firebase.analytics.connector.internal.b_2;

import common.Checks;

import core.AppInstance;
import core.DataCollectionChange;

import events.EventSubscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import measurement.MeasurementClient;

/**
 * Lazily built single connector shared by every caller; the volatile field makes the
 * double-checked creation in getInstance publish a fully built object.
 */
public class AnalyticsConnector implements BaseActivity {

  private static volatile BaseActivity instance;
  final MeasurementClient measurement;
  final Map<String, Object> userProperties;

  AnalyticsConnector(MeasurementClient measurement) {
    Checks.checkNotNull(measurement);
    this.measurement = measurement;
    this.userProperties = new ConcurrentHashMap<>();
  }

  public static BaseActivity getInstance(
    AppInstance firebaseApp,
    Context context,
    EventSubscriber subscriber) {
    Checks.checkNotNull(firebaseApp);
    Checks.checkNotNull(context);
    Checks.checkNotNull(subscriber);
    Checks.checkNotNull(context.getApplicationContext());
    // Double-checked locking: the outer test skips the lock once built, the inner one stops two
    // threads that both saw null from each creating a connector.
    if (instance == null) {
      synchronized (AnalyticsConnector.class) {
        if (instance == null) {
          Bundle bundle = new Bundle(1);
          // Only the default app forwards its data collection setting and listens for later
          // changes; other apps get an empty bundle.
          if (firebaseApp.isDefaultApp()) {
            // follow later changes of the data collection default
            subscriber.subscribe(
              DataCollectionChange.class,
                Runnable::run,
              event ->{
                boolean enabled = ((DataCollectionChange) event.getPayload()).enabled;
                // Takes the class lock so the handler waits until getInstance has stored the
                // instance it dereferences.
                synchronized (AnalyticsConnector.class) {
                  ((AnalyticsConnector) Checks.checkNotNull(instance)).measurement.setDataCollectionEnabled(enabled);
                }
              });
            bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
          }
          instance = new AnalyticsConnector(t2_2.r(context,  null, null, null, bundle).o());
        }
      }
    }
    return instance;
  }

  @Override
  public void logEvent(String origin, String name, Bundle params) {
    // A null params bundle is replaced with an empty one so the checks below always have a bundle
    // to inspect.
    if (params == null) {
      params = new Bundle();
    }
    // Each failed check drops the event without logging anything, and no error reaches the caller.
    if (!b_2.d(origin)) {
      return;
    }
    if (!b_2.c(name, params)) {
      return;
    }
    if (!b_2.b(origin, name, params)) {
      return;
    }
    b_2.a(origin, name, params);
    measurement.logEvent(origin, name, params);
  }

  @Override
  public void setUserProperty(
    String origin, String name, Object value) {
    // A property is dropped without any notice when the origin or name check fails.
    if (!b_2.d(origin)) {
      return;
    }
    if (!b_2.e(origin, name)) {
      return;
    }
      measurement.setUserProperty(origin, name, value);
  }
}
