/*
 * Holds shared boxed Integer constants for protocol fields. The default type aliases TYPE_ONE, and
 * the primary and secondary statuses alias TYPE_ZERO and TYPE_TWO.
 */
package sg.bigo.stalar;

public final class ProtocolConstants {
    public static final Integer TYPE_ONE = 1;
    public static final Integer TYPE_ZERO = 0;
    public static final Integer TYPE_TWO = 2;

    public static final Integer CODE_74 = 74;
    public static final Integer TYPE_DEFAULT = ProtocolConstants.TYPE_ONE;
    public static final Integer CODE_FOUR = 4;
    public static final Integer STATUS_SECONDARY = ProtocolConstants.TYPE_TWO;
    public static final Integer STATUS_PRIMARY = ProtocolConstants.TYPE_ZERO;
}
