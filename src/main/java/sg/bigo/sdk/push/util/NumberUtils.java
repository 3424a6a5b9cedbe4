/*
 * Converts loosely typed values to long, and formats a long as an unsigned 64-bit number.
 */
package sg.bigo.sdk.push.util;

import java.math.BigDecimal;
import java.math.BigInteger;

import sg.bigo.sdk.push.PushSdk;

public class NumberUtils {

    /**
     * Never throws: null, unsupported types and parse failures all yield 0, and the last two are
     * logged.
     */
    public static long toLong(Object obj) {
        if (obj == null) {
            return 0;
        }
        long value = 0;
        if (obj instanceof Long) {
            value = ((Long)obj).longValue();
        } else if (obj instanceof Integer) {
            value = (long) ((Integer)obj).intValue();
        } else if (obj instanceof String) {
            try {
                // BigInteger.longValue keeps only the low 64 bits, so "18446744073709551615"
                // becomes -1.
                value = new BigInteger((String)obj).longValue();
            } catch (Exception e) {
                PushSdk.logError("bigo-push", "parse unsigned long error from string, v=" + obj + ", " + e);
            }
        } else if (obj instanceof Double) {
            try {
                // Truncates toward zero, so 3.9 gives 3. NaN or infinity make BigDecimal.valueOf
                // throw, which leaves 0.
                value = BigDecimal.valueOf(((Double)obj).doubleValue()).toBigInteger().longValue();
            } catch (Exception e2) {
                PushSdk.logError("bigo-push", "parse unsigned long error from Double, v=" + obj + ", " + e2);
            }
        } else {
            PushSdk.logError("bigo-push", "parse unsigned long error, v=" + obj);
        }
        return value;
    }

    public static String toUnsignedString(long value) {
        if (value >= 0) {
            return Long.toString(value);
        } else {
            // (value >>> 1) / 5 is the unsigned value divided by 10, and the subtraction wraps
            // around to the last digit. For -1: the quotient is 1844674407370955161, times 10
            // wraps to -6, and -1 - (-6) = 5, giving "18446744073709551615".
            return Long.toString((value >>> 1) / 5L) + (value - (((value >>> 1) / 5L) * 10));
        }
    }
}
