/*
 * Holds fixed error codes as shared constants.
 */
package com.galbetia.common;

/**
 * Error codes a service answers with.
 */
public class Errors {
    /**
     * A code-and-text pair whose two public fields are final, so it cannot change after it is
     * built.
     */
    public static class Error {
        public final long code;
        public final String error;

        public Error(long code, String error) {
            this.code = code;
            this.error = error;
        }
    }

    /**
     * Each constant is one shared instance, so two of them can be compared by reference.
     */
    public static final Error ERR_INVALID_PARAM = new Error(3001, "invalid parameter");
    public static final Error ERR_NOT_IMPLEMENTED = new Error(3002, "not implemented");
    public static final Error ERR_INVALID_RESULT = new Error(6012, "invalid result");
}
