/*
 * Wraps a started Jetty HttpClient in an ACServiceClient and sends each request to a named service
 * and version through the router address from the config. A failed send is retried as many times
 * as the config's retry count allows.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACMsg;

import org.eclipse.jetty.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACClient {
	private final static Logger logger = LoggerFactory.getLogger(ACClient.class);

	private ACConfig config = null;
	private ACServiceClient client = null;
	
	public ACClient(ACConfig config) {
		this.config = config;
		HttpClient httpClient = new HttpClient();
		try {
			// Idle and connect timeouts both use the config's client timeout, and a failure to
			// start the HTTP client is only logged.
			httpClient.setIdleTimeout(config.getClientTimeout());
			httpClient.setConnectTimeout(config.getClientTimeout());
			httpClient.start();
			client = new ACServiceClient(config, httpClient);
		} catch (Exception e) {
			logger.error("start http client error", e);
		}
	}

	public ACMsg send(String service, int version, ACMsg req) throws Exception {
		Exception ex = null;
		// A retry count of 0 or 1 means a single attempt, and its exception goes straight to the
		// caller.
		if (config.getRetryCount() <= 1) {
			return client.send(service, version, config.getRouterAddr(), req);
		} else {
			// retry with a short pause, rethrowing the last failure
			for (int i = 0; i < config.getRetryCount(); i++) {
				try {
					return client.send(service, version, config.getRouterAddr(), req);
				} catch (Exception e) {
					ex = e;
					logger.warn("send to service[" + service + "] version[" + version
							+ "] error ", e);
					// With retryCount 3, a send that always fails is tried three times, sleeping
					// 100 ms after each failure including the last, before ex is thrown.
					Thread.sleep(100);
				}
			}
			throw ex;
		}
	}
	
	public HttpClient getHttpClient() {
		return client.getHttpClient();
	}
}
