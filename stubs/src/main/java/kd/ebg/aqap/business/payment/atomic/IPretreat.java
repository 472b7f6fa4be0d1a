/*
 * Stand-in for the gateway platform: a bank plug-in's pretreatment of payments.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public interface IPretreat {

    EBBankPayResponse doBiz(BankPayRequest bankPayRequest);

    boolean match(PaymentInfo paymentInfo);
}
