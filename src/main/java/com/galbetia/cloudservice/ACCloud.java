/*
 * Acts as the cloud-side entry point. One ACCloud holds the config, a single ACClient and two stub
 * maps, and every factory method passes that same config and client to a newly built manager or
 * store client. sendToService first offers a request to a registered ACServiceSub when the mode is
 * not production, and otherwise sends it through ACClient. addServiceStub and addDeviceStub fill
 * the maps: service stubs are looked up at send time, so a stub affects only sends made after it
 * is added, while the device stub map is handed to the bind managers.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACJDMsg;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACSNMsg;
import com.galbetia.service.AC;
import com.galbetia.service.ACCache;
import com.galbetia.service.ACLocationMgr;
import com.galbetia.service.ACWeatherMgr;
import com.galbetia.common.ACPayloadCallback;
import com.galbetia.service.ACAccountMgr;
import com.galbetia.service.ACAccountMgrForTest;
import com.galbetia.service.ACBindMgr;
import com.galbetia.service.ACBindMgrForTest;
import com.galbetia.service.ACDStore;
import com.galbetia.service.ACDeviceFaultMgr;
import com.galbetia.service.ACDeviceStub;
import com.galbetia.service.ACEmailMgr;
import com.galbetia.service.ACFeedbackMgr;
import com.galbetia.service.ACFileMgr;
import com.galbetia.service.ACInspireMgr;
import com.galbetia.service.ACLog;
import com.galbetia.service.ACNotificationMgr;
import com.galbetia.service.ACNotificationMgrForTest;
import com.galbetia.service.ACOSSQueryMgr;
import com.galbetia.service.ACOTAMgr;
import com.galbetia.service.ACProductMgr;
import com.galbetia.service.ACPublishMgr;
import com.galbetia.service.ACRankingMetaMgr;
import com.galbetia.service.ACRankingMgr;
import com.galbetia.service.ACServiceSub;
import com.galbetia.service.ACSmsMgr;
import com.galbetia.service.ACStore;
import com.galbetia.service.ACStoreForTest;
import com.galbetia.service.ACTimerTaskMgr;
import com.galbetia.service.ACTimerTaskMgrForTest;
import com.galbetia.service.ACWarehouseMgr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACCloud extends AC {
    private final static Logger logger = LoggerFactory.getLogger(ACCloud.class);

    /**
     * Shared by every manager and store built here, so they all send through one Jetty HttpClient
     * with one retry setting.
     */
    private ACClient client;
    /**
     * Service stubs keyed by service name, looked up in sendToService outside production mode.
     */
    private HashMap<String, ACServiceSub> serviceStubs;
    /**
     * Device stubs keyed by subdomain; this same map object is handed to each bind manager built
     * here.
     */
    private HashMap<String, ACDeviceStub> deviceStubs;

    public ACCloud(ACConfig config) {
        init(config);
    }

    private void init(ACConfig config) {
        // config is the field inherited from AC and is read by every factory method below.
        this.config = config;
        client = new ACClient(config);

        serviceStubs = new HashMap<String, ACServiceSub>();
        deviceStubs = new HashMap<String, ACDeviceStub>();
    }

    @Override
    public ACDStore dstore(ACContext context) {
        // Only warns when the context gives neither a subdomain name nor an id; the store client
        // is still built with that context.
        if (context.getSubDomainName() == null && context.getSubDomainId() == null) {
            logger.warn("ACContext's subDomain is null, consider using ACDeviceReport.getContext instead of ac.newContext");
        }

        return new ACDStoreClient(config, client, context);
    }

    @Override
    public ACDStore dstore(String subDomainName) {
        // The context comes from the inherited newContext, so no subdomain check or warning
        // applies on this path.
        ACContext context = newContext(subDomainName);
        return new ACDStoreClient(config, client, context);
    }

    @Override
    public ACStore store(String className, ACContext context) {
        // A null class name is refused here; an empty name is not checked.
        if (className == null) {
            throw new IllegalArgumentException("invalid params");
        }
        return new ACStoreClient(config, client, className, context);
    }

    @Override
    public ACStore store(List<String> classNames, ACContext context) {
        // A null or empty list is refused before any client is built.
        if (classNames == null || classNames.size() <= 0) {
            throw new IllegalArgumentException("invalid params");
        }
        return new ACStoreClient(config, client, classNames, context);
    }

    @Override
    public ACStore store(ACContext context, String... classNames) {
        if (classNames == null || classNames.length <= 0) {
            throw new IllegalArgumentException("invalid params");
        }
        // One name uses the single-class constructor; two or more are copied into a new list, so
        // store(ctx, "a", "b") builds a client over [a, b].
        if (classNames.length == 1) {
            return new ACStoreClient(config, client, classNames[0], context);
        } else {
            List<String> classArray = new ArrayList<String>();
            for (int i = 0; i < classNames.length; i++) {
                classArray.add(classNames[i]);
            }
            return new ACStoreClient(config, client, classArray, context);
        }
    }

    public ACStoreForTest storeForTest(String className, ACContext context) {
        if (className == null) {
            throw new IllegalArgumentException("invalid params");
        }
        return new ACStoreClient(config, client, className, context);
    }

    @Override
    public ACStoreForTest storeForTest(ACContext context) {
        // The (String) cast picks the single-class constructor, because a bare null would match
        // both the String and the List overloads.
        return new ACStoreClient(config, client, (String)null, context);
    }

    @Override
    public ACMsg sendToService(String subDomain, String name, int version,
            ACMsg req) throws Exception {
        // The name must be non-empty and the version non-negative; a null name throws
        // NullPointerException from length() rather than IllegalArgumentException.
        if (name.length() <= 0 || version < 0 || req == null) {
            throw new IllegalArgumentException("invalid parameters");
        }

        // The subDomain argument always wins: a missing context is created with it, and an
        // existing context has its subdomain name overwritten.
        if (req.getContext() == null) {
            req.setContext(new ACContext(config.getMajorDomain(), subDomain));
        } else {
            req.getContext().setSubDomainName(subDomain);
        }

        // In any mode other than production (compared case-insensitively), a stub registered under
        // the service name answers in-process. It fills a fresh ACMsg, no network is used, and
        // version is ignored.
        if (!config.getMode().equalsIgnoreCase("production")) {
            ACServiceSub stub = serviceStubs.get(name);
            if (stub != null) {
                ACMsg resp = new ACMsg();
                stub.handleMsg(req, resp);
                return resp;
            }
        }
        // With no stub, or in production mode, the request goes through ACClient's retry loop to
        // the named service and version.
        return client.send(name, version, req);
    }

    @Override
    public ACMsg sendToService(String name, int version, ACMsg req) throws Exception {
        if (name.length() <= 0 || version < 0 || req == null) {
            throw new IllegalArgumentException("invalid parameters");
        }

        // Without a subdomain argument, a new context gets a null subdomain, while an existing
        // context has its subdomain set to the empty string.
        if (req.getContext() == null) {
            req.setContext(new ACContext(config.getMajorDomain(), null));
        } else {
            req.getContext().setSubDomainName("");
        }

        if (!config.getMode().equalsIgnoreCase("production")) {
            ACServiceSub stub = serviceStubs.get(name);
            if (stub != null) {
                ACMsg resp = new ACMsg();
                stub.handleMsg(req, resp);
                return resp;
            }
        }
        return client.send(name, version, req);
    }

    @Override
    public ACMsg sendToJDService(ACContext context,
            String physicalDeviceId, List<ACJDMsg> req) throws Exception {
        // The JD and SN senders skip the stub lookup and send straight through ACClient even
        // outside production, to a service name and version taken from the config.
        ACMsg reqMsg = new ACMsg();
        reqMsg.setContext(context);
        reqMsg.setName("updateDeviceStateForJingDong");

        List<ACObject> objects = new ArrayList<ACObject>();

        // Each ACJDMsg becomes one ACObject with stream_id, value and at; an empty list sends an
        // empty data list.
        for (ACJDMsg jdMsg : req) {
            ACObject object = new ACObject();
            object.put("stream_id", jdMsg.getStreamId());
            object.put("value", jdMsg.getValue());
            object.put("at", jdMsg.getAt());
            objects.add(object);
        }

        reqMsg.put("physicalDeviceId", physicalDeviceId);
        reqMsg.put("data", objects);
        return client.send(config.getJDServiceName(),
                config.getJDServiceVersion(), reqMsg);
    }

    @Override
    public ACMsg sendToSNService(ACContext context, String physicalDeviceId,
            List<ACSNMsg> req) throws Exception {
        ACMsg reqMsg = new ACMsg();
        reqMsg.setContext(context);
        reqMsg.setName("updateDeviceStateForSuNing");

        List<ACObject> objects = new ArrayList<ACObject>();

        // Unlike the JD form, each entry carries only stream_id and value, with no at field.
        for (ACSNMsg snMsg : req) {
            ACObject object = new ACObject();
            object.put("stream_id", snMsg.getStreamId());
            object.put("value", snMsg.getValue());
            objects.add(object);
        }

        reqMsg.put("physicalDeviceId", physicalDeviceId);
        reqMsg.put("data", objects);
        return client.send(config.getSNServiceName(),
                config.getSNServiceVersion(), reqMsg);
    }

    @Override
    public ACHttpClient getHttpClient(String url) throws IOException {
        // Builds a new ACHttpClient for the given url on every call, from the config alone and not
        // from the shared ACClient.
        return new ACHttpClient(config, url);
    }

    @Override
    public ACBindMgr bindMgr(ACContext context) {
        // Each call returns a new manager, and every bind manager receives the same deviceStubs
        // map object.
        return new ACBindManager(config, client, context, deviceStubs);
    }

    @Override
    public ACBindMgrForTest bindMgrForTest(ACContext context) {
        return new ACBindManagerForTest(config, client, context, deviceStubs);
    }

    @Override
    public ACAccountMgr accountMgr(ACContext context) {
        return new ACAccountManager(config, client, context);
    }

    @Override
    public ACAccountMgrForTest accountMgrForTest(ACContext context) {
        return new ACAccountManagerForTest(config, client, context);
    }

    @Override
    public ACNotificationMgr notificationMgr(ACContext context) {
        return new ACNotificationManager(config, client, context);
    }

    @Override
    public ACNotificationMgrForTest notificationMgrForTest(ACContext context) {
        return new ACNotificationManagerForTest(config, client, context);
    }

    @Override
    public ACSmsMgr smsMgr(ACContext context) {
        return new ACSmsManager(config, client, context);
    }

    @Override
    public ACEmailMgr emailMgr(ACContext context) {
        return new ACEmailManager(config, client, context);
    }

    @Override
    public ACRankingMgr rankingMgr(ACContext context, String name) {
        return new ACRankingManager(config, client, context, name);
    }

    @Override
    public ACRankingMetaMgr rankingMetaMgr(ACContext context) {
        // Ranking and ranking-metadata access share ACRankingManager; the metadata form passes a
        // null ranking name.
        return new ACRankingManager(config, client, context, null);
    }

    @Override
    public ACTimerTaskMgr timerTaskMgr(ACContext context) {
        return new ACTimerTaskManager(config, client, context);
    }

    @Override
    public ACLog acLog(ACContext context) {
        // The log client is built from config and context only, without the shared ACClient.
        return new ACLogImp(config, context);
    }

    @Override
    public ACTimerTaskMgrForTest timerTaskMgrForTest(ACContext context) {
        return new ACTimerTaskManagerForTest(config, client, context);
    }

    @Override
    public ACInspireMgr inspireMgr(ACContext context) {
        return new ACInspireManager(config, client, context);
    }

    @Override
    public ACFileMgr fileMgr(ACContext context) {
        return new ACFileManager(config, client, context);
    }

    @Override
    public ACWeatherMgr weatherMgr(ACContext context) {
        return new ACWeatherManager(config, client, context);
    }

    @Override
    public ACWarehouseMgr warehouseMgr(ACContext context) {
        return new ACWarehouseManager(config, client, context);
    }

    @Override
    public ACProductMgr productMgr(ACContext context) {
        return new ACProductManager(config, client, context);
    }

    @Override
    public ACFeedbackMgr feedbackMgr(ACContext context) {
        return new ACFeedbackManager(config, client, context);
    }

    @Override
    public ACDeviceFaultMgr deviceFaultMgr(ACContext context) {
        return new ACDeviceFaultManager(config, client, context);
    }

    @Override
    public ACDeviceFaultMgr deviceFaultMgr(String subDomainName) {
        // Uses the same subdomain path as dstore(String): the context comes from newContext.
        ACContext context = newContext(subDomainName);
        return new ACDeviceFaultManager(config, client, context);
    }

    @Override
    public ACOSSQueryMgr ossQueryMgr(ACContext context) {
        return new ACOSSQueryManager(config, client, context);
    }

    @Override
    public ACPublishMgr publishMgr(ACContext context) {
        return new ACPublishManager(config, client, context);
    }

    @Override
    public ACOTAMgr otaMgr(ACContext context) {
        return new ACOTAManager(config, client, context);
    }

    @Override
    public ACCache cache() {
        return new ACCacheClient(config, client, newMajorDomainContext());
    }

    @Override
    public ACLocationMgr locationMgr(ACContext context) {
        return new ACLocationManager(config, client, context);
    }

    @Override
    public void sendToService(String subDomain, String name, int version, ACMsg req,
            ACPayloadCallback<ACMsg> callback) throws Exception {
        try {
            callback.success(sendToService(subDomain, name, version, req));
        } catch (Exception e) {
            callback.error(e);
        }
    }

    @Override
    public void sendToService(String name, int version, ACMsg req, ACPayloadCallback<ACMsg> callback) throws Exception {
        try {
            callback.success(sendToService(name, version, req));
        } catch (Exception e) {
            callback.error(e);
        }
    }

    @Override
    public ACMsg sendToServiceWithoutSign(String name, int version, ACMsg req) throws Exception {
        return sendToService(name, version, req);
    }

    @Override
    public void addServiceStub(String name, ACServiceSub stub) {
        // A null stub is logged and ignored, which leaves any stub already registered under that
        // name in place; a non-null stub replaces an earlier one with the same name.
        if (stub == null) {
            logger.warn("add an empty stub for service " + name);
            return;
        }
        serviceStubs.put(name, stub);
    }

    @Override
    public void addDeviceStub(String subDomain, ACDeviceStub stub) {
        // Device stubs follow the same rule, keyed by subdomain.
        if (stub == null) {
            logger.warn("add an empty stub for device " + subDomain);
            return;
        }
        deviceStubs.put(subDomain, stub);
    }
}
