package com.galbetia.common;

import java.util.Random;

public abstract class ACConfig {

	public final static String TEST_MODE = "test";
	public final static String PRODUCTION_MODE = "production";

	public abstract long getDeveloperId();

	public abstract String getMajorDomain();

	/**
	 * Returns an empty string unless a subclass overrides it.
	 */
	@Deprecated
	public String getSubDomain() {
		return "";
	}

  public abstract String getMode();

  // Configure the auth key pair for authentication
  public void setAuthKeyPair(String ak, String sk) {
    // Both keys are written under lockOfAuthKeyPair, the lock that each of the two getters takes.
    synchronized (lockOfAuthKeyPair) {
      authAccessKey = ak;
      authSecretKey = sk;
    }
  }
  public String getAuthAccessKey() {
    synchronized (lockOfAuthKeyPair) {
      return authAccessKey;
    }
  }
  public String getAuthSecretKey() {
    synchronized (lockOfAuthKeyPair) {
      return authSecretKey;
    }
  }

  public String getOAuthToken() {
    return oauthToken;
  }

  /**
   * Stores the raw list; splitting, trimming and adding a scheme happen on every getRouterAddr
   * call, not here.
   */
  public void setRouterAddr(String addrs) {
    synchronized (lockOfRouterAddress) {
      routerAddresses = addrs;
    }
  }

  public String getRouterAddr() {
    synchronized (lockOfRouterAddress) {
      if (routerAddresses == null || routerAddresses.isEmpty())
        return "";

      String[] routerList = routerAddresses.split(",");

      int routerIdx = random.nextInt(routerList.length);
      String addr = routerList[routerIdx].trim();
      if (!addr.startsWith("http://") && !addr.startsWith("https://"))
        addr = "http://" + addr;  // Add default "http://" protocol
      return addr;
    }
  }

  public void setProxyAddr(String addrs) {
    synchronized (lockOfProxyAddress) {
      proxyAddresses = addrs;
    }
  }

  /**
   * Applies the same selection and scheme rule as getRouterAddr, but to the proxy list under its
   * own lock, using the shared random generator.
   */
  public String getProxyAddr() {
    synchronized (lockOfProxyAddress) {
      if (proxyAddresses == null || proxyAddresses.isEmpty())
        return "";

      String[] proxyList = proxyAddresses.split(",");

      int routerIdx = random.nextInt(proxyList.length);
      String addr = proxyList[routerIdx].trim();
      if (!addr.startsWith("http://") && !addr.startsWith("https://"))
        addr = "http://" + addr;  // Add default "http://" protocol
      return addr;
    }
  }

  /**
   * Fixed defaults for subclasses to override; nothing in this class reads them.
   */
  public int getAuthTimeout() {
    return 5000;
  }

  public int getClientTimeout() {
    return 5000;
  }

  public int getRetryCount() {
    return 1;
  }

  public int getJettyClientMaxRequestsQueuedPerDestination() {
    return 102400;
  }

  public String getServiceName() {
    return "";
  }

  public int getServiceVersion() {
    return 1;
  }

  public String getAccountServiceName() {
    return "zc-account";
  }

  public int getAccountServiceVersion() {
    return 1;
  }

  public String getBindServiceName() {
    return "zc-bind";
  }

  public int getBindServiceVersion() {
    return 1;
  }

  public String getRankingServiceName() {
    return "zc-ranking";
  }

  public int getRankingServiceVersion() {
    return 1;
  }

  public String getStoreServiceName() {
    return "zc-store";
  }

  public int getStoreServiceVersion() {
    return 1;
  }

  public String getAppGatewayServiceName() {
    return "zc-app-gateway";
  }

  public int getAppGatewayServerVersion() {
    return 1;
  }

  public String getDStoreServiceName() {
    return "zc-dstore";
  }

  public String getCacheServiceName() {
    return "zc-cache";
  }

  public int getDStoreServiceVersion() {
    return 1;
  }

  public int getCacheServiceVersion() {
    return 1;
  }


  public String getInformServiceName() {
    return "zc-inform";
  }

  public int getInformServcieVersion() {
    return 1;
  }

  public String getOTAServiceName() {
    return "zc-ota";
  }

  public int getOTAServcieVersion() {
    return 1;
  }

  public String getBlobStoreServiceName() {
    return "zc-blobstore";
  }

  public int getBlobStoreServcieVersion() {
    return 1;
  }

  public String getTimerTaskServiceName() {
    return "zc-timer-task";
  }

  public int getTimerTaskServcieVersion() { return 1;  }

  public String getJDServiceName() {
    return "zc-jingdong";
  }

  public int getJDServiceVersion() {
    return 1;
  }

  public String getSNServiceName() {
    return "zc-suning";
  }

  public int getSNServiceVersion() {
    return 1;
  }

  public String getQueryEngineServiceName() { return "zc-queryengine"; }

  public int getQueryEngineServiceVersion() {  return 1;  }

  public String getMergeServerServiceName() { return "zc-mergeserver"; }

  public int getMergeServerServiceVersion() {  return 1;  }

  /**
   * ACWeatherManager uses this name and getPM25ServiceVersion to address all of its requests, and
   * it uses this name to label its exceptions.
   */
  public String getPM25ServiceName() { return "zc-pm25"; }

  public int getPM25ServiceVersion() {  return 1;  }

  public String getWarehouseServiceName() { return "zc-warehouse"; }

  public int getWarehouseServiceVersion() {  return 1;  }

  public String getProductServiceName() { return "zc-product"; }

  public int getProductServiceVersion() {  return 1; }

  public String getFeedbackServiceName() { return "zc-feedback"; }

  public int getFeedbackServiceVersion() {return 1; }

  public String getOSSQueryServiceName() { return "zc-oss-query"; }

  public int getOSSQueryServiceVersion() {return 1; }

  public String getDeviceServiceName() { return "zc-device-service"; }

  public int getDeviceServiceVersion() {return 1; }

  public String getLocationServiceName() { return "zc-geomap"; }

  public int getLocationServiceVersion() {return 1; }

  /**
   * Returns the raw comma-separated string, without splitting it or taking the router lock.
   */
  protected String getRouterAddresses() {
    return routerAddresses;
  }

  protected String getProxyAddresses() { return proxyAddresses; }

  /**
   * Seeded with the construction time. getRouterAddr and getProxyAddr share it, and each calls it
   * only while holding its own lock.
   */
  private Random random = new Random(System.currentTimeMillis());
  private String routerAddresses;
  private String proxyAddresses;
  private String authAccessKey;
  private String authSecretKey;
  private String oauthToken;
  /**
   * Three separate locks, one per mutable setting, so updating the router list never blocks reads
   * of the proxy list or the auth keys.
   */
  private final Object lockOfRouterAddress = new Object();
  private final Object lockOfProxyAddress = new Object();
  private final Object lockOfAuthKeyPair = new Object();
}
