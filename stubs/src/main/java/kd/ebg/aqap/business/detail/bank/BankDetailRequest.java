/*
 * Stand-in for the gateway platform: a request for an account's statement.
 */
package kd.ebg.aqap.business.detail.bank;

public class BankDetailRequest {
    private final String acnt;
    private final String bankCurrency;

    public BankDetailRequest(String acnt, String bankCurrency) {
        this.acnt = acnt;
        this.bankCurrency = bankCurrency;
    }

    public String getAcnt() {
        return acnt;
    }

    public String getBankCurrency() {
        return bankCurrency;
    }
}
