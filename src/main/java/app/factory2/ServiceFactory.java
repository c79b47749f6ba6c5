/*
 * Builds OtherRenderer instances from a Context provider and two Clock providers. get() asks each
 * provider for a value on every call, in field order, and hands all three to newInstance. create
 * and the constructor only store the providers, so nothing is resolved until get() runs.
 */
package app.factory2;

import android.content.Context;

import app.inject.Factory;

import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

public final class ServiceFactory implements Factory<OtherRenderer> {
  private final Provider<Context> contextProvider;
  private final Provider<Clock> settingsProvider;
  private final Provider<Clock> cacheProvider;

  public ServiceFactory(Provider<Context> contextProvider, Provider<Clock> settingsProvider, Provider<Clock> cacheProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OtherRenderer get() {
    return newInstance(contextProvider.get(), settingsProvider.get(), cacheProvider.get());
  }

  public static ServiceFactory create(Provider<Context> contextProvider, Provider<Clock> settingsProvider, Provider<Clock> cacheProvider) {
    return new ServiceFactory(contextProvider, settingsProvider, cacheProvider);
  }

  /**
   * The two clocks are passed on in this order, so swapping the providers swaps which clock the
   * renderer receives second and third.
   */
  public static OtherRenderer newInstance(Context context, Clock settingsManager, Clock cacheManager) {
    return new OtherRenderer(context, settingsManager, cacheManager);
  }
}
