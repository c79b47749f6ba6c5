/*
 * Reports membership and removal for a set of map entries. Only `Map.Entry` arguments reach the
 * abstract `containsEntryImpl` and `removeEntry` hooks; any other object yields false without
 * calling a subclass.
 */
package app.collections;

import java.util.Map;

public abstract class MapEntrySet<E extends Map.Entry<? extends K, ? extends V>, K, V> extends kotlin.collections.AbstractMutableSet<E> {
    @Override
    public final boolean contains(Object o) {
        boolean found;
        if (!(o instanceof Map.Entry)) {
            return false;
        }
        // The unchecked cast is needed because the type check only guarantees a raw `Map.Entry`.
        found = this.containsEntry((E) (Map.Entry) o);
        return found;
    }

    public final boolean containsEntry(E element) {
        return containsEntryImpl(element);
    }

    public abstract boolean containsEntryImpl(Map.Entry<? extends K, ? extends V> entry);

    public abstract boolean removeEntry(Map.Entry<?, ?> entry);

    @Override
    public final boolean remove(Object element) {
        return !(element instanceof Map.Entry) ? false : removeEntry((Map.Entry) element);
    }
}
