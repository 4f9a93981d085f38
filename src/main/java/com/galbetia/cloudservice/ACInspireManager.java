/*
 * Sends event and profile writes to the query engine service as ACMsg requests tagged with the
 * shared context, using the service name and version taken from config. Each public method builds
 * one message, sends it through sendReq, and turns an error reply into an ACServiceException that
 * carries the reply's code, message and description. Nothing is returned on success.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import com.galbetia.service.ACInspireMgr;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACInspireManager implements ACInspireMgr {
	private static final Logger logger = LoggerFactory.getLogger(ACInspireManager.class);
	protected ACConfig config;
	protected ACClient client;
	protected ACContext context;
	
	public ACInspireManager(ACConfig config, ACClient client, ACContext context) {
		this.config = config;
		this.client = client;
		this.context = context;
	}
	
	@Override
	public void writeEvent(String name, ACObject event) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("write?collection=" + name);	
		req.setPayload(ACObjectMarshaller.marshal(event), "text/json");
		
		ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("write event[" + name + "] failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName("ac-queryengine");
            throw serviceException;
        }
	}
	
	@Override
	public void batchWriteEvent(String name, List<ACObject> events) throws Exception {
        ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName("batch_write?collection=" + name);
        for (ACObject object : events) {
        	req.add("batch", object);
        }
        req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        
        ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("batch_write event[" + name + "] failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName("ac-queryengine");
            throw serviceException;
        }
	}
	
	@Override
	public void setUserProfile(Object id, ACObject profile) throws Exception {
		if (profile == null) {
			profile = new ACObject();
		}
		profile.put("id", id);
	    ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName("profile?type=actor");
        req.setPayload(ACObjectMarshaller.marshal(profile), "text/json");
        
        ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("setUserProfile failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
            // The service name set on this exception differs from the one set in writeEvent and
            // batchWriteEvent.
            serviceException.setServiceName("zc-queryengine");
            throw serviceException;
        }
	}
	
	@Override
	public void setObjectProfile(Object id, ACObject profile) throws Exception {
		if (profile == null) {
			profile = new ACObject();
		}
		profile.put("id", id);
        ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName("profile?type=object");
        req.setPayload(ACObjectMarshaller.marshal(profile), "text/json");
        
        ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("setObjectProfile failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName("zc-queryengine");
            throw serviceException;
        }
	}
	
	/**
	 * Every request in this class goes through this one call, so overriding it in a subclass
	 * redirects all of them.
	 */
	protected ACMsg sendReq(ACMsg req) throws Exception {
		return client.send(config.getQueryEngineServiceName(), config.getQueryEngineServiceVersion(), req);
	}

}
