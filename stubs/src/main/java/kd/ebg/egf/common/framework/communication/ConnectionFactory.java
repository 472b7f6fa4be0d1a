/*
 * Stand-in for the gateway platform: the connection to the bank's front end. A request is an HTTP
 * POST to http://<front.host>:<front.port> plus the URI, its body and reply in the request charset.
 */
package kd.ebg.egf.common.framework.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class ConnectionFactory {
    private String host = PropertiesConstants.getValue("front.host");
    private String uri = "/";

    public void setHost(String host) {
        this.host = host;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Sends the body and answers the bank's reply; a reply other than HTTP 200 is an error.
     */
    public String send(String body) {
        String charset = RequestContextUtils.getCharset();
        try {
            URL url = new URL("http://" + host + ":" + PropertiesConstants.getValue("front.port") + uri);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "text/xml; charset=" + charset);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(charset));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw EBExceiptionUtil.serviceException("HTTP " + connection.getResponseCode() + " from " + uri);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
            }
            return new String(reply.toByteArray(), charset);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
