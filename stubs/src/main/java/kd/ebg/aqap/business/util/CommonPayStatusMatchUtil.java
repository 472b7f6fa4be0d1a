/*
 * Stand-in for the gateway platform: holds the payments that the platform has handled, by bank
 * batch, and matches a bank's result lines to them.
 */
package kd.ebg.aqap.business.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.util.pojo.BankResPaymentInfo;
import kd.ebg.aqap.business.util.pojo.MatchPayStatusModel;
import kd.ebg.aqap.common.model.PaymentInfo;

public class CommonPayStatusMatchUtil {
    private static final Map<String, List<PaymentInfo>> HANDLED = new HashMap<>();

    public static synchronized void hold(List<PaymentInfo> paymentInfos) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            List<PaymentInfo> batch = HANDLED.computeIfAbsent(paymentInfo.getBankBatchSeqId(), k -> new ArrayList<>());
            if (!batch.contains(paymentInfo)) {
                batch.add(paymentInfo);
            }
        }
    }

    public static synchronized List<PaymentInfo> getAllPaymentInfoByBankBatchNo(String bankBatchNo) {
        return new ArrayList<>(HANDLED.getOrDefault(bankBatchNo, new ArrayList<>()));
    }

    /**
     * Gives each result line's state and message to the first payment not yet matched that agrees
     * with it on every part of the model's rule; answers the matched payments.
     */
    public static List<PaymentInfo> HandlePayStatus(MatchPayStatusModel model, List<PaymentInfo> paymentInfos) {
        List<String> rule = Arrays.asList(model.getMatchRule().split("_"));
        List<PaymentInfo> matched = new ArrayList<>();
        for (BankResPaymentInfo line : model.getBankResPaymentInfoList()) {
            for (PaymentInfo paymentInfo : paymentInfos) {
                if (!matched.contains(paymentInfo) && agrees(rule, line, paymentInfo)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, line.getPaymentState(), "", "", line.getBankMsg());
                    matched.add(paymentInfo);
                    break;
                }
            }
        }
        return matched;
    }

    private static boolean agrees(List<String> rule, BankResPaymentInfo line, PaymentInfo paymentInfo) {
        return (!rule.contains("ACCOUNT") || line.getAccNo().equals(paymentInfo.getIncomeAccNo()))
                && (!rule.contains("NAME") || line.getAccName().equals(paymentInfo.getIncomeAccName()))
                && (!rule.contains("AMOUNT") || new BigDecimal(line.getAmount()).compareTo(paymentInfo.getAmount()) == 0)
                && (!rule.contains("EXP") || line.getExplanation().equals(paymentInfo.getExplanation() == null ? "" : paymentInfo.getExplanation()));
    }
}
