/*
 * Stand-in for the gateway platform: what a pretreatment says of a payment's implementation.
 */
package kd.ebg.aqap.business.payment.atomic;

public class BusiImplInfo {
}
