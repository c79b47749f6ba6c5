/*
 * Marks a Provider as a factory without adding any methods.
 */
package app.inject;

import javax.inject.Provider;

public interface Factory<T> extends Provider<T> {
}
