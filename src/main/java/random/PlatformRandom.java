package random;

import java.util.Random;

public final class PlatformRandom extends BaseRandom {

    private final ImplStorage implStorage = new ImplStorage();

    /**
     * The cast fails with ClassCastException if the stored value is not a Random.
     */
    @Override
    public Random getRandom() {
        Object value = implStorage.get();
        return (Random)value;
    }
}
