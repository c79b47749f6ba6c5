/*
 * Declares one accessor through which implementing types report a count.
 */
package app.counter;

public interface Countable {
    int getCount();
}
