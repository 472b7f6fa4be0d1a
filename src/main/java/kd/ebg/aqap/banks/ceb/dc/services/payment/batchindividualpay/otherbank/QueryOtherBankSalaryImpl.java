/*
 * Polls the result of an other-bank salary batch submitted under b2e005039. pack sends the batch
 * id and the YEWUBH reference that the pay side saved. parse checks the reply, and once the reply
 * names a successFile it asks the bank for that file, downloads it and splits it into success and
 * failure lines with parseDetails and fastSplit. Those lines are then matched to the batch's
 * payments by account, name and amount. Until a file is named, payments become UNKNOWN or keep
 * their current state.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.otherbank;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.BatchPayerInfos;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.CEB_DCFileUtils;
import kd.ebg.aqap.banks.ceb.dc.services.proxy.FileDownLoad;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.util.CommonPayStatusMatchUtil;
import kd.ebg.aqap.business.util.pojo.BankResPaymentInfo;
import kd.ebg.aqap.business.util.pojo.MatchPayStatusModel;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class QueryOtherBankSalaryImpl  extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public int getBatchSize() {
        return 2000;
    }

    /**
     * URI for the query message; unlike the pay side it carries no Sigdata parameter.
     */
    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = super.getConnectionFactory();
        //在这里区分是何种报文请求
        StringBuilder builder = new StringBuilder();
        builder.append("/ent/").append(getBizCode()).append(".do").append("?userPassword=")
                .append(RequestContextUtils.getBankParameterValue("UserPassword"));
        factory.setUri(builder.toString());
        return factory;
    }


    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // Only the first payment is read, so the batch id and bank reference must be the same
        // across the request. The header is built with the true flag, where the pay side passes
        // false.
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        Element rootElement = BatchPayerInfos.createSysHeader(paymentInfo, getBizCode(), true);
        Element transContentElement = JDomUtils.addChild(rootElement, "TransContent");
        Element reqDataElement = JDomUtils.addChild(transContentElement, "ReqData");
        JDomUtils.addChild(reqDataElement, "ClientPatchID", paymentInfo.getBankBatchSeqID());
        JDomUtils.addChild(reqDataElement, "YEWUBH", paymentInfo.getBankRefID());
        return JDomUtils.root2String(rootElement, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        Namespace namespace = root.getNamespace();
        String error = root.getChildTextTrim("error", namespace);
        // With the top-level error set, a root-level ReturnCode decides the outcome. Without one,
        // payments go to setPaymentsWithoutStauts with a localized unknown-status message and the
        // error text. With one, they become UNKNOWN with that code and message.
        if (!StringUtils.isEmpty(error)) {
            String ReturnCode = root.getChildTextTrim("ReturnCode", namespace);
            String ReturnMsg = root.getChildTextTrim("ReturnMsg", namespace);
            if (StringUtils.isEmpty(ReturnCode)) {
                EBGBusinessUtils.setPaymentsWithoutStauts(paymentInfos, ResManager.loadKDString("交易状态未知   ", "QueryPayParser_0", "ebg-aqap-banks-ceb-dc"), "", error);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", ReturnCode, ReturnMsg);
            }
        } else {
            Element TransContent = root.getChild("TransContent", namespace);
            String returnCode = TransContent.getChildTextTrim("ReturnCode", namespace);
            Element respData = TransContent.getChild("RespData", namespace);
            // Any code other than 0000 makes the batch UNKNOWN, and the code is also used as the
            // message.
            if (!"0000".equalsIgnoreCase(returnCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", returnCode, returnCode);
            } else {
                String successFile = respData.getChildTextTrim("successFile", namespace);
                // A 0000 reply without successFile falls through, and the payments are returned
                // without this method changing them.
                if (StringUtils.isNotEmpty(successFile)) {
                    String headMsg = getPostHead(successFile);
                    try {
                        // The reply to this download request is discarded; it only has to be sent
                        // before FileDownLoad fetches the same file. A failure here aborts the
                        // query with a service exception.
                        CEB_DCFileUtils.sendAndRecvMsg("", headMsg, "");
                    } catch (Exception e) {
                        throw EBExceiptionUtil.serviceException(e);
                    }
                    FileDownLoad fileDownLoad = new FileDownLoad();
                    String content = fileDownLoad.doBiz(successFile);
                    /**
                     *
                     * 解析content
                     * 解析返回文件内容，获取详细的成功、失败、原因
                     *
                     */
                    // 解析返回文件内容，获取成功明细和失败明细
                    List<String[]> successList = parseDetails(content, true);  // 成功明细
                    // Both calls scan the whole content, and each keeps only the lines in its own
                    // section.
                    List<String[]> failList = parseDetails(content, false);    // 失败明细

                    // 构建批量支付状态信息，成功和失败分别加入批量支付状态列表
                    List<BankResPaymentInfo> bankResPaymentInfos = new ArrayList<>(successList.size() + failList.size());

                    for (String[] fields : successList) {
                        // Fields 1 to 4 are account, amount, name and remark; field 0, the line's
                        // leading number, is not used.
                        String acc = fields[1];
                        String amt = fields[2];
                        String name = fields[3];
                        String remark = fields[4];
                        BankResPaymentInfo bankResPaymentInfo = new BankResPaymentInfo(acc, name, amt, remark);
                        bankResPaymentInfo.setPaymentState(PaymentState.SUCCESS);
                        bankResPaymentInfo.setBankMsg(ResManager.loadKDString("交易成功", "QueryOtherBankSalaryImpl_1", "ebg-aqap-banks-ceb-dc")); // 成功消息
                        bankResPaymentInfos.add(bankResPaymentInfo);
                    }

                    for (String[] fields : failList) {
                        String acc = fields[1];      // 账户
                        String amt = fields[2];      // 金额
                        String name = fields[3];     // 姓名
                        String remark = fields[4];   // 备注
                        // A sixth field holds the bank's reason, which becomes the payment's bank
                        // message; a line without it gives an empty message.
                        String reason = fields.length > 5 ? fields[5] : "";   // 失败原因

                        BankResPaymentInfo bankResPaymentInfo =
                                new BankResPaymentInfo(acc, name, amt, remark);
                        bankResPaymentInfo.setPaymentState(PaymentState.FAIL);
                        bankResPaymentInfo.setBankMsg(reason);  // 设置失败原因
                        bankResPaymentInfos.add(bankResPaymentInfo);
                    }

                    // 创建匹配模型，设置账户 + 姓名 + 金额匹配规则
                    MatchPayStatusModel matchPayStatusModel = new MatchPayStatusModel();
                    // Bank lines are matched under rule ACCOUNT_NAME_AMOUNT_EXP against every
                    // payment of the bank batch number, not only those in this request, and the
                    // matched list is what gets returned.
                    matchPayStatusModel.setMatchRule("ACCOUNT_NAME_AMOUNT_EXP");
                    matchPayStatusModel.setBankResPaymentInfoList(bankResPaymentInfos);  // 设置成功和失败的支付状态

                    // 获取所有相关的支付记录
                    List<PaymentInfo> allPaymentInfoByBankBatchNo = CommonPayStatusMatchUtil.getAllPaymentInfoByBankBatchNo(paymentInfos.get(0).getBankBatchSeqID());

                    return new EBBankPayResponse(CommonPayStatusMatchUtil.HandlePayStatus(matchPayStatusModel, allPaymentInfoByBankBatchNo));

                }

            }
        }
        return new EBBankPayResponse(paymentInfos);
    }

    // 辅助方法：解析成功或失败明细
    public List<String[]> parseDetails(String content, boolean isSuccess) {
        List<String[]> details = new ArrayList<>();

        // 根据标志定位到明细区域的开始位置和结束位置
        String startMarker = isSuccess ? ResManager.loadKDString("listname1:成功明细", "", "ebg-aqap-banks-ceb-dc") : ResManager.loadKDString("listname2:失败明细", "", "ebg-aqap-banks-ceb-dc");
        // The success section runs from its marker to the failure marker, which is searched only
        // after it, or to the end of content. The failure section runs from its marker to the end.
        // A missing start marker gives an empty list.
        int startIndex = content.indexOf(startMarker);
        if (startIndex == -1) {
            return details;
        }

        String endMarker = isSuccess ? ResManager.loadKDString("listname2:失败明细", "", "ebg-aqap-banks-ceb-dc") : null;
        int endIndex = endMarker != null ? content.indexOf(endMarker, startIndex) : content.length();
        if (endIndex == -1) {
            endIndex = content.length();
        }

        // 提取明细区域的内容
        String detailSection = content.substring(startIndex, endIndex);

        // 拆分明细行
        int length = detailSection.length();
        int start = 0, end;
        // Walks the section line by line. Only trimmed lines that start with a digit and split
        // into at least five fields are kept, so headers and the marker line are dropped. For
        // example, 1|+|A1|+|100.00|+|N1|+|R1 is kept as five fields.
        while (start < length) {
            end = detailSection.indexOf('\n', start);
            if (end == -1) end = length;
            String line = detailSection.substring(start, end).trim();
            if (!line.isEmpty() && line.charAt(0) >= '0' && line.charAt(0) <= '9') {
                String[] fields = fastSplit(line, "|+|");
                if (fields.length >= 5) {
                    details.add(fields);
                }
            }
            start = end + 1;
        }

        return details;
    }


    /**
     * Splits on the literal delimiter rather than a regex and trims each piece. The last piece is
     * always added, so a|+|b|+| gives a, b and an empty string, and text without the delimiter
     * gives one element.
     */
    public String[] fastSplit(String str, String delimiter) {
        List<String> result = new ArrayList<>(16); // 初始容量
        int delimiterLength = delimiter.length();
        int start = 0;
        int end;

        // 按分隔符逐段扫描
        while ((end = str.indexOf(delimiter, start)) != -1) {
            result.add(str.substring(start, end).trim());
            start = end + delimiterLength;
        }

        // 添加最后一部分，如果存在
        if (start <= str.length()) {
            result.add(str.substring(start).trim());
        }

        return result.toArray(new String[0]);
    }


    /**
     * Builds the download path /ent/downloadFile.do?userPassword=...&transcode=b2e005041&fileName=
     * followed by the successFile name.
     */
    public String getPostHead(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("/ent/");
        stringBuilder.append("downloadFile.do");
        stringBuilder.append("?userPassword=")
                .append(RequestContextUtils.getBankParameterValue("UserPassword"));
        stringBuilder.append("&transcode=")
                .append(getBizCode());
        stringBuilder.append("&fileName=").append(fileName);
        return stringBuilder.toString();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e005041";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行代发结果查询", "QueryOtherBankSalaryImpl_2", "ebg-aqap-banks-ceb-dc");
    }
}
