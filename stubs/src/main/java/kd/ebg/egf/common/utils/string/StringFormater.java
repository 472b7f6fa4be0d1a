/*
 * Stand-in for the gateway platform: pads a string to a length counted in bytes of a charset.
 */
package kd.ebg.egf.common.utils.string;

import java.io.UnsupportedEncodingException;

public class StringFormater {

    /**
     * Pads str with pad until it is len bytes long in charset; left pads on the left ("93005"
     * gives "093005"), otherwise on the right. A longer string is returned as it is.
     */
    public static String formatLen(String str, int len, boolean left, char pad, String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(str);
        for (int missing = len - str.getBytes(charset).length; missing > 0; missing--) {
            if (left) {
                sb.insert(0, pad);
            } else {
                sb.append(pad);
            }
        }
        return sb.toString();
    }
}
