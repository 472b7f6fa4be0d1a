/*
 * Stand-in for the gateway platform: a bank plug-in's payment, with the query that follows it.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

public interface IPay {

    EBBankPayResponse doBiz(BankPayRequest bankPayRequest);

    Class<? extends IQueryPay> defaultQueryClass();
}
