package app.inject;

import f5.a_2;

/**
 * Adds no members and only marks the provider classes that build objects.
 */
public interface Factory<T> extends a_2<T> {
}
