/*
 * Declares three ways to send a templated SMS with a template id and content: to a list of user
 * ids, to one phone number, or to a list of phone numbers.
 */
package com.galbetia.service;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACServiceException;
import java.util.List;

/**
 * The calls a service makes on ACSmsMgr; ACSmsManager holds them.
 */
public interface ACSmsMgr {
    void sendSmsByUserList(List<Long> userList, int templateId, String content) throws Exception;

    void sendSmsMessage(String phone, int templateId, String content) throws Exception;

    void sendSmsMessageByPhoneList(List<String> phoneList, int templateId, String content) throws Exception;
}
