/*
 * Abstract entry point that builds request contexts and hands out service managers, stores, caches
 * and messaging calls. The context helpers are concrete and read the major domain, and for the
 * deprecated overloads the sub domain, from the protected config field. Everything else is
 * abstract and takes either an ACContext or a sub-domain name. getTestAc supplies an ACCloud as
 * the concrete instance.
 */
package com.galbetia.service;

import com.galbetia.cloudservice.ACCloud;
import com.galbetia.cloudservice.ACHttpClient;
import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACFilter;
import com.galbetia.common.ACJDMsg;
import com.galbetia.common.ACJoin;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACPayloadCallback;
import com.galbetia.common.ACSNMsg;

import java.io.IOException;
import java.util.List;

public abstract class AC {
	@Deprecated
	public ACContext newContext() {
		// Delegates with user id 0, so the context carries no user.
		return newContext(0);
	}

	@Deprecated
	public ACContext newContext(long userId) {
		// Both domains come from config, so config must be set before this runs or it throws
		// NullPointerException.
		return new ACContext(config.getMajorDomain(), config.getSubDomain(), userId);
	}

	public ACContext newMajorDomainContext() {
		// Only the major domain is set here; the sub-domain overloads below take the sub domain
		// from the caller instead of config.
		return new ACContext(config.getMajorDomain());
	}

	public ACContext newContext(String subDomainName) {
		// Same user id 0 default as the no-arg overload, but with the sub domain supplied by the
		// caller.
		return newContext(subDomainName, 0);
	}

	public ACContext newContext(String subDomainName, long userId){
		return new ACContext(config.getMajorDomain(), subDomainName, userId);
	}

	public ACFilter filter() {
		// A new ACFilter on every call, so filters built for different queries share no state.
		return new ACFilter();
	}

	// join type 1: inner join
	public ACJoin innerJoin(String className) {
		return new ACJoin(1, className);
	}

	// join type 2: left join
	public ACJoin leftJoin(String className) {
		return new ACJoin(2, className);
	}

	@Deprecated
	public abstract ACDStore dstore(ACContext context);

	public abstract ACDStore dstore(String subDomainName);

	public abstract ACCache cache();

	/**
	 * The three store overloads take one name, a list, or varargs of names with the context moved
	 * first so the varargs can come last.
	 */
	public abstract ACStore store(String storeName, ACContext context);

	public abstract ACStore store(List<String> storeNames, ACContext context);

	public abstract ACStore store(ACContext context, String... storeNames);

	public abstract ACStoreForTest storeForTest(ACContext context);

	public abstract ACRankingMetaMgr rankingMetaMgr(ACContext context);

	public abstract ACMsg sendToService(String method, String key, int timeout, ACMsg arg) throws Exception;

	/**
	 * Callback twin of the blocking call above: the result goes to the ACPayloadCallback instead
	 * of being returned.
	 */
	public abstract void sendToService(String method, String key, int timeout, ACMsg arg, ACPayloadCallback<ACMsg> callback) throws Exception;

	public abstract ACMsg sendToService(String key, int timeout, ACMsg arg) throws Exception;

	public abstract void sendToService(String key, int timeout, ACMsg arg, ACPayloadCallback<ACMsg> callback) throws Exception;

	public abstract ACMsg sendToServiceWithoutSign(String key, int timeout, ACMsg arg) throws Exception;

	public abstract ACMsg sendToJDService(ACContext context, String name, List<ACJDMsg> msg) throws Exception;

	public abstract ACMsg sendToSNService(ACContext context, String name, List<ACSNMsg> msg) throws Exception;

	public abstract ACHttpClient getHttpClient(String uri) throws IOException;

	public abstract ACAccountMgr accountMgr(ACContext context);

	public abstract ACAccountMgrForTest accountMgrForTest(ACContext context);

	public abstract ACBindMgr bindMgr(ACContext context);

	public abstract ACBindMgrForTest bindMgrForTest(ACContext context);

	public abstract ACNotificationMgr notificationMgr(ACContext context);

	public abstract ACNotificationMgrForTest notificationMgrForTest(ACContext context);

	public abstract ACSmsMgr smsMgr(ACContext context);

	public abstract ACEmailMgr emailMgr(ACContext context);

	public abstract ACTimerTaskMgr timerTaskMgr(ACContext context);

	public abstract ACTimerTaskMgrForTest timerTaskMgrForTest(ACContext context);

	public abstract ACInspireMgr inspireMgr(ACContext context);

	public abstract ACFileMgr fileMgr(ACContext context);

	public abstract ACWeatherMgr weatherMgr(ACContext context);

	public abstract ACWarehouseMgr warehouseMgr(ACContext context);

	public abstract ACProductMgr productMgr(ACContext context);

	@Deprecated
	public abstract ACDeviceFaultMgr deviceFaultMgr(ACContext context);

	public abstract ACDeviceFaultMgr deviceFaultMgr(String subDomainName);

	public abstract ACFeedbackMgr feedbackMgr(ACContext context);

	public abstract ACOSSQueryMgr ossQueryMgr(ACContext context);

	public abstract ACLog acLog(ACContext context);

	public abstract void addServiceStub(String key, ACServiceSub sub);

	public abstract void addDeviceStub(String key, ACDeviceStub stub);

	public abstract ACRankingMgr rankingMgr(ACContext context, String storeName);

	public abstract ACPublishMgr publishMgr(ACContext context);

	public abstract ACOTAMgr otaMgr(ACContext context);

	public abstract ACLocationMgr locationMgr(ACContext context);

	public static final AC getTestAc(ACConfig config) throws Exception {
		AC ac = null;
		// Each call builds a new ACCloud from the given config; exceptions from its constructor
		// reach the caller.
		ac = new ACCloud(config);
		return ac;
	}
	
	/**
	 * Stays null until a subclass assigns it, and every concrete context helper here dereferences
	 * it.
	 */
	protected ACConfig config;
	
	public ACConfig getACConfig() { return config; }

}
