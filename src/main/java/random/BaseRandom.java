package random;

import java.util.Random;

/**
 * An IntSource that draws its values from a java.util.Random the subclass supplies.
 */
public abstract class BaseRandom extends IntSource {
    public abstract Random getRandom();

    @Override
    public int nextValue() {
        // Any int, negatives included; getRandom is asked again on every draw.
        return getRandom().nextInt();
    }
}
