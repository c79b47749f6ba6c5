/*
 * A single callback for anything that can be told to refresh itself.
 */
package app.util2;

public interface Refreshable {
    void refresh();
}
