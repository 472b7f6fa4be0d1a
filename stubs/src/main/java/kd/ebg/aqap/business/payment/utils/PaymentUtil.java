/*
 * Stand-in for the gateway platform: payment helpers.
 */
package kd.ebg.aqap.business.payment.utils;

import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentUtil {

    /**
     * The payment's flag id, by which its statement record is found, is its bank detail id.
     */
    public static void setKdFlagIDByBankDetailSeqID(PaymentInfo paymentInfo) {
        paymentInfo.setKdFlagID(paymentInfo.getBankDetailSeqId());
    }
}
