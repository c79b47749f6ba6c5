package app.util;

import random.IntSource;

/**
 * Gives the platform's implementations; IntSource loads its shared source here.
 */
public final class Platform {
    public static final class Default {
        public static IntSource load() {
            // Every call builds a new SuppressedExceptions and a new provider; nothing is cached
            // here.
            return new SuppressedExceptions().createProvider();
        }
    }
}
