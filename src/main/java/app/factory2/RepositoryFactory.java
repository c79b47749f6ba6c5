package app.factory2;

import android.content.Context;

import app.inject.Factory;

/**
 * Like ServiceFactory, each get() builds a new Repository with no caching.
 */
public final class RepositoryFactory implements Factory<Repository> {
  private final f5.a_2<Context> contextProvider;
  private final f5.a_2<OtherRenderer> serviceProvider;

  public RepositoryFactory(f5.a_2<Context> contextProvider, f5.a_2<OtherRenderer> serviceProvider) {
    this.contextProvider = contextProvider;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public Repository get() {
    return newInstance(contextProvider.get(), serviceProvider.get());
  }

  public static RepositoryFactory create(f5.a_2<Context> contextProvider, f5.a_2<OtherRenderer> serviceProvider) {
    return new RepositoryFactory(contextProvider, serviceProvider);
  }

  /**
   * The service is typed Object and cast here. Passing anything but an OtherRenderer throws
   * ClassCastException.
   */
  public static Repository newInstance(Context context, Object service) {
    return new Repository(context, (OtherRenderer) service);
  }
}
