package app.util2;

import java.util.Arrays;

public class WorkingsUtils {

    public static <T> boolean contains(T[] items, T item) {
        return Arrays.asList(items).contains(item);
    }
}
