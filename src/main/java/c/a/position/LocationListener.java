/*
 * Contract for location consumers: new fixes, a stop notice, and failures sorted by ErrorCode.
 */
package c.a.position;

public interface LocationListener {
    void onLocation(LocationSample l);

    void onStop();

    void onError(ErrorCode errorCode);

    public enum ErrorCode {
        ERR_NOT_AVAILABLE,
        ERR_NO_PROVIDER,
        ERR_NO_SERVICE,
        PERMISSION_DENIED,
        SERVICE_DISCONNECTED
    }
}
