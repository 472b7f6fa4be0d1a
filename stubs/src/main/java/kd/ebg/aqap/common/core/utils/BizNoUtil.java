/*
 * Stand-in for the gateway platform: puts a payment's detail id into the note sent to the bank,
 * as "[id]message", and takes the two parts back out of a note that the bank returns.
 */
package kd.ebg.aqap.common.core.utils;

public class BizNoUtil {

    public static String cont(String id, String msg) {
        return "[" + (id == null ? "" : id) + "]" + (msg == null ? "" : msg);
    }

    /**
     * The id of a joined note; "" for null or a note without one.
     */
    public static String getIdNullAsBlank(String note) {
        int end = note == null || !note.startsWith("[") ? -1 : note.indexOf(']');
        return end < 0 ? "" : note.substring(1, end);
    }

    /**
     * The message of a joined note, or the whole note when it holds no id; "" for null.
     */
    public static String getMsgNullAsBlank(String note) {
        if (note == null) {
            return "";
        }
        int end = note.startsWith("[") ? note.indexOf(']') : -1;
        return note.substring(end + 1);
    }
}
