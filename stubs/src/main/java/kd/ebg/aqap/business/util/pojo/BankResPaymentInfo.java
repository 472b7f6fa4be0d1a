/*
 * Stand-in for the gateway platform: one line of a bank's result, with the state it gives.
 */
package kd.ebg.aqap.business.util.pojo;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;

public class BankResPaymentInfo {
    private final String accNo;
    private final String accName;
    private final String amount;
    private final String explanation;
    private PaymentState paymentState;
    private String bankMsg;

    public BankResPaymentInfo(String accNo, String accName, String amount, String explanation) {
        this.accNo = accNo;
        this.accName = accName;
        this.amount = amount;
        this.explanation = explanation;
    }

    public String getAccNo() {
        return accNo;
    }

    public String getAccName() {
        return accName;
    }

    public String getAmount() {
        return amount;
    }

    public String getExplanation() {
        return explanation;
    }

    public PaymentState getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(PaymentState paymentState) {
        this.paymentState = paymentState;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }
}
