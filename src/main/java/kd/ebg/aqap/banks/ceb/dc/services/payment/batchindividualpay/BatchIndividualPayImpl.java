/*
 * Pays a same-bank salary batch (b2e005005): the file flow of NewBatchIndividualPayImpl without
 * the write-off account. pack uploads the payment file through the file proxy, confirms it with
 * uploadFile to learn the bank's file name, and returns the batch request naming that file.
 * parse and the result query (BatchIndividualQueryPayImpl) are those of NewBatchIndividualPayImpl.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.ceb.dc.services.payment.newbatchPay.NewBatchIndividualPayImpl;
import kd.ebg.aqap.banks.ceb.dc.services.proxy.FileUpload;
import kd.ebg.aqap.banks.ceb.dc.utils.BankUtils;
import kd.ebg.aqap.banks.ceb.dc.utils.DateHelper;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 同行批量代发
 */
public class BatchIndividualPayImpl extends NewBatchIndividualPayImpl {

    /**
     * b2e005005 is used three times: in the URI path, as the header's TransCode and as the
     * transcode of the uploadFile query.
     */
    @Override
    public String getBizCode() {
        return "b2e005005";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("同行批量代发", "BatchIndividualPayImpl_0", "ebg-aqap-banks-ceb-dc");
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory connectionFactory = super.getConnectionFactory();
        // Unlike the statement's URI, the batch request adds Sigdata=1 to the query string.
        connectionFactory.setUri("/ent/" + getBizCode() + ".do?userPassword=" + RequestContextUtils.getBankParameterValue("UserPassword") + "&Sigdata=1");
        return connectionFactory;
    }

    @Override
    public String pack(BankPayRequest request) {
        // The finally makes sleepQuietly follow every pack, whether it returns the request or
        // throws. The pause of the sleepMillis setting therefore comes after each batch attempt.
        try {
            List<PaymentInfo> paymentInfos = request.getPaymentInfos();
            // The first payment stands for the whole batch: its batch id, paying account and
            // protocol number are sent for all. An empty list fails here in get(0).
            PaymentInfo first = paymentInfos.get(0);
            // Batch B123 gives B123.txt. The proxy upload and the uploadFile confirmation both use
            // this one name, so they speak of the same file.
            String fileName = first.getBankBatchSeqId() + ".txt";
            FileUpload fileUpload = new FileUpload();
            fileUpload.setFileContent(PayPacker.packUploadFileContentStr(paymentInfos));
            // The upload has to come first, because the confirmation below asks the bank for its
            // name of a file the proxy already holds.
            fileUpload.doBiz(fileName);

            String bankFileName;
            try {
                // Everything the confirmation needs travels in its query string: transcode,
                // fileName and ClientPatchID (the batch id). It is sent with an empty body to the
                // host of the settings.
                String uploadHead = "/ent/uploadFile.do?userPassword=" + RequestContextUtils.getBankParameterValue("UserPassword")
                        + "&transcode=" + getBizCode() + "&fileName=" + fileName + "&ClientPatchID=" + first.getBankBatchSeqId();
                bankFileName = PayPacker.parserBatchPayUploadFile(paymentInfos, CEB_DCFileUtils.sendAndRecvMsg("", uploadHead, ""));
            } catch (Exception e) {
                throw new EBServiceException(ResManager.loadKDString("上传文件请求异常。", "NewBatchIndividualPayImpl_1", "ebg-aqap-banks-ceb-dc"));
            }
            // An empty name means the bank refused the file, and the refusal's code and message
            // are already on the payments. Throwing here keeps the batch request from being sent.
            if (StringUtils.isEmpty(bankFileName)) {
                throw new EBServiceException(ResManager.loadKDString("获取的银行文件名称为空，付款中断。", "NewBatchIndividualPayImpl_2", "ebg-aqap-banks-ceb-dc"));
            }

            // With isQuery false the header's BatchID is the payment's bank batch id, the same
            // value sent below as ClientPatchID.
            Element rootElement = BatchPayerInfos.createSysHeader(first, getBizCode(), false);
            Element reqDataElement = JDomUtils.addChild(JDomUtils.addChild(rootElement, "TransContent"), "ReqData");
            JDomUtils.addChild(reqDataElement, "ClientPatchID", first.getBankBatchSeqId());
            JDomUtils.addChild(reqDataElement, "IssuAcNo", first.getAccNo());
            JDomUtils.addChild(reqDataElement, "Amount", getTotalAmount(paymentInfos));
            JDomUtils.addChild(reqDataElement, "TotalPathes", "" + paymentInfos.size());
            JDomUtils.addChild(reqDataElement, "FileName", bankFileName);
            JDomUtils.addChild(reqDataElement, "DealDate", DateHelper.currentDate());
            // The protocol number is the setting protocolNum.<paying account> of the first
            // payment.
            JDomUtils.addChild(reqDataElement, "ProtocolNum", BankBusinessConfig.getProtocolNum(first.getAccNo()));
            return JDomUtils.root2String(rootElement, RequestContextUtils.getCharset());
        } finally {
            BankUtils.sleepQuietly();
        }
    }
}
