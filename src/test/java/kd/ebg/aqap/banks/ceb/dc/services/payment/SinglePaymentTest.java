/*
 * Exercises the single payments against the front end that TestBank starts. It checks
 * PretreatmentImpl's choice of class for each kind of payment, whole payments run through
 * ExampleHost, and the pay and query classes fed hand-written replies. route runs only the
 * pretreatment and returns the chosen class name; pay books one payment end to end and returns the
 * same object, now updated. The tests that set SALARY_SELECT clear it in finally, so routing in
 * the other tests uses the default.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import example.ExampleHost;
import kd.ebg.aqap.banks.ceb.dc.TestBank;
import kd.ebg.aqap.banks.ceb.dc.services.payment.allocation.PaymentImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.BatchIndividualPayImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.otherbank.OtherBankSalaryImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.individual.IndividualPaymentImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.newbatchPay.NewBatchIndividualPayImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

import org.junit.BeforeClass;
import org.junit.Test;

public class SinglePaymentTest {

    @BeforeClass
    public static void startBank() throws Exception {
        TestBank.start();
    }

    /**
     * The trace must be exactly "PretreatmentImpl -> " plus the chosen class, so routing took a
     * single step.
     */
    private static String route(String json) {
        PaymentInfo payment = TestBank.payment(json);
        new PretreatmentImpl().appendData(payment);
        assertEquals("PretreatmentImpl -> " + payment.getImplClassName(), payment.getPayRouteTrace());
        return payment.getImplClassName();
    }

    private static PaymentInfo pay(String json) throws Exception {
        PaymentInfo payment = TestBank.payment(json);
        ExampleHost.process(Collections.singletonList(payment));
        return payment;
    }

    @Test
    public void routesEachKindOfPaymentToItsClass() {
        // capital_allocation goes to PaymentImpl. salary goes to IndividualPaymentImpl unless
        // salaryUseCN is set, which sends it to NewBatchIndividualPayImpl. linkPay and the default
        // go to CompanyPaymentImpl, and individual goes to IndividualPaymentImpl.
        assertEquals(PaymentImpl.class.getName(), route("{subBizType:'capital_allocation'}"));
        assertEquals(IndividualPaymentImpl.class.getName(), route("{subBizType:'salary'}"));
        assertEquals(NewBatchIndividualPayImpl.class.getName(), route("{subBizType:'salary',salaryUseCN:true}"));
        assertEquals(CompanyPaymentImpl.class.getName(), route("{subBizType:'linkPay'}"));
        assertEquals(IndividualPaymentImpl.class.getName(), route("{individual:true}"));
        assertEquals(CompanyPaymentImpl.class.getName(), route("{}"));
    }

    @Test
    public void salarySelectB2e005005SplitsByBankAndAnUnknownValueChoosesNoClass() {
        try {
            // With b2e005005, a salaryUseCN salary is split by sameBank: a same-bank salary goes
            // to BatchIndividualPayImpl, any other to OtherBankSalaryImpl.
            System.setProperty("SALARY_SELECT", "b2e005005");
            assertEquals(BatchIndividualPayImpl.class.getName(), route("{subBizType:'salary',salaryUseCN:true,sameBank:true}"));
            assertEquals(OtherBankSalaryImpl.class.getName(), route("{subBizType:'salary',salaryUseCN:true}"));
            // An unrecognised value chooses no class and leaves the implementation class name
            // null, yet still marks the payment as paid to an individual.
            System.setProperty("SALARY_SELECT", "b2e000000");
            PaymentInfo salary = TestBank.payment("{subBizType:'salary',salaryUseCN:true}");
            new PretreatmentImpl().appendData(salary);
            assertNull(salary.getImplClassName());
            assertTrue(salary.is2Individual());
        } finally {
            System.clearProperty("SALARY_SELECT");
        }
    }

    @Test
    public void earlierChecksWinAndAPaymentThatFitsNoneIsRefused() {
        // The subBizType checks come before the individual flag: capital_allocation and linkPay
        // win even when individual is true.
        assertEquals(PaymentImpl.class.getName(), route("{subBizType:'capital_allocation',individual:true}"));
        assertEquals(CompanyPaymentImpl.class.getName(), route("{subBizType:'linkPay',individual:true}"));
        try {
            // A receipt is not a payment; appendData throws with "不支持的业务类型" instead of choosing a
            // class.
            new PretreatmentImpl().appendData(TestBank.payment("{bizType:'receipt'}"));
            fail("refused");
        } catch (EBServiceException e) {
            assertEquals("不支持的业务类型", e.getMessage());
        }
    }

    @Test
    public void corporatePaymentIsBookedAndItsQueryGivesSuccess() throws Exception {
        PaymentInfo payment = pay("{amount:1200.50}");
        assertEquals(CompanyPaymentImpl.class.getName(), payment.getImplClassName());
        // A booked corporate payment ends in SUCCESS with bank code 00. Its KD flag id is its bank
        // detail id.
        assertEquals(PaymentState.SUCCESS, payment.getPaymentState());
        assertEquals("00", payment.getBankCode());
        assertEquals(payment.getBankDetailSeqId(), payment.getKdFlagID());
    }

    @Test
    public void individualPaymentIsBookedAndItsQueryGivesSuccess() throws Exception {
        PaymentInfo payment = pay("{individual:true,incomeAccNo:'6222020200112233',incomeAccName:'李明',amount:300}");
        assertEquals(IndividualPaymentImpl.class.getName(), payment.getImplClassName());
        assertEquals(PaymentState.SUCCESS, payment.getPaymentState());
    }

    @Test
    public void capitalAllocationIsPaidAsACorporateTransfer() throws Exception {
        // A same-bank allocation of 20000 is still paid through PaymentImpl as a corporate
        // transfer.
        PaymentInfo payment = pay("{subBizType:'capital_allocation',sameBank:true,amount:20000}");
        assertEquals(PaymentImpl.class.getName(), payment.getImplClassName());
        assertEquals(PaymentState.SUCCESS, payment.getPaymentState());
    }

    @Test
    public void bankRefusalFailsThePaymentAndItsQueryConfirmsIt() {
        // Three refusals: a zero amount, an empty payee name, and a payment of 5000 from a
        // different payer account.
        for (String json : new String[]{"{amount:0}", "{incomeAccName:''}", "{accNo:'39010188000067890',amount:5000}"}) {
            PaymentInfo payment = TestBank.payment(json);
            List<PaymentInfo> payments = Collections.singletonList(payment);
            // Pay and query are called directly rather than through ExampleHost, so the state
            // after each step can be checked on its own.
            new CompanyPaymentImpl().doBiz(new BankPayRequest(payments));
            assertEquals(PaymentState.FAIL, payment.getPaymentState());
            // The pay reply's code must be one that ErrorCode lists as a failure, and the payment
            // is marked for the pay_fail update.
            assertTrue(payment.getBankCode(), ErrorCode.getInstance().isPayFail(payment.getBankCode()));
            assertEquals("pay_fail", payment.getUpdateOperation());
            new CompanyQueryPayImpl().doBiz(new BankPayRequest(payments));
            assertEquals(PaymentState.FAIL, payment.getPaymentState());
            // The query confirms FAIL, with bank code 01 in place of the pay reply's code.
            assertEquals("01", payment.getBankCode());
        }
    }

    @Test
    public void payReplyCodesGiveSubmitedFailOrUnknown() {
        PaymentInfo payment = TestBank.payment("{}");
        CompanyPaymentImpl pay = new CompanyPaymentImpl();
        // The same payment is reused across calls. 0000 gives SUBMITED; an unlisted code such as
        // 9999 gives UNKNOWN with no update operation; the listed B2E004026 gives FAIL with
        // pay_fail.
        pay.handlePayStatus(payment, "0000", "ok");
        assertEquals(PaymentState.SUBMITED, payment.getPaymentState());
        pay.handlePayStatus(payment, "9999", "?");
        assertEquals(PaymentState.UNKNOWN, payment.getPaymentState());
        assertNull(payment.getUpdateOperation());
        new IndividualPaymentImpl().handlePayStatus(payment, "B2E004026", "no");
        assertEquals(PaymentState.FAIL, payment.getPaymentState());
        assertEquals("pay_fail", payment.getUpdateOperation());
    }

    @Test
    public void topLevelErrorsLeaveThePaymentUnknownAndAStrangeIdIsAnError() {
        PaymentInfo payment = TestBank.payment("{}");
        List<PaymentInfo> payments = Collections.singletonList(payment);
        // A top-level error leaves the payment UNKNOWN, with an empty code and the error's text as
        // the message.
        new IndividualPaymentImpl().parse(new BankPayRequest(payments), "<Transaction><error>busy</error></Transaction>");
        assertEquals(Arrays.asList(PaymentState.UNKNOWN, "", "busy"), Arrays.asList(payment.getPaymentState(), payment.getBankCode(), payment.getBankMsg()));
        // A ReturnCode beside the error supplies both the code and the message.
        new CompanyPaymentImpl().parse(new BankPayRequest(payments),
                "<Transaction><error>x</error><ReturnCode>E1</ReturnCode><ReturnMsg>down</ReturnMsg></Transaction>");
        assertEquals(Arrays.asList("E1", "down"), Arrays.asList(payment.getBankCode(), payment.getBankMsg()));
        try {
            // A ClientPatchID other than the payment's detail id is not matched to any payment. It
            // throws, and the message names the received id.
            new CompanyPaymentImpl().parse(new BankPayRequest(payments), "<Transaction><TransHead/><TransContent><ReturnCode>0000</ReturnCode>"
                    + "<RespData><ClientPatchID>other</ClientPatchID></RespData></TransContent></Transaction>");
            fail("unexpected ClientPatchID");
        } catch (EBServiceException e) {
            assertTrue(e.getMessage().contains("ClientPatchID=other"));
        }
    }

    @Test
    public void transferFlagGroupsGiveTheQueryState() {
        PaymentInfo payment = TestBank.payment("{}");
        // TransferFlag 00 gives SUCCESS, 05 gives FAIL, 10 gives SUBMITED and 99 gives UNKNOWN.
        // The TransferType becomes the bank message, so the last case leaves t99.
        String[][] cases = {{"00", "SUCCESS"}, {"05", "FAIL"}, {"10", "SUBMITED"}, {"99", "UNKNOWN"}};
        for (String[] c : cases) {
            new CompanyQueryPayImpl().parse(new BankPayRequest(Collections.singletonList(payment)), "<Transaction><TransContent><ReturnCode>0000</ReturnCode><RespData>"
                    + "<ClientPatchID>" + payment.getBankDetailSeqId() + "</ClientPatchID><TransferFlag>" + c[0] + "</TransferFlag>"
                    + "<TransferType>t" + c[0] + "</TransferType></RespData></TransContent></Transaction>");
            assertEquals(c[0], PaymentState.valueOf(c[1]), payment.getPaymentState());
        }
        assertEquals("t99", payment.getBankMsg());
    }

    @Test
    public void queryOfATransferTheBankDoesNotKnowKeepsTheState() {
        PaymentInfo payment = TestBank.payment("{}");
        // The payment starts as SUBMITED. A transfer the bank does not know keeps that state, and
        // the message names its detail id.
        payment.setPaymentState(PaymentState.SUBMITED);
        new CompanyQueryPayImpl().doBiz(new BankPayRequest(Collections.singletonList(payment)));
        assertEquals(PaymentState.SUBMITED, payment.getPaymentState());
        assertTrue(payment.getBankMsg(), payment.getBankMsg().contains(payment.getBankDetailSeqId()));
    }

    @Test
    public void onlyListedCodesAreFailures() {
        ErrorCode codes = ErrorCode.getInstance();
        // Matching is exact and case-sensitive: an unlisted code, the empty string and null are
        // not failures.
        assertTrue(codes.isPayFail("B2E004018"));
        assertFalse(codes.isPayFail("b2e004018"));
        assertFalse(codes.isPayFail("B2E009999"));
        assertFalse(codes.isPayFail(""));
        assertFalse(codes.isPayFail(null));
    }
}
