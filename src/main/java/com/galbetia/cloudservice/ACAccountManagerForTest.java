/*
 * Adds account operations for tests on top of ACAccountManager. Each method builds an ACMsg naming
 * one operation and attaches the manager's context. It sends the message through the inherited
 * sendReq. An error reply is logged and rethrown as an ACServiceException tagged with the service
 * name ac-account.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACAccount;
import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACServiceException;
import com.galbetia.service.ACAccountMgrForTest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACAccountManagerForTest extends ACAccountManager implements ACAccountMgrForTest {
	private final static Logger logger = LoggerFactory.getLogger(ACAccountManagerForTest.class);

	public ACAccountManagerForTest(ACConfig config, ACClient client, ACContext context) {
		super(config, client, context);
	}

	@Override
	public ACAccount register(String email, String phone, String password) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("register");
		req.put("email", email);
		req.put("phone", phone);
		req.put("password", password);
		// The verifyCode is a fixed string rather than a caller argument, so register needs only
		// email, phone and password.
		req.put("verifyCode", "testing.galbetia");
		
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("register failed, " + resp.getErr());
			// The reply's error code, message and description are copied into the exception;
			// register and cleanAll also mark it as a Service error, while deleteAccount leaves
			// the type unset.
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			serviceException.setErrorType(ACServiceException.ErrorType.Service);
			throw serviceException;
		}
		// The account is built locally: only the uid comes from the reply's userId, and email and
		// phone echo the arguments; userId is expected to arrive as a Long.
		ACAccount account = new ACAccount();
		account.setUid(resp.get("userId"));
		account.setEmail(email);
		account.setPhone(phone);
		return account;
	}

	@Override
	public long deleteAccount(String account) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("deleteAccountWithEmailOrPhone");
		req.put("account", account);

		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("deleteAccount failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		} else {
			// The userId from the reply is unboxed from Long; the argument itself travels under
			// the single key account.
			return resp.get("userId");
		}
	}

	@Override
	public void cleanAll() throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("cleanAllData");

		// Only the operation name and the context are sent, and nothing is returned on success.
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("cleanAll failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			serviceException.setErrorType(ACServiceException.ErrorType.Service);
			throw serviceException;
		}
	}
}
