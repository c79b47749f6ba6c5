/*
 * Exposes one fixed integer resource identifier as a public compile-time constant.
 */
package app.ids2;

public final class ResourceIdTwo {

    public static final int id = 2131165289;
}
