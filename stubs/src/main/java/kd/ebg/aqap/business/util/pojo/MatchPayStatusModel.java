/*
 * Stand-in for the gateway platform: a bank's result lines and the rule that matches them to
 * payments, e.g. ACCOUNT_NAME_AMOUNT_EXP (account, name, amount and explanation).
 */
package kd.ebg.aqap.business.util.pojo;

import java.util.List;

public class MatchPayStatusModel {
    private String matchRule;
    private List<BankResPaymentInfo> bankResPaymentInfoList;

    public String getMatchRule() {
        return matchRule;
    }

    public void setMatchRule(String matchRule) {
        this.matchRule = matchRule;
    }

    public List<BankResPaymentInfo> getBankResPaymentInfoList() {
        return bankResPaymentInfoList;
    }

    public void setBankResPaymentInfoList(List<BankResPaymentInfo> bankResPaymentInfoList) {
        this.bankResPaymentInfoList = bankResPaymentInfoList;
    }
}
