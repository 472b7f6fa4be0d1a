/*
 * Stand-in for the gateway platform: the update operations recorded on a payment.
 */
package kd.ebg.aqap.common.entity.biz.status;

public enum UpdateOpState {
    PAY_FAIL("pay_fail");

    private final String id;

    UpdateOpState(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
