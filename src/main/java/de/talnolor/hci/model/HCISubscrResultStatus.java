/*
 * Reports a subscription service's outcome through a result code, an enum external error and a
 * free-text internal error. All three are read-only and are null when absent.
 */
package de.talnolor.hci.model;

/**
 * Outcome of a subscription service: result code and errors.
 */
public class HCISubscrResultStatus {

    private HCISubscrError externalError;
    private HCISubscrResultCode resultCode;
    private String internalError;

    public HCISubscrError getExternalError() {
        return externalError;
    }

    public HCISubscrResultCode getResultCode() {
        return resultCode;
    }

    public String getInternalError() {
        return internalError;
    }
}
