/*
 * Sends one payment to an individual payee as an XML request and turns the bank's reply into a
 * payment state. getBatchSize returns 1, so pack reads only the first PaymentInfo. pack builds the
 * request, and getConnectionFactory supplies the endpoint whose path carries the same transaction
 * code. parse matches the reply to the request through the ClientPatchID that pack wrote from the
 * detail sequence id. handlePayStatus then maps the return code to SUBMITED, FAIL or UNKNOWN.
 * Later status checks go through CompanyQueryPayImpl.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.individual;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.ceb.dc.services.payment.ErrorCode;
import kd.ebg.aqap.banks.ceb.dc.services.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.ceb.dc.utils.BankUtils;
import kd.ebg.aqap.banks.ceb.dc.utils.DateHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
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

/**
 * 对私支付 b2e004001
 */
public class IndividualPaymentImpl extends AbstractPayImpl implements IPay {

    /**
     * 批大小
     */
    @Override
    public int getBatchSize() {
        // pack and parse both rely on this value of 1: pack reads only element 0, and parse
        // updates only the single payment that matches the returned ClientPatchID.
        return 1;
    }

    /**
     * 默认查询类
     */
    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Status queries for these payments use the corporate query class; this file declares no
        // separate individual query class.
        return CompanyQueryPayImpl.class;
    }

    /**
     * 开发者
     */
    @Override
    public String getDeveloper() {
        return "jdoe";
    }

    @Override
    public String getBizCode() {
        return "b2e004001";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对私支付", "IndividualPaymentImpl_0", "ebg-aqap-banks-ceb-dc");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // This implementation handles only payments flagged as going to an individual.
        return paymentInfo.is2Individual();
    }

    @Override
    public String pack(BankPayRequest request) {
        try {
            List<PaymentInfo> paymentInfos = request.getPaymentInfos();

            Element root = JDomUtils.createRoot("Transaction");

            // get(0) throws on an empty list; with a batch size of 1 this is the only payment.
            PaymentInfo paymentInfo = paymentInfos.get(0); // 逐笔支付

            // 系统头
            Element SystemHead = JDomUtils.addChild(root, "SystemHead");
            JDomUtils.addChild(SystemHead, "Language", "zh_CN");
            JDomUtils.addChild(SystemHead, "Encodeing", "");
            JDomUtils.addChild(SystemHead, "Version", "");
            JDomUtils.addChild(SystemHead, "ServiceName", "");
            // The CifNo is derived from the payer account by BankUtils, not read from a bank
            // parameter.
            JDomUtils.addChild(SystemHead, "CifNo", BankUtils.getExclusiveCifNo(paymentInfo.getAccNo()));
            // The header UserID comes from the bank parameter "OperatorID", while the URI's usrID
            // comes from "UserID"; the two are separate settings.
            JDomUtils.addChild(SystemHead, "UserID", RequestContextUtils.getBankParameterValue("OperatorID"));
            JDomUtils.addChild(SystemHead, "SyMacFlag", "");
            JDomUtils.addChild(SystemHead, "MAC", "");
            JDomUtils.addChild(SystemHead, "SyPinFlag", "");
            JDomUtils.addChild(SystemHead, "PinSeed", "");
            JDomUtils.addChild(SystemHead, "LicenseId", "");
            JDomUtils.addChild(SystemHead, "Flag", "");
            JDomUtils.addChild(SystemHead, "Note", "");

            // 交易头
            Element TransHead = JDomUtils.addChild(root, "TransHead");
            // This must match getBizCode and the path in getConnectionFactory.
            JDomUtils.addChild(TransHead, "TransCode", "b2e004001");

            // BatchID uses the batch sequence id, but ClientPatchID below uses the detail sequence
            // id; parse looks the payment up by the latter.
            JDomUtils.addChild(TransHead, "BatchID", paymentInfo.getBankBatchSeqId());

            // Date and time are taken when pack runs, not when the payment was created.
            JDomUtils.addChild(TransHead, "JnlDate", DateHelper.currentDate());
            JDomUtils.addChild(TransHead, "JnlTime", DateHelper.currentTime());

            // 数据体
            Element TransContent = JDomUtils.addChild(root, "TransContent");

            // 请求数据
            Element ReqData = JDomUtils.addChild(TransContent, "ReqData");
            JDomUtils.addChild(ReqData, "ClientPatchID", paymentInfo.getBankDetailSeqId()); // 逐笔支付，就用传入 单号
            // "2122" is sent when the payee is at the same bank, otherwise "2120".
            JDomUtils.addChild(ReqData, "transferType", paymentInfo.is2SameBank() ? "2122" : "2120");
            JDomUtils.addChild(ReqData, "accountNo", paymentInfo.getAccNo());
            JDomUtils.addChild(ReqData, "toAccountName", paymentInfo.getIncomeAccName());
            JDomUtils.addChild(ReqData, "toAccountNo", paymentInfo.getIncomeAccNo());

            JDomUtils.addChild(ReqData, "toBank", paymentInfo.getIncomeBankName());

            // The amount is written with BigDecimal.toString, with no rounding or formatting
            // applied here.
            JDomUtils.addChild(ReqData, "amount", paymentInfo.getAmount().toString());
            JDomUtils.addChild(ReqData, "toLocation", "");
            JDomUtils.addChild(ReqData, "clientSignature", "");
            JDomUtils.addChild(ReqData, "checkNo", "");
            JDomUtils.addChild(ReqData, "checkPassword", "");
            JDomUtils.addChild(ReqData, "bankNo", "");
            // "1" when the payment is marked urgent, otherwise "0".
            JDomUtils.addChild(ReqData, "isUrgent", paymentInfo.is2Urgent() ? "1" : "0");
            JDomUtils.addChild(ReqData, "cellphone", "");
            // The note is built from the whole PaymentInfo by BankUtils.convert, not only from the
            // explanation.
            JDomUtils.addChild(ReqData, "note", BankUtils.convert(paymentInfo));
            JDomUtils.addChild(ReqData, "perOrEnt", "1");

            // IsAudit follows configuration: "1" when audited payment is enabled, else "0".
            if (BankBusinessConfig.isAuditPay()) {
                JDomUtils.addChild(ReqData, "IsAudit", "1"); // 待复核	1是 0否	否	0
            } else {
                JDomUtils.addChild(ReqData, "IsAudit", "0"); // 待复核	1是 0否	否	0
            }
            // With the flag option on, noteOther joins the detail sequence id and the explanation
            // through BizNoUtil.cont, and the payment's flag id is also set. Packing therefore
            // changes the PaymentInfo as a side effect. With the option off, only the explanation
            // is sent.
            if (BankBusinessConfig.isAddKDFlagToPay()) {
                JDomUtils.addChild(ReqData, "noteOther", BizNoUtil.cont(paymentInfo.getBankDetailSeqId(), paymentInfo.getExplanation()));// 其他用途
                PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfo);
            } else {
                JDomUtils.addChild(ReqData, "noteOther", paymentInfo.getExplanation());// 其他用途
            }

            // The same charset is used here and in parse, so request and reply use one encoding.
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());

        } finally {
            // Runs in finally, so the sleep happens whether packing succeeds or throws.
            BankUtils.sleepQuietly();

        }

    }


    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {

        // 1.返回信息处理
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Namespace namespace = root.getNamespace();
        // A non-empty top-level error element means the reply has no usable body. The payments
        // become UNKNOWN, not FAIL. A root ReturnCode/ReturnMsg is reported when present;
        // otherwise the error text is used.
        String error = root.getChildTextTrim("error", namespace);
        if (!StringUtils.isEmpty(error)) {
            String ReturnCode = root.getChildTextTrim("ReturnCode", namespace);
            String ReturnMsg = root.getChildTextTrim("ReturnMsg", namespace);
            if (StringUtils.isEmpty(ReturnCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "", error);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", ReturnCode, ReturnMsg);
            }
            return new EBBankPayResponse(paymentInfos);
        }
        // 获取头信息
        Element TransHead = root.getChild("TransHead", namespace);
        // BatchID is read and discarded; only ClientPatchID is used for matching.
        TransHead.getChildTextTrim("BatchID", namespace);

        // 获取数据
        Element TransContent = root.getChild("TransContent", namespace);
        // On the normal path, ReturnCode and ReturnMsg come from TransContent, not from the root
        // as in the error branch.
        String ReturnCode = TransContent.getChildTextTrim("ReturnCode", namespace);
        String ReturnMsg = TransContent.getChildTextTrim("ReturnMsg", namespace);

        Element RespData = TransContent.getChild("RespData", namespace);

        String ClientPatchID = RespData.getChildTextTrim("ClientPatchID", namespace); // 请在贵方系统中确认本字段是否与请求中的ClientPatchID 相同
        RespData.getChildTextTrim("accountNo", namespace); // 交易卡号

        // ClientPatchID : 使用 贵方系统 请求报文中的ClientPatchID， 否则会拿不到 paymentInfo对象。
        PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, ClientPatchID);
        // If the bank echoes an id that matches no payment, a service exception is thrown and no
        // state is set.
        if (null == paymentInfo) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回了意外的付款顺序号：ClientPatchID=%s。", "IndividualPaymentImpl_3", "ebg-aqap-banks-ceb-dc"),
                    ClientPatchID));
        }

        handlePayStatus(paymentInfo, ReturnCode, ReturnMsg);

        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * "0000" (case-insensitive) sets SUBMITED with a "bank processing" message rather than a final
     * success. Codes that ErrorCode lists as payment failures set FAIL and mark the update
     * operation PAY_FAIL. Every other code sets UNKNOWN with a "not confirmed" message.
     */
    public void handlePayStatus(PaymentInfo paymentInfo, String returnCode, String returnMsg) {

        if ("0000".equalsIgnoreCase(returnCode)) { // 直联接口判定登录交易成功的标志为ReturnCode为0000
            // 交易成功
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "CompanyPaymentImpl_2", "ebg-aqap-banks-ceb-dc"), returnCode, returnMsg);
        } else if (ErrorCode.getInstance().isPayFail(returnCode)) {
            // 交易失败
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, "", returnCode, returnMsg);
            paymentInfo.setUpdateOperation(UpdateOpState.PAY_FAIL.getId());

        } else {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "CompanyPaymentImpl_3", "ebg-aqap-banks-ceb-dc"), returnCode, returnMsg);
        }

    }

    /**
     * 设置连接参数
     */
    @Override
    public ConnectionFactory getConnectionFactory() {
        // Only the URI of the inherited factory is replaced; all other connection settings are
        // kept.
        ConnectionFactory connectionFactory = super.getConnectionFactory();

        StringBuilder param = new StringBuilder();
        {
            // Produces "/ent/b2e004001.do?usrID=<UserID>&userPassword=<UserPassword>&Sigdata=1",
            // with the parameter values appended as they are.
            param.append("/ent/b2e004001.do")
                    .append('?').append("usrID").append('=').append(RequestContextUtils.getBankParameterValue("UserID"))
                    .append('&').append("userPassword").append('=').append(RequestContextUtils.getBankParameterValue("UserPassword"))
                    .append('&').append("Sigdata").append('=').append("1");
        }

        connectionFactory.setUri(param.toString());

        return connectionFactory;
    }

}
