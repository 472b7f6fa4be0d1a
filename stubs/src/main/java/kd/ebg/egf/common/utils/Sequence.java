/*
 * Stand-in for the gateway platform: hands out unique sequence numbers.
 */
package kd.ebg.egf.common.utils;

import java.util.concurrent.atomic.AtomicLong;

public class Sequence {
    private static final AtomicLong LAST = new AtomicLong();

    /**
     * A new id each call: the current time in milliseconds, or one more than the last id.
     */
    public static String genSequence() {
        return String.valueOf(LAST.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())));
    }
}
