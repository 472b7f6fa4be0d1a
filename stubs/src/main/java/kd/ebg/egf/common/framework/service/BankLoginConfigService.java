/*
 * Stand-in for the gateway platform: the configuration of the bank logins, from the settings
 * (bankLogin.<bankLoginId>.<bankConfigId>).
 */
package kd.ebg.egf.common.framework.service;

import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKey;

public class BankLoginConfigService {

    public static BankLoginConfigService getInstance() {
        return new BankLoginConfigService();
    }

    public String getBankLoginConfigValue(BankLoginConfigKey key) {
        return PropertiesConstants.getValue("bankLogin." + key.getBankLoginId() + "." + key.getBankConfigId());
    }
}
