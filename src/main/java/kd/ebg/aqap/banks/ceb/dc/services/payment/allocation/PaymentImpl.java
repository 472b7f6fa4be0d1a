/*
 * Pays a capital-allocation payment as a corporate transfer (b2e004001), through
 * CompanyPaymentImpl; its result comes from CompanyQueryPayImpl.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.allocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.services.payment.company.CompanyPaymentImpl;

public class PaymentImpl extends CompanyPaymentImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("资金调拨", "PaymentImpl_0", "ebg-aqap-banks-ceb-dc");
    }
}
