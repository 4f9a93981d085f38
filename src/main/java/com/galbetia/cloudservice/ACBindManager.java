/*
 * Every public method goes through send, which puts its alternating key/value arguments into one
 * request under the given message name. The request goes to the bind service through sendReq, and
 * check returns the reply only when it is not an error. Replies are mapped by static converters
 * that set numeric fields only when their key is present. Device messages take a separate path
 * through sendDeviceMsg, which sends the content as a stream payload. The callback overloads run
 * the synchronous call first and then hand its result to the callback.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACDeviceMsg;
import com.galbetia.common.ACDeviceShareCode;
import com.galbetia.common.ACDeviceUser;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACPayloadCallback;
import com.galbetia.common.ACServiceException;
import com.galbetia.common.ACUserDevice;
import com.galbetia.service.ACBindMgr;
import com.galbetia.service.ACDeviceStub;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Binds users and devices through the bind service: each call sends one message named after it,
 * carrying its arguments, and reads the reply; an error reply is raised as ACServiceException
 * tagged ac-bind. Outside production, a device stub registered for the sub domain answers
 * sendToDevice in-process.
 */
public class ACBindManager implements ACBindMgr {
    /**
     * Used only by check, to warn before an error reply is raised as an exception.
     */
    private static final Logger logger = LoggerFactory.getLogger(ACBindManager.class);

    protected ACConfig config;
    protected ACClient client;
    protected ACContext context;
    /**
     * Keyed by sub domain name and read only in sendDeviceMsg, which calls get on it for every
     * device message, so the map must not be null.
     */
    private HashMap<String, ACDeviceStub> deviceStubs;

    /**
     * The stub map is kept as the caller's own instance, so stubs the caller adds to it later are
     * seen by later device messages.
     */
    public ACBindManager(ACConfig config, ACClient client, ACContext context, HashMap<String, ACDeviceStub> deviceStubs) {
        this.config = config;
        this.client = client;
        this.context = context;
        this.deviceStubs = deviceStubs;
    }

    @Override
    public List<ACUserDevice> listDevices(long userToken) throws Exception {
        // toUserDevices turns a missing devices list into an empty list, so callers never need a
        // null check here.
        ACMsg resp = send("listDevices", "userToken", userToken);
        return toUserDevices(resp.<List<ACObject>>get("devices"));
    }

    @Override
    public List<ACDeviceUser> listUsers(long deviceId) throws Exception {
        ACMsg resp = send("listUsers", "deviceId", deviceId);
        return toDeviceUsers(resp.<List<ACObject>>get("users"));
    }

    @Override
    public void changeName(String subDomainName, long userToken, String deviceName, long deviceId) throws Exception {
        // The reply is not read; calling send only matters because check throws when the service
        // reports an error.
        ACMsg resp = send("changeName", "subDomainName", subDomainName, "userToken", userToken, "deviceName", deviceName, "deviceId", deviceId);
    }

    @Override
    public ACUserDevice bindDevice(String subDomainName, String deviceName, String authenticationCode, long userToken) throws Exception {
        // The device fields are read from the top level of the reply itself, not from a nested
        // object.
        ACMsg resp = send("bindDevice", "subDomainName", subDomainName, "deviceName", deviceName, "authenticationCode", authenticationCode, "userToken", userToken);
        return toUserDevice(resp);
    }

    @Override
    public ACUserDevice bindDeviceWithoutOwner(String subDomainName, String deviceName, String authenticationCode, long userToken) throws Exception {
        ACMsg resp = send("bindDeviceWithoutOwner", "subDomainName", subDomainName, "deviceName", deviceName, "authenticationCode", authenticationCode, "userToken", userToken);
        return toUserDevice(resp);
    }

    @Override
    public String getShareCode(long userToken, long deviceId) throws Exception {
        // Both getShareCode overloads send the same message name; they differ only in the keys
        // they carry.
        ACMsg resp = send("getShareCode", "userToken", userToken, "deviceId", deviceId);
        return resp.getString("shareCode");
    }

    @Override
    public String getShareCode(long deviceId, long userToken, long expire) throws Exception {
        // This overload takes deviceId before userToken, the reverse of the two-argument one, so
        // swapped arguments still compile and send wrong values.
        ACMsg resp = send("getShareCode", "deviceId", deviceId, "userToken", userToken, "expire", expire);
        return resp.getString("shareCode");
    }

    @Override
    public ACDeviceShareCode fetchDeviceShareCode(long operatorId, long deviceId, long expire) throws Exception {
        // Like refreshDeviceShareCode, it maps the top-level reply with toShareCode, and deviceId
        // and expire are set only when the reply holds them.
        ACMsg resp = send("fetchDeviceShareCode", "operatorId", operatorId, "deviceId", deviceId, "expire", expire);
        return toShareCode(resp);
    }

    @Override
    public ACDeviceShareCode refreshDeviceShareCode(long operatorId, long deviceId, long expire) throws Exception {
        ACMsg resp = send("refreshDeviceShareCode", "operatorId", operatorId, "deviceId", deviceId, "expire", expire);
        return toShareCode(resp);
    }

    @Override
    public ACUserDevice bindDeviceWithShareCode(String shareCode, long userToken) throws Exception {
        ACMsg resp = send("bindDeviceWithShareCode", "shareCode", shareCode, "userToken", userToken);
        return toUserDevice(resp);
    }

    @Override
    public void bindDeviceWithUser(long deviceId, String account, long userToken) throws Exception {
        // Both bindDeviceWithUser overloads send the same message name. This one identifies the
        // user by account and userToken; the other uses userId and operatorId.
        ACMsg resp = send("bindDeviceWithUser", "deviceId", deviceId, "account", account, "userToken", userToken);
    }

    @Override
    public void bindDeviceWithUser(long deviceId, long userId, long operatorId) throws Exception {
        ACMsg resp = send("bindDeviceWithUser", "deviceId", deviceId, "userId", userId, "operatorId", operatorId);
    }

    @Override
    public void unbindDevice(String subDomainName, long deviceId, long userToken) throws Exception {
        ACMsg resp = send("unbindDevice", "subDomainName", subDomainName, "deviceId", deviceId, "userToken", userToken);
    }

    @Override
    public void unbindDeviceWithUser(long deviceId, long userId, long operatorId) throws Exception {
        ACMsg resp = send("unbindDeviceWithUser", "deviceId", deviceId, "userId", userId, "operatorId", operatorId);
    }

    @Override
    public void changeOwner(long deviceId, long userToken) throws Exception {
        ACMsg resp = send("changeOwner", "deviceId", deviceId, "userToken", userToken);
    }

    @Override
    public void changeDevice(long deviceId, long userToken, String subDomainName, String deviceName) throws Exception {
        ACMsg resp = send("changeDevice", "deviceId", deviceId, "userToken", userToken, "subDomainName", subDomainName, "deviceName", deviceName);
    }

    @Override
    public boolean isDeviceOnline(long deviceId) throws Exception {
        ACMsg resp = send("isDeviceOnline", "deviceId", deviceId);
        // Both isDeviceOnline overloads read the answer from the result key of the reply.
        return resp.getBoolean("result");
    }

    @Override
    public boolean isDeviceOnline(String subDomainName, String deviceName) throws Exception {
        ACMsg resp = send("isDeviceOnline", "subDomainName", subDomainName, "deviceName", deviceName);
        return resp.getBoolean("result");
    }

    @Override
    public boolean isDeviceBound(String subDomainName, String deviceName) throws Exception {
        ACMsg resp = send("isDeviceBound", "subDomainName", subDomainName, "deviceName", deviceName);
        return resp.getBoolean("result");
    }

    @Override
    public boolean isDeviceBoundByUser(long userId, long deviceId) throws Exception {
        ACMsg resp = send("isDeviceBoundByUser", "userId", userId, "deviceId", deviceId);
        return resp.getBoolean("result");
    }

    @Override
    public boolean isDeviceBoundByUser(long userId, String subDomainName, String deviceName) throws Exception {
        ACMsg resp = send("isDeviceBoundByUser", "userId", userId, "subDomainName", subDomainName, "deviceName", deviceName);
        return resp.getBoolean("result");
    }

    @Override
    public long getDeviceId(String subDomainName, String deviceName) throws Exception {
        ACMsg resp = send("getDeviceId", "subDomainName", subDomainName, "deviceName", deviceName);
        // The id comes back under result, not under deviceId as in the device-mapping replies.
        return resp.getLong("result");
    }

    @Override
    public ACUserDevice getUserDevice(long deviceId) throws Exception {
        ACMsg resp = send("getUserDevice", "deviceId", deviceId);
        return toUserDevice(resp);
    }

    @Override
    public void setDeviceProfile(long deviceId, long userId, ACObject property) throws Exception {
        ACMsg resp = send("setDeviceProfile", "deviceId", deviceId, "userId", userId, "property", property);
    }

    @Override
    public ACObject getDeviceProfile(long deviceId) throws Exception {
        ACMsg resp = send("getDeviceProfile", "deviceId", deviceId);
        // The result value is returned as it comes, with no conversion.
        return resp.get("result");
    }

    @Override
    public ACDeviceMsg sendToDevice(String subDomainName, long deviceId, ACDeviceMsg msg, long timeout) throws Exception {
        // The id becomes its decimal text, so id 42 travels as deviceName "42" down the same path
        // as the name overload.
        return sendDeviceMsg(subDomainName, String.valueOf(deviceId), msg, timeout);
    }

    @Override
    public void sendToDevice(String subDomainName, long deviceId, ACDeviceMsg msg, long timeout, ACPayloadCallback<ACDeviceMsg> callback) throws Exception {
        // The callback runs synchronously and only on success; any exception from the call reaches
        // the caller and the callback is never told.
        callback.success(sendToDevice(subDomainName, deviceId, msg, timeout));
    }

    @Override
    public ACDeviceMsg sendToDevice(String subDomainName, String deviceName, ACDeviceMsg msg, long timeout) throws Exception {
        return sendDeviceMsg(subDomainName, deviceName, msg, timeout);
    }

    @Override
    public void sendToDevice(String subDomainName, String deviceName, ACDeviceMsg msg, long timeout, ACPayloadCallback<ACDeviceMsg> callback) throws Exception {
        callback.success(sendToDevice(subDomainName, deviceName, msg, timeout));
    }

    @Override
    public ACObject getDeviceCount(String subDomain) throws Exception {
        // Unlike getBindCount, the count comes back as an ACObject under result rather than as a
        // long.
        ACMsg resp = send("getDeviceCount", "subDomain", subDomain);
        return resp.get("result");
    }

    @Override
    public long getBindCount(String subDomain) throws Exception {
        ACMsg resp = send("getBindCount", "subDomain", subDomain);
        return resp.getLong("result");
    }

    @Override
    public List<ACUserDevice> getAllDevices(String subDomain, long offset, long limit) throws Exception {
        // offset and limit are passed through unchecked, for the service to page on.
        ACMsg resp = send("getAllDevices", "subDomain", subDomain, "offset", offset, "limit", limit);
        return toUserDevices(resp.<List<ACObject>>get("devices"));
    }

    @Override
    public long getDeviceCountOfUser(String subDomain, long userId) throws Exception {
        ACMsg resp = send("getDeviceCountOfUser", "subDomain", subDomain, "userId", userId);
        return resp.getLong("result");
    }

    @Override
    public List<ACUserDevice> getDevicesOfUser(String subDomain, long userId, long offset, long limit) throws Exception {
        ACMsg resp = send("getDevicesOfUser", "subDomain", subDomain, "userId", userId, "offset", offset, "limit", limit);
        return toUserDevices(resp.<List<ACObject>>get("devices"));
    }

    @Override
    public List<ACObject> getDevicesOfUserExt(String subDomain, long userId, long offset, long limit) throws Exception {
        ACMsg resp = send("getDevicesOfUserExt", "subDomain", subDomain, "userId", userId, "offset", offset, "limit", limit);
        // The raw device objects are returned without toUserDevices, so the empty-list replacement
        // for a missing list does not apply here.
        return resp.get("devices");
    }

    private ACDeviceMsg sendDeviceMsg(String subDomainName, String deviceName, ACDeviceMsg msg, long timeout) throws Exception {
        // A stub answers only when one is registered for this sub domain and the mode is not
        // production, compared ignoring case. With mode "Production", a registered stub is still
        // skipped.
        ACDeviceStub stub = deviceStubs.get(subDomainName);
        if (stub != null && !config.getMode().equalsIgnoreCase("production")) {
            ACDeviceMsg resp = new ACDeviceMsg();
            // The stub fills the empty reply in place and gets this service's own name as the
            // sender.
            stub.handleControlMsg(deviceName, config.getServiceName(), msg, resp);
            return resp;
        }
        // The request is built here instead of through send because it needs a stream payload and
        // string-valued fields.
        ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName("sendToDevice");
        req.put("subDomain", subDomainName);
        req.put("deviceName", deviceName);
        // Code and timeout are sent as decimal text, e.g. code 68 becomes "68" and timeout 5000
        // becomes "5000".
        req.put("messageCode", String.valueOf(msg.getCode()));
        req.put("timeout", String.valueOf(timeout));
        // Null content becomes an empty array, so the stream and its stated length of 0 stay
        // consistent.
        byte[] content = msg.getContent() == null ? new byte[0] : msg.getContent();
        req.setStreamPayload(new ByteArrayInputStream(content), content.length);
        ACMsg resp = check(sendReq(req), "sendToDevice");
        // The reply's code and payload become the returned device message.
        return new ACDeviceMsg(resp.getInt("code"), resp.getPayload());
    }

    /**
     * kvs must alternate String keys and values. A non-String key throws ClassCastException, and
     * an odd count throws ArrayIndexOutOfBoundsException when the last key is read.
     */
    private ACMsg send(String name, Object... kvs) throws Exception {
        ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName(name);
        for (int i = 0; i < kvs.length; i += 2) {
            req.put((String) kvs[i], kvs[i + 1]);
        }
        return check(sendReq(req), name);
    }

    /**
     * On success the reply is returned unchanged, so callers can wrap sendReq in it directly.
     */
    private ACMsg check(ACMsg resp, String name) throws ACServiceException {
        if (resp.isErr()) {
            logger.warn(name + " failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName("ac-bind");
            throw serviceException;
        }
        return resp;
    }

    /**
     * The single point where bind requests leave this class, including remote device messages; it
     * is protected so a subclass can route them elsewhere.
     */
    protected ACMsg sendReq(ACMsg req) throws Exception {
        return client.send(config.getBindServiceName(), config.getBindServiceVersion(), req);
    }

    /**
     * Keys that are absent leave the numeric fields at the defaults of a new ACUserDevice. The
     * name comes from deviceName and the physical id from physicalDeviceId.
     */
    private static ACUserDevice toUserDevice(ACObject obj) {
        ACUserDevice device = new ACUserDevice();
        if (obj.contains("deviceId")) device.setId(obj.getLong("deviceId"));
        if (obj.contains("owner")) device.setOwner(obj.getLong("owner"));
        device.setName(obj.getString("deviceName"));
        device.setSubDomain(obj.getString("subDomain"));
        device.setPhysicalId(obj.getString("physicalDeviceId"));
        device.setAesKey(obj.getString("aesKey"));
        if (obj.contains("rootId")) device.setRootId(obj.getLong("rootId"));
        if (obj.contains("status")) device.setStatus(obj.getInt("status"));
        return device;
    }

    /**
     * A null list yields an empty one; otherwise the order of the reply is kept.
     */
    private static List<ACUserDevice> toUserDevices(List<ACObject> objects) {
        List<ACUserDevice> devices = new ArrayList<ACUserDevice>();
        if (objects != null) {
            for (ACObject obj : objects) {
                devices.add(toUserDevice(obj));
            }
        }
        return devices;
    }

    /**
     * Same null and order rules as toUserDevices; userId, deviceId and userType are set only when
     * present.
     */
    private static List<ACDeviceUser> toDeviceUsers(List<ACObject> objects) {
        List<ACDeviceUser> users = new ArrayList<ACDeviceUser>();
        if (objects != null) {
            for (ACObject obj : objects) {
                ACDeviceUser user = new ACDeviceUser();
                if (obj.contains("userId")) user.setUserId(obj.getLong("userId"));
                if (obj.contains("deviceId")) user.setDeviceId(obj.getLong("deviceId"));
                user.setPhone(obj.getString("phone"));
                user.setEmail(obj.getString("email"));
                user.setNickName(obj.getString("nickName"));
                if (obj.contains("userType")) user.setUserType(obj.getInt("userType"));
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Used for the fetch and refresh replies, read at their top level.
     */
    private static ACDeviceShareCode toShareCode(ACObject obj) {
        ACDeviceShareCode code = new ACDeviceShareCode();
        if (obj.contains("deviceId")) code.setDeviceId(obj.getLong("deviceId"));
        code.setShareCode(obj.getString("shareCode"));
        if (obj.contains("expire")) code.setExpire(obj.getLong("expire"));
        return code;
    }
}
