/*
 * Converts between bytes and standard Base64 text that uses '+', '/' and '=' padding. encode packs
 * each three input bytes into one 24-bit value and emits four 6-bit alphabet indices, then pads a
 * one- or two-byte tail. decode runs the text through decodeToStream into an in-memory buffer,
 * which turns each four-character group back into up to three bytes and stops at the first padding
 * character.
 */
package sg.bigo.stalar.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * BASE64编解码
 */
public class Base64Codec {
    /**
     * Index 0 to 63 gives the character for one 6-bit group; decodeChar is its inverse.
     */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] text) {
        int bytesleft = text.length % 3;
        // n is the length rounded down to a multiple of three, so the loop reads only full
        // triples; for 5 bytes n is 3, and the last two bytes go to the tail branch.
        int n = text.length - bytesleft;

        StringBuffer out = new StringBuffer((text.length * 3) / 2);

        int i = 0;
        int loops = 0;
        while (i <= n - 3) {
            int triple = ((text[i] & 0xff) << 16) | ((text[i + 1] & 0xff) << 8) | (text[i + 2] & 0xff);

            out.append(ALPHABET[(triple >> 18) & 0x3f]);
            out.append(ALPHABET[(triple >> 12) & 0x3f]);
            out.append(ALPHABET[(triple >> 6) & 0x3f]);
            out.append(ALPHABET[triple & 0x3f]);

            i += 3;
            loops++;
            if (loops >= 14) {

                loops = 0;
                out.append("");
            }
        }

        // Two leftover bytes give three characters and one '='; bytes 0x4D 0x61 form 0x4D6100,
        // whose indices 19, 22 and 4 give "TWE=".
        if (i == text.length - 2) {
            int triple = ((text[i] & 0xff) << 16) | ((text[i + 1] & 0xff) << 8);
            out.append(ALPHABET[(triple >> 18) & 0x3f]);
            out.append(ALPHABET[(triple >> 12) & 0x3f]);
            out.append(ALPHABET[(triple >> 6) & 0x3f]);
            out.append("=");
        } else if (i == text.length - 1) {
            // One leftover byte gives two characters and "=="; 0x4D becomes 0x4D0000, indices 19
            // and 16, so "TQ==".
            int triple = (text[i] & 0xff) << 16;
            out.append(ALPHABET[(triple >> 18) & 0x3f]);
            out.append(ALPHABET[(triple >> 12) & 0x3f]);
            out.append("==");
        }

        return out.toString();
    }

    /**
     * Maps a character back to its 6-bit value; '=' counts as 0 so a padded group still sums
     * correctly, and any other character outside the alphabet throws an unchecked exception.
     */
    private static int decodeChar(char achar) {
        if ((achar >= 'A') && (achar <= 'Z')) {
            return achar - 'A';
        }
        if ((achar >= 'a') && (achar <= 'z')) {
            return achar - 'a' + 26;
        }
        if ((achar >= '0') && (achar <= '9')) {
            return achar - '0' + 26 + 26;
        }
        switch (achar) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + achar);
        }
    }

    public static byte[] decode(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeToStream(s, bos);
        } catch (IOException e) {
            // decodeChar's RuntimeException is not an IOException, so it is not caught here and
            // passes through decode unchanged.
            throw new RuntimeException();
        }

        byte[] decodedBytes = bos.toByteArray();

        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }

    /**
     * Whitespace and control characters are skipped only before a group, so the remaining text
     * must come in whole four-character groups; "TWE=" gives 0x4D6100, writes 0x4D and 0x61, then
     * stops at the '=' in the fourth position.
     */
    private static void decodeToStream(String s, OutputStream out) throws IOException {
        int length = s.length();
        int i = 0;
        while (true) {
            // 跳过空白字符
            if (i < length && s.charAt(i) <= ' ') {
                i++;
                continue;
            }
            if (i == length) {
                break;
            }

            // 每4个字符解码为3个字节，遇到'='时结束
            int tri = (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12)
                    + (decodeChar(s.charAt(i + 2)) << 6) + decodeChar(s.charAt(i + 3));
            out.write((tri >> 16) & 0xff);
            // A '=' in the third position means the group held one byte, and in the fourth
            // position two bytes; either case ends decoding, so nothing after padding is read.
            if (s.charAt(i + 2) == '=') {
                break;
            }
            out.write((tri >> 8) & 0xff);
            if (s.charAt(i + 3) == '=') {
                break;
            }
            out.write(tri & 0xff);
            i += 4;
        }
    }
}
