package random;

import java.util.Random;

/**
 * One Random per thread, made on the thread's first get().
 */
final class ImplStorage extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        // Each thread gets its own Random, so threads never share one generator's state.
        return new Random();
    }
}
