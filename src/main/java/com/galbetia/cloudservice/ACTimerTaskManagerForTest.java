/*
 * Adds one call to the timer task manager. It sends a "cleanAllData" request with the shared
 * context through the inherited sendReq. On an error reply it logs a warning and throws an
 * ACServiceException.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACServiceException;
import com.galbetia.service.ACTimerTaskMgrForTest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACTimerTaskManagerForTest extends ACTimerTaskManager implements ACTimerTaskMgrForTest {
	private static final Logger logger = LoggerFactory.getLogger(ACAccountManagerForTest.class);

	public ACTimerTaskManagerForTest(ACConfig config, ACClient client, ACContext context) {
		super(config, client, context);
	}

	/**
	 * clean all the timer task information
	 */
	@Override
	public void cleanAll() throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("cleanAllData");
		
		ACMsg resp = sendReq(req);
		if(resp.isErr()) {
			logger.warn("clean all timer task data failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			// The exception is tagged with a fixed service name string, not the name held in the
			// config.
			serviceException.setServiceName("ac-timer-task");
			throw serviceException;
		}
	}
}
