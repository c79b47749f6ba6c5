package app.util2;

/**
 * Receives the result of a job that finishes later.
 */
public interface ResultCallback2<T> {
    /**
     * One abstract method, so a lambda can implement this callback.
     */
    void onResult(T result);
}
