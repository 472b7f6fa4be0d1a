/*
 * Stand-in for the gateway platform: sets a system field of a statement record.
 */
package kd.ebg.aqap.business.detail.utils;

import kd.ebg.aqap.common.model.DetailInfo;

public class DetailSysFiled {

    public static void set(DetailInfo detail, String name, String value) {
        detail.getSysFields().put(name, value);
    }
}
