/*
 * Checks today's statement in two ways. End to end, it books payments through ExampleHost against
 * the front end that TestBank starts, then reads the payer's statement back. Offline, it feeds
 * hand-built replies straight to TodayDetailParser. parse wraps a TransContent fragment in a
 * Transaction root, and parseRecords builds each record from one default record that a test
 * changes field by field. recordOf ties a payment to its statement record by the detail id the
 * record carries.
 */
package kd.ebg.aqap.banks.ceb.dc.services.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import example.ExampleHost;
import kd.ebg.aqap.banks.ceb.dc.TestBank;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

import org.junit.BeforeClass;
import org.junit.Test;

public class TodayDetailTest {
    /**
     * The settings key that switches receipts to the OFD form. The test sets it as a system
     * property and clears it in finally, so the other tests see the default.
     */
    private static final String OFD = "bankLogin.CEB_DC_01.receiptFileType";

    @BeforeClass
    public static void startBank() throws Exception {
        // TestBank.start is guarded by a flag, so every test class in the run shares one server.
        TestBank.start();
    }

    /**
     * Matches the payment's bank detail id against each record's PayBankDetailSeqID. When no
     * record matches it fails the test instead of returning null.
     */
    private static DetailInfo recordOf(List<DetailInfo> details, PaymentInfo payment) {
        for (DetailInfo detail : details) {
            if (payment.getBankDetailSeqId().equals(detail.getPayBankDetailSeqID())) {
                return detail;
            }
        }
        throw new AssertionError("no record of " + payment.getBankDetailSeqId());
    }

    @Test
    public void todaysStatementHasARecordPerBookedTransfer() throws Exception {
        // One corporate payment of 1200.50 and one individual payment of 300, booked in a single
        // call.
        PaymentInfo first = TestBank.payment("{amount:1200.50}");
        PaymentInfo second = TestBank.payment("{individual:true,incomeAccNo:'6222020200112233',incomeAccName:'李明',amount:300}");
        ExampleHost.process(Arrays.asList(first, second));
        List<DetailInfo> details = new TodayDetailImpl().doBiz(new BankDetailRequest(TestBank.PAYER, "CNY"));

        DetailInfo one = recordOf(details, first);
        DetailInfo two = recordOf(details, second);
        // An outgoing payment shows as a debit, with a credit of exactly zero.
        assertEquals(new BigDecimal("1200.50"), one.getDebitAmount());
        assertEquals(BigDecimal.ZERO, one.getCreditAmount());
        assertEquals(Arrays.asList("11001020304050", "上海明达贸易有限公司", "货款", "CNY"),
                Arrays.asList(one.getOppAccNo(), one.getOppAccName(), one.getExplanation(), one.getCurrency()));
        // Records carry a running balance in booking order: if the first shows balance B, the
        // second shows B minus 300.
        assertEquals(one.getBalance().subtract(new BigDecimal("300")), two.getBalance());
        // Receipt numbers are unique across the whole statement: the set of them is as large as
        // the list.
        assertEquals(details.size(), new HashSet<>(details.stream().map(DetailInfo::getReceiptNo).collect(Collectors.toList())).size());
        // An account with no records gives an empty list, not an error.
        assertTrue(new TodayDetailImpl().doBiz(new BankDetailRequest("39010188000099999", "CNY")).isEmpty());
    }

    @Test
    public void ofdReceiptsUseDateSerialSequenceAndAccount() throws Exception {
        PaymentInfo payment = TestBank.payment("{}");
        ExampleHost.process(Arrays.asList(payment));
        try {
            // Set inside the try, so the finally clears it even when an assertion fails.
            System.setProperty(OFD, "OFD");
            DetailInfo detail = recordOf(new TodayDetailImpl().doBiz(new BankDetailRequest(TestBank.PAYER, "CNY")), payment);
            JSONObject json = JSONObject.parseObject(detail.getJsonMap());
            // CPZNXH is zero-padded to ten digits, so 7 becomes 0000000007. transSeqNo is JIOYRQ,
            // then the bank detail number, then that padded sequence, then the account.
            String seq = String.format("%010d", Integer.parseInt(json.getString("CPZNXH")));
            assertEquals(json.getString("JIOYRQ") + detail.getBankDetailNo() + seq + TestBank.PAYER, json.getString("transSeqNo"));
            assertEquals("e", json.getString("Amount"));
            // The receipt number ends with transSeqNo.
            assertTrue(detail.getReceiptNo().endsWith(json.getString("transSeqNo")));
        } finally {
            System.clearProperty(OFD);
        }
    }

    private static List<DetailInfo> parse(String transContent) {
        // The request's account ACC is the same as the default ZHANGH of parseRecords.
        return new TodayDetailParser().parseTodayDetail(new BankDetailRequest("ACC", "CNY"), "<Transaction>" + transContent + "</Transaction>");
    }

    /**
     * A reply of the records, each the default record changed by name/value pairs; a null value
     * leaves the element out.
     */
    private static List<DetailInfo> parseRecords(String[]... records) {
        // A successful reply (ReturnCode 0000) with each record as one RespData inside
        // BatchRespList.
        StringBuilder xml = new StringBuilder("<TransContent><ReturnCode>0000</ReturnCode><BatchRespList>");
        for (String[] pairs : records) {
            Map<String, String> fields = new LinkedHashMap<>();
            // By default a record is 10.00 on JIOYRQ 20261216 at JIOYSJ 93005, with balance 90.00,
            // GUIYLS G1 and CPZNXH 1. Records left at these values share all of them.
            String[] defaults = {"ZHANGH", "ACC", "JIO1JE", "10.00", "JIEDBZ", "0", "DUIFZH", "X", "DUIFMC", "Y", "ZHYODM", "note",
                    "JIOYRQ", "20261216", "JIOYSJ", "93005", "ZHHUYE", "90.00", "GUIYLS", "G1", "CPZNXH", "1"};
            for (int i = 0; i < defaults.length; i += 2) {
                fields.put(defaults[i], defaults[i + 1]);
            }
            // The LinkedHashMap keeps the default order: an override replaces its value in place,
            // and a new name is added at the end.
            for (int i = 0; i < pairs.length; i += 2) {
                fields.put(pairs[i], pairs[i + 1]);
            }
            xml.append("<RespData>");
            // A null override removes the element entirely, so a test can check a missing field
            // rather than an empty one.
            fields.values().removeIf(value -> value == null);
            fields.forEach((name, value) -> xml.append('<').append(name).append('>').append(value).append("</").append(name).append('>'));
            xml.append("</RespData>");
        }
        return parse(xml.append("</BatchRespList></TransContent>").toString());
    }

    /**
     * Passes only when parse throws EBServiceException and its message contains the given text.
     */
    private static void assertRefused(String transContent, String message) {
        try {
            parse(transContent);
            fail("refused: " + transContent);
        } catch (EBServiceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void repliesWithoutRecordsOrWithAnErrorCode() {
        // EGG0521 as the code, or at the start of the message, gives an empty list instead of a
        // refusal.
        assertTrue(parse("<ReturnCode>EGG0521</ReturnCode><ReturnMsg>x</ReturnMsg>").isEmpty());
        assertTrue(parse("<ReturnCode>E1</ReturnCode><ReturnMsg>EGG0521:隔日</ReturnMsg>").isEmpty());
        // When an error element comes with another failing code, the message names ReturnCode,
        // ReturnMsg and error together.
        assertRefused("<ReturnCode>E1</ReturnCode><ReturnMsg>busy</ReturnMsg><error>down</error>", "ReturnCode=E1，ReturnMsg=busy，error=down");
        // An error element with no ReturnCode is refused with "未返回ReturnCode".
        assertRefused("<error>down</error>", "未返回ReturnCode");
        // A failing code inside TransContent is refused as "明细查询失败：E9 bad。", with code and message
        // joined by a space.
        assertRefused("<TransContent><ReturnCode>E9</ReturnCode><ReturnMsg>bad</ReturnMsg></TransContent>", "明细查询失败：E9 bad。");
        // JIEDBZ is 0 by default and 1 gives a credit. A value outside these, here 2, refuses the
        // reply, naming the field and its value.
        assertRefused("<TransContent><ReturnCode>0000</ReturnCode><BatchRespList><RespData><JIO1JE>1</JIO1JE><JIEDBZ>2</JIEDBZ>"
                + "</RespData></BatchRespList></TransContent>", "JIEDBZ=2");
    }

    @Test
    public void recordSideTimeFlagAndTransferMarks() {
        // Four records: a credit with summary SSGJ, a record with ssxb and an empty time, a
        // summary led by a bracketed 17-digit id, and one with no summary element at all.
        List<DetailInfo> details = parseRecords(new String[]{"JIEDBZ", "1", "ZHYODM", "SSGJ"},
                new String[]{"ZHYODM", "ssxb", "JIOYSJ", ""},
                new String[]{"ZHYODM", "[12345678901234567]工资"},
                new String[]{"ZHYODM", null});
        DetailInfo credit = details.get(0);
        assertEquals(new BigDecimal("10.00"), credit.getCreditAmount());
        assertEquals(BigDecimal.ZERO, credit.getDebitAmount());
        // The five-digit JIOYSJ 93005 is read as 09:30:05 on JIOYRQ 20261216.
        assertEquals(LocalDateTime.of(2026, 12, 16, 9, 30, 5), credit.getTransTime());
        assertEquals("UP", credit.getTransDirection());
        // ssxb in lower case still gives DOWN.
        assertEquals("DOWN", details.get(1).getTransDirection());
        // An empty JIOYSJ gives midnight of the record's date.
        assertEquals(LocalDateTime.of(2026, 12, 16, 0, 0), details.get(1).getTransTime());
        DetailInfo flagged = details.get(2);
        assertNull(flagged.getTransDirection());
        // The bracket is cut from the explanation. The flag id is the last thirteen digits of the
        // bracketed number: 12345678901234567 gives 5678901234567. The same id is put in sysFields
        // as KDRetFlag.
        assertEquals("工资", flagged.getExplanation());
        assertEquals("5678901234567", flagged.getPayBankDetailSeqID());
        assertEquals("5678901234567", flagged.getSysFields().get("KDRetFlag"));
        DetailInfo noSummary = details.get(3);
        assertNull(noSummary.getTransDirection());
        // A missing summary gives empty strings, not null, for both explanation and flag id.
        assertEquals(Arrays.asList("", ""), Arrays.asList(noSummary.getExplanation(), noSummary.getPayBankDetailSeqID()));
    }

    @Test
    public void repeatedReceiptNumbersGetASuffix() {
        // Records 0, 1 and 3 keep every default, GUIYLS G1 included, while record 2 changes GUIYLS
        // to G2.
        List<DetailInfo> details = parseRecords(new String[0], new String[0], new String[]{"GUIYLS", "G2"}, new String[0]);
        String receipt = details.get(0).getReceiptNo();
        // Repeats of a receipt number get -0001, -0002 in order of appearance; the first keeps the
        // bare number.
        assertEquals(Arrays.asList(receipt + "-0001", receipt + "-0002"), Arrays.asList(details.get(1).getReceiptNo(), details.get(3).getReceiptNo()));
        // G2's receipt is not derived from the G1 receipt.
        assertFalse(details.get(2).getReceiptNo().startsWith(receipt));
    }
}
