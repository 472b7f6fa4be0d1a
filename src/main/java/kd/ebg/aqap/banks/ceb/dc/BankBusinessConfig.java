/*
 * The plug-in's business configuration, read from the platform's settings: whether payments wait
 * for the bank's audit (isAuditPay), whether the payment's flag id travels in the bank note
 * (isAddKDFlagToPay), and the salary protocol number of each paying account (protocolNum.<account>).
 */
package kd.ebg.aqap.banks.ceb.dc;

import kd.ebg.egf.common.constant.PropertiesConstants;

public class BankBusinessConfig {

    public static boolean isAuditPay() {
        return Boolean.parseBoolean(PropertiesConstants.getValue("isAuditPay"));
    }

    public static boolean isAddKDFlagToPay() {
        return Boolean.parseBoolean(PropertiesConstants.getValue("isAddKDFlagToPay"));
    }

    public static String getProtocolNum(String accNo) {
        return PropertiesConstants.getValue("protocolNum." + accNo);
    }
}
