/*
 * Helpers shared by the plug-in's requests: the zero amount of statement records, the bank's
 * customer number of a paying account, the pause after each pack and the note of an individual
 * payment.
 */
package kd.ebg.aqap.banks.ceb.dc.utils;

import java.math.BigDecimal;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BankUtils {
    public static final BigDecimal ZERO = BigDecimal.ZERO;

    /**
     * The bank's customer number (CifNo) of an account: its first ten characters.
     */
    public static String getExclusiveCifNo(String accNo) {
        return accNo.length() > 10 ? accNo.substring(0, 10) : accNo;
    }

    /**
     * Pauses for the milliseconds of the sleepMillis setting (none when it is not set).
     */
    public static void sleepQuietly() {
        String millis = PropertiesConstants.getValue("sleepMillis");
        try {
            Thread.sleep(StringUtils.isEmpty(millis) ? 0 : Long.parseLong(millis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The note of an individual payment: its explanation, "" when it has none.
     */
    public static String convert(PaymentInfo paymentInfo) {
        return paymentInfo.getExplanation() == null ? "" : paymentInfo.getExplanation();
    }
}
