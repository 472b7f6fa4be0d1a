/*
 * Stand-in for the gateway platform: the base of a bank plug-in's payment request, with the
 * platform's own run of it: pack, send to the bank front end, parse the reply.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.util.CommonPayStatusMatchUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public abstract class AbstractQueryPayImpl {

    public ConnectionFactory getConnectionFactory() {
        return new ConnectionFactory();
    }

    public abstract int getBatchSize();

    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public abstract String pack(BankPayRequest bankPayRequest);

    public abstract EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr);

    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        CommonPayStatusMatchUtil.hold(bankPayRequest.getPaymentInfos());
        String requestStr = pack(bankPayRequest);
        return parse(bankPayRequest, getConnectionFactory().send(requestStr));
    }
}
