/*
 * Builds Repository instances from a Context provider and an OtherRenderer provider. get() pulls a
 * fresh value from each provider on every call and passes them to newInstance, so any caching
 * depends on the providers supplied.
 */
package app.factory2;

import android.content.Context;

import app.inject.Factory;

import javax.inject.Provider;

public final class RepositoryFactory implements Factory<Repository> {
  private final Provider<Context> contextProvider;
  private final Provider<OtherRenderer> serviceProvider;

  public RepositoryFactory(Provider<Context> contextProvider, Provider<OtherRenderer> serviceProvider) {
    this.contextProvider = contextProvider;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public Repository get() {
    return newInstance(contextProvider.get(), serviceProvider.get());
  }

  public static RepositoryFactory create(Provider<Context> contextProvider, Provider<OtherRenderer> serviceProvider) {
    return new RepositoryFactory(contextProvider, serviceProvider);
  }

  /**
   * The service arrives as Object and is cast, so an argument that is not an OtherRenderer fails
   * here with ClassCastException.
   */
  public static Repository newInstance(Context context, Object service) {
    return new Repository(context, (OtherRenderer) service);
  }
}
