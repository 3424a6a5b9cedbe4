/*
 * Formats a float with at most four fraction digits and no trailing zeros, e.g. 2.5f gives "2.5".
 */
package sg.bigo.sdk.antisdk.util;

import java.text.DecimalFormat;

public class FloatFormatter {

    public static String format(float val) {
        DecimalFormat decimalFormat = new DecimalFormat("#.####");
        return decimalFormat.format(val);
    }

}
