package com.galbetia.service;

import com.galbetia.common.ACMsg;

/**
 * Answers in-process, outside production, the messages sent to the service it is registered for.
 */
public interface ACServiceSub {
    void handleMsg(ACMsg req, ACMsg resp) throws Exception;
}
