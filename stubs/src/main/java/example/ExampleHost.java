/*
 * Example host: does the platform's part for the sample payments of stubs/example/payments.json
 * (or the file given first), against the bank front-end stand-in. It routes each payment through
 * PretreatmentImpl.appendData, pays each group (same chosen class and bank batch id) through the
 * chosen class, then queries its payments still pending through the class's defaultQueryClass(),
 * and prints each payment's class, state, bank code and message. Given an account second, it then
 * prints the account's statement of today.
 */
package example;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.ceb.dc.services.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

public class ExampleHost {

    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "stubs/example/payments.json";
        List<PaymentInfo> payments = JSON.parseArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), PaymentInfo.class);
        process(payments);
        for (PaymentInfo p : payments) {
            String implClass = p.getImplClassName() == null ? "-" : p.getImplClassName().substring(p.getImplClassName().lastIndexOf('.') + 1);
            System.out.printf("%-4s %-28s %-9s %-10s %s%n", p.getBankDetailSeqId(), implClass, p.getPaymentState(), p.getBankCode(), p.getBankMsg());
        }
        if (args.length > 1) {
            System.out.println("today's statement of " + args[1] + ":");
            for (DetailInfo d : new TodayDetailImpl().doBiz(new BankDetailRequest(args[1], "CNY"))) {
                boolean debit = d.getDebitAmount().signum() != 0;
                System.out.printf("  %s %s  %s %s  %s  balance %s  receipt %s%n", debit ? "debit " : "credit", debit ? d.getDebitAmount() : d.getCreditAmount(),
                        d.getOppAccNo(), d.getOppAccName(), d.getTransTime(), d.getBalance(), d.getReceiptNo());
            }
        }
    }

    /**
     * Routes, pays and queries the payments as the platform does; a refusal's message is set on
     * the payments it concerns.
     */
    public static void process(List<PaymentInfo> payments) throws ReflectiveOperationException {
        PretreatmentImpl pretreatment = new PretreatmentImpl();
        Map<String, List<PaymentInfo>> groups = new LinkedHashMap<>();
        for (PaymentInfo p : payments) {
            try {
                pretreatment.appendData(p);
            } catch (EBServiceException e) {
                p.setBankMsg(e.getMessage());
                continue;
            }
            if (p.getImplClassName() != null) {
                groups.computeIfAbsent(p.getImplClassName() + "/" + p.getBankBatchSeqId(), k -> new ArrayList<>()).add(p);
            }
        }
        for (List<PaymentInfo> group : groups.values()) {
            try {
                IPay pay = (IPay) Class.forName(group.get(0).getImplClassName()).newInstance();
                pay.doBiz(new BankPayRequest(group));
                List<PaymentInfo> pending = new ArrayList<>();
                for (PaymentInfo p : group) {
                    if (p.getPaymentState() == PaymentState.SUBMITED || p.getPaymentState() == PaymentState.UNKNOWN) {
                        pending.add(p);
                    }
                }
                if (!pending.isEmpty()) {
                    pay.defaultQueryClass().newInstance().doBiz(new BankPayRequest(pending));
                }
            } catch (EBServiceException e) {
                for (PaymentInfo p : group) {
                    p.setBankMsg(e.getMessage());
                }
            }
        }
    }
}
