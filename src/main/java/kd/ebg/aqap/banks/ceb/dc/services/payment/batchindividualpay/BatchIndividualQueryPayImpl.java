/*
 * Asks the result of a salary batch (b2e005026 exclusive or b2e005005 same-bank) by its batch id
 * under b2e005006. The reply, the result file and its matching to the payments are handled as
 * QueryOtherBankSalaryImpl handles those of an other-bank batch.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.otherbank.QueryOtherBankSalaryImpl;

public class BatchIndividualQueryPayImpl extends QueryOtherBankSalaryImpl {

    @Override
    public String getBizCode() {
        return "b2e005006";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量代发结果查询", "BatchIndividualQueryPayImpl_0", "ebg-aqap-banks-ceb-dc");
    }
}
