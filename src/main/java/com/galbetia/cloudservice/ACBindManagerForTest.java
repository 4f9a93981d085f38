/*
 * Adds device registration, rebinding and unbinding calls for tests on top of ACBindManager. Each
 * method fills an ACMsg with one operation name and its fields and sends it through the inherited
 * sendReq with the manager's context. On an error reply it logs a warning and throws an
 * ACServiceException tagged ac-bind. The three unbinding-style calls check their ids locally and
 * throw IllegalArgumentException before any request is sent.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACServiceException;
import com.galbetia.service.ACBindMgrForTest;
import com.galbetia.service.ACDeviceStub;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACBindManagerForTest extends ACBindManager implements ACBindMgrForTest {
	private final static Logger logger = LoggerFactory.getLogger(ACBindManagerForTest.class);

	/**
	 * The deviceStubs map comes from ACCloud and is passed to the parent as given.
	 */
	public ACBindManagerForTest(ACConfig config, ACClient client, ACContext context, HashMap<String, ACDeviceStub> deviceStubs) {
		super(config, client, context, deviceStubs);
	}

	public void registerDevice(String physicalDeviceId) throws Exception {
		// Only the physical device id varies; the OTA and module versions (1-1-1), module type 1,
		// the master flag true and the public key are fixed values.
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("registerDevice");
		req.put("deviceId", physicalDeviceId);
		req.put("otaVersion", "1-1-1");
		req.put("moduleType", 1);
		req.put("moduleVersion", "1-1-1");
		req.put("isMaster", true);
		req.put("publicKey", "testkey");

		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("register device " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-bind");
			throw serviceException;
		}
	}
	
	@Override
	public void changeDevice(long deviceId, String physicalDeviceId) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("changeDevice");
		req.put("deviceId", deviceId);
		req.put("physicalDeviceId", physicalDeviceId);
		// The bind code is a fixed string, and the logical deviceId and the physicalDeviceId
		// travel as separate fields.
		req.put("bindCode", "testing.galbetia");

		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("change device " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-bind");
			throw serviceException;
		}
	}
	
	@Override
	public void bindDeviceWithUser(long deviceId, String account) throws Exception {
		// Rejects a device id of zero or below and an empty account; a null account throws
		// NullPointerException from length() instead of IllegalArgumentException.
		if (deviceId <= 0 || account.length() <= 0) {
			throw new IllegalArgumentException("invalid parameters");
		}
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("bindDeviceWithUser");
		req.put("deviceId", deviceId);
		req.put("account", account);

		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("bind device with user " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-bind");
			throw serviceException;
		}
	}

	@Override
	public void unbindDeviceWithUser(long deviceId, long userId) throws Exception {
		// Both ids must be positive, so deviceId 5 with userId 0 fails here without contacting the
		// service.
		if (deviceId <= 0 || userId <= 0) {
			throw new IllegalArgumentException("invalid parameters");
		}
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("unbindDeviceWithUser");
		req.put("deviceId", deviceId);
		req.put("userId", userId);

		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("unbind device with user " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-bind");
			throw serviceException;
		}
	}

	@Override
	public void unbindUser(long userId) throws Exception {
		if (userId <= 0) {
			throw new IllegalArgumentException("invalid parameters");
		}
		// Only the user id is sent; no device is named in the request.
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("unbindUser");
		req.put("userId", userId);

		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("unbind user " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-bind");
			throw serviceException;
		}
	}

	@Override
	public void cleanAll() throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		// This is the same operation name as ACAccountManagerForTest.cleanAll. The service that
		// receives it depends on the inherited sendReq, and errors here are tagged ac-bind.
		req.setName("cleanAllData");

		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("clean all device data failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-bind");
			throw serviceException;
		}
	}
}
