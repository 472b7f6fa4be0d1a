/*
 * Stand-in for the gateway platform: the context of the running request. Bank parameters and the
 * charset come from the settings (bank.<name>, charset); running parameters live for the process.
 */
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.constant.PropertiesConstants;

public class RequestContextUtils {
    private static final Map<String, String> RUNNING_PARAMS = new HashMap<>();

    public static String getBankParameterValue(String name) {
        return PropertiesConstants.getValue("bank." + name);
    }

    public static String getCharset() {
        return PropertiesConstants.getValue("charset");
    }

    public static String getRunningParam(String name) {
        return RUNNING_PARAMS.get(name);
    }

    public static void setRunningParam(String name, String value) {
        RUNNING_PARAMS.put(name, value);
    }
}
