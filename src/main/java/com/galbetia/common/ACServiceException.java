/*
 * Checked exception whose code, message and description are fixed when it is built.
 */
package com.galbetia.common;

/**
 * An error answered by a platform service, or met while calling one.
 */
public class ACServiceException extends Exception {
    public enum ErrorType { Service, Client }

    private long errorCode;
    private String errorMsg;
    private String description;
    /**
     * The service name and error type are set only through setters and stay null until then.
     */
    private String serviceName;
    private ErrorType errorType;

    public ACServiceException(long errorCode, String errorMsg) {
        // Passes a null description, so the message ends with description[null].
        this(errorCode, errorMsg, null);
    }

    public ACServiceException(long errorCode, String errorMsg, String description) {
        // The message joins all three values; for example, (3001, "invalid parameter") gives
        // errorCode[3001] errorMsg[invalid parameter] description[null].
        super("errorCode[" + errorCode + "] errorMsg[" + errorMsg + "] description[" + description + "]");
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.description = description;
    }

    public long getErrorCode() { return errorCode; }
    public String getErrorMsg() { return errorMsg; }
    public String getDescription() { return description; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    public ErrorType getErrorType() { return errorType; }
    public void setErrorType(ErrorType errorType) { this.errorType = errorType; }
}
