package sg.bigo.crashreporter.base;

import androidx.annotation.RestrictTo;

import sg.bigo.crashreporter.config.CrashManager;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class UnsignedFormat {

    /**
     * Converts a long value to an unsigned java decimal string.
     */
    public static String toUnsignedDecimal(long codeAddress) {
        if (codeAddress >= 0) {
            return Long.toString(codeAddress, 10);
        } else {
            // Unsigned division by 10 written as (x >>> 1) / 5. For -1 this gives
            // 1844674407370955161 with remainder 5, i.e. 18446744073709551615.
            long quot = (codeAddress >>> 1) / 5;
            long rem = codeAddress - quot * 10;
            return Long.toString(quot) + rem;
        }
    }

    public static String formatUnsigned(long address) {
        if (address >= 0L
                || CrashManager.getInstance().getBitness() == 64) {
            // we do not need the reformat conversion
            return toUnsignedDecimal(address);
        }

        // On 32-bit, only the low 32 bits are kept, so -1 becomes 4294967295.
        return toUnsignedDecimal(address & 0xFFFFFFFFL);
    }
}
