package app.factory;

import android.content.Context;

import inject.Supplier;
import factory.Factory;

/**
 * Builds a new CacheItem on every get() and never caches one; each call reads all three suppliers
 * again, so a supplier that changes its value yields items with different settings.
 */
public final class CacheFactory implements Factory<CacheItem> {
    private final Supplier<Context> contextSupplier;
    private final Supplier<String> nameSupplier;

    private final Supplier<Integer> sizeSupplier;

    public CacheFactory(Supplier<Context> contextSupplier, Supplier<String> nameSupplier, Supplier<Integer> sizeSupplier) {
        this.contextSupplier = contextSupplier;
        this.nameSupplier = nameSupplier;
        this.sizeSupplier = sizeSupplier;
    }

    public static CacheFactory create(Supplier<Context> contextSupplier, Supplier<String> nameSupplier, Supplier<Integer> sizeSupplier) {
        return new CacheFactory(contextSupplier, nameSupplier, sizeSupplier);
    }

    /**
     * Static builder shared with get(), so callers that already hold the values can skip the
     * suppliers.
     */
    public static CacheItem createItem(Context context, String name, int size) {
        return new CacheItem(context, name, size);
    }

    @Override
    public CacheItem get() {
        return createItem(contextSupplier.get(), nameSupplier.get(), sizeSupplier.get());
    }
}
