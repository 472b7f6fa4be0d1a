/*
 * Chooses which payment implementation handles a payment before it is sent, recording the choice
 * on the PaymentInfo through setImplClassName. The checks run in a fixed order: capital
 * allocation, then salary, then linkPay, then ordinary individual or company payment; anything
 * else is rejected. Salary payments are marked individual. When salary uses CN, the SALARY_SELECT
 * business setting picks between an exclusive batch path and a batch path, and the batch path
 * splits further by whether the payee is at the same bank. appendData runs this selection and then
 * records the route trace.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.services.payment.allocation.PaymentImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.BatchIndividualPayImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.otherbank.OtherBankSalaryImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.individual.IndividualPaymentImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.newbatchPay.NewBatchIndividualPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * @Description 光大在支付前做一些功能上的改变，有些业务需要换一个接口去实现
 */
public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {
    /**
     * The returned BusiImplInfo is a new, empty object, and the real outcome is the class name
     * written into paymentInfo; the first predicate that matches wins, so reordering the checks
     * changes the routing.
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        if (isPay_for_capital_allocation(paymentInfo)) {
            setImplClassName(paymentInfo, PaymentImpl.class.getName());
        } else if (isPay_for_salary(paymentInfo)) {
            // The individual flag is set before any sub-branch, so it holds for every salary
            // route, including those where no class is chosen.
            paymentInfo.setIndividual(true);
            if (isSalaryUseCN(paymentInfo)) {
                if (isExclusivePaymentConfirm()) {
                    setImplClassName(paymentInfo, NewBatchIndividualPayImpl.class.getName());
                } else if (isBatchPaymentConfirm()) {
                    // When salary uses CN but SALARY_SELECT matches neither value, no
                    // implementation class is set in this method.
                    if (isSameBank(paymentInfo)) {
                        //同行的做批量支付
                        setImplClassName(paymentInfo, BatchIndividualPayImpl.class.getName());
                    } else {
                        //跨行的走跨行代发
                        setImplClassName(paymentInfo, OtherBankSalaryImpl.class.getName());
                    }
                }
            } else {
                setImplClassName(paymentInfo, IndividualPaymentImpl.class.getName());
            }
        } else if (isPay_for_linkPay(paymentInfo)) {
            setImplClassName(paymentInfo, CompanyPaymentImpl.class.getName());
        } else {
            if (isPay(paymentInfo)) {
                if (isIndividual(paymentInfo)) {
                    setImplClassName(paymentInfo, IndividualPaymentImpl.class.getName());
                } else {
                    setImplClassName(paymentInfo, CompanyPaymentImpl.class.getName());
                }
            } else {
                // A payment that matches none of the checks and is not a plain payment is refused
                // with an unsupported-business-type error.
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持的业务类型", "PretreatmentImpl_0", "ebg-aqap-banks-ceb-dc", new Object[0]));
            }
        }

        return busiImplInfo;
    }

    public void appendData(PaymentInfo paymentInfo) {
        getBusiImplInfo(paymentInfo);
        // Selection runs first, so the route trace is recorded after the implementation class has
        // been set.
        setPayRouteTrace(paymentInfo);
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    private boolean isExclusivePaymentConfirm() {
        // A SALARY_SELECT value of b2e005026 routes salary to NewBatchIndividualPayImpl and takes
        // precedence over the batch check.
        return assertBusinessConfig("SALARY_SELECT", "b2e005026");
    }

    private boolean isBatchPaymentConfirm() {
        // A SALARY_SELECT value of b2e005005 selects the batch salary path, which is then split
        // into same-bank and cross-bank handlers.
        return assertBusinessConfig("SALARY_SELECT", "b2e005005");
    }
}
