/*
 * Stand-in for the gateway platform: a bank plug-in's query of payment results.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

public interface IQueryPay {

    EBBankPayResponse doBiz(BankPayRequest bankPayRequest);
}
