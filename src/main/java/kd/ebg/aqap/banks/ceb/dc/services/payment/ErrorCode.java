/*
 * Holds a fixed set of bank return codes and answers whether a given code is one of them, meaning
 * the payment failed. A shared instance is created lazily by a synchronized getter, and the set is
 * filled once in the constructor and not changed afterwards.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment;

import java.util.HashSet;
import java.util.Set;

import kd.ebg.egf.common.utils.string.StringUtils;

public class ErrorCode {
    private static ErrorCode instance;

    /**
     * Because the getter is synchronized, concurrent first calls create only one shared instance.
     */
    public synchronized static ErrorCode getInstance() {
        if (instance == null) {
            instance = new ErrorCode();
        }

        return instance;
    }

    private Set<String> errorCodeSet = new HashSet<String>(1);

    public ErrorCode() {
        init();
    }

    private void init() {
        errorCodeSet.add("B2E004018");
        errorCodeSet.add("B2E004139");
        errorCodeSet.add("B2E004140");
        errorCodeSet.add("B2E004040");
        errorCodeSet.add("B2E004026");
        errorCodeSet.add("B2E004022");
        errorCodeSet.add("B2E004030");
        errorCodeSet.add("B2E004001");
        errorCodeSet.add("B2E000029");
        errorCodeSet.add("B2E004043");
        errorCodeSet.add("B2E004044");
        errorCodeSet.add("B2E004005");
    }

    /**
     * 判断银行返回码是否表示支付失败
     */
    public boolean isPayFail(String code) {
        // An empty code answers false without any lookup; otherwise matching is exact and
        // case-sensitive.
        if (StringUtils.isNotEmpty(code)) {
            return errorCodeSet.contains(code);
        }

        return false;
    }
}
