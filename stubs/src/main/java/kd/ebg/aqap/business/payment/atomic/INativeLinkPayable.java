/*
 * Stand-in for the gateway platform: marks a payment class that also pays linkPay payments.
 */
package kd.ebg.aqap.business.payment.atomic;

public interface INativeLinkPayable {
}
