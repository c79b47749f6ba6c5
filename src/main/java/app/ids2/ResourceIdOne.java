/*
 * Holds a single fixed integer resource identifier as a compile-time constant.
 */
package app.ids2;

public final class ResourceIdOne {

    public static final int id = 2130968969;
}
