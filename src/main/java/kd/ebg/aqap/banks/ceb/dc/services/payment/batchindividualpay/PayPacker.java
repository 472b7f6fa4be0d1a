/*
 * The payment file of a salary batch and the bank's file name from the uploadFile reply. A file
 * line is n|+|account|+|amount|+|name|+|explanation; an other-bank line adds |+|bank name|+|CNAPS.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay;

import java.util.List;

import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class PayPacker {
    private static final String SEPARATOR = "|+|";

    public static String packUploadFileContentStr(List<PaymentInfo> paymentInfos) {
        return packLines(paymentInfos, false);
    }

    public static String packOtherBankUploadFileContentStr(List<PaymentInfo> paymentInfos) {
        return packLines(paymentInfos, true);
    }

    /**
     * Lines are numbered from 1 in list order, so line n is the n-th payment. Every line ends with
     * '\n', the last one included.
     */
    private static String packLines(List<PaymentInfo> paymentInfos, boolean otherBank) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paymentInfos.size(); i++) {
            PaymentInfo paymentInfo = paymentInfos.get(i);
            // Null text fields go through blank and become empty fields rather than the text
            // "null". The amount is appended without that step.
            sb.append(i + 1).append(SEPARATOR).append(blank(paymentInfo.getIncomeAccNo()))
                    .append(SEPARATOR).append(paymentInfo.getAmount())
                    .append(SEPARATOR).append(blank(paymentInfo.getIncomeAccName()))
                    .append(SEPARATOR).append(blank(paymentInfo.getExplanation()));
            // Other-bank lines put the bank name and CNAPS after the explanation, so a same-bank
            // line has five fields and an other-bank line seven.
            if (otherBank) {
                sb.append(SEPARATOR).append(blank(paymentInfo.getIncomeBankName()))
                        .append(SEPARATOR).append(blank(paymentInfo.getIncomeCnaps()));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private static String blank(String field) {
        return field == null ? "" : field;
    }

    /**
     * The bank's name of the uploaded file; "" when the bank refused it, whose code and message
     * are then set on the payments.
     */
    public static String parserBatchPayUploadFile(List<PaymentInfo> paymentInfos, String response) {
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        Namespace namespace = root.getNamespace();
        // A top-level error is checked before TransContent. Its text is set on every payment as
        // the message, with an empty code.
        String error = root.getChildTextTrim("error", namespace);
        if (!StringUtils.isEmpty(error)) {
            EBGBusinessUtils.setPaymentsWithoutStauts(paymentInfos, "", "", error);
            return "";
        }
        Element transContent = root.getChild("TransContent", namespace);
        String returnCode = transContent.getChildTextTrim("ReturnCode", namespace);
        // Only 0000, in any case, is success. Any other code, a missing one (null) included, sets
        // that code and ReturnMsg on the payments and returns "".
        if (!"0000".equalsIgnoreCase(returnCode)) {
            EBGBusinessUtils.setPaymentsWithoutStauts(paymentInfos, "", returnCode, transContent.getChildTextTrim("ReturnMsg", namespace));
            return "";
        }
        // On success the name is RespData's FileName. Callers treat an empty result as a refusal.
        return transContent.getChild("RespData", namespace).getChildTextTrim("FileName", namespace);
    }
}
