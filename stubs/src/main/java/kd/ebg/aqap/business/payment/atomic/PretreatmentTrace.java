/*
 * Stand-in for the gateway platform: the base of a pretreatment. It records the chosen class and
 * the route on the payment, reads the business configuration from the settings, and answers the
 * payment predicates from the payment's routing fields.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.constant.PropertiesConstants;

public abstract class PretreatmentTrace {

    protected void setImplClassName(PaymentInfo paymentInfo, String implClassName) {
        paymentInfo.setImplClassName(implClassName);
    }

    protected void setPayRouteTrace(PaymentInfo paymentInfo) {
        paymentInfo.setPayRouteTrace(getClass().getSimpleName() + " -> " + paymentInfo.getImplClassName());
    }

    protected boolean assertBusinessConfig(String key, String value) {
        return value.equals(PropertiesConstants.getValue(key));
    }

    protected boolean isPay_for_capital_allocation(PaymentInfo paymentInfo) {
        return "capital_allocation".equals(paymentInfo.getSubBizType());
    }

    protected boolean isPay_for_salary(PaymentInfo paymentInfo) {
        return "salary".equals(paymentInfo.getSubBizType());
    }

    protected boolean isSalaryUseCN(PaymentInfo paymentInfo) {
        return paymentInfo.isSalaryUseCN();
    }

    protected boolean isSameBank(PaymentInfo paymentInfo) {
        return paymentInfo.is2SameBank();
    }

    protected boolean isPay_for_linkPay(PaymentInfo paymentInfo) {
        return "linkPay".equals(paymentInfo.getSubBizType());
    }

    protected boolean isPay(PaymentInfo paymentInfo) {
        return "pay".equals(paymentInfo.getBizType());
    }

    protected boolean isIndividual(PaymentInfo paymentInfo) {
        return paymentInfo.is2Individual();
    }
}
