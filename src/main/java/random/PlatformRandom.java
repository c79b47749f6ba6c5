/*
 * Returns whatever Random its own ImplStorage supplies on each call.
 */
package random;

import java.util.Random;

public final class PlatformRandom extends BaseRandom {

    private final ImplStorage implStorage = new ImplStorage();

    @Override
    public Random getRandom() {
        return implStorage.get();
    }
}
