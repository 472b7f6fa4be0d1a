/*
 * Fetches a file that the bank has handed to its file proxy.
 */
package kd.ebg.aqap.banks.ceb.dc.services.proxy;

import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.CEB_DCFileUtils;

public class FileDownLoad {

    public String doBiz(String fileName) {
        return CEB_DCFileUtils.sendAndRecvMsg("", "/proxy/download?fileName=" + fileName, "");
    }
}
