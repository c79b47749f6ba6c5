/*
 * Callbacks for the start, per-frame progress, natural end and stop of an animation.
 */
package svg;

public interface AnimationListener {
    void onStart();

    void onEnd();

    void onProgress(int elapsedMillis, int totalMillis);

    void onStop();
}
