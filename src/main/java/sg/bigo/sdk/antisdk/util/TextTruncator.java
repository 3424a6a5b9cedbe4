/*
 * Returns null or empty text unchanged and cuts text of 128 or more characters to its first 127.
 */
package sg.bigo.sdk.antisdk.util;

import android.text.TextUtils;

public class TextTruncator {

    public static String truncate(String input){
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        if(input.length() >= 128){
            return input.substring(0, 127);
        }
        return input;
    }
}
