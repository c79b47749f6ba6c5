package lazy;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Provider;

/**
 * Provider of a set that collects element providers and only calls them on the first get(); later
 * adds are resolved at once.
 */
class LazySet<T> implements Provider<Set<T>> {

    private volatile Set<T> resolved = null;
    private volatile Set<Provider<T>>
            pending = Collections.newSetFromMap(new ConcurrentHashMap<>());

    LazySet(Collection<Provider<T>> providers) {
        pending.addAll(providers);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static LazySet<?> create(Collection<Provider<?>> values) {

        // Raw cast lets a collection of wildcard providers pass as Collection<Provider<T>>.
        LazySet<?> lazySet = new LazySet<>((Set) values);
        return lazySet;
    }

    /**
     * Caller must hold the lock and have set resolved first; pending is null afterwards, so this
     * runs at most once.
     */
    private synchronized void flush() {
        for (Provider<T> p : pending) {
            resolved.add(p.get());
        }
        pending = null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    synchronized void add(Provider<T> provider) {
        // Until the set is resolved, providers are kept; afterwards their values are added directly
        Object value = provider;
        Set target;
        if (resolved == null) {
            target = pending;
        } else {
            target = resolved;
            // Once resolved, the provider is called immediately under the lock rather than stored.
            value = provider.get();
        }
        target.add(value);
    }

    @Override
    public Set<T> get() {

        // Double-checked locking; both fields are volatile and pending is cleared only after
        // flush() has filled resolved, so the unsynchronized first check sees a complete set.
        if (pending != null) synchronized (this) {
            if (resolved == null) {

                // Assigned before flush() so that add() from another thread, blocked on this
                // monitor until flush ends, then writes into resolved.
                resolved = Collections.newSetFromMap(new ConcurrentHashMap<>());
                flush();
            }
        }
        // Read-only view over the live set, so values added later still show through it.
        return Collections.unmodifiableSet(resolved);
    }
}
