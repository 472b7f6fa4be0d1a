/*
 * Submits a single corporate (non-individual) transfer to the bank's XML host interface and reads
 * the bank's immediate reply. The framework routes a payment here through match, takes the
 * endpoint from getConnectionFactory, calls pack to turn one PaymentInfo into a Transaction
 * document, then calls parse on the response text. parse passes the reply code to handlePayStatus,
 * which picks the payment state. A successful submit only reaches SUBMITED, so the final result
 * depends on CompanyQueryPayImpl (from defaultQueryClass). That query sends back the BatchID and
 * ClientPatchID values written here.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.company;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.ceb.dc.services.payment.ErrorCode;
import kd.ebg.aqap.banks.ceb.dc.utils.BankUtils;
import kd.ebg.aqap.banks.ceb.dc.utils.DateHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.INativeLinkPayable;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.entity.biz.status.UpdateOpState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class CompanyPaymentImpl extends AbstractPayImpl implements IPay, INativeLinkPayable {

    @Override
    public int getBatchSize() {
        // Each request carries exactly one payment. pack reads only payments.get(0), so a larger
        // batch would send only its first entry.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Later status checks go through CompanyQueryPayImpl. It identifies this payment by the
        // batch and detail sequence IDs that pack sends.
        return CompanyQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "b2e004001";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对公支付","CompanyPaymentImpl_0","ebg-aqap-banks-ceb-dc",new Object[]{});
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Only payments not flagged as to an individual are taken, which matches the fixed
        // perOrEnt value "0" that pack sends.
        return !paymentInfo.is2Individual();
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory connectionFactory = super.getConnectionFactory();
        StringBuilder path = new StringBuilder();
        // The path comes from getBizCode, so it becomes "/ent/b2e004001.do" followed by the query
        // string.
        path.append("/ent/").append(getBizCode()).append(".do");

        // Credentials are read from bank parameters on every call, so a changed parameter takes
        // effect on the next request.
        path.append("?usrID=").append(RequestContextUtils.getBankParameterValue("UserID"));//usrID
        path.append("&userPassword=").append(RequestContextUtils.getBankParameterValue("UserPassword"));//usrPass
        path.append("&Sigdata=").append('1');
        // The full path and query string replace whatever URI the parent factory carried.
        connectionFactory.setUri(path.toString());
        return connectionFactory;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        Element packRoot;
        try {
            packRoot = JDomUtils.createRoot("Transaction");
            List<PaymentInfo> payments = bankPayRequest.getPaymentInfos();
            // The payment list must not be empty; get(0) throws IndexOutOfBoundsException on an
            // empty list.
            PaymentInfo payment = payments.get(0);

            // Only CifNo and UserID carry values in SystemHead; every other element is still
            // written, with empty text.
            Element SystemHead = JDomUtils.addChild(packRoot, "SystemHead");
            JDomUtils.addChild(SystemHead, "Language", "zh_CN");
            JDomUtils.addChild(SystemHead, "Encodeing", "");
            JDomUtils.addChild(SystemHead, "Version", "");
            JDomUtils.addChild(SystemHead, "ServiceName", "");
            // CifNo is derived from the paying account number rather than read from configuration.
            // The query derives it the same way.
            JDomUtils.addChild(SystemHead, "CifNo", BankUtils.getExclusiveCifNo(payment.getAccNo()));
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
            // The query later sends this value as ClientBchID, so it must be the same bank batch
            // sequence ID stored on the payment.
            JDomUtils.addChild(TransHead, "BatchID", payment.getBankBatchSeqId());
            JDomUtils.addChild(TransHead, "JnlDate", DateHelper.currentDate());
            JDomUtils.addChild(TransHead, "JnlTime", DateHelper.currentTime());

            Element TransContent = JDomUtils.addChild(packRoot, "TransContent");
            Element ReqData = JDomUtils.addChild(TransContent, "ReqData");

            // parse finds the payment by the ClientPatchID in RespData, so this detail sequence ID
            // is what ties the reply back to the PaymentInfo.
            JDomUtils.addChild(ReqData, "ClientPatchID", payment.getBankDetailSeqId());
            // 2122: same bank, 2120: other bank
            JDomUtils.addChild(ReqData, "transferType", payment.is2SameBank() ? "2122" : "2120");
            JDomUtils.addChild(ReqData, "accountNo", payment.getAccNo());//"付款银行账号，不可空"
            JDomUtils.addChild(ReqData, "toAccountName", payment.getIncomeAccName());
            JDomUtils.addChild(ReqData, "toAccountNo", payment.getIncomeAccNo());//"账号，不可空"
            JDomUtils.addChild(ReqData, "toBank", payment.getIncomeBankName());//"收款银行名称，不可空"
            // The amount's toString output is sent as is, with no formatting applied here.
            JDomUtils.addChild(ReqData, "amount", payment.getAmount().toString());//"交易金额，不可空"
            JDomUtils.addChild(ReqData, "toLocation", "");
            JDomUtils.addChild(ReqData, "clientSignature", "");
            JDomUtils.addChild(ReqData, "checkNo", "");
            JDomUtils.addChild(ReqData, "checkPassword", "");
            JDomUtils.addChild(ReqData, "bankNo", payment.getIncomeCnaps());

            JDomUtils.addChild(ReqData, "isUrgent", payment.is2Urgent() ? "1" : "0");//"1：加急，0：普通"
            JDomUtils.addChild(ReqData, "cellphone", payment.getMobiles());
            JDomUtils.addChild(ReqData, "note", payment.getExplanation());
            JDomUtils.addChild(ReqData, "perOrEnt", "0");
            // IsAudit is always present: "1" when the configuration asks for audited payments,
            // otherwise "0".
            if (BankBusinessConfig.isAuditPay()) {
                JDomUtils.addChild(ReqData, "IsAudit", "1");
            } else {
                JDomUtils.addChild(ReqData, "IsAudit", "0");
            }
            // When the configuration asks for the flag, noteOther combines the detail sequence ID
            // and the explanation through BizNoUtil.cont. The payment is then updated through
            // PaymentUtil.setKdFlagIDByBankDetailSeqID.
            if (BankBusinessConfig.isAddKDFlagToPay()) {
                JDomUtils.addChild(ReqData, "noteOther", BizNoUtil.cont(payment.getBankDetailSeqId(), payment.getExplanation()));
                PaymentUtil.setKdFlagIDByBankDetailSeqID(payment);
            }

            return JDomUtils.root2String(packRoot, RequestContextUtils.getCharset());
        } finally {
            // Because sleepQuietly sits in finally, it runs after every pack, including when
            // building the document throws.
            BankUtils.sleepQuietly();
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        List<PaymentInfo> payments = bankPayRequest.getPaymentInfos();
        Element rootElement = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Namespace nameSpace = rootElement.getNamespace();

        // A non-empty top-level error element ends parsing early, and every payment becomes
        // UNKNOWN rather than FAIL. With a root ReturnCode, that code and ReturnMsg are stored.
        // Without one, the code is blank and the error text becomes the message.
        String error = rootElement.getChildTextTrim("error", nameSpace);
        if (!StringUtils.isEmpty(error)) {
            String code = rootElement.getChildTextTrim("ReturnCode", nameSpace);
            String msg = rootElement.getChildTextTrim("ReturnMsg", nameSpace);
            if (StringUtils.isEmpty(code)) {
                EBGBusinessUtils.setPaymentState(payments, PaymentState.UNKNOWN, "", "", error);
            } else {
                EBGBusinessUtils.setPaymentState(payments, PaymentState.UNKNOWN, "", code, msg);
            }
            return new EBBankPayResponse(payments);
        }

        Element transHead = rootElement.getChild("TransHead", nameSpace);
        String BatchID = transHead.getChildTextTrim("BatchID", nameSpace);

        Element transContent = rootElement.getChild("TransContent", nameSpace);
        // The outcome comes from the ReturnCode and ReturnMsg under TransContent, not from the
        // root-level ones used in the error branch.
        String detailRetCode = transContent.getChildTextTrim("ReturnCode", nameSpace);
        String detailRetMsg = transContent.getChildTextTrim("ReturnMsg", nameSpace);

        Element childs = transContent.getChild("RespData", nameSpace);
        String bankDetailSeqId = childs.getChildTextTrim("ClientPatchID", nameSpace);
        String accountNo = childs.getChildTextTrim("accountNo", nameSpace);
        PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(payments, bankDetailSeqId);
        // If the reply names a ClientPatchID that is not among the request's payments, a service
        // exception is raised instead of updating any payment.
        if (null == paymentInfo) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回了意外的付款顺序号：ClientPatchID=%s。", "CompanyPaymentImpl_4",
                    "ebg-aqap-banks-ceb-dc", new Object[]{}), bankDetailSeqId));
        }
        handlePayStatus(paymentInfo, detailRetCode, detailRetMsg);
        return new EBBankPayResponse(payments);
    }

    /**
     * There are three outcomes. "0000" (any case) gives SUBMITED with a localized processing note.
     * A code that ErrorCode.isPayFail accepts gives FAIL. Any other code gives UNKNOWN, leaving
     * the payment for the query to resolve.
     */
    public void handlePayStatus(PaymentInfo paymentInfo, String detailRetCode, String detailRetMsg) {
        // "0000" means the bank accepted the request; the final result comes from the query
        if ("0000".equalsIgnoreCase(detailRetCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","CompanyPaymentImpl_2","ebg-aqap-banks-ceb-dc",new Object[]{}), detailRetCode, detailRetMsg);
        } else if (ErrorCode.getInstance().isPayFail(detailRetCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, "", detailRetCode, detailRetMsg);
            // The PAY_FAIL update operation is recorded only on this definite-failure branch.
            paymentInfo.setUpdateOperation(UpdateOpState.PAY_FAIL.getId());
        } else {
            // An unrecognized code is never treated as failure; for example, an unlisted code ends
            // here as UNKNOWN with a localized "not confirmed" note.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认","CompanyPaymentImpl_3","ebg-aqap-banks-ceb-dc",new Object[]{}), detailRetCode, detailRetMsg);
        }
    }


}
