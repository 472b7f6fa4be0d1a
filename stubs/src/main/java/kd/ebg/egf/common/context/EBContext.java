/*
 * Stand-in for the gateway platform: the ids of the request's bank login, bank version and
 * customer, from the settings (context.bankLoginID, context.bankVersionID, context.customID).
 */
package kd.ebg.egf.common.context;

import kd.ebg.egf.common.constant.PropertiesConstants;

public class EBContext {

    public static EBContext getContext() {
        return new EBContext();
    }

    public String getBankLoginID() {
        return PropertiesConstants.getValue("context.bankLoginID");
    }

    public String getBankVersionID() {
        return PropertiesConstants.getValue("context.bankVersionID");
    }

    public String getCustomID() {
        return PropertiesConstants.getValue("context.customID");
    }
}
