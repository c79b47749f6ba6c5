/*
 * Wraps a provider so that the delegate's first result is cached and returned to every later
 * caller, using double-checked locking on volatile fields.
 */
package app.inject;

import com.google.common.base.Preconditions;

import javax.inject.Provider;

public final class ScopedProvider<T> implements Provider<T> {
  /**
   * This sentinel is distinct from any provided value, so a delegate that returns null still has
   * its result cached.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider<T> factory;
  private volatile Object value = UNINITIALIZED;

  private ScopedProvider(Provider<T> factory) {
    this.factory = factory;
  }

  @SuppressWarnings("unchecked") // Is a provider<T> as long as the delegate is a provider<T>.
  public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
    Preconditions.checkNotNull(delegate);
    // A provider that is already scoped is returned as is, which avoids a second caching layer.
    return delegate instanceof ScopedProvider
        ? delegate
        : new ScopedProvider<>(delegate);
  }

  @SuppressWarnings("unchecked") // Cast only happens when result comes from the provider.
  @Override
  public T get() {
    Object result = value;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = value;
        if (result == UNINITIALIZED) {
          result = factory.get();
          // value is read again here because a recursive get() inside factory.get() may already
          // have stored a result. checkResult throws if that result differs from this one.
          value = checkResult(value, result);
          // Dropping the delegate lets it be collected. Later calls take the unsynchronized fast
          // path and never touch it.
          factory = null;
        }
      }
    }
    return (T) result;
  }

  public static Object checkResult(Object current, Object newValue) {
    boolean resultIsInitialized = current != UNINITIALIZED;
    if (resultIsInitialized && current != newValue) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + current
              + " & "
              + newValue
              + ". This is likely due to a "
              + "circular dependency.");
    }
    return newValue;
  }
}
