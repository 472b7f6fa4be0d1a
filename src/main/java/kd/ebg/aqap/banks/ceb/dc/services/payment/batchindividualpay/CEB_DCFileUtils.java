/*
 * Sends a request that is not a payment's own (file confirmation, file download, write-off
 * account query, the file proxy) to the bank front end and answers its reply.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CEB_DCFileUtils {

    /**
     * @param ip the front end's host; empty for the one of the settings
     * @param uri the path with its query string, e.g. /ent/uploadFile.do?...
     * @param body the request body, may be empty
     */
    public static String sendAndRecvMsg(String ip, String uri, String body) {
        ConnectionFactory connectionFactory = new ConnectionFactory();
        if (StringUtils.isNotEmpty(ip)) {
            connectionFactory.setHost(ip);
        }
        connectionFactory.setUri(uri);
        return connectionFactory.send(body);
    }
}
