/*
 * Serves as a Jetty handler that turns each HTTP request into an ACMsg, routes it by the last path
 * segment, and writes the reply ACMsg back as the HTTP response. handle calls parseRequestMsg,
 * which reads X-Zc-* headers into an ACContext and the body into a payload, and then picks a
 * branch. The branches cover device reports, device events, status set/get calls, framework
 * control messages (router addresses, key pair, log level, JVM data, metrics) and, for any other
 * name, the ACService generic or anonymous handler. writeResp serializes the reply, and the
 * latency of non-framework calls feeds the shared static apiMetric meter.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACDeviceEvent;
import com.galbetia.common.ACDeviceMsg;
import com.galbetia.common.ACDeviceReportInfo;
import com.galbetia.common.ACJDMsg;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACSNMsg;
import com.galbetia.common.Errors;
import com.galbetia.jmxmon.Config;
import com.galbetia.jmxmon.JMXMonitor;
import com.galbetia.jmxmon.bean.FalconItem;
import com.galbetia.metric.ACAPIMetricMeter;
import com.galbetia.service.AC;
import com.galbetia.service.ACService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.IO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ACServletHandler extends AbstractHandler {

    private static final Logger logger = LoggerFactory.getLogger(ACServletHandler.class);
    /**
     * Value of the X-Zc-Access-Mode header that sends an unmatched message to handleAnonymousMsg
     * instead of handleMsg. The same constant object is also the lock shared by the two log-level
     * methods.
     */
    private static final String anonymousMode = "1"; 
    /**
     * Static, so every handler instance records into and resets the same per-API counters.
     */
    private static final ACAPIMetricMeter apiMetric = new ACAPIMetricMeter();

    private ACService service;
    private AC ac;

    public ACServletHandler(AC ac, ACService service) {
        this.ac = ac;
        this.service = service;
    }

    /**
     * Returns null when the URI has no slash or ends in one; e.g. "/svc/" gives null while
     * "/svc/deviceReport" gives "deviceReport".
     */
    private String parseMsgName(String uri) {
        //the message name is the last segment of the request path
        int i = uri.lastIndexOf('/');
        if (i >= 0 && i != uri.length() - 1) return uri.substring(i + 1);
        return null;
    }

    /**
     * Builds the request message from four sources: the name from the path, an optional context
     * from X-Zc-* headers, form parameters as string fields, and the raw body as payload. Throws
     * IOException for a missing name or an unsupported Content-Type, which handle turns into a 500
     * reply.
     */
    private ACMsg parseRequestMsg(HttpServletRequest req) throws IOException {
        String msgName = parseMsgName(req.getRequestURI());
        if (msgName == null) throw new IOException("no msg name");
        // getContentLength is -1 when the length is unknown, so a body of unknown length is only
        // read when X-Zc-Content-Length gives a positive value.
        int length = req.getContentLength();
        if (length <= 0 && req.getHeader("X-Zc-Content-Length") != null) {
            // A non-numeric header value throws NumberFormatException here, which handle also
            // reports as a 500 error.
            length = Integer.valueOf(req.getHeader("X-Zc-Content-Length"));
        }

        ACMsg reqMsg = new ACMsg();
        reqMsg.setName(msgName);
        ACContext context = new ACContext();
        // Tracks whether any header was present, so a request with none of them leaves the message
        // without a context rather than with an empty one.
        boolean hasContext = false;

        if (req.getHeader("X-Zc-Major-Domain-Id") != null &&
                req.getHeader("X-Zc-Major-Domain-Id").length() > 0) {
            context.setMajorDomainId(req.getHeader("X-Zc-Major-Domain-Id"));
            hasContext = true;
        }

        if (req.getHeader("X-Zc-Sub-Domain-Id") != null &&
                req.getHeader("X-Zc-Sub-Domain-Id").length() > 0) {
            context.setSubDomainId(req.getHeader("X-Zc-Sub-Domain-Id"));
            hasContext = true;
        }

        if (req.getHeader("X-Zc-User-Id") != null &&
                req.getHeader("X-Zc-User-Id").length() > 0) {
            // User and developer ids must parse as long; a malformed value aborts parsing with
            // NumberFormatException.
            context.setUserId(Long.valueOf(req.getHeader("X-Zc-User-Id")));
            hasContext = true;
        }

        if (req.getHeader("X-Zc-Developer-Id") != null &&
                req.getHeader("X-Zc-Developer-Id").length() > 0) {
            context.setDeveloperId(Long.valueOf(req.getHeader("X-Zc-Developer-Id")));
            hasContext = true;
        }

        if (req.getHeader("X-Zc-Trace-Id") != null &&
                req.getHeader("X-Zc-Trace-Id").length() > 0) {
            context.setTraceId(req.getHeader("X-Zc-Trace-Id"));
            hasContext = true;
        }

        if (req.getHeader("X-Zc-Trace-Start-Time") != null &&
                req.getHeader("X-Zc-Trace-Start-Time").length() > 0) {
            context.setTraceStartTime(req.getHeader("X-Zc-Trace-Start-Time"));
            hasContext = true;
        }

        // Major domain or sub domain name
        if (req.getHeader("X-Zc-Major-Domain") != null &&
                req.getHeader("X-Zc-Major-Domain").length() > 0) {
            context.setMajorDomainName(req.getHeader("X-Zc-Major-Domain"));
            hasContext = true;
        }

        if (req.getHeader("X-Zc-Sub-Domain") != null &&
                req.getHeader("X-Zc-Sub-Domain").length() > 0) {
            context.setSubDomainName(req.getHeader("X-Zc-Sub-Domain"));
            hasContext = true;
        }

        //device os informations
        if (req.getHeader("X-Zc-Device-Os") != null &&
                req.getHeader("X-Zc-Device-Os").length() > 0) {
            context.setOs(req.getHeader("X-Zc-Device-Os"));
            hasContext = true;
        }
        
        //phone id
        if (req.getHeader("X-Zc-Phone-Id") != null &&
                req.getHeader("X-Zc-Phone-Id").length() > 0) {
            context.setPhoneId(req.getHeader("X-Zc-Phone-Id"));
            hasContext = true;
        }

        // optype
        if (req.getHeader("X-Zc-Operation-Type") != null &&
                req.getHeader("X-Zc-Operation-Type").length() > 0) {
            context.setOpType(req.getHeader("X-Zc-Operation-Type"));
            hasContext = true;
        }

        // clientAddr
        if (req.getHeader("X-Zc-Client-Addr") != null &&
                req.getHeader("X-Zc-Client-Addr").length() > 0) {
            context.setClientAddr(req.getHeader("X-Zc-Client-Addr"));
            hasContext = true;
        }

        // accessMode
        if (req.getHeader("X-Zc-Access-Mode") != null &&
                req.getHeader("X-Zc-Access-Mode").length() > 0) {
            context.setAccessMode(req.getHeader("X-Zc-Access-Mode"));
            hasContext = true;
        }

        if (hasContext) {
            reqMsg.setContext(context);
            logger.info("service get request: " + reqMsg.getContext().toString() + " msgName[" + msgName + "]");
        }

        String payloadFormat = req.getHeader("Content-Type");

        // Only exact Content-Type matches are accepted, so a value with a suffix such as ";
        // charset=utf-8" falls through to the exception below.
        if (payloadFormat != null && (payloadFormat.equals("application/octet-stream") ||
                payloadFormat.equals("application/x-zc-object") ||
                payloadFormat.equals("text/json"))) {
            //parse from parameters
            Enumeration<String> parameterNames = req.getParameterNames();
            // Query or form parameters become string fields; for a repeated name getParameter
            // yields only the first value.
            while (parameterNames.hasMoreElements()) {
                String name = parameterNames.nextElement();
                reqMsg.put(name, req.getParameter(name));
            }
            //parse from payload data
            if (length <= 0) {
                //no payload data
                reqMsg.setPayload(new byte[0], payloadFormat);
                // With no declared length the body stream is never read, and the payload is an
                // empty array, not null.
                return reqMsg;
            }
            byte[] payload = IO.readBytes(req.getInputStream());
            reqMsg.setPayload(payload, payloadFormat);
            if (payloadFormat.equals("application/x-zc-object")) {
                // Only the object format is unmarshalled into message fields; JSON and binary
                // bodies stay as raw payload bytes.
                ACObjectMarshaller.unmarshal(reqMsg, payload);
            }
            return reqMsg;
        }
        throw new IOException("doesn't support format: " + payloadFormat);
    }

    /**
     * Writes the reply in one of three shapes: streamed binary with message fields copied into
     * headers, an empty body, or the byte payload. A reply with no payload format is treated as
     * the object format.
     */
    private void writeResp(ACMsg respMsg, HttpServletResponse resp) throws IOException {
        String payloadFormat = respMsg.getPayloadFormat();
        byte[] payload = respMsg.getPayload();
        int payloadSize = respMsg.getPayloadSize();

        if (payloadFormat == null) {
            payloadFormat = "application/x-zc-object";
            // Marshals only when there are fields; a reply that has only a name keeps its null
            // payload and takes the empty-body path.
            if (respMsg.hasObjectData()) {
                payload = ACObjectMarshaller.marshal(respMsg);
                payloadSize = payload.length;
                respMsg.setPayload(payload, payloadFormat);
            }
        }

        // Rejects any other format only when there is a body to send; an unknown format with size
        // zero passes and is written as an empty reply.
        if (payloadSize > 0 && !payloadFormat.equals("application/x-zc-object")
                && !payloadFormat.equals("text/json")
                && !payloadFormat.equals("application/octet-stream")) {
            throw new IOException("wrong resp format: type=" + payloadFormat + ", length=" + String.valueOf(payloadSize));
        }

        // Binary replies carry their fields as headers because the body holds only the stream;
        // e.g. a field code=201 becomes the header X-Zc-Msg-Attr_code: 201.
        if (payloadFormat.equals("application/octet-stream")) {
            InputStream streamPayload = respMsg.getStreamPayload();
            resp.setContentType(payloadFormat);
            resp.setContentLength(payloadSize);
            resp.setHeader("X-Zc-Content-Length", String.valueOf(payloadSize));
            resp.setHeader("X-Zc-Msg-Name", respMsg.getName());
            Set<String> keys = respMsg.getKeys();
            for (String key : keys) {
                String value = respMsg.getString(key);
                resp.setHeader("X-Zc-Msg-Attr_" + key, value);
            }
            OutputStream outputStream = resp.getOutputStream();
            // An absent or exhausted stream sends headers only; the content length set above still
            // stands.
            if (streamPayload == null || streamPayload.available() <= 0) {
                outputStream.flush();
                return;
            }
            IO.copy(streamPayload, outputStream);
            respMsg.closeStreamPayload();
            return;
        }

        // An object or JSON reply with nothing to send gets a zero length and only the name
        // header.
        if (payload == null || payloadSize <= 0) {
            resp.setContentLength(0);
            resp.setContentType(payloadFormat);
            resp.setHeader("X-Zc-Msg-Name", respMsg.getName());
            resp.getOutputStream().flush();
            return;
        }
        resp.setContentLength(payloadSize);
        resp.setContentType(payloadFormat);
        resp.setHeader("X-Zc-Msg-Name", respMsg.getName());
        resp.getOutputStream().write(payload);
        resp.getOutputStream().flush();
    }

    /**
     * Dispatches by message name. The device report and the named device, status and framework
     * messages are handled here, and all other names go to the service. Any exception thrown while
     * parsing, handling or writing is caught and answered with error code 500.
     */
    public void handle(String target, Request baseRequest, HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
        long startTime = System.currentTimeMillis();
        ACMsg respMsg = new ACMsg();
        String reqMsgName = parseMsgName(req.getRequestURI());
        try {
            ACMsg reqMsg = this.parseRequestMsg(req);
            // The device report name is matched case-sensitively, unlike the other names below.
            if (reqMsgName.equals("deviceReport")) {
                int msgCode = reqMsg.getInt("messageCode");
                String deviceId = reqMsg.get("deviceId");
                String physicalDeviceId = reqMsg.get("physicalDeviceId");
                String ip = reqMsg.get("ip");
                String protocol = reqMsg.get("protocol");
                String country = reqMsg.get("country");
                String province = reqMsg.get("province");
                String city = reqMsg.get("city");
                String extra = reqMsg.get("extra");
                byte[] payload = reqMsg.getPayload();
                // Accepts message codes 1 to 255; e.g. 0 or 256 gets error 3801, and the service
                // is not called.
                if (msgCode <= 0 || msgCode > 0xff) {
                    logger.warn("invalid device message code[" + msgCode + "]");
                    respMsg.setErr(3801, "invalid message code");
                }
                else {
                    final ACDeviceMsg reqDeviceMsg = new ACDeviceMsg(msgCode, payload);
                    reqDeviceMsg.setProtocol(protocol);
                    final ACDeviceReportInfo deviceReport = new ACDeviceReportInfo();
                    deviceReport.setContext(reqMsg.getContext());
                    // deviceId must parse as a long; the other report fields are passed on as
                    // received strings.
                    deviceReport.setDeviceId(Long.valueOf(deviceId));
                    deviceReport.setPhysicalDeviceId(physicalDeviceId);
                    deviceReport.setIp(ip);
                    deviceReport.setCountry(country);
                    deviceReport.setProvince(province);
                    deviceReport.setCity(city);
                    deviceReport.setExtra(extra);
                    ACDeviceMsg respDeviceMsg = new ACDeviceMsg();
                    // The synchronous handler fills respDeviceMsg first. The async handler is then
                    // queued with the same request and runs on the thread pool, or not at all if
                    // the pool was never initialized.
                    service.handleDeviceMsg(deviceReport, reqDeviceMsg, respDeviceMsg);
                    ACThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            service.handleAsyncDeviceMsg(deviceReport, reqDeviceMsg);
                        }
                    });
                    // Only reply codes 200 to 255 are sent back, as a code field plus a streamed
                    // body. For example, 0 sends no code and no warning, while 150 logs a warning;
                    // either way the reply is still an ack.
                    if (respDeviceMsg.getCode() >= 200 && respDeviceMsg.getCode() <= 0xff) {
                        respMsg.put("code", String.valueOf(respDeviceMsg.getCode()));
                        byte[] respPayload = respDeviceMsg.getContent();
                        // A null content still marks the reply as a stream payload of size zero,
                        // so writeResp takes the binary path and sends headers only.
                        if (respPayload == null) respMsg.setStreamPayload(null, 0);
                        else {
                            ByteArrayInputStream bis = new ByteArrayInputStream(respPayload);
                            respMsg.setStreamPayload(bis, respPayload.length);
                        }
                    }
                    else if (respDeviceMsg.getCode() != 0) {
                        logger.warn("invalid resp code, range must be in [200,255]");
                    }
                    respMsg.setAck();
                }
            } else if (reqMsgName.equalsIgnoreCase("deviceForceUnbind")) {
                String physicalDeviceId = reqMsg.get("physicalDeviceId");
                service.handleDeviceForceUnbind(reqMsg.getContext(), physicalDeviceId, respMsg);
            } else if (reqMsgName.equalsIgnoreCase("notifyDeviceOnlineState")) {
                String physicalDeviceId = reqMsg.get("physicalDeviceId");
                int state = reqMsg.getInt("state");
                long timestamp = reqMsg.getLong("timestamp");
                // Online state and timestamp are wrapped into one ACDeviceEvent, and the reply is
                // acked whatever the service does.
                service.handleDeviceEvent(new ACDeviceEvent(reqMsg.getContext(), physicalDeviceId, state, timestamp));
                respMsg.setAck();
            } else if (reqMsgName.equalsIgnoreCase("notifyProductionTestingEnd")) {
                String physicalDeviceId = reqMsg.get("physicalDeviceId");
                service.handleProductionTestingEndEvent(reqMsg.getContext(), physicalDeviceId);
                respMsg.setAck();
            } else if (reqMsgName.equalsIgnoreCase("setDeviceStatusFromJingDong")) {
                String physicalDeviceId = reqMsg.get("physicalDeviceId");
                List<ACJDMsg> jdMsgs = new ArrayList<ACJDMsg>();
                // Each entry is read as stream id, value and timestamp strings; a missing data
                // field gives the service an empty list.
                List<ACObject> data = reqMsg.get("data");
                if (data != null) {
                    for (ACObject object : data) {
                        String streamId = object.get("stream_id");
                        String value = object.get("value");
                        String at = object.get("at");
                        jdMsgs.add(new ACJDMsg(streamId, value, at));
                    }
                }
                service.handleJDSetStatusMsg(reqMsg.getContext(), physicalDeviceId, jdMsgs, respMsg);
            } else if (reqMsgName.equalsIgnoreCase("getDeviceStatusFromJingDong")) {
                String physicalDeviceId = reqMsg.get("physicalDeviceId");
                List<ACJDMsg> jdMsgs = new ArrayList<ACJDMsg>();
                // The service fills jdMsgs in place; each entry is then copied into an ACObject so
                // the list can be sent as the data field.
                service.handleJDGetStatusMsg(reqMsg.getContext(), physicalDeviceId, jdMsgs);
                List<ACObject> objects = new ArrayList<ACObject>();
                for (ACJDMsg jdMsg : jdMsgs) {
                    ACObject object = new ACObject();
                    object.put("stream_id", jdMsg.getStreamId());
                    object.put("value", jdMsg.getValue());
                    object.put("at", jdMsg.getAt());
                    objects.add(object);
                }
                respMsg.put("data", objects);
                respMsg.setAck();
            } else if (reqMsgName.equalsIgnoreCase("setDeviceStatusFromSuNing")) {
                String physicalDeviceId = reqMsg.get("physicalDeviceId");
                List<ACSNMsg> snMsgs = new ArrayList<ACSNMsg>();
                List<ACObject> data = reqMsg.get("data");
                if (data != null) {
                    for (ACObject object : data) {
                        String streamId = object.get("stream_id");
                        // Unlike the other set call, these entries carry only a stream id and a
                        // value.
                        snMsgs.add(new ACSNMsg(streamId, object.get("value")));
                    }
                }
                service.handleSNSetStatusMsg(reqMsg.getContext(), physicalDeviceId, snMsgs, respMsg);
            } else if (reqMsgName.equalsIgnoreCase("getDeviceStatusFromSuNing")) {
                String physicalDeviceId = reqMsg.get("physicalDeviceId");
                List<ACSNMsg> snMsgs = new ArrayList<ACSNMsg>();
                service.handleSNGetStatusMsg(reqMsg.getContext(), physicalDeviceId, snMsgs);
                List<ACObject> objects = new ArrayList<ACObject>();
                for (ACSNMsg snMsg : snMsgs) {
                    ACObject object = new ACObject();
                    object.put("stream_id", snMsg.getStreamId());
                    object.put("value", snMsg.getValue());
                    objects.add(object);
                }
                respMsg.put("data", objects);
                respMsg.setAck();
            } else if (reqMsgName.equalsIgnoreCase("getJvmData")) {
                handleCollectJvmData(reqMsg, respMsg);
            } else if (reqMsgName.equalsIgnoreCase("setACRouterAddress")) {
                ACConfig config = ac.getACConfig();
                String routerAddresses = reqMsg.get("routerAddresses");
                String proxyAddresses = reqMsg.get("proxyAddresses");
                // Each address list is set only when non-empty, so an empty value keeps the
                // current config and still gets an ack.
                if (routerAddresses != null && !routerAddresses.isEmpty())
                    config.setRouterAddr(routerAddresses);
                else
                    logger.warn("Get empty router addresses in setRouterAddress.");
                if (proxyAddresses != null && !proxyAddresses.isEmpty())
                    config.setProxyAddr(proxyAddresses);
                else
                    logger.warn("Get empty proxy addresses in setRouterAddress.");
                respMsg.setAck();
            } else if (reqMsgName.equalsIgnoreCase("setACDeveloperKeyPair")) {
                ACConfig config = ac.getACConfig();
                String ak = reqMsg.get("accessKey");
                String sk = reqMsg.get("secretKey");
                // Both keys must be non-empty; if either is missing the pair is left unchanged,
                // yet the reply is still an ack.
                if (ak != null && !ak.isEmpty() && sk != null && !sk.isEmpty())
                    config.setAuthKeyPair(ak, sk);
                else
                    logger.warn("Get empty Ak/SK in setACDeveloperKeyPair.");
                respMsg.setAck();
            } else if (reqMsgName.equalsIgnoreCase("getACLogLevel")) {
                String levelName = getLogFilterLevel();
                respMsg.put("level", levelName);
                respMsg.setAck();
            } else if (reqMsgName.equalsIgnoreCase("setACLogLevel")) {
                String levelName = reqMsg.get("level");
                // The reply carries the level actually in effect, so an unknown name reports the
                // unchanged current level.
                levelName = setLogFilterLevel(levelName);
                respMsg.put("level", levelName);
                respMsg.setAck();
            } else if (reqMsgName.equalsIgnoreCase("getMetrics")) {
                handleCollectAndResetMetrics(reqMsg, respMsg);
            } else {
                ACContext context = reqMsg.getContext();
                String accessMode = null;
                if (context != null) {
                    accessMode = context.getAccessMode();
                }
                // Anonymous handling applies only when the request context carries access mode
                // "1"; no context means the normal handler.
                if (accessMode != null && accessMode.equals(ACServletHandler.anonymousMode)) {
                    service.handleAnonymousMsg(reqMsg, respMsg);
                } else {
                    service.handleMsg(reqMsg, respMsg);
                }
            }
            String respStatus = respMsg.getName();
            // A handler that called neither setAck nor setErr leaves the name empty, so the reply
            // becomes the invalid-result error instead of an unnamed message.
            if (respStatus == null || respStatus.isEmpty()) {
                logger.warn("handle " + reqMsgName + " request, response has no setAck or setError, " +
                        "return error [6012-invalid result] default, please check your code.");
                respMsg.setErr(Errors.ERR_INVALID_RESULT.code, Errors.ERR_INVALID_RESULT.error);
            }
            writeResp(respMsg, resp);
            // Framework control messages are excluded from the API meter, so only the other calls
            // count toward latency and success rates.
            if (!isFrameworkHandler(reqMsgName)) {
                long latency = System.currentTimeMillis() - startTime;
                // Latency is cast to int milliseconds, and success is taken from whether the reply
                // is an error.
                apiMetric.recordAPI(reqMsgName, (int)latency, !respMsg.isErr());
                logger.info("handle " + reqMsgName + " request time used (millisecond):" + latency);
            }
        } catch (Exception e) {
            logger.warn("handle " + reqMsgName + " error:", e);
            if (!isFrameworkHandler(reqMsgName)) {
                long latency = System.currentTimeMillis() - startTime;
                apiMetric.recordAPI(reqMsgName, (int)latency, false);
            }
            try {
                // Uses the exception message, or an empty string when it has none; if writing this
                // error reply also fails, the failure surfaces as a ServletException.
                respMsg.setErr(500, e.getMessage() == null ? "" : e.getMessage());
                writeResp(respMsg, resp);
            } catch (Exception ie) {
                throw new ServletException(ie.toString());
            }
        }
    }

    public static String getLogFilterLevel() {
        // Locks the same object as setLogFilterLevel, so reads and changes of the root level are
        // serialized.
        synchronized (anonymousMode) {
            org.apache.log4j.Logger rootLog = LogManager.getRootLogger();

            return rootLog.getLevel().toString();
        }
    }

    /**
     * Maps a case-insensitive name to a log4j level and applies it to the root logger. A null,
     * empty or unrecognized name, e.g. "verbose", keeps the current level. Returns the level in
     * effect afterwards.
     */
    public static String setLogFilterLevel(String levelName) {
        synchronized (anonymousMode) {
            org.apache.log4j.Logger rootLog = LogManager.getRootLogger();
            Level targetLevel = rootLog.getLevel();
            if(levelName != null && !levelName.isEmpty()) {
                if (levelName.equalsIgnoreCase("trace")) {
                    targetLevel = Level.TRACE;
                }
                else if (levelName.equalsIgnoreCase("debug")) {
                    targetLevel = Level.DEBUG;
                }
                else if (levelName.equalsIgnoreCase("info")) {
                    targetLevel = Level.INFO;
                }
                else if (levelName.equalsIgnoreCase("warn")) {
                    targetLevel = Level.WARN;
                }
                else if (levelName.equalsIgnoreCase("error")) {
                    targetLevel = Level.ERROR;
                }
                else if (levelName.equalsIgnoreCase("fatal")) {
                    targetLevel = Level.FATAL;
                }
                else if (levelName.equalsIgnoreCase("off")) {
                    targetLevel = Level.OFF;
                }
            }
            rootLog.setLevel(targetLevel);

            return rootLog.getLevel().toString();
        }
    }

    /**
     * Requires service_name, step, service_version and container_id; if any is missing, the reply
     * is the invalid-parameter error. When no JMX ports are configured it still acks, with an
     * empty jvmInfo list.
     */
    protected void handleCollectJvmData(ACMsg req, ACMsg resp) {
        if (req.contains("service_name") && req.contains("step")
            && req.contains("service_version") && req.contains("container_id")) {
            List<FalconItem> result = new ArrayList<>();
            if (Config.I.getJmxPorts() != null) {
                String service_name = req.get("service_name");
                String service_version = req.get("service_version");
                String container_id = req.get("container_id");
                int step = req.getInt("step");

                // These values are written into the shared Config.I before collection, so they
                // persist there after this call.
                Config.I.setServiceName(service_name);
                Config.I.setServiceVersion(service_version);
                Config.I.setContainerId(container_id);
                Config.I.setStep(step);
                result = JMXMonitor.CollectJvmInfo();
            }
            resp.put("jvmInfo", result);
            resp.setAck();
        } else {
            resp.setErr(Errors.ERR_INVALID_PARAM.code, Errors.ERR_INVALID_PARAM.error);
        }
    }

    /**
     * Needs the same four fields as the JVM handler. Returns the meter's accumulated API metrics
     * and resets them, so each call sees only what was recorded since the previous one.
     */
    protected void handleCollectAndResetMetrics(ACMsg req, ACMsg resp) {
        if (req.contains("service_name")
            && req.contains("step")
            && req.contains("service_version")
            && req.contains("container_id")) {

            String serviceName = req.getString("service_name");
            String serviceVersion = req.getString("service_version");
            String containerId = req.getString("container_id");
            int step = req.getInt("step");

            // Default used when the request gives no timeout; the value is passed straight to the
            // meter.
            int timeout = 300;
            if (req.contains("timeout")) {
                timeout = req.getInt("timeout");
            }

            List<FalconItem> data = apiMetric.getAndResetMetrics(serviceName, serviceVersion, containerId, step, timeout);

            resp.put("metrics", data);
            resp.setAck();
        }
        else {
            resp.setErr(Errors.ERR_INVALID_PARAM.code, Errors.ERR_INVALID_PARAM.error);
        }
    }

    /**
     * Recognizes the six control messages handled inside this class; matching ignores case, and a
     * null or empty name is not a framework name.
     */
    private boolean isFrameworkHandler(String requestName) {
        if (requestName == null || requestName.isEmpty()) {
            return false;
        }

        if (requestName.equalsIgnoreCase("setACRouterAddress") ||
            requestName.equalsIgnoreCase("setACDeveloperKeyPair") ||
            requestName.equalsIgnoreCase("getACLogLevel") ||
            requestName.equalsIgnoreCase("setACLogLevel") ||
            requestName.equalsIgnoreCase("getJvmData") ||
            requestName.equalsIgnoreCase("getMetrics")) {
            return true;
        }

        return false;
    }
}
