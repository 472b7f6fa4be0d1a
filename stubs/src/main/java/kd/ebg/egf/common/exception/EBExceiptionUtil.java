/*
 * Stand-in for the gateway platform: builds the exceptions that the services throw.
 */
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {

    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message);
    }

    public static EBServiceException serviceException(Exception e) {
        return e instanceof EBServiceException ? (EBServiceException) e : new EBServiceException(e.getMessage(), e);
    }
}
