/*
 * Pays a batch of up to 2000 individual payees from one account through a file-based flow, all
 * inside pack. It first queries the write-off account, then uploads a text file of the payments.
 * Next it sends an uploadFile request to get the bank's file name, and finally builds the
 * b2e005026 XML that points to that file and the write-off account. parse marks every payment in
 * the batch SUBMITED or UNKNOWN from a single return code. match always returns false, so this
 * class is never chosen from a payment's own flags.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.newbatchPay;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.BatchIndividualQueryPayImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.BatchPayerInfos;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.CEB_DCFileUtils;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.PayPacker;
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
 * 批量代发
 */
public class NewBatchIndividualPayImpl extends AbstractPayImpl implements IPay {
    private static EBGLogger log = EBGLogger.getInstance().getLogger(NewBatchIndividualPayImpl.class);

    @Override
    public int getBatchSize() {
        // Up to 2000 payments share one uploaded file, one ClientPatchID and one total amount.
        return 2000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return BatchIndividualQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "rlee";
    }

    @Override
    public String getBizCode() {
        return "b2e005026";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("专属代发", "NewBatchIndividualPayImpl_0", "ebg-aqap-banks-ceb-dc");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Always false, so selecting this class through match never happens.
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        try {
            List<PaymentInfo> paymentInfos = request.getPaymentInfos();

            // 0.查询待销账账号
            QueryInnerAccountNo queryInnerAccountNo = new QueryInnerAccountNo();
            // This query must run before packBatchPay, which reads the running parameter
            // "XZAccountNo" and sends it as AccountOffNo.
            queryInnerAccountNo.doBiz(request);

            // 1.上传文件
            log.info("查询待销账账号结束===开始打包上传文件");
            // The file name, the confirm request's ClientPatchID and the batch request's
            // ClientPatchID all use the first payment's batch sequence id. For example, batch id
            // B1 gives the file "B1.txt".
            String fileName = paymentInfos.get(0).getBankBatchSeqId() + ".txt";
            String fileContent = PayPacker.packUploadFileContentStr(paymentInfos);//获取文件内容
            // The full file content of every payee is written to the info log.
            log.info("打包上传文件成功内容为: " + fileContent);
            FileUpload fileUpload = new FileUpload();
            fileUpload.setFileContent(fileContent);
            fileUpload.doBiz(fileName);

            // 2.文件确认请求
            log.info("调用代理程序上传文件结束===开始发送文件确认请求");
            String uploadHead = getUploadFilePackHead("uploadFile", fileName, paymentInfos.get(0).getBankBatchSeqId());
            String bankFileName = "";
            try {
                // Any exception here, including from parsing the reply, is replaced by a generic
                // service exception without the original cause.
                String resp = CEB_DCFileUtils.sendAndRecvMsg("", uploadHead, "");
                bankFileName = PayPacker.parserBatchPayUploadFile(paymentInfos, resp);
            } catch (Exception e) {
                throw new EBServiceException(ResManager.loadKDString("上传文件请求异常。", "NewBatchIndividualPayImpl_1", "ebg-aqap-banks-ceb-dc"));
            }
            //判定返回的文件名称是否为空
            if (StringUtils.isEmpty(bankFileName)) {
                throw new EBServiceException(ResManager.loadKDString("获取的银行文件名称为空，付款中断。", "NewBatchIndividualPayImpl_2", "ebg-aqap-banks-ceb-dc"));
            }

            // 3.打包送银企直联批量代发请求
            log.info("文件确认结束===开始专属代发确认");
            return packBatchPay(paymentInfos, bankFileName);
        } finally {
            BankUtils.sleepQuietly();
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // 返回信息处理
        parserBatchPayAcceptInfo(request.getPaymentInfos(), responseStr);

        // Every payment in the request gets the same state from parserBatchPayAcceptInfo.
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    /**
     * 设置连接参数
     */
    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory connectionFactory = super.getConnectionFactory();

        StringBuilder param = new StringBuilder();
        {
            // Unlike the single payment URI, this one carries no usrID, only userPassword and
            // Sigdata=1.
            param.append("/ent/b2e005026.do")
                    .append('?').append("userPassword").append('=').append(RequestContextUtils.getBankParameterValue("UserPassword"))
                    .append('&').append("Sigdata").append('=').append("1");
        }
        connectionFactory.setUri(param.toString());
        return connectionFactory;
    }

    /**
     * 打包 送银企直联批量代发请求
     * @param paymentInfos
     * @param fileName 获取的银行文件名
     * @return
     * @throws EBServiceException
     */
    private static String packBatchPay(List<PaymentInfo> paymentInfos, String fileName) throws EBServiceException {

        // The header is built from the first payment only, so all payments are taken to share its
        // account and batch id.
        Element rootElement = BatchPayerInfos.createSysHeader(paymentInfos.get(0), "b2e005026", false);

        Element transContentElement = JDomUtils.addChild(rootElement, "TransContent");
        Element reqDataElement = JDomUtils.addChild(transContentElement, "ReqData");

        JDomUtils.addChild(reqDataElement, "ClientPatchID", paymentInfos.get(0).getBankBatchSeqId());
        // IssuAcNo, like ProtocolNum below, comes from the first payment's account.
        JDomUtils.addChild(reqDataElement, "IssuAcNo", paymentInfos.get(0).getAccNo());
        // The sum of all amounts, computed by getTotalAmount.
        JDomUtils.addChild(reqDataElement, "Amount", getTotalAmount(paymentInfos));
        // TotalPathes is the number of payments in this request.
        JDomUtils.addChild(reqDataElement, "TotalPathes", "" + paymentInfos.size());
        JDomUtils.addChild(reqDataElement, "DealMode", "1");
        JDomUtils.addChild(reqDataElement, "FileName", fileName);  // 唯一标示
        JDomUtils.addChild(reqDataElement, "DealDate", DateHelper.currentDate());
        JDomUtils.addChild(reqDataElement, "IsCheckUser", "0");
        JDomUtils.addChild(reqDataElement, "ProtocolNum", BankBusinessConfig.getProtocolNum(paymentInfos.get(0).getAccNo()));// 协议编号
        JDomUtils.addChild(reqDataElement, "Flag", "3");// 1复核成功直接提交，2复核成功待处理，3根据制单交易授权设置处理
        // 专属代发 上门户领取查询专属代发时 的销账账号
        String xzAccountNo = RequestContextUtils.getRunningParam("XZAccountNo");
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfo.setBiz("xzAccountNo", xzAccountNo);
        }

        JDomUtils.addChild(reqDataElement, "AccountOffNo", xzAccountNo);  // 这个账号是前置 查询后返回的

        return JDomUtils.root2String(rootElement, RequestContextUtils.getCharset());
    }

    /**
     * 统计总金额
     *
     * @param paymentInfos
     * @return
     */
    public static String getTotalAmount(List<PaymentInfo> paymentInfos) {
        // The sum starts at 0.0, and BigDecimal.add keeps the larger scale. For example, 10.5 plus
        // 3.25 gives "13.75", and an empty list gives "0.0". A null amount throws
        // NullPointerException.
        BigDecimal bigDecimal = new BigDecimal("0.0");
        for (PaymentInfo paymentInfo : paymentInfos) {
            BigDecimal curAmt = paymentInfo.getAmount();
            bigDecimal = bigDecimal.add(curAmt);
        }
        return bigDecimal.toString();
    }


    /**
     * 解析 专属代发的返回值
     *
     * @param paymentInfos
     * @param rspStr
     * @throws EBServiceException
     */
    private static void parserBatchPayAcceptInfo(List<PaymentInfo> paymentInfos, String rspStr) throws EBServiceException {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Namespace namespace = root.getNamespace();

        // 1.1 先判定异常
        String error = root.getChildTextTrim("error", namespace);
        // An error reply sets every payment to UNKNOWN and stops; TransContent is not read.
        if (!StringUtils.isEmpty(error)) {
            //　错误信息返回
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "", error);
            return ;
        }

        // 2. 获取数据
        Element TransContent = root.getChild("TransContent", namespace);

        String ReturnCode = TransContent.getChildTextTrim("ReturnCode", namespace);
        String ReturnMsg = TransContent.getChildTextTrim("ReturnMsg", namespace);

        // "0000" means only that the batch was accepted (SUBMITED). Any other code gives UNKNOWN,
        // never FAIL, so the final result is left to the query class.
        if ("0000".equalsIgnoreCase(ReturnCode)) {//直联接口判定登录交易成功的标志为ReturnCode为0000
            // 交易成功
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", ReturnCode, ReturnMsg);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", ReturnCode, ReturnMsg);
        }
    }

    /**
     * 获取贵行要求的报文头
     *
     * @param bizUrl
     * @param fileName
     * @param clientPathID
     * @return
     * @throws EBServiceException
     */
    private static String getUploadFilePackHead(String bizUrl, String fileName, String clientPathID) throws EBServiceException {

        // Although named as a header, this builds the uploadFile request path:
        // "/ent/uploadFile.do?userPassword=<UserPassword>&transcode=b2e005026&fileName=<name>&ClientPatchID=<id>".
        StringBuilder sb = new StringBuilder();

        {
            sb.append("/ent/");
            sb.append(bizUrl);
            sb.append(".do");
            sb.append('?');
            sb.append("userPassword=");
            sb.append(RequestContextUtils.getBankParameterValue("UserPassword"));
            sb.append("&transcode=");
            sb.append("b2e005026");
            sb.append("&fileName=");
            sb.append(fileName);
            sb.append("&ClientPatchID=");
            sb.append(clientPathID);
        }

        return sb.toString();
    }

}
