/*
 * Stand-in for the gateway platform: one payment. The routing fields (bizType, subBizType,
 * salaryUseCN, individual, sameBank) are what the payment predicates of PretreatmentTrace read.
 */
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;

public class PaymentInfo {
    private String bizType; // plain payment: "pay"
    private String subBizType; // "capital_allocation", "salary" or "linkPay"
    private boolean salaryUseCN;
    private String accNo;
    private String incomeAccName;
    private String incomeAccNo;
    private String incomeBankName;
    private String incomeCnaps;
    private BigDecimal amount;
    private String mobiles;
    private String explanation;
    private String bankBatchSeqId;
    private String bankDetailSeqId;
    private String bankRefID;
    private String implClassName;
    private String payRouteTrace;
    private String kdFlagID;
    private String updateOperation;
    private PaymentState paymentState;
    private String bankNote;
    private String bankCode;
    private String bankMsg;
    private boolean individual;
    private boolean sameBank;
    private boolean urgent;
    private final Map<String, String> biz = new HashMap<>();

    public boolean is2Individual() {
        return individual;
    }

    public void setIndividual(boolean individual) {
        this.individual = individual;
    }

    public boolean is2SameBank() {
        return sameBank;
    }

    public void setSameBank(boolean sameBank) {
        this.sameBank = sameBank;
    }

    public boolean is2Urgent() {
        return urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    /**
     * The same value as getBankBatchSeqId, under the other spelling that callers use.
     */
    public String getBankBatchSeqID() {
        return bankBatchSeqId;
    }

    public String getBiz(String key) {
        return biz.get(key);
    }

    public void setBiz(String key, String value) {
        biz.put(key, value);
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public boolean isSalaryUseCN() {
        return salaryUseCN;
    }

    public void setSalaryUseCN(boolean salaryUseCN) {
        this.salaryUseCN = salaryUseCN;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getIncomeAccName() {
        return incomeAccName;
    }

    public void setIncomeAccName(String incomeAccName) {
        this.incomeAccName = incomeAccName;
    }

    public String getIncomeAccNo() {
        return incomeAccNo;
    }

    public void setIncomeAccNo(String incomeAccNo) {
        this.incomeAccNo = incomeAccNo;
    }

    public String getIncomeBankName() {
        return incomeBankName;
    }

    public void setIncomeBankName(String incomeBankName) {
        this.incomeBankName = incomeBankName;
    }

    public String getIncomeCnaps() {
        return incomeCnaps;
    }

    public void setIncomeCnaps(String incomeCnaps) {
        this.incomeCnaps = incomeCnaps;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getMobiles() {
        return mobiles;
    }

    public void setMobiles(String mobiles) {
        this.mobiles = mobiles;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getBankBatchSeqId() {
        return bankBatchSeqId;
    }

    public void setBankBatchSeqId(String bankBatchSeqId) {
        this.bankBatchSeqId = bankBatchSeqId;
    }

    public String getBankDetailSeqId() {
        return bankDetailSeqId;
    }

    public void setBankDetailSeqId(String bankDetailSeqId) {
        this.bankDetailSeqId = bankDetailSeqId;
    }

    public String getBankRefID() {
        return bankRefID;
    }

    public void setBankRefID(String bankRefID) {
        this.bankRefID = bankRefID;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public String getPayRouteTrace() {
        return payRouteTrace;
    }

    public void setPayRouteTrace(String payRouteTrace) {
        this.payRouteTrace = payRouteTrace;
    }

    public String getKdFlagID() {
        return kdFlagID;
    }

    public void setKdFlagID(String kdFlagID) {
        this.kdFlagID = kdFlagID;
    }

    public String getUpdateOperation() {
        return updateOperation;
    }

    public void setUpdateOperation(String updateOperation) {
        this.updateOperation = updateOperation;
    }

    public PaymentState getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(PaymentState paymentState) {
        this.paymentState = paymentState;
    }

    public void setBankNote(String bankNote) {
        this.bankNote = bankNote;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }
}
