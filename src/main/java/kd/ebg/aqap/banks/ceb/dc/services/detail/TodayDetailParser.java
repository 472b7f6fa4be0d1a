/*
 * Turns a bank's same-day transaction-detail XML reply into a list of DetailInfo records. The
 * reply is parsed with the request charset. If the TransContent element is missing, the reply is
 * treated as an error, except for code EGG0521, which yields an empty list. A TransContent
 * ReturnCode other than 0000 also fails. Each RespData entry then becomes one DetailInfo carrying
 * amount and side, counterparty, transfer marks, sequence flag, date and time, balance, a JSON map
 * used for receipt matching, and a receipt number made unique within the reply through a counter
 * map.
 */
package kd.ebg.aqap.banks.ceb.dc.services.detail;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.utils.BankUtils;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKey;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

class TodayDetailParser {


    /**
     * rqst supplies the starting account and the fallback currency, and rspStr is the raw reply;
     * any bad entry throws and aborts the whole list, so no partial result is ever returned.
     */
    public List<DetailInfo> parseTodayDetail(BankDetailRequest rqst, String rspStr) throws EBServiceException {
        //填入业务需要的信息
        List<DetailInfo> detailList = new ArrayList<>(16);
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Namespace namespace = root.getNamespace();
        String acntNo = rqst.getAcnt();
        Element transContent = root.getChild("TransContent", namespace);

        //如果没有TransContent，说明发生了错误，由于只有一个Acnt，所以ReturnCode和ReturnMsg反应的是以下错误
        //
        // EGG0521:隔日流水，转历史表找
        if (null == transContent) {

            // A reply without TransContent cannot be classified without a ReturnCode, so it fails
            // before ReturnMsg is looked at.
            String ReturnCode = root.getChildTextTrim("ReturnCode", namespace);
            if (StringUtils.isEmpty(ReturnCode)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应出错：未返回ReturnCode。", "TodayDetailParser_0", "ebg-aqap-banks-ceb-dc", new Object[0]));
            }
            String ReturnMsg = root.getChildTextTrim("ReturnMsg", namespace);

            // The error text is read only so it can be included in the exception message below.
            String error = root.getChildTextTrim("error", namespace);

            //继续匹配，只要一个匹配上，就算认为没有明细了
            if ("EGG0521".equalsIgnoreCase(ReturnCode)
                    || (null != ReturnMsg && -1 != ReturnMsg.indexOf("EGG0521"))) {
                //0521:隔日流水，转历史表找
                //返回空流水
                return detailList;
            }

            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行响应出错：[ReturnCode=%1$s，ReturnMsg=%2$s，error=%3$s]。", "TodayDetailParser_5", "ebg-aqap-banks-ceb-dc", new Object[0]), new Object[]{ReturnCode, ReturnMsg, error}));
        }

        //所以实际的错误码应该在这里
        String returnCode = transContent.getChildTextTrim("ReturnCode", namespace);
        String returnMsg = transContent.getChildTextTrim("ReturnMsg", namespace);
        // Currency is read once at the TransContent level and applies to every RespData entry;
        // when it is empty, the request's bank currency is used instead.
        String cur = transContent.getChildTextTrim("HUOBDH", namespace);

        // Only the code 0000 counts as success; any other code, or a missing one, raises a failure
        // whose message joins the code and message with a space.
        if (!"0000".equalsIgnoreCase(returnCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败：%s。", "TodayDetailParser_6", "ebg-aqap-banks-ceb-dc", new Object[0]), StringUtils.catWithSpace(new String[]{returnCode, returnMsg})));
        }

        Element BatchRespList = transContent.getChild("BatchRespList", namespace);
        List<Element> respDataList = BatchRespList.getChildren("RespData", namespace);

        // Maps each receipt number to how many repeats have been seen so far; it lives only for
        // this call, so suffixes restart with every reply.
        Map<String, Integer> countMap = new HashMap<>(16);
        Iterator<Element> iterator = respDataList.iterator();
        while (iterator.hasNext()) {
            Element RespData = iterator.next();
            //账号直接从报文拿
            acntNo = RespData.getChildTextTrim("ZHANGH", namespace);

            //交易金额
            String amoutStr = RespData.getChildTextTrim("JIO1JE", namespace);
            if (StringUtils.isEmpty(amoutStr)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回的交易金额为空，JIO1JE=%s。", "TodayDetailParser_7", "ebg-aqap-banks-ceb-dc", new Object[0]), new Object[]{amoutStr}));
            }
            // The amount is trimmed before parsing; non-numeric text makes the BigDecimal
            // constructor throw NumberFormatException rather than a service exception.
            BigDecimal amout = new BigDecimal(amoutStr.trim());

            DetailInfo detail = new DetailInfo();
            //币种
            detail.setCurrency(StringUtils.isEmpty(cur) ? rqst.getBankCurrency() : cur);

            //借贷标志
            //1.贷 0:借
            String debitOrCredit = RespData.getChildTextTrim("JIEDBZ", namespace);
            if ("1".equalsIgnoreCase(debitOrCredit)) {
                //贷
                detail.setDebitAmount(BankUtils.ZERO);
                detail.setCreditAmount(amout);
            } else if ("0".equalsIgnoreCase(debitOrCredit)) {
                //借
                detail.setDebitAmount(amout);
                detail.setCreditAmount(BankUtils.ZERO);
            } else {
                // Any JIEDBZ other than 1 or 0, including an absent one, stops the whole parse.
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回了未知的借贷标志JIEDBZ=%s。", "TodayDetailParser_8", "ebg-aqap-banks-ceb-dc", new Object[0]), new Object[]{debitOrCredit}));
            }
            //账号
            detail.setAccNo(acntNo);

            //对方账号
            String toAccountNo = RespData.getChildTextTrim("DUIFZH", namespace);
            String toAccountName = RespData.getChildTextTrim("DUIFMC", namespace);
            // respond3 holds the counterparty bank name; when StringUtils.isEmpty reports it
            // empty, an empty string is stored instead.
            String oppAcntBankName = RespData.getChildTextTrim("respond3", namespace);

            detail.setOppAccNo(toAccountNo);
            detail.setOppAccName(toAccountName);
            // 对方银行开户行名称
            detail.setOppBankName(StringUtils.isEmpty(oppAcntBankName) ? "" : oppAcntBankName);

            //备注信息
            String remark = RespData.getChildTextTrim("BEIZXX", namespace);

            //银行的交易码ZHYODM
            String summary = RespData.getChildTextTrim("ZHYODM", namespace);

            // The same ZHYODM value feeds the explanation, the transfer marks and the sequence
            // flag below.
            detail.setExplanation(BizNoUtil.getMsgNullAsBlank(summary));

            //根据交易码标记上划或下拨
            if (null != summary && (summary.equalsIgnoreCase(PropertiesConstants.getValue("STMTS_SSGJ"))
                    || summary.equalsIgnoreCase(PropertiesConstants.getValue("STMTS_DSGJ")))) {
                // The marks come from comparing ZHYODM, ignoring case, with the STMTS_SSGJ and
                // STMTS_DSGJ property values (up) or STMTS_SSBZ and STMTS_SSXB (down); any other
                // summary, or none, leaves the detail unmarked.
                detail.markTransUp();
            } else if (null != summary && (summary.equalsIgnoreCase(PropertiesConstants.getValue("STMTS_SSBZ"))
                    || summary.equalsIgnoreCase(PropertiesConstants.getValue("STMTS_SSXB")))) {
                detail.markTransDown();
            }

            //取末13位作为KDRetFlag
            String KDRetFlag = BizNoUtil.getIdNullAsBlank(summary);
            // Example: a 20-character value keeps characters 8 to 19, while 13 characters or fewer
            // are kept whole; the result is stored both as the KDRetFlag system field and as the
            // pay bank detail sequence ID.
            if (KDRetFlag.length() > 13) {
                KDRetFlag = KDRetFlag.substring(KDRetFlag.length() - 13);
            }
            DetailSysFiled.set(detail, "KDRetFlag", KDRetFlag);
            detail.setPayBankDetailSeqID(KDRetFlag);

            //交易日期和时间
            String transDate = RespData.getChildTextTrim("JIOYRQ", namespace);
            String transTime = RespData.getChildTextTrim("JIOYSJ", namespace);
            // JIOYSJ is read a second time to keep the raw, unpadded time for the JSON map,
            // because transTime is padded below.
            String transTimeOld = RespData.getChildTextTrim("JIOYSJ", namespace);
            LocalDateTime transDateTime = null;
            // Date and time give a full timestamp, a date alone gives midnight of that day, and a
            // time alone is placed on LocalDate.MIN; with neither, the transaction time stays
            // null.
            if (!StringUtils.isEmpty(transDate)) {
                if (StringUtils.isEmpty(transTime)) {
                    transDateTime = LocalDate.parse(transDate, DateTimeFormatter.ofPattern("yyyyMMdd")).atStartOfDay();
                } else {
                    //时间左补0到6位
                    try {
                        // Example: "93005" becomes "093005", which parses as 09:30:05; if the GBK
                        // encoding is unavailable, the time falls back to 000000.
                        transTime = StringFormater.formatLen(transTime, 6, true, '0', "GBK");
                    } catch (UnsupportedEncodingException e) {
                        transTime = "000000";
                    }
                    transDateTime = LocalDateTime.parse(transDate + transTime, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                }
            } else if (!StringUtils.isEmpty(transTime)) {
                try {
                    transTime = StringFormater.formatLen(transTime, 6, true, '0', "GBK");
                } catch (UnsupportedEncodingException e) {
                    transTime = "000000";
                }
                transDateTime = LocalTime.parse(transTime, DateTimeFormatter.ofPattern("HHmmss")).atDate(LocalDate.MIN);
            }
            detail.setTransTime(transDateTime);
            // The transaction date is parsed again on its own with yyyyMMdd, separately from the
            // timestamp above; without JIOYRQ it is the timestamp's date.
            detail.setTransDate(StringUtils.isEmpty(transDate) ? transDateTime.toLocalDate() : LocalDate.parse(transDate, DateTimeFormatter.ofPattern("yyyyMMdd")));

            //余额
            String balanceStr = RespData.getChildTextTrim("ZHHUYE", namespace);
            if (!StringUtils.isEmpty(balanceStr)) {
                // Balance is set only when ZHHUYE is present; otherwise the DetailInfo's own value
                // is kept and later written to the JSON map.
                detail.setBalance(new BigDecimal(balanceStr));
            }

            String guiyls = RespData.getChildTextTrim("GUIYLS", namespace);
            String cpznxh = RespData.getChildTextTrim("CPZNXH", namespace);
            // The JSON map starts from MatchRule's structured view of the whole RespData element.
            // The keys set below then overwrite it: transSeqNo is GUIYLS, and the date and time
            // fall back to the parsed values when the raw ones are empty.
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(RespData);
            JSONObject jsonObject = JSONObject.parseObject(jsonStr);
            jsonObject.put("Amount", amout);
            jsonObject.put("transSeqNo", guiyls);
            jsonObject.put("JIOYRQ", StringUtils.isEmpty(transDate) ? detail.getTransDate().toString() : transDate);
            jsonObject.put("JIOYSJ", StringUtils.isEmpty(transTimeOld) ? detail.getTransTime().toString() : transTimeOld);
            jsonObject.put("GUIYLS", guiyls);
            jsonObject.put("ZHHUYE", detail.getBalance());
            jsonObject.put("CPZNXH", cpznxh);
            jsonObject.put("ZHYODM", summary);
            jsonObject.put("BEIZXX", remark);

            //回单文件类型配置
            String bankLoginId = EBContext.getContext().getBankLoginID();
            String bankVersionId = EBContext.getContext().getBankVersionID();
            String customerId = EBContext.getContext().getCustomID();
            BankLoginConfigKey key = new BankLoginConfigKey();
            key.setBankLoginId(bankLoginId);
            key.setBankVersionId(bankVersionId);
            key.setCustomID(customerId);
            key.setBankConfigId("receiptFileType");
            String receiptFileType = BankLoginConfigService.getInstance().getBankLoginConfigValue(key);
            if (Objects.equals(receiptFileType, "OFD")) {
                //OFD回单的匹配流水号：日期+柜员流水+10位序号+账号
                jsonObject.put("Amount", "e");
                StringBuilder transSeqNo = new StringBuilder();
                transSeqNo.append(transDate).append(guiyls);
                // CPZNXH is brought to 10 characters by StringLength.fixed with '0' before being
                // appended between GUIYLS and the account.
                String seq = StringLength.fixed(cpznxh, "0", 10, false);
                transSeqNo.append(seq).append(acntNo);
                jsonObject.put("transSeqNo", transSeqNo.toString());
            }
            // The JSON is serialized after the OFD changes, so the stored map and the
            // receipt-number lookup see the same content.
            detail.setJsonMap(jsonObject.toJSONString());

            //回单号重复时追加序号
            String receiptNo = MatchRule.getInstance().getReceiptNo(acntNo, transDate, jsonObject.toJSONString());
            // Example: three entries whose receipt number is R become R, R-0001 and R-0002; the
            // first keeps a count of 0 and is stored unchanged.
            if (countMap.containsKey(receiptNo)) {
                int count = countMap.get(receiptNo) + 1;
                countMap.put(receiptNo, count);
                receiptNo = receiptNo + "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }
            detail.setReceiptNo(receiptNo);
            // The bank detail number is the raw GUIYLS, separate from the 13-character sequence
            // flag.
            detail.setBankDetailNo(guiyls);
            detailList.add(detail);
        }


        // Entries keep reply order; a reply with no RespData gives an empty list.
        return detailList;
    }


}
