package analytics;

import android.os.Bundle;

/**
 * What AnalyticsConnector offers its callers: events and user properties logged under an origin.
 */
public interface BaseActivity {

  /**
   * The origin names where the event comes from, and params carries its details.
   */
  void logEvent(String origin, String name, Bundle params);

  void setUserProperty(String origin, String name, Object value);
}
