package app.factory;

import android.content.Context;

/**
 * What CacheFactory builds: the context with the cache's name and size.
 */
public final class CacheItem {
    final Context context;
    final String name;
    final int size;

    /**
     * Final and package-private: set once here and read only from app.factory.
     */
    CacheItem(Context context, String name, int size) {
        this.context = context;
        this.name = name;
        this.size = size;
    }
}
