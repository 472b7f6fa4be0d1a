/*
 * Asks the bank (b2e005027) for the write-off account of the paying account's exclusive salary
 * agreement and leaves it in the running parameter XZAccountNo, which the b2e005026 request
 * sends as AccountOffNo.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.newbatchPay;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.BatchPayerInfos;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.CEB_DCFileUtils;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class QueryInnerAccountNo {

    /**
     * Used both as the header's TransCode and in the URI path /ent/b2e005027.do.
     */
    public String getBizCode() {
        return "b2e005027";
    }

    /**
     * Unlike the upload confirmation, every refusal here throws instead of marking the payments. A
     * failure therefore stops the batch before its request is packed.
     */
    public void doBiz(BankPayRequest request) {
        // The first payment's paying account is the one asked about for the whole batch.
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        // With isQuery true the header's BatchID is a fresh sequence, not the batch id that the
        // payment request will carry.
        Element rootElement = BatchPayerInfos.createSysHeader(paymentInfo, getBizCode(), true);
        Element reqDataElement = JDomUtils.addChild(JDomUtils.addChild(rootElement, "TransContent"), "ReqData");
        JDomUtils.addChild(reqDataElement, "AcNo", paymentInfo.getAccNo());

        String charset = RequestContextUtils.getCharset();
        String uri = "/ent/" + getBizCode() + ".do?userPassword=" + RequestContextUtils.getBankParameterValue("UserPassword");
        // The request goes to the host of the settings through CEB_DCFileUtils, not through the
        // payment's own connection factory.
        String response = CEB_DCFileUtils.sendAndRecvMsg("", uri, JDomUtils.root2String(rootElement, charset));

        Element root = JDomUtils.string2Root(response, charset);
        Namespace namespace = root.getNamespace();
        String error = root.getChildTextTrim("error", namespace);
        if (!StringUtils.isEmpty(error)) {
            // A top-level error element is thrown with its text as the message.
            throw EBExceiptionUtil.serviceException(error);
        }
        Element transContent = root.getChild("TransContent", namespace);
        String returnCode = transContent.getChildTextTrim("ReturnCode", namespace);
        String returnMsg = transContent.getChildTextTrim("ReturnMsg", namespace);
        // For a code other than 0000 the message joins code and message with catWithSpace. For
        // example, E9 and bad become E9 bad inside the formatted text.
        if (!"0000".equalsIgnoreCase(returnCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询待销账账号失败：%s。", "QueryInnerAccountNo_0", "ebg-aqap-banks-ceb-dc"),
                    StringUtils.catWithSpace(new String[]{returnCode, returnMsg})));
        }
        // No check is made on the value. When RespData has no AccountOffNo element, JDOM's
        // getChildTextTrim gives null, and null is what gets stored.
        RequestContextUtils.setRunningParam("XZAccountNo", transContent.getChild("RespData", namespace).getChildTextTrim("AccountOffNo", namespace));
    }
}
