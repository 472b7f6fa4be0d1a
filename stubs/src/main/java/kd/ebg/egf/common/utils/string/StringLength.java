/*
 * Stand-in for the gateway platform: brings a string to a fixed length.
 */
package kd.ebg.egf.common.utils.string;

public class StringLength {

    /**
     * Pads str with pad on the left (on the right when padRight) up to len characters, or keeps
     * its last len characters when it is longer; null counts as empty. "7" gives "0000000007".
     */
    public static String fixed(String str, String pad, int len, boolean padRight) {
        StringBuilder sb = new StringBuilder(str == null ? "" : str);
        while (sb.length() < len) {
            if (padRight) {
                sb.append(pad);
            } else {
                sb.insert(0, pad);
            }
        }
        return sb.substring(sb.length() - len);
    }
}
