package app.util2;

public class WorkingsUtils {

    public static <T> boolean contains(T[] items, T item) {
        return PathUtils.contains(items, item);
    }
}
