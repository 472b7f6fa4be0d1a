/*
 * Stand-in for the gateway platform: the base of a bank plug-in's statement request, with the
 * platform's own run of it: pack, send to the bank front end, parse the reply into records.
 */
package kd.ebg.aqap.business.detail.atomic;

import java.util.List;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public abstract class AbstractDetailImpl {

    public ConnectionFactory getConnectionFactory() {
        return new ConnectionFactory();
    }

    public abstract String pack(BankDetailRequest bankDetailRequest);

    public abstract List<DetailInfo> parse(BankDetailRequest bankDetailRequest, String responseStr);

    public List<DetailInfo> doBiz(BankDetailRequest bankDetailRequest) {
        return parse(bankDetailRequest, getConnectionFactory().send(pack(bankDetailRequest)));
    }
}
