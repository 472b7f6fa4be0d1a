/*
 * Runs the salary batch-payment paths of the plug-in against a bank started once for the whole
 * class. Most tests build a new batch of three payments and run it through ExampleHost.process,
 * then check which implementation class handled each payment and the state and bank message it
 * got. Other tests call the upload parser, the result-file parser and the query classes directly
 * with hand-written XML replies and file contents. The system properties SALARY_SELECT and
 * protocolNum.<payer> choose the route or force a refusal, and each is cleared in a finally block
 * so later tests see the default.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import example.ExampleHost;
import kd.ebg.aqap.banks.ceb.dc.TestBank;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.otherbank.OtherBankSalaryImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.otherbank.QueryOtherBankSalaryImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.newbatchPay.NewBatchIndividualPayImpl;
import kd.ebg.aqap.banks.ceb.dc.services.proxy.FileUpload;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.util.CommonPayStatusMatchUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.Sequence;

import org.junit.BeforeClass;
import org.junit.Test;

public class SalaryBatchTest {

    @BeforeClass
    public static void startBank() throws Exception {
        // Runs once before any test, so every test in this class shares one started bank.
        TestBank.start();
    }

    /**
     * Three salary payments of one new batch; the bank refuses the third (amount 0).
     */
    private static List<PaymentInfo> batch(String fields) {
        // The id is wrapped in single quotes because it is spliced as a quoted value into the
        // payment text below.
        String batchId = "'S" + Sequence.genSequence() + "'";
        // fields is appended directly after the batch id, so it must be empty or start with a
        // comma, as in ",sameBank:true".
        String common = "subBizType:'salary',salaryUseCN:true,explanation:'12月工资',bankBatchSeqId:" + batchId + fields;
        // The order matters: assertPaidButTheThird reads the results by index, so the zero amount
        // has to stay third.
        return Arrays.asList(TestBank.payment("{" + common + ",incomeAccNo:'6226620100002222',incomeAccName:'张伟',amount:5200}"),
                TestBank.payment("{" + common + ",incomeAccNo:'6226620100003333',incomeAccName:'刘洋',amount:6100.5}"),
                TestBank.payment("{" + common + ",incomeAccNo:'6226620100004444',incomeAccName:'陈静',amount:0}"));
    }

    /**
     * Checks that every payment names implClass and that the states are SUCCESS, SUCCESS, FAIL in
     * list order. Only the first and third bank messages are checked; the second one is not.
     */
    private static void assertPaidButTheThird(List<PaymentInfo> payments, Class<?> implClass) {
        for (PaymentInfo payment : payments) {
            assertEquals(implClass.getName(), payment.getImplClassName());
        }
        assertEquals(Arrays.asList(PaymentState.SUCCESS, PaymentState.SUCCESS, PaymentState.FAIL),
                Arrays.asList(payments.get(0).getPaymentState(), payments.get(1).getPaymentState(), payments.get(2).getPaymentState()));
        assertEquals("交易成功", payments.get(0).getBankMsg());
        assertEquals("金额必须大于零", payments.get(2).getBankMsg());
    }

    @Test
    public void exclusiveBatchUsesTheWriteOffAccountAndItsQueryGivesEachResult() throws Exception {
        // SALARY_SELECT is not set here, so this is the default route, and the assertion expects
        // NewBatchIndividualPayImpl to handle it.
        List<PaymentInfo> payments = batch(",sameBank:true");
        ExampleHost.process(payments);
        assertPaidButTheThird(payments, NewBatchIndividualPayImpl.class);
        // The payment keeps the write-off account the bank returned for the payer, stored under
        // the biz key xzAccountNo.
        assertEquals("39010199000000888", payments.get(0).getBiz("xzAccountNo"));
    }

    @Test
    public void sameBankBatchAndOtherBankBatchGiveEachResult() throws Exception {
        try {
            // The property is set inside try so that finally clears it even if an assertion fails.
            // Otherwise the tests that run later would also take the b2e005005 route.
            System.setProperty("SALARY_SELECT", "b2e005005");
            List<PaymentInfo> sameBank = batch(",sameBank:true");
            ExampleHost.process(sameBank);
            assertPaidButTheThird(sameBank, BatchIndividualPayImpl.class);
            // This batch has no sameBank flag but does have an incomeCnaps code, and that is what
            // makes OtherBankSalaryImpl handle it.
            List<PaymentInfo> otherBank = batch(",incomeCnaps:'102100099996'");
            ExampleHost.process(otherBank);
            assertPaidButTheThird(otherBank, OtherBankSalaryImpl.class);
            // An other-bank batch keeps the business number the bank issued as its bank reference,
            // and that number starts with "YW".
            assertTrue(otherBank.get(0).getBankRefID().startsWith("YW"));
        } finally {
            System.clearProperty("SALARY_SELECT");
        }
    }

    @Test
    public void refusedWriteOffQueryOrBatchLeavesNoSuccess() throws Exception {
        // This payer account has no write-off account at the bank, so the lookup made while
        // packing is refused with XZ0001.
        List<PaymentInfo> noAgreement = batch(",accNo:'39010188000067890'");
        try {
            // pack is called directly instead of process, so the EBServiceException reaches the
            // test rather than being turned into a payment state.
            new NewBatchIndividualPayImpl().pack(new BankPayRequest(noAgreement));
            fail("no write-off account");
        } catch (EBServiceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("XZ0001"));
        }
        List<PaymentInfo> wrongProtocol = batch("");
        try {
            // The key is built from TestBank.PAYER, so only this payer's protocol number is
            // overridden, with a value the bank does not accept.
            System.setProperty("protocolNum." + TestBank.PAYER, "XY0000");
            ExampleHost.process(wrongProtocol);
        } finally {
            System.clearProperty("protocolNum." + TestBank.PAYER);
        }
        // the batch reply B2E005002 leaves it unknown; the query's error reply keeps that state
        assertEquals(PaymentState.UNKNOWN, wrongProtocol.get(0).getPaymentState());
        // The batch was refused, so the bank never recorded it, and the result query replies that
        // the batch does not exist.
        assertTrue(wrongProtocol.get(0).getBankMsg(), wrongProtocol.get(0).getBankMsg().startsWith("批次不存在"));
    }

    @Test
    public void uploadReplyGivesTheBankFileNameOrTheRefusal() {
        List<PaymentInfo> payments = batch("");
        // ReturnCode 0000 returns the file name found under RespData.
        assertEquals("F1.txt", PayPacker.parserBatchPayUploadFile(payments, "<Transaction><TransContent><ReturnCode>0000</ReturnCode>"
                + "<RespData><FileName>F1.txt</FileName></RespData></TransContent></Transaction>"));
        // Any other code returns an empty name and copies the code and message into the payment,
        // as the next line checks.
        assertEquals("", PayPacker.parserBatchPayUploadFile(payments, "<Transaction><TransContent><ReturnCode>UPL0001</ReturnCode>"
                + "<ReturnMsg>missing</ReturnMsg></TransContent></Transaction>"));
        assertEquals(Arrays.asList("UPL0001", "missing"), Arrays.asList(payments.get(0).getBankCode(), payments.get(0).getBankMsg()));
        // A top-level error reply also returns an empty name and takes the message from the error
        // text. The payment state stays null, so the upload never marks the payment failed.
        assertEquals("", PayPacker.parserBatchPayUploadFile(payments, "<Transaction><error>down</error></Transaction>"));
        assertEquals("down", payments.get(0).getBankMsg());
        assertNull(payments.get(0).getPaymentState());
    }

    @Test
    public void resultFileSectionsKeepOnlyNumberedLinesOfFiveFields() {
        QueryOtherBankSalaryImpl query = new QueryOtherBankSalaryImpl();
        // Worked trace: in the success section, "序号|+|账号" is dropped because it has no leading
        // number, and "2|+|A2|+|5" is dropped because it has only three fields. The failure line
        // has a sixth field, which holds the reason.
        String content = "listname1:成功明细\n序号|+|账号\n1|+|A1|+|100.00|+|N1|+|R1\n2|+|A2|+|5\n"
                + "listname2:失败明细\n3|+|A3|+|7.00|+|N3|+|R3|+|账户余额不足\n";
        List<String[]> success = query.parseDetails(content, true);
        assertEquals(1, success.size());
        assertArrayEquals(new String[]{"1", "A1", "100.00", "N1", "R1"}, success.get(0));
        List<String[]> failed = query.parseDetails(content, false);
        assertEquals(1, failed.size());
        assertEquals("账户余额不足", failed.get(0)[5]);
        // A section's last line is still read when the content has no trailing newline.
        assertEquals(1, query.parseDetails("listname1:成功明细\n1|+|A1|+|1|+|N1|+|R1", true).size());
        // Lines that come before any listname header belong to no section, so none is returned.
        assertTrue(query.parseDetails("1|+|A1|+|1|+|N1|+|R1", false).isEmpty());
        // Each piece is trimmed and the empty piece after a trailing separator is kept, so "a |+|
        // b|+|" gives a, b and "".
        assertArrayEquals(new String[]{"a", "b", ""}, query.fastSplit("a |+| b|+|", "|+|"));
    }

    @Test
    public void resultLinesMatchPaymentsByAccountNameAmountAndExplanation() {
        String batchId = "M" + Sequence.genSequence();
        // The three payments differ only in their explanation, so the explanation alone decides
        // which result line matches which payment.
        PaymentInfo march = TestBank.payment("{bankBatchSeqId:'" + batchId + "',incomeAccNo:'A1',incomeAccName:'N1',amount:100,explanation:'三月'}");
        PaymentInfo april = TestBank.payment("{bankBatchSeqId:'" + batchId + "',incomeAccNo:'A1',incomeAccName:'N1',amount:100,explanation:'四月'}");
        PaymentInfo may = TestBank.payment("{bankBatchSeqId:'" + batchId + "',incomeAccNo:'A1',incomeAccName:'N1',amount:100,explanation:'五月'}");
        // All three payments are passed to hold, while the request below carries only march. The
        // result still returns april and may, so matching reaches beyond the payments in the
        // request.
        CommonPayStatusMatchUtil.hold(Arrays.asList(march, april, may));
        FileUpload upload = new FileUpload();
        // the failure line has no reason field
        upload.setFileContent("listname1:成功明细\n1|+|A1|+|100.00|+|N1|+|四月\nlistname2:失败明细\n2|+|A1|+|100.00|+|N1|+|五月\n");
        // The reply below names this same file, batchId.txt, as its successFile.
        upload.doBiz(batchId + ".txt");
        List<PaymentInfo> matched = new QueryOtherBankSalaryImpl().parse(new BankPayRequest(Collections.singletonList(march)),
                "<Transaction><TransContent><ReturnCode>0000</ReturnCode><RespData><successFile>" + batchId + ".txt</successFile>"
                        + "</RespData></TransContent></Transaction>").getPaymentInfos();
        // march has no result line, so it is not returned and its state stays null.
        assertEquals(Arrays.asList(april, may), matched);
        assertEquals(PaymentState.SUCCESS, april.getPaymentState());
        // The failure line has no reason field, so the bank message becomes the empty string.
        assertEquals(Arrays.asList(PaymentState.FAIL, ""), Arrays.asList(may.getPaymentState(), may.getBankMsg()));
        assertNull(march.getPaymentState());
    }

    @Test
    public void resultQueryRepliesWithoutAFileChangeNoPaymentOrLeaveItUnknown() throws Exception {
        try {
            System.setProperty("SALARY_SELECT", "b2e005005");
            List<PaymentInfo> payments = batch("");
            ExampleHost.process(payments);
            // "YW0" does not match the business number the bank issued, so the result query is
            // refused with B2E005041.
            payments.get(0).setBankRefID("YW0");
            new QueryOtherBankSalaryImpl().doBiz(new BankPayRequest(payments));
            // A refused query leaves the payment UNKNOWN and puts the return code into both the
            // bank code and the bank message.
            assertEquals(PaymentState.UNKNOWN, payments.get(0).getPaymentState());
            assertEquals(Arrays.asList("B2E005041", "B2E005041"), Arrays.asList(payments.get(0).getBankCode(), payments.get(0).getBankMsg()));
        } finally {
            System.clearProperty("SALARY_SELECT");
        }
        List<PaymentInfo> payments = batch("");
        // A 0000 reply whose RespData names no file changes no payment, so the state stays null.
        new BatchIndividualQueryPayImpl().parse(new BankPayRequest(payments),
                "<Transaction><TransContent><ReturnCode>0000</ReturnCode><RespData/></TransContent></Transaction>");
        assertNull(payments.get(0).getPaymentState());
    }
}
