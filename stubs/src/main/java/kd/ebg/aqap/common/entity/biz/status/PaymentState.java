/*
 * Stand-in for the gateway platform: the states of a payment.
 */
package kd.ebg.aqap.common.entity.biz.status;

public enum PaymentState {
    SUCCESS, FAIL, SUBMITED, UNKNOWN
}
