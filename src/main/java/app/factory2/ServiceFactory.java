package app.factory2;

import android.content.Context;

import app.inject.Factory;

import javax.inject.Provider;

/**
 * Builds a new OtherRenderer on every get() and caches nothing. To share one instance, wrap this
 * factory in ScopedProvider.
 */
public final class ServiceFactory implements Factory<OtherRenderer> {
  private final Provider<Context> contextProvider;
  private final Provider<o1.a_2> settingsProvider;
  private final Provider<o1.a_2> cacheProvider;

  public ServiceFactory(Provider<Context> contextProvider, Provider<o1.a_2> settingsProvider, Provider<o1.a_2> cacheProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OtherRenderer get() {
    // The three providers are read on each call, so each new renderer gets whatever they supply at
    // that moment.
    return newInstance(contextProvider.get(), settingsProvider.get(), cacheProvider.get());
  }

  public static ServiceFactory create(Provider<Context> contextProvider, Provider<o1.a_2> settingsProvider, Provider<o1.a_2> cacheProvider) {
    return new ServiceFactory(contextProvider, settingsProvider, cacheProvider);
  }

  public static OtherRenderer newInstance(Context context, o1.a_2 settingsManager, o1.a_2 cacheManager) {
    return new OtherRenderer(context, settingsManager, cacheManager);
  }
}
