/*
 * Talks to the device service about faults. A FaultEvents builder collects category/value pairs
 * and writes them with writeFaultEvents. Current fault statuses are read back with
 * getDeviceFaultStatus, and a device-wide fault count comes from getFaultDevicesCount. Every call
 * builds an ACMsg carrying the shared context and sends it through sendReq. An error reply becomes
 * an ACServiceException tagged with the device service name.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACDeviceFaultValue;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import com.galbetia.service.ACDeviceFaultMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACDeviceFaultManager extends ACDeviceFaultMgr {
	private static final Logger logger = LoggerFactory.getLogger(ACSmsManager.class);
	protected ACConfig config;
	protected ACClient client;
	protected ACContext context;

	public ACDeviceFaultManager(ACConfig config, ACClient client, ACContext context){
		this.config = config;
		this.client = client;
		this.context = context;
	}

	/**
	 * Inner (non-static) class, so each batch uses the enclosing manager's context, config and
	 * sendReq; instances come from createFaultEvents.
	 */
	public class FaultEvents implements ACDeviceFaultMgr.FaultEvents{
		private long deviceId;
		private long timestamp;
		private ACObject fevents;
		public FaultEvents(long deviceId, long curTime){
			this.deviceId = deviceId;
			this.timestamp = curTime;
			fevents = new ACObject();
		}

		/**
		 * Puts on the same key overwrite, so each category appears at most once per batch; returns
		 * this so calls can be chained.
		 */
		public ACDeviceFaultManager.FaultEvents put(String key, int value) {
			fevents.put(key, value);
			return this;
		}
		public void report() throws Exception{
			// An empty batch is a no-op: no request is sent and nothing is thrown.
			if(fevents == null || fevents.size() == 0){
				return;
			}

			ACMsg req = new ACMsg();
			req.setContext(context);
			req.setName("writeFaultEvents");
			ACObject obj = new ACObject();
			obj.put("logicalId", deviceId);
			obj.put("timestamp",  timestamp);
			ArrayList<ACObject> events = new ArrayList<ACObject>();
			// Each key becomes one event, e.g. put("temp", 3) yields {"category":"temp","value":3}
			// in the faultEvents list.
			for (Map.Entry<String, Object> kv: fevents.getObjectData().entrySet()) {
					events.add(new ACObject().put("category", kv.getKey()).put("value", kv.getValue()));
		    }

			obj.put("faultEvents", events);
			// Unlike the email requests, the fields travel as a JSON payload rather than as
			// message entries.
			req.setPayload(ACObjectMarshaller.marshal(obj), "text/json");
			
			ACMsg resp = sendReq(req);
			
			if (resp.isErr()) {
				logger.warn("writeFaultEvents failed, " + resp.getErr());
				ACServiceException serviceException = new ACServiceException(resp.getErrCode(),
						resp.getErrMsg(), resp.getErrDesc());
				serviceException.setServiceName(config.getDeviceServiceName());
				throw serviceException;
			}
		}
	}

	public ACDeviceFaultManager.FaultEvents createFaultEvents(long deviceId, long curTime) {
		ACDeviceFaultManager.FaultEvents faultEvents = new ACDeviceFaultManager.FaultEvents(deviceId, curTime);
		return faultEvents;
	}

	public ACDeviceFaultManager.FaultEvents createFaultEvents(long deviceId, long curTime,ACObject events) {
		ACDeviceFaultManager.FaultEvents faultEvents = new ACDeviceFaultManager.FaultEvents(deviceId, curTime);
		if(events != null){
			// The caller's object replaces the internal one, so later put calls write into that
			// same caller-owned object; a null argument keeps the fresh empty batch.
			faultEvents.fevents = events;
		}
		return faultEvents;
	}

	@Override
	public ArrayList<ACDeviceFaultValue> getDeviceFaultValues(long deviceId) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("getDeviceFaultStatus");
		
		ACObject obj = new ACObject();
		obj.put("logicalId", deviceId);
		
		req.setPayload(ACObjectMarshaller.marshal(obj), "text/json");
		ACMsg resp = sendReq(req);

		if (resp.isErr()) {
			logger.warn("writeFaultEvents failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(),
					resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getDeviceServiceName());
			throw serviceException;
		}
		
		ACObject respObj = new ACObject();
		// The reply payload is decoded into a fresh ACObject before its fields are read.
		ACObjectMarshaller.unmarshal(respObj, resp.getPayload());
		
		List<ACObject> faultStatuses = respObj.get("faultStatus");
		ArrayList<ACDeviceFaultValue> fvlist  = new ArrayList<ACDeviceFaultValue>();
		
		// A reply without faultStatus yields an empty list rather than null.
		if(faultStatuses != null){
			for (ACObject status : faultStatuses) {
			    ACDeviceFaultValue faultValue = new ACDeviceFaultValue(status.getString("category"), status.getString("categoryName"),status.getInt("value"), status.getString("valueString"), status.getLong("timestamp"));
			    fvlist.add(faultValue);
			}
		}
		return fvlist;
	}


	@Override
	public boolean isDeviceInFaultState(long deviceId) throws Exception {
		
		ArrayList<ACDeviceFaultValue> fvlist = getDeviceFaultValues(deviceId);
		
		// True when the service reports at least one fault status; service errors surface as
		// exceptions, not as false.
		if(fvlist != null && fvlist.size() > 0 ){
			return true;
		}
		return false;
	}

	
	@Override
	public long getFaultDevicesCount() throws Exception {
		
		ACMsg req = new ACMsg();
		req.setContext(context);
		req.setName("getFaultDevicesCount");

		// This request carries no payload, since the count is not tied to a single device.
		ACMsg resp = sendReq(req);

		if (resp.isErr()) {
			logger.warn("getFaultDevicesCount failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(),
					resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getDeviceServiceName());
			throw serviceException;
		}
		
		ACObject respObj = new ACObject();
		ACObjectMarshaller.unmarshal(respObj, resp.getPayload());
		
		// The result is read from the count field of the decoded reply.
		return respObj.getLong("count");


	}
	
	/**
	 * All three service calls route here, so the device service name and version come from config
	 * in one place.
	 */
	protected ACMsg sendReq(ACMsg req) throws Exception {
		ACMsg resp = client.send(config.getDeviceServiceName(),
				config.getDeviceServiceVersion(), req);
		return resp;
	}
}
