/*
 * Supplies one float value on demand through getValue.
 */
package app.util2;

public interface FloatProvider {
    float getValue();
}
