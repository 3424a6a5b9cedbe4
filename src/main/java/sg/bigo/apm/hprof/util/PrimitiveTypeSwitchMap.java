/*
 * Holds a lookup table from each listed shark PrimitiveType's ordinal to a case number, 1 for
 * BOOLEAN through 8 for LONG, so code can switch on that int; any ordinal not set in the static
 * block stays 0.
 */
package sg.bigo.apm.hprof.util;

import shark.PrimitiveType;

// Maps each PrimitiveType ordinal to its switch case index.
public final class PrimitiveTypeSwitchMap {
    /**
     * Sized from values(), so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$shark$PrimitiveType = new int[PrimitiveType.values().length];

    static {
        $SwitchMap$shark$PrimitiveType[PrimitiveType.BOOLEAN.ordinal()] = 1;
        $SwitchMap$shark$PrimitiveType[PrimitiveType.CHAR.ordinal()] = 2;
        $SwitchMap$shark$PrimitiveType[PrimitiveType.FLOAT.ordinal()] = 3;
        $SwitchMap$shark$PrimitiveType[PrimitiveType.DOUBLE.ordinal()] = 4;
        $SwitchMap$shark$PrimitiveType[PrimitiveType.BYTE.ordinal()] = 5;
        $SwitchMap$shark$PrimitiveType[PrimitiveType.SHORT.ordinal()] = 6;
        $SwitchMap$shark$PrimitiveType[PrimitiveType.INT.ordinal()] = 7;
        $SwitchMap$shark$PrimitiveType[PrimitiveType.LONG.ordinal()] = 8;
    }
}
