/*
 * Builds a CacheItem for dependency injection. It holds providers for the context, name and size.
 * Each get() call asks all three providers again and hands their values to the static createItem.
 */
package app.factory;

import android.content.Context;

import javax.inject.Provider;
import app.inject.Factory;

public final class CacheFactory implements Factory<CacheItem> {
    private final Provider<Context> contextSupplier;
    private final Provider<String> nameSupplier;

    private final Provider<Integer> sizeSupplier;

    public CacheFactory(Provider<Context> contextSupplier, Provider<String> nameSupplier, Provider<Integer> sizeSupplier) {
        this.contextSupplier = contextSupplier;
        this.nameSupplier = nameSupplier;
        this.sizeSupplier = sizeSupplier;
    }

    public static CacheFactory create(Provider<Context> contextSupplier, Provider<String> nameSupplier, Provider<Integer> sizeSupplier) {
        return new CacheFactory(contextSupplier, nameSupplier, sizeSupplier);
    }

    public static CacheItem createItem(Context context, String name, int size) {
        return new CacheItem(context, name, size);
    }

    @Override
    public CacheItem get() {
        // sizeSupplier's Integer is unboxed into createItem's int parameter, so a null from that
        // provider throws a NullPointerException here.
        return createItem(contextSupplier.get(), nameSupplier.get(), sizeSupplier.get());
    }
}
