package app.factory2;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * What ServiceFactory builds: the context with the two clocks it is given.
 */
public final class OtherRenderer {
  final Context context;
  final Clock settingsManager;
  final Clock cacheManager;

  /**
   * Constructor order matters: the first clock becomes settingsManager, the second cacheManager,
   * and both have the same type.
   */
  OtherRenderer(Context context, Clock settingsManager, Clock cacheManager) {
    this.context = context;
    this.settingsManager = settingsManager;
    this.cacheManager = cacheManager;
  }
}
