/*
 * Reports an outcome that has no result: success, or error with an exception.
 */
package com.galbetia.common;

public interface ACVoidCallback {
    void success();

    void error(Exception e);
}
