/*
 * Starts an embedded Jetty server on a free port, with ACServletHandler dispatching to a
 * RecordingService, then posts HTTP messages to it and checks both the replies and the side
 * effects. RecordingService overrides DemoService handlers so that each either writes into the
 * response or pushes a one-line description into the static `calls` queue, which the tests then
 * poll. The server, the `calls` queue and `config` are shared by every test, so queue entries and
 * configuration changes left by one test remain visible to tests that run after it.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfiguration;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACDeviceEvent;
import com.galbetia.common.ACDeviceMsg;
import com.galbetia.common.ACDeviceReportInfo;
import com.galbetia.common.ACJDMsg;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACSNMsg;
import com.galbetia.demo.DemoService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.IO;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServerMessagesTest {
    /**
     * The capacity is 20, and `add` throws IllegalStateException once the queue is full, so tests
     * that record several calls clear it first.
     */
    private static final BlockingQueue<String> calls = new ArrayBlockingQueue<String>(20);
    private static Server server;
    private static ACConfiguration config;

    static class RecordingService extends DemoService {
        /**
         * This handler answers only when the request carries X-Zc-Access-Mode 1; the reply then
         * holds the message name under "anonymous" (see the last echo assertion).
         */
        public void handleAnonymousMsg(ACMsg req, ACMsg resp) { resp.put("anonymous", req.getName()); resp.setAck(); }
        public void handleAsyncDeviceMsg(ACDeviceReportInfo info, ACDeviceMsg req) { calls.add("async " + info.getDeviceId() + " " + new String(req.getContent())); }
        public void handleDeviceEvent(ACDeviceEvent e) { calls.add("event " + e.getPhysicalDeviceId() + " " + e.getState() + " " + e.getTimestamp()); }
        public void handleProductionTestingEndEvent(ACContext c, String id) { calls.add("testEnd " + id); }
        public void handleJDSetStatusMsg(ACContext c, String id, List<ACJDMsg> msgs, ACMsg resp) {
            // Only the first stream is recorded; an empty data list would throw
            // IndexOutOfBoundsException here instead of acknowledging.
            calls.add("jd " + id + " " + msgs.get(0).getStreamId() + "=" + msgs.get(0).getValue());
            resp.setAck();
        }
        /**
         * The get-status handlers fill the list that is passed in, and the tests expect its
         * entries to come back under "data" in the reply.
         */
        public void handleJDGetStatusMsg(ACContext c, String id, List<ACJDMsg> list) { list.add(new ACJDMsg("power", "on", "t")); }
        public void handleSNSetStatusMsg(ACContext c, String id, List<ACSNMsg> msgs, ACMsg resp) {
            calls.add("sn " + id + " " + msgs.get(0).getStreamId() + "=" + msgs.get(0).getValue());
            resp.setAck();
        }
        public void handleSNGetStatusMsg(ACContext c, String id, List<ACSNMsg> list) { list.add(new ACSNMsg("power", 1L)); }
    }

    @BeforeClass
    public static void start() throws Exception {
        config = new ACConfiguration("config/cloudservice-conf.xml");
        ACCloud ac = new ACCloud(config);
        RecordingService service = new RecordingService();
        // The service gets its ACCloud environment before the server starts taking requests.
        service.setEnv(ac);
        // JMX monitoring is initialised only when the configuration turns it on.
        if (config.getJmxFlag())
            com.galbetia.jmxmon.Config.I.init(config.getConfigInstance());
        ACThreadPool.init();
        // Port 0 lets the operating system choose a free port; `post` reads the chosen port back
        // from the first connector.
        server = new Server(0);
        server.setHandler(new ACServletHandler(ac, service));
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** Posts a message; returns the reply as "msgName contentType body". */
    private static String post(String name, String type, String body, String... headers) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/demo-service/v1/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // Extra headers come as name/value pairs, so an odd number of them throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // HttpURLConnection throws on an HTTP error status when the body is read, so error replies
        // such as X-Zc-Err must still arrive with a success status for this to return.
        String reply = new String(IO.readBytes(c.getInputStream()), "UTF-8");
        return c.getHeaderField("X-Zc-Msg-Name") + " " + c.getContentType() + " " + reply;
    }

    @Test
    public void messagesReachHandleMsgInEachPayloadFormat() throws Exception {
        assertEquals("X-Zc-Ack application/x-zc-object {\"a\":1}", post("echo", "application/x-zc-object", "{\"a\":1}"));
        assertEquals("X-Zc-Ack text/json {\"a\":1}", post("echo", "text/json", "{\"a\":1}"));
        assertEquals("X-Zc-Ack application/octet-stream abc", post("echo", "application/octet-stream", "abc"));
        // The same echo message is now answered by handleAnonymousMsg rather than by the normal
        // echo path.
        assertEquals("X-Zc-Ack application/x-zc-object {\"anonymous\":\"echo\"}",
                post("echo", "application/x-zc-object", "{}", "X-Zc-Access-Mode", "1"));
    }

    @Test
    public void deviceReportRepliesSyncAndRunsAsyncHandler() throws Exception {
        // Message code 68 gets a synchronous echo of the content and also reaches
        // handleAsyncDeviceMsg, whose record "async 7 on" is awaited for up to five seconds
        // because it may appear after the reply.
        assertEquals("X-Zc-Ack application/octet-stream on",
                post("deviceReport?messageCode=68&deviceId=7&physicalDeviceId=p1", "application/octet-stream", "on"));
        assertEquals("async 7 on", calls.poll(5, TimeUnit.SECONDS));
        // Only a substring is checked here, so the reply name and content type for message code
        // 256 are not pinned down.
        assertTrue(post("deviceReport?messageCode=256&deviceId=7", "application/octet-stream", "on").contains("3801"));
    }

    @Test
    public void deviceEventsReachTheirHandlers() throws Exception {
        // Clearing the queue keeps leftovers from other tests from satisfying the polls below.
        calls.clear();
        assertEquals("X-Zc-Ack application/x-zc-object ", post("deviceForceUnbind", "application/x-zc-object", "{\"physicalDeviceId\":\"p1\"}"));
        post("notifyDeviceOnlineState", "application/x-zc-object", "{\"physicalDeviceId\":\"p1\",\"state\":1,\"timestamp\":5}");
        // `poll()` does not wait, so this passes only if the event handler has already run by the
        // time the HTTP reply is returned.
        assertEquals("event p1 1 5", calls.poll());
        post("notifyProductionTestingEnd", "application/x-zc-object", "{\"physicalDeviceId\":\"p1\"}");
        assertEquals("testEnd p1", calls.poll());
    }

    @Test
    public void thirdPlatformStatusIsSetAndRead() throws Exception {
        calls.clear();
        post("setDeviceStatusFromJingDong", "application/x-zc-object", "{\"physicalDeviceId\":\"p1\",\"data\":[{\"stream_id\":\"power\",\"value\":\"on\",\"at\":\"t\"}]}");
        assertEquals("jd p1 power=on", calls.poll());
        // The regex only requires that a "data" array whose first object has stream_id "power"
        // appears somewhere after the Ack name.
        assertTrue(post("getDeviceStatusFromJingDong", "application/x-zc-object", "{\"physicalDeviceId\":\"p1\"}")
                .matches("X-Zc-Ack .*\\{\"data\":\\[\\{.*\"stream_id\":\"power\".*"));
        post("setDeviceStatusFromSuNing", "application/x-zc-object", "{\"physicalDeviceId\":\"p1\",\"data\":[{\"stream_id\":\"power\",\"value\":1}]}");
        assertEquals("sn p1 power=1", calls.poll());
        assertTrue(post("getDeviceStatusFromSuNing", "application/x-zc-object", "{\"physicalDeviceId\":\"p1\"}")
                .matches("X-Zc-Ack .*\\{\"data\":\\[\\{.*\"value\":1.*"));
    }

    @Test
    public void frameworkMessagesChangeSettingsAndReport() throws Exception {
        post("setACRouterAddress", "application/x-zc-object", "{\"routerAddresses\":\"localhost:1\",\"proxyAddresses\":\"localhost:2\"}");
        assertEquals("http://localhost:1", config.getRouterAddr());
        post("setACDeveloperKeyPair", "application/x-zc-object", "{\"accessKey\":\"ak\",\"secretKey\":\"sk\"}");
        assertEquals("ak", config.getAuthAccessKey());
        // The log level is reset in `finally` so that a failed assertion does not leave later
        // tests logging at WARN; the level is reported back in upper case.
        try {
            assertEquals("X-Zc-Ack application/x-zc-object {\"level\":\"WARN\"}", post("setACLogLevel", "application/x-zc-object", "{\"level\":\"warn\"}"));
            assertEquals("X-Zc-Ack application/x-zc-object {\"level\":\"WARN\"}", post("getACLogLevel", "application/x-zc-object", "{}"));
        } finally {
            ACServletHandler.setLogFilterLevel("info");
        }
        // getJvmData and getMetrics both take these four fields; the last assertion shows that
        // sending only "step" gives error 3001.
        String params = "{\"service_name\":\"d\",\"step\":60,\"service_version\":\"1\",\"container_id\":\"c\"}";
        assertTrue(post("getJvmData", "application/x-zc-object", params).contains("jvm.heap.used"));
        // This echo call ensures that the metrics reply contains an entry for the echo API.
        post("echo", "application/x-zc-object", "{}");
        assertTrue(post("getMetrics", "application/x-zc-object", params).contains("api=echo"));
        assertEquals("X-Zc-Err application/x-zc-object {\"errorCode\":3001,\"error\":\"invalid parameter\"}",
                post("getJvmData", "application/x-zc-object", "{\"step\":60}"));
    }
}
