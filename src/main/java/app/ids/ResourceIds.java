/*
 * Holds three fixed integer identifiers as public constants.
 */
package app.ids;

public final class ResourceIds {
    public static final int ID_FIRST = 2131361795;
    public static final int ID_SECOND = 2131361826;
    public static final int ID_THIRD = 2131361840;
}
