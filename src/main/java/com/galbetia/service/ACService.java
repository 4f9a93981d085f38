/*
 * Base for a service that answers client requests, device messages and platform callbacks.
 * Subclasses must implement handleMsg and the two-argument handleDeviceMsg; every other hook
 * either does nothing, replies not-implemented or acknowledges. setEnv fills the protected
 * configuration fields the same way the cron job base does, and init is an empty hook that
 * subclasses can override.
 */
package com.galbetia.service;

import com.galbetia.common.ACConfiguration;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACDeviceEvent;
import com.galbetia.common.ACDeviceMsg;
import com.galbetia.common.ACDeviceReportInfo;
import com.galbetia.common.ACJDMsg;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACSNMsg;
import com.galbetia.common.Errors;

import java.util.List;

public abstract class ACService {

    protected AC ac;
    protected long developerId;
    protected String majorDomain;
    protected int majorVersion;
    protected int minorVersion;
    protected int patchVersion;

    public void init() throws Exception {
    }

    public abstract void handleMsg(ACMsg req, ACMsg resp) throws Exception;

    /**
     * Unless overridden, anonymous requests get ERR_NOT_IMPLEMENTED in resp instead of an
     * exception.
     */
    public void handleAnonymousMsg(ACMsg req, ACMsg resp) throws Exception {
        resp.setErr(Errors.ERR_NOT_IMPLEMENTED.code, Errors.ERR_NOT_IMPLEMENTED.error);
    }

    public abstract void handleDeviceMsg(ACDeviceReportInfo deviceInfo, ACDeviceMsg req)
            throws Exception;

    /**
     * Delegates to the two-argument form and leaves resp untouched, so a service that must reply
     * to the device has to override this overload.
     */
    public void handleDeviceMsg(ACDeviceReportInfo deviceInfo, ACDeviceMsg req, ACDeviceMsg resp)
            throws Exception {
        handleDeviceMsg(deviceInfo, req);
    }

    /**
     * Declares no checked exceptions, so overrides cannot throw them; by default the message is
     * ignored.
     */
    public void handleAsyncDeviceMsg(ACDeviceReportInfo deviceInfo, ACDeviceMsg req) {
    }

    public void handleJDSetStatusMsg(ACContext context, String uniqueCode, List<ACJDMsg> msgList, ACMsg msg)
            throws Exception {
    }

    public void handleJDGetStatusMsg(ACContext context, String uniqueCode, List<ACJDMsg> jdDataList)
            throws Exception {
    }

    public void handleSNSetStatusMsg(ACContext context, String uniqueCode, List<ACSNMsg> msgList, ACMsg msg)
            throws Exception {
    }

    public void handleSNGetStatusMsg(ACContext context, String uniqueCode, List<ACSNMsg> snDataList)
            throws Exception {
    }

    /**
     * The default acknowledges every forced unbind without looking at bindAuthCode.
     */
    public void handleDeviceForceUnbind(ACContext context, String bindAuthCode,
                                             ACMsg msg) throws Exception {
        msg.setAck();
    }

    public void handleDeviceEvent(ACDeviceEvent event) throws Exception {
    }

    public void handleProductionTestingEndEvent(ACContext context, String uniqueCode) throws Exception {
    }

    /**
     * Final, so every service reads its configuration the same way; the cast fails with
     * ClassCastException for any other config type.
     */
    public final void setEnv(AC ac) {
        this.ac = ac;
        ACConfiguration acConfig =  (ACConfiguration) ac.getACConfig();
        this.developerId = acConfig.getDeveloperId();
        this.majorDomain = acConfig.getMajorDomain();
        this.majorVersion = acConfig.getServiceMajorVersion();
        this.minorVersion = acConfig.getServiceMinorVersion();
        this.patchVersion = acConfig.getServicePatchVersion();
    }

    public final AC getAc() {
        return ac;
    }
}
