/*
 * Reports a call's outcome: success with a T result, or error with an exception.
 */
package com.galbetia.common;

public interface ACPayloadCallback<T> {
    void success(T result);

    void error(Exception e);
}
