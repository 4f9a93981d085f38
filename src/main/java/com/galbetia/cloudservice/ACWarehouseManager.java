/*
 * Wraps the warehouse service's device queries. Each method builds a named request with the shared
 * context and sends it through sendReq to the service name and version from the config. On an
 * error reply it logs a warning and throws an ACServiceException tagged with the configured
 * service name. Replies that describe devices become ACDeviceInfo objects through one mapping
 * helper. Methods that take a subdomain write it into the shared context, so it stays set for
 * later calls using that context.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACDeviceInfo;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import com.galbetia.service.ACWarehouseMgr;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACWarehouseManager implements ACWarehouseMgr {

	private static final Logger logger = LoggerFactory.getLogger(ACAccountManager.class);
	
	protected ACConfig config;
    protected ACClient client;
    protected ACContext context;
    
    public ACWarehouseManager(ACConfig config, 
    		                  ACClient client,
    		                  ACContext context){
    	this.config = config;
    	this.client = client;
    	this.context = context;
    }
    
	@Override
	public long getDeviceCount(String subDomain) throws Exception {
		ACObject obj = getDeviceCountExt(subDomain);
		// Only the "count" field is taken from the full reply that getDeviceCountExt returns.
		return obj.getLong("count");
	}
	
	@Override
	public ACObject getDeviceCountExt(String subDomain) throws Exception {
		ACMsg req = new ACMsg(); 
		req.setContext(context);
		
		// A null or empty subdomain is stored as an empty string, replacing whatever subdomain an
		// earlier call left in the context.
		if(subDomain != null && !subDomain.isEmpty()) {
			context.setSubDomainName(subDomain);
		} else {
			context.setSubDomainName("");
		}
		
		req.setName("getDeviceCount");
		
		ACMsg resp = sendReq(req);
		if(resp.isErr()) {
			logger.warn("getDeviceCount " + resp.getErr());
			ACServiceException  serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getWarehouseServiceName());
			throw serviceException;
		}
		
		// The whole reply message is returned as the result object, so callers read "count" and
		// any other fields straight from it.
		return resp;
	}
	
	@Override
	public List<ACDeviceInfo> listDevices(String subDomain, long offset, long limit) throws Exception {
		ACMsg req = new ACMsg(); 
		req.setContext(context);
		
		if(subDomain != null && !subDomain.isEmpty()) {
			context.setSubDomainName(subDomain);
		} else {
			context.setSubDomainName("");
		}
		
		req.setName("listDevices");
		// offset and limit go out as the "offset" and "count" fields. A reply with no "devices"
		// list gives an empty list rather than an error.
		req.put("offset", offset);
		req.put("count", limit);
		req.put("order", 0);
		
		ACMsg resp = sendReq(req);
		if(resp.isErr()) {
			logger.warn("listDevices " + resp.getErr());
			ACServiceException  serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getWarehouseServiceName());
			throw serviceException;
		}
		
		List<ACDeviceInfo> devices = new ArrayList<ACDeviceInfo>();
		List<ACObject> respDevices = resp.get("devices");
		if(respDevices == null) {
			return devices;
		}
		
		for(ACObject deviceObj: respDevices) {
			ACDeviceInfo dev = getDeviceInfoFromObject(deviceObj);
			devices.add(dev);
		}
		
		return devices;
	}
	
	@Override
	public ACDeviceInfo getDeviceInfo(String physicalDeviceId) throws Exception {
		ACMsg req = new ACMsg(); 
		req.setContext(context);

		req.setName("getDeviceInfo");
		req.put("physicalDeviceId", physicalDeviceId);
		
		ACMsg resp = sendReq(req);
		if(resp.isErr()) {
			logger.warn("getDeviceInfo " + resp.getErr());
			ACServiceException  serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getWarehouseServiceName());
			throw serviceException;
		}
		
		// The reply itself holds the device fields. Its physical ID is then overwritten with the
		// one asked for, so the result always carries the caller's ID.
		ACDeviceInfo info = getDeviceInfoFromObject(resp);
		info.setPhysicalId(physicalDeviceId);
		
		return info;
	}

	@Override 
	public List<ACDeviceInfo> getDevicesInfo(List<String> physicalDeviceIds) throws Exception {
		ACMsg req = new ACMsg(); 
		req.setContext(context);

		req.setName("getDevicesInfo");
		
		// Each ID is sent with an empty subdomain, and an empty ID list sends a request with no
		// "devices" entries. The context's subdomain is left unchanged here.
		for(String id : physicalDeviceIds) {
			ACObject dev = new ACObject();
			dev.put("subDomain", "");
			dev.put("physicalDeviceId", id);
			req.add("devices", dev);
		}
		
		ACMsg resp = sendReq(req);
		if(resp.isErr()) {
			logger.warn("getDevicesInfo " + resp.getErr());
			ACServiceException  serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getWarehouseServiceName());
			throw serviceException;
		}
		
		List<ACDeviceInfo> devices = new ArrayList<ACDeviceInfo>();
		List<ACObject> respDevices = resp.get("devices");
		if(respDevices == null) {
			return devices;
		}
		
		for(ACObject deviceObj: respDevices) {
			ACDeviceInfo dev = getDeviceInfoFromObject(deviceObj);
			devices.add(dev);
		}
		
		return devices;
	}
	
	@Override
	public long getDeviceLogicalId(String subDomain, String physicalDeviceId) throws Exception {
		ACMsg req = new ACMsg(); 
		req.setContext(context);

		if(subDomain != null && !subDomain.isEmpty()) {
			context.setSubDomainName(subDomain);
		} else {
			context.setSubDomainName("");
		}
		
		req.setName("getDeviceLogicalId");
		// The physical ID goes out under the "physicalId" key and the logical ID is read back from
		// "logicalId"; getPhysicalDeviceId does the reverse lookup.
		req.put("physicalId", physicalDeviceId);
		
		ACMsg resp = sendReq(req);
		if(resp.isErr()) {
			logger.warn("getDeviceLogicalId " + resp.getErr());
			ACServiceException  serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getWarehouseServiceName());
			throw serviceException;
		}
		
		return resp.getLong("logicalId");
	}
	
	@Override
	public String getPhysicalDeviceId(String subDomain, long deviceId) throws Exception {
		ACMsg req = new ACMsg(); 
		req.setContext(context);
		
		if(subDomain != null && !subDomain.isEmpty()) {
			context.setSubDomainName(subDomain);
		} else {
			context.setSubDomainName("");
		}

		req.setName("getDevicePhysicalId");
		req.put("logicalId", deviceId);
		
		ACMsg resp = sendReq(req);
		if(resp.isErr()) {
			logger.warn("getDevicePhysicalId " + resp.getErr());
			ACServiceException  serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getWarehouseServiceName());
			throw serviceException;
		}
		
		return resp.getString("physicalId");
	}
	
	/**
	 * Protected so subclasses can send further requests to the same warehouse service.
	 */
	protected ACMsg sendReq(ACMsg req) throws Exception {
		return client.send(config.getWarehouseServiceName(), 
						   config.getWarehouseServiceVersion(),
				           req);
	}
	
	/**
	 * Copies each reply key into the matching ACDeviceInfo setter. Several keys differ from the
	 * setter names, such as "domain" for the major domain ID, and "ipAddr" and "mac" for the
	 * addresses. Status is the only field read as an int.
	 */
	private ACDeviceInfo getDeviceInfoFromObject(ACObject obj) {
		ACDeviceInfo dev = new ACDeviceInfo();
		dev.setMajorDomainId(obj.getString("domain"));
		dev.setSubDomainId((obj.getString("subDomain")));
		dev.setSubDomainName((obj.getString("subDomainName")));
		
		dev.setPhysicalId(obj.getString("physicalDeviceId"));
		dev.setType((obj.getString("type")));
		dev.setIPAddress(obj.getString("ipAddr"));
		dev.setMacAddress((obj.getString("mac")));
		dev.setDevVersion(obj.getString("devVersion"));
		dev.setModVersion(obj.getString("modVersion"));
		dev.setActiveTime(obj.getString("activeTime"));
		dev.setLastOnlineTime(obj.getString("lastOnlineTime"));
		
		dev.setCountry(obj.getString("country"));
		dev.setProvince(obj.getString("province"));
		dev.setCity(obj.getString("city"));
		dev.setStreet(obj.getString("street"));
		
		dev.setStatus(obj.getInt("status"));
		
		return dev;
	}

}
