/*
 * Stand-in for the gateway platform: the base of a bank plug-in's payment; run as its query is.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.common.model.PaymentInfo;

public abstract class AbstractPayImpl extends AbstractQueryPayImpl {

    public abstract Class<? extends IQueryPay> defaultQueryClass();

    public abstract boolean match(PaymentInfo paymentInfo);
}
