/*
 * Today's statement of an account (b2e004013): packs the bank's request for the account's
 * same-day records and parses the reply into DetailInfo records with TodayDetailParser.
 */
package kd.ebg.aqap.banks.ceb.dc.services.detail;

import java.util.List;

import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.BatchPayerInfos;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Today's statement of one account: getBizCode supplies the transaction code to both the URI path
 * and the header's TransCode, so the two always match.
 */
public class TodayDetailImpl extends AbstractDetailImpl {

    public String getBizCode() {
        return "b2e004013";
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory connectionFactory = super.getConnectionFactory();
        // The front end takes the request at /ent/b2e004013.do, with the UserPassword bank
        // parameter in the query string.
        connectionFactory.setUri("/ent/" + getBizCode() + ".do?userPassword=" + RequestContextUtils.getBankParameterValue("UserPassword"));
        return connectionFactory;
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        // A statement query has no payment batch, so the header's BatchID is a fresh sequence.
        // CifNo is the account's first ten characters.
        Element rootElement = BatchPayerInfos.createSysHeader(bankDetailRequest.getAcnt(), getBizCode(), Sequence.genSequence());
        Element reqDataElement = JDomUtils.addChild(JDomUtils.addChild(rootElement, "TransContent"), "ReqData");
        // Only the account number is sent. No date or currency is packed, so the request's
        // currency plays no part here.
        JDomUtils.addChild(reqDataElement, "AcNo", bankDetailRequest.getAcnt());
        return JDomUtils.root2String(rootElement, RequestContextUtils.getCharset());
    }

    @Override
    public List<DetailInfo> parse(BankDetailRequest bankDetailRequest, String responseStr) {
        // A new parser is made for each reply. Nothing of one reply is kept for the next, and this
        // method passes the parser's list through unchanged.
        return new TodayDetailParser().parseTodayDetail(bankDetailRequest, responseStr);
    }
}
