/*
 * Builds the Transaction root of a request with its SystemHead and TransHead, as the single
 * payments write them: CifNo from the paying account, UserID from the OperatorID bank parameter,
 * and the transaction code, batch id, date and time.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay;

import kd.ebg.aqap.banks.ceb.dc.utils.BankUtils;
import kd.ebg.aqap.banks.ceb.dc.utils.DateHelper;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BatchPayerInfos {

    /**
     * A payment sends its bank batch id as BatchID; a query (isQuery) sends a fresh sequence.
     */
    public static Element createSysHeader(PaymentInfo paymentInfo, String transCode, boolean isQuery) {
        return createSysHeader(paymentInfo.getAccNo(), transCode, isQuery ? Sequence.genSequence() : paymentInfo.getBankBatchSeqId());
    }

    public static Element createSysHeader(String accNo, String transCode, String batchId) {
        Element root = JDomUtils.createRoot("Transaction");
        Element systemHead = JDomUtils.addChild(root, "SystemHead");
        JDomUtils.addChild(systemHead, "Language", "zh_CN");
        JDomUtils.addChild(systemHead, "Encodeing", "");
        JDomUtils.addChild(systemHead, "Version", "");
        JDomUtils.addChild(systemHead, "ServiceName", "");
        JDomUtils.addChild(systemHead, "CifNo", BankUtils.getExclusiveCifNo(accNo));
        JDomUtils.addChild(systemHead, "UserID", RequestContextUtils.getBankParameterValue("OperatorID"));
        JDomUtils.addChild(systemHead, "SyMacFlag", "");
        JDomUtils.addChild(systemHead, "MAC", "");
        JDomUtils.addChild(systemHead, "SyPinFlag", "");
        JDomUtils.addChild(systemHead, "PinSeed", "");
        JDomUtils.addChild(systemHead, "LicenseId", "");
        JDomUtils.addChild(systemHead, "Flag", "");
        JDomUtils.addChild(systemHead, "Note", "");

        Element transHead = JDomUtils.addChild(root, "TransHead");
        JDomUtils.addChild(transHead, "TransCode", transCode);
        JDomUtils.addChild(transHead, "BatchID", batchId);
        JDomUtils.addChild(transHead, "JnlDate", DateHelper.currentDate());
        JDomUtils.addChild(transHead, "JnlTime", DateHelper.currentTime());
        return root;
    }
}
