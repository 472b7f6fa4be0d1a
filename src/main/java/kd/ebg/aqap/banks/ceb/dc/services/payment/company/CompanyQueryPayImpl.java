/*
 * Asks the bank for the result of one previously submitted corporate payment and maps the returned
 * transfer flag to a payment state. pack builds a Transaction document with fresh sequence numbers
 * for the query itself. It carries the original batch and detail sequence IDs as ClientBchID and
 * ClientPchID. getConnectionFactory points at the query endpoint, and parse matches RespData back
 * to a payment by ClientPatchID before choosing SUCCESS, FAIL, SUBMITED or UNKNOWN.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.company;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.utils.BankUtils;
import kd.ebg.aqap.banks.ceb.dc.utils.DateHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class CompanyQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // One payment per query; pack reads only payments.get(0), and the list must not be empty.
        return 1;
    }

    @Override
    public String getDeveloper(){
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "b2e004003";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询对公支付结果","CompanyQueryPayImpl_0","ebg-aqap-banks-ceb-dc",new Object[]{});
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> payments = bankPayRequest.getPaymentInfos();

        Element packRoot = JDomUtils.createRoot("Transaction");
        Element SystemHead = JDomUtils.addChild(packRoot, "SystemHead");
        JDomUtils.addChild(SystemHead, "Language", "zh_CN");
        JDomUtils.addChild(SystemHead, "Encodeing", "");
        JDomUtils.addChild(SystemHead, "Version", "");
        JDomUtils.addChild(SystemHead, "ServiceName", "");
        // CifNo is derived from the paying account exactly as in the submission request.
        JDomUtils.addChild(SystemHead, "CifNo", BankUtils.getExclusiveCifNo(payments.get(0).getAccNo()));
        JDomUtils.addChild(SystemHead, "UserID", RequestContextUtils.getBankParameterValue("OperatorID"));
        JDomUtils.addChild(SystemHead, "SyMacFlag", "");
        JDomUtils.addChild(SystemHead, "MAC", "");
        JDomUtils.addChild(SystemHead, "SyPinFlag", "");
        JDomUtils.addChild(SystemHead, "PinSeed", "");
        JDomUtils.addChild(SystemHead, "LicenseId", "");
        JDomUtils.addChild(SystemHead, "Flag", "");
        JDomUtils.addChild(SystemHead, "Note", "");


        Element TransHead = JDomUtils.addChild(packRoot, "TransHead");
        JDomUtils.addChild(TransHead, "TransCode", getBizCode());
        // This BatchID is a new sequence per query, not the payment's batch ID; the payment's
        // batch ID travels in ClientBchID.
        JDomUtils.addChild(TransHead, "BatchID", Sequence.genSequence());
        JDomUtils.addChild(TransHead, "JnlDate", DateHelper.currentDate());
        JDomUtils.addChild(TransHead, "JnlTime", DateHelper.currentTime());

        Element TransContent = JDomUtils.addChild(packRoot, "TransContent");
        Element ReqData = JDomUtils.addChild(TransContent, "ReqData");

        // ClientPatchID is also freshly generated; the payment's own detail sequence ID is sent as
        // ClientPchID.
        JDomUtils.addChild(ReqData, "ClientPatchID", Sequence.genSequence());
        // ClientBchID and ClientPchID repeat the BatchID and ClientPatchID that
        // CompanyPaymentImpl.pack sent for this payment.
        JDomUtils.addChild(ReqData, "ClientBchID", payments.get(0).getBankBatchSeqId());
        JDomUtils.addChild(ReqData, "ClientPchID", payments.get(0).getBankDetailSeqId());

        return JDomUtils.root2String(packRoot, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        List<PaymentInfo> payments = bankPayRequest.getPaymentInfos();
        Element rootElement = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Namespace nameSpace = rootElement.getNamespace();

        // The error branch differs from the submission parser. Without a root ReturnCode, payments
        // go through setPaymentsWithoutStauts, so no PaymentState is passed and only the note and
        // error text are given. With a code, payments become UNKNOWN.
        String error = rootElement.getChildTextTrim("error", nameSpace);
        if (!StringUtils.isEmpty(error)) {
            String code = rootElement.getChildTextTrim("ReturnCode", nameSpace);
            String msg = rootElement.getChildTextTrim("ReturnMsg", nameSpace);
            if (StringUtils.isEmpty(code)) {
                EBGBusinessUtils.setPaymentsWithoutStauts(payments, ResManager.loadKDString("交易状态未知   ","CompanyQueryPayImpl_1","ebg-aqap-banks-ceb-dc",new Object[]{}), "", error);
            } else {
                EBGBusinessUtils.setPaymentState(payments, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认","CompanyQueryPayImpl_2","ebg-aqap-banks-ceb-dc",new Object[]{}), code, msg);
            }
            return new EBBankPayResponse(payments);
        }

        Element transContent = rootElement.getChild("TransContent", nameSpace);
        String detailRetCode = transContent.getChildTextTrim("ReturnCode", nameSpace);
        String detailRetMsg = transContent.getChildTextTrim("ReturnMsg", nameSpace);

        Element childs = transContent.getChild("RespData", nameSpace);
        String bankDetailSeqId = childs.getChildTextTrim("ClientPatchID", nameSpace);
        String nowFlag = childs.getChildTextTrim("NowFlag", nameSpace);
        String transferFlag = childs.getChildTextTrim("TransferFlag", nameSpace);
        String transferType = childs.getChildTextTrim("TransferType", nameSpace);
        // The RespData ClientPatchID must equal a detail sequence ID among the request's payments;
        // otherwise a service exception is raised.
        PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(payments, bankDetailSeqId);
        if (null == paymentInfo) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回了意外的付款顺序号：ClientPatchID=%s。", "CompanyQueryPayImpl_6",
                    "ebg-aqap-banks-ceb-dc", new Object[]{}), bankDetailSeqId));
        }

        // The transfer flag decides the payment state
        if ("00".equalsIgnoreCase(transferFlag)) {
            // "00" gives SUCCESS, and "01" or "05" gives FAIL. Flags 06, 10, 13, 15, 16 and 17
            // give SUBMITED, so the payment stays pending. Anything else, including a missing flag
            // (null), gives UNKNOWN. For example, flag "10" gives SUBMITED, while "99" gives
            // UNKNOWN.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, "", transferFlag, ResManager.loadKDString("该交易已成功","CompanyQueryPayImpl_4","ebg-aqap-banks-ceb-dc",new Object[]{}));
        } else if ("01".equalsIgnoreCase(transferFlag) || "05".equalsIgnoreCase(transferFlag)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, "", transferFlag, ResManager.loadKDString("该交易失败","CompanyQueryPayImpl_5","ebg-aqap-banks-ceb-dc",new Object[]{}));
        } else if ("06".equalsIgnoreCase(transferFlag) || "10".equalsIgnoreCase(transferFlag)
                || "13".equalsIgnoreCase(transferFlag) || "15".equalsIgnoreCase(transferFlag)
                || "16".equalsIgnoreCase(transferFlag) || "17".equalsIgnoreCase(transferFlag)) {
            // For pending and unknown results, the stored message is the TransferType text from
            // RespData rather than a localized note.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "", transferFlag, transferType);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "", transferFlag, transferType);
        }

        return new EBBankPayResponse(payments);
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory connectionFactory = super.getConnectionFactory();
        StringBuilder path = new StringBuilder();
        path.append("/ent/").append(getBizCode()).append(".do");

        // Unlike the submission endpoint, this query URI carries only userPassword, with no usrID
        // or Sigdata parameter.
        path.append("?userPassword=").append(RequestContextUtils.getBankParameterValue("UserPassword"));//usrPass

        connectionFactory.setUri(path.toString());
        return connectionFactory;
    }

}
