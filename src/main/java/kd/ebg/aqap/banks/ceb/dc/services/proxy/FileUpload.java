/*
 * Hands a file to the bank's file proxy, which passes it on to the bank.
 */
package kd.ebg.aqap.banks.ceb.dc.services.proxy;

import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.CEB_DCFileUtils;

public class FileUpload {
    private String fileContent;

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public void doBiz(String fileName) {
        CEB_DCFileUtils.sendAndRecvMsg("", "/proxy/upload?fileName=" + fileName, fileContent);
    }
}
