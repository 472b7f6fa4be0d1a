/*
 * Sends a batch of salary payments to other banks in three ordered steps. First it packs every
 * payment into a text file and uploads it through FileUpload. Next it sends a confirmation message
 * for that file, and the reply gives the bank's file name. Last it returns the batch-pay XML
 * naming that file, which goes to the URI set in getConnectionFactory. parse reads the bank's
 * reply, sets one state on all payments and stores YEWUBH as their bank reference, which
 * QueryOtherBankSalaryImpl later uses to poll results. Batch-level values always come from the
 * first payment, so a batch must be non-empty and share one BankBatchSeqId.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.otherbank;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.BatchPayerInfos;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.CEB_DCFileUtils;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.PayPacker;
import kd.ebg.aqap.banks.ceb.dc.services.payment.newbatchPay.NewBatchIndividualPayImpl;
import kd.ebg.aqap.banks.ceb.dc.services.proxy.FileUpload;
import kd.ebg.aqap.banks.ceb.dc.utils.BankUtils;
import kd.ebg.aqap.banks.ceb.dc.utils.DateHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * 他行代发
 */
public class OtherBankSalaryImpl extends AbstractPayImpl implements IPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(OtherBankSalaryImpl.class);

    /**
     * Batch size limit reported to the framework; the query class reports the same 2000.
     */
    @Override
    public int getBatchSize() {
        return 2000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryOtherBankSalaryImpl.class;
    }

    /**
     * Sets the URI for the final batch-pay message: transaction b2e005039 with the UserPassword
     * bank parameter and a fixed Sigdata=1, giving /ent/b2e005039.do?userPassword=...&Sigdata=1.
     */
    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = super.getConnectionFactory();
        //在这里区分是何种报文请求
        StringBuilder builder = new StringBuilder();
        builder.append("/ent/b2e005039.do").append("?userPassword=")
                .append(RequestContextUtils.getBankParameterValue("UserPassword"))
                .append("&Sigdata=")
                .append("1");
        factory.setUri(builder.toString());
        return factory;
    }

    /**
     * Uploading the file and confirming it happen here as side effects, and only the final message
     * is returned. The steps must run in this order because the final message carries the file
     * name from the confirmation reply.
     */
    @Override
    public String pack(BankPayRequest bankPayRequest) {
        try {
            List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
            /**
             * 打包文件上传-首先生成fileName文件名
             */
            String fileName = paymentInfos.get(0).getBankBatchSeqId() + ".txt";
            String fileContent = PayPacker.packOtherBankUploadFileContentStr(paymentInfos);
            logger.info("打包上传文件成功内容为: " + fileContent);
            FileUpload fileUpload = new FileUpload();
            fileUpload.setFileContent(fileContent);
            fileUpload.doBiz(fileName);
            logger.info("调用代理程序上传文件结束===开始发送文件确认请求");
            //发送文件确认报文
            String uploadHead = getUploadFilePackHead("uploadFile",
                    fileName,
                    paymentInfos.get(0).getBankBatchSeqId());
            /**
             * 打包文件确认
             */
            String bankFileName = "";
            // Any failure while sending the confirmation or reading the bank file name from its
            // reply is rethrown as EBServiceException with a localized message, so no final
            // message is built.
            try {
                String response = CEB_DCFileUtils.sendAndRecvMsg("",
                        uploadHead,
                        getUploadFilePackString(paymentInfos.get(0)));
                bankFileName = PayPacker.parserBatchPayUploadFile(paymentInfos, response);
            } catch (Exception e) {
                throw new EBServiceException(ResManager.loadKDString(
                        "上传文件请求异常。",
                        "NewBatchIndividualPayImpl_1",
                        "ebg-aqap-banks-ceb-dc"));
            }
            logger.info("文件确认结束===开始跨行代发确认");
            return packOtherBatchPay(paymentInfos, bankFileName);
        } finally {
            // Runs after every pack, whether it returns or throws.
            BankUtils.sleepQuietly();
        }
    }


    /**
     * 上传文件接口-组请求串
     */
    private static String getUploadFilePackString(PaymentInfo paymentinfo) throws EBServiceException {
        // The confirmation body holds only the b2e005039 system header and ClientPatchID. It is
        // serialized with element2StringPlain, while the final message uses root2String.
        Element rootElement = BatchPayerInfos.createSysHeader(paymentinfo, "b2e005039", false);
        Element transContentElement = JDomUtils.addChild(rootElement, "TransContent");
        Element reqDataElement = JDomUtils.addChild(transContentElement, "ReqData");
        JDomUtils.addChild(reqDataElement, "ClientPatchID", paymentinfo.getBankBatchSeqId());

        return JDomUtils.element2StringPlain(rootElement, RequestContextUtils.getCharset());
    }

    //他行代发组包
    private String packOtherBatchPay(List<PaymentInfo> paymentInfos, String fileName) throws EBServiceException {
        // Account, batch id and note come from the first payment. TotalPathes is the payment count
        // and TotalAmt is summed by NewBatchIndividualPayImpl.getTotalAmount; for example, 3 payments give TotalPathes 3.
        // ProtocolNum is looked up from config by payer account.
        Element rootElement = BatchPayerInfos.createSysHeader(paymentInfos.get(0), "b2e005039", false);
        Element transContentElement = JDomUtils.addChild(rootElement, "TransContent");
        Element reqDataElement = JDomUtils.addChild(transContentElement, "ReqData");
        JDomUtils.addChild(reqDataElement, "ClientPatchID", paymentInfos.get(0).getBankBatchSeqId());
        JDomUtils.addChild(reqDataElement, "AcNo", paymentInfos.get(0).getAccNo());
        JDomUtils.addChild(reqDataElement, "TotalPathes", "" + paymentInfos.size());
        JDomUtils.addChild(reqDataElement, "TotalAmt", NewBatchIndividualPayImpl.getTotalAmount(paymentInfos));
        JDomUtils.addChild(reqDataElement, "CurrentDate", DateHelper.currentDate());
        // This is the bank's name returned by the confirmation reply, not the local .txt name.
        JDomUtils.addChild(reqDataElement, "FileName", fileName);
        JDomUtils.addChild(reqDataElement, "ProtocolNum", BankBusinessConfig.getProtocolNum(paymentInfos.get(0).getAccNo()));
        JDomUtils.addChild(reqDataElement, "KHDFflag", "0");
        JDomUtils.addChild(reqDataElement, "Note", paymentInfos.get(0).getExplanation());

        return JDomUtils.root2String(rootElement, RequestContextUtils.getCharset());

    }

    /**
     * 上传文件接口-组请求头
     */

    private String getUploadFilePackHead(String bizUrl, String fileName, String clientPathID) throws EBServiceException {
        // With bizUrl uploadFile, file 123.txt and id 123, this yields
        // /ent/uploadFile.do?userPassword=...&transcode=b2e005039&fileName=123.txt&ClientPatchID=123.
        StringBuilder sb = new StringBuilder();
        sb.append("/ent/");
        sb.append(bizUrl);
        sb.append(".do");
        sb.append('?');
        sb.append("userPassword=");
        sb.append(RequestContextUtils.getBankParameterValue("UserPassword"));
        sb.append("&transcode=");
        sb.append("b2e005039");
        sb.append("&fileName=");
        sb.append(fileName);
        sb.append("&ClientPatchID=");
        sb.append(clientPathID);

        return sb.toString();
    }


    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        Namespace namespace = root.getNamespace();
        // A non-empty top-level error marks every payment UNKNOWN with that text and skips the
        // business part.
        String error = root.getChildTextTrim("error", namespace);
        if (!StringUtils.isEmpty(error)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "", error);
            return new EBBankPayResponse(paymentInfos);
        }
        // 业务部分
        Element TransContent = root.getChild("TransContent", namespace);
        String ReturnCode = TransContent.getChildTextTrim("ReturnCode", namespace);
        String ReturnMsg = TransContent.getChildTextTrim("ReturnMsg", namespace);
        Element respData = TransContent.getChild("RespData", namespace);
        // YEWUBH becomes the bank reference of all payments; the query side sends it back to find
        // the batch.
        if (respData != null) {
            String yewubh = respData.getChildTextTrim("YEWUBH", namespace);
            EBGBusinessUtils.setBankRefId(paymentInfos, yewubh);
        }

        // Only ReturnCode 0000, case-insensitive, counts as submitted. Any other code leaves the
        // batch UNKNOWN rather than failed, so the result query decides the outcome.
        if ("0000".equalsIgnoreCase(ReturnCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", ReturnCode, ReturnMsg);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", ReturnCode, ReturnMsg);
        }

        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e005039";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行代发", "OtherBankSalaryImpl_1", "ebg-aqap-banks-ceb-dc");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

}
