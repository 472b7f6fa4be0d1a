/*
 * Stand-in for the gateway platform: sets the results of the bank's replies on payments.
 */
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class EBGBusinessUtils {

    public static void setPaymentState(PaymentInfo paymentInfo, PaymentState state, String note, String bankCode, String bankMsg) {
        paymentInfo.setPaymentState(state);
        setMessages(paymentInfo, note, bankCode, bankMsg);
    }

    public static void setPaymentState(List<PaymentInfo> paymentInfos, PaymentState state, String note, String bankCode, String bankMsg) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            setPaymentState(paymentInfo, state, note, bankCode, bankMsg);
        }
    }

    /**
     * Sets the messages and leaves each payment's state as it is.
     */
    public static void setPaymentsWithoutStauts(List<PaymentInfo> paymentInfos, String note, String bankCode, String bankMsg) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            setMessages(paymentInfo, note, bankCode, bankMsg);
        }
    }

    private static void setMessages(PaymentInfo paymentInfo, String note, String bankCode, String bankMsg) {
        paymentInfo.setBankNote(note);
        paymentInfo.setBankCode(bankCode);
        paymentInfo.setBankMsg(bankMsg);
    }

    /**
     * The payment with this bank detail id, or null.
     */
    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> paymentInfos, String bankDetailSeqId) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            if (paymentInfo.getBankDetailSeqId() != null && paymentInfo.getBankDetailSeqId().equals(bankDetailSeqId)) {
                return paymentInfo;
            }
        }
        return null;
    }

    public static void setBankRefId(List<PaymentInfo> paymentInfos, String bankRefId) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfo.setBankRefID(bankRefId);
        }
    }
}
