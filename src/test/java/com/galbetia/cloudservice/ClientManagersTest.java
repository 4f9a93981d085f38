/*
 * Exercises the managers of an ACCloud by pointing its router address at an embedded Jetty server
 * that plays the platform. For each request, the handler records the path, whether the signature
 * header was present, the sub-domain header and the decoded body. It then sleeps for delay and
 * answers with the current reply, leaving out the message-name header while failuresLeft is above
 * zero. Each test adjusts reply, replyName, failuresLeft, delay or retries before calling a
 * manager, and reset restores the defaults before every test.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfiguration;
import com.galbetia.common.ACDeviceMsg;
import com.galbetia.common.ACJDMsg;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACPM25;
import com.galbetia.common.ACPayloadCallback;
import com.galbetia.common.ACSNMsg;
import com.galbetia.common.ACServiceException;
import com.galbetia.service.AC;
import com.galbetia.service.ACDeviceStub;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.IO;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Every manager that ACCloud builds, run against an in-process platform that records each request. */
public class ClientManagersTest {
    private static Server platform;
    private static AC ac;
    /**
     * The overridden getRetryCount reads this each time, so a test can change the retry count
     * after the client is built.
     */
    private static int retries = 1;

    /**
     * Synchronized because Jetty's request threads add to it while the test thread reads it. The
     * volatile fields below are also written on those threads.
     */
    private static final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private static volatile ACObject lastBody;
    private static volatile String lastSubDomain;
    private static volatile boolean signed;
    private static volatile String replyName;
    private static volatile ACObject reply;
    /**
     * Number of upcoming replies sent without the X-Zc-Msg-Name header, which the client treats as
     * failed attempts.
     */
    private static volatile int failuresLeft;
    /**
     * Milliseconds the handler waits before answering; 1500 is used to exceed the 500 ms client
     * timeout.
     */
    private static volatile long delay;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets Jetty choose a free port; the actual port is read from the first connector
        // after start.
        platform = new Server(0);
        platform.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse resp) throws IOException {
                paths.add(target);
                signed = req.getHeader("X-Zc-Developer-Signature") != null;
                lastSubDomain = req.getHeader("X-Zc-Sub-Domain");
                byte[] payload = IO.readBytes(req.getInputStream());
                ACObject body = new ACObject();
                // Octet-stream bodies, as sent by the raw HTTP client check, are not parsed as an
                // object, so lastBody stays empty for them.
                if (payload.length > 0 && !"application/octet-stream".equals(req.getContentType())) {
                    ACObjectMarshaller.unmarshal(body, payload);
                }
                lastBody = body;
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    return;
                }
                byte[] out = ACObjectMarshaller.marshal(reply);
                // Each bad reply uses up one unit of failuresLeft. Once it reaches 0, replies
                // carry replyName again.
                if (failuresLeft > 0) {
                    failuresLeft--;
                } else {
                    resp.setHeader("X-Zc-Msg-Name", replyName);
                }
                resp.setHeader("Content-Type", "application/x-zc-object");
                resp.setContentLength(out.length);
                resp.getOutputStream().write(out);
                base.setHandled(true);
            }
        });
        platform.start();
        // The retry count follows the mutable static field, and the client timeout is fixed at 500
        // ms, well below the slow-reply test's delay.
        ACConfiguration config = new ACConfiguration("config/cloudservice-conf.xml") {
            @Override
            public int getRetryCount() {
                return retries;
            }

            @Override
            public int getClientTimeout() {
                return 500;
            }
        };
        config.setRouterAddr("localhost:" + ((ServerConnector) platform.getConnectors()[0]).getLocalPort());
        ac = new ACCloud(config);
    }

    @AfterClass
    public static void stop() throws Exception {
        platform.stop();
    }

    @Before
    public void reset() {
        paths.clear();
        replyName = "X-Zc-Ack";
        reply = new ACObject();
        failuresLeft = 0;
        delay = 0;
        retries = 1;
    }

    /**
     * signed reflects only the most recently handled request, so this must run right after the
     * call under test.
     */
    private static void expectPath(String path) {
        assertEquals(path, paths.get(paths.size() - 1));
        assertTrue("request is signed", signed);
    }

    @Test
    public void eachManagerReachesItsServiceAndReadsTheReply() throws Exception {
        reply.put("value", "v");
        // Each step sets the reply the next manager must parse, then checks both the value it
        // returns and the service path it posted to.
        assertEquals("v", ac.cache().get("k"));
        expectPath("/zc-cache/v1/get");

        reply = new ACObject().put("userId", 42L);
        assertEquals(42L, ac.accountMgr(ac.newContext()).getIdByAccount("a"));
        expectPath("/zc-account/v1/getIdByAccount");

        // No new reply is set, so register reads the same userId 42 as the previous call.
        assertEquals(Long.valueOf(42L), ac.accountMgrForTest(ac.newContext()).register("e@x.y", "p", "pw").getUid());
        expectPath("/zc-account/v1/register");

        reply = new ACObject().put("result", true);
        assertTrue(ac.bindMgr(ac.newContext()).isDeviceOnline("sub", "d"));
        expectPath("/zc-bind/v1/isDeviceOnline");

        reply = new ACObject().put("timestamp", "t").put("value", 5L).put("min", 1L).put("max", 9L);
        ACPM25 pm25 = ac.weatherMgr(ac.newContext()).getLatestPM25("area");
        assertEquals("t", pm25.getTimestamp());
        // The reply's value field is read back as the average.
        assertEquals(5, pm25.getAvg());
        assertEquals(1, pm25.getMin());
        assertEquals(9, pm25.getMax());
        expectPath("/zc-pm25/v1/getLatestPM25Data");

        reply = new ACObject().put("count", 3L);
        assertEquals(3L, ac.warehouseMgr(ac.newContext()).getDeviceCount("s"));
        expectPath("/zc-warehouse/v1/getDeviceCount");
        // The count reply is reused; the fault manager is built from a sub-domain rather than a
        // context.
        assertEquals(3L, ac.deviceFaultMgr("sub").getFaultDevicesCount());
        expectPath("/zc-device-service/v1/getFaultDevicesCount");

        reply = new ACObject().put("object", new ACObject().put("temp", 20L));
        assertEquals(20L, ac.dstore("sub").findStatus(1L, "k", 1L).execute().getLong("temp"));
        expectPath("/zc-dstore/v1/findDeviceData");

        reply = new ACObject();
        ac.smsMgr(ac.newContext()).sendSmsMessage("p", 7, "c");
        expectPath("/zc-inform/v1/sendSmsMessage");
        // The int template id 7 arrives in the body as the string "7".
        assertEquals("7", lastBody.getString("template"));
        ac.emailMgr(ac.newContext()).sendEmail("a@b.c", 7, "c");
        expectPath("/zc-inform/v1/sendEmailByTemplate");
        ac.timerTaskMgr(ac.newContext()).listTasks(1L);
        expectPath("/zc-timer-task/v1/listTasks");
        ac.timerTaskMgrForTest(ac.newContext()).cleanAll();
        expectPath("/zc-timer-task/v1/cleanAllData");
        ac.bindMgrForTest(ac.newContext()).cleanAll();
        expectPath("/zc-bind/v1/cleanAllData");
        ac.publishMgr(ac.newContext()).publishDeviceProperty(1L, new ACObject().put("on", true));
        expectPath("/zc-app-gateway/v1/publishDeviceProperty");
        ac.inspireMgr(ac.newContext()).writeEvent("e", new ACObject().put("n", 1L));
        // Only the service prefix is checked for the inspire call, and likewise for feedback and
        // Suning below.
        assertTrue(paths.get(paths.size() - 1).startsWith("/zc-queryengine/"));
        reply = new ACObject().put("columns", Collections.singletonList(new ACObject()
                .put("columnName", "note").put("columnType", 1L).put("columnLength", 64L).put("description", "d")));
        assertEquals("note", ac.feedbackMgr(ac.newContext()).listColumns().get(0).getName());
        assertTrue(paths.get(paths.size() - 1).startsWith("/zc-feedback/"));
        reply = new ACObject();

        ac.sendToJDService(ac.newContext(), "phy", Collections.singletonList(new ACJDMsg("s1", "1", "now")));
        expectPath("/zc-jingdong/v1/updateDeviceStateForJingDong");
        // The first ACJDMsg argument is sent as stream_id in the first entry of the data list.
        assertEquals("s1", ((List<ACObject>) lastBody.get("data")).get(0).getString("stream_id"));
        ac.sendToSNService(ac.newContext(), "phy", Collections.singletonList(new ACSNMsg("s1", 1L)));
        assertTrue(paths.get(paths.size() - 1).startsWith("/zc-suning/"));

        // The plain HTTP client can target any URL. Here it posts to a path outside every service,
        // and the octet-stream type keeps the handler from parsing the body.
        ACHttpClient http = ac.getHttpClient("http://localhost:" + ((ServerConnector) platform.getConnectors()[0]).getLocalPort() + "/raw");
        http.setRequestMethod("POST");
        http.setHeader("Content-Type", "application/octet-stream");
        http.setEntity("x".getBytes("UTF-8"));
        assertEquals(200, http.getResponseCode());
        assertEquals("/raw", paths.get(paths.size() - 1));
    }

    @Test
    public void errorRepliesBecomeServiceExceptionsWithTheirCode() throws Exception {
        // Every call below receives an X-Zc-Err reply carrying errorCode 3999, and each must
        // surface as ACServiceException with that code.
        replyName = "X-Zc-Err";
        reply = new ACObject().put("errorCode", 3999L).put("error", "boom");
        List<Callable<Object>> calls = new ArrayList<Callable<Object>>();
        calls.add(() -> ac.cache().get("k"));
        calls.add(() -> ac.accountMgr(ac.newContext()).getIdByAccount("a"));
        calls.add(() -> ac.bindMgr(ac.newContext()).isDeviceOnline("sub", "d"));
        calls.add(() -> ac.weatherMgr(ac.newContext()).getLatestPM25("area"));
        calls.add(() -> ac.warehouseMgr(ac.newContext()).getDeviceCount("s"));
        calls.add(() -> ac.deviceFaultMgr("sub").getFaultDevicesCount());
        calls.add(() -> ac.dstore("sub").findStatus(1L, "k", 1L).execute());
        calls.add(() -> { ac.smsMgr(ac.newContext()).sendSmsMessage("p", 7, "c"); return null; });
        calls.add(() -> ac.timerTaskMgr(ac.newContext()).listTasks(1L));
        calls.add(() -> ac.store("t", ac.newContext()).scan().execute());
        for (Callable<Object> call : calls) {
            try {
                call.call();
                fail("error reply was accepted at " + paths.get(paths.size() - 1));
            } catch (ACServiceException e) {
                assertEquals(3999L, e.getErrorCode());
            }
        }
        // Exactly one request per call, so no call was skipped or sent twice.
        assertEquals(calls.size(), paths.size());

        // A different message name with a normal body is read as a success.
        replyName = "X-Zc-Done";
        reply = new ACObject().put("value", "v");
        assertEquals("a reply named neither ack nor error is no error", "v", ac.cache().get("k"));
    }

    @Test
    public void dstoreScanBoundsTakeAKeyObjectOrKeyValuePairs() throws Exception {
        // start takes a whole key object with flag false, and end takes key-value pairs with flag
        // true. Both land in scanParam, with the flag stored as _border 0 or 1.
        ac.dstore("sub").scanStatus().start(false, new ACObject().put("k", 1L)).end(true, "k", 9L).execute();
        ACObject start = ((ACObject) lastBody.get("scanParam")).get("startKeys");
        ACObject end = ((ACObject) lastBody.get("scanParam")).get("endKeys");
        assertEquals(1L, start.getLong("k"));
        assertEquals(0L, start.getLong("_border"));
        assertEquals(9L, end.getLong("k"));
        assertEquals(1L, end.getLong("_border"));
    }

    @Test
    public void productionClientsAuthenticateToTheProxyAsTheirOwnDeveloper() throws Exception {
        // Collects the decoded Basic credential, user:password text, of each request that carries
        // one.
        final List<String> users = Collections.synchronizedList(new ArrayList<String>());
        Server proxy = new Server(0);
        proxy.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse resp) throws IOException {
                String auth = req.getHeader("Proxy-Authorization");
                if (auth == null) {
                    // A request without credentials gets a 407 challenge, so the client must
                    // repeat it with Proxy-Authorization.
                    resp.setStatus(407);
                    resp.setHeader("Proxy-Authenticate", "Basic realm=\"proxy\"");
                } else {
                    users.add(new String(Base64.getDecoder().decode(auth.substring("Basic ".length())), "UTF-8"));
                }
                base.setHandled(true);
            }
        });
        proxy.start();
        try {
            ACHttpClient[] clients = new ACHttpClient[2];
            for (int i = 0; i < clients.length; i++) {
                // Two clients with developer ids 7 and 8 are built, so the check on the first
                // client's credential shows that a second configuration did not replace its
                // identity.
                final long developerId = 7 + i;
                ACConfiguration config = new ACConfiguration("config/cloudservice-conf.xml") {
                    @Override
                    public String getMode() {
                        return "production";
                    }

                    @Override
                    public long getDeveloperId() {
                        return developerId;
                    }
                };
                config.setProxyAddr("localhost:" + ((ServerConnector) proxy.getConnectors()[0]).getLocalPort());
                // The .invalid host never resolves, so this request can only be answered through
                // the proxy.
                clients[i] = new ACHttpClient(config, "http://platform.invalid/x");
            }
            assertEquals(200, clients[0].getResponseCode());
            // The credential itself is the failure message, so a failed assertion shows what was
            // sent.
            assertTrue(users.get(0), users.get(0).startsWith("7#demo#"));
        } finally {
            proxy.stop();
        }
    }

    @Test
    public void stubsAnswerInTestModeAndCallbacksDeliverReplies() throws Exception {
        ac.addServiceStub("stubbed", (req, resp) -> resp.put("echo", req.getString("in")));
        ACMsg req = new ACMsg();
        req.setName("m");
        req.put("in", "hi");
        assertEquals("hi", ac.sendToService("stubbed", 1, req).getString("echo"));
        assertTrue("a stubbed service is not sent", paths.isEmpty());

        reply = new ACObject().put("out", "back");
        final ACMsg[] got = new ACMsg[1];
        ACMsg remote = new ACMsg();
        remote.setName("m");
        // got[0] is read right after this call with no wait, so success must already have run when
        // sendToService returns.
        ac.sendToService("subA", "remote", 2, remote, new ACPayloadCallback<ACMsg>() {
            public void success(ACMsg result) { got[0] = result; }
            public void error(Exception e) { fail(e.toString()); }
        });
        assertEquals("back", got[0].getString("out"));
        // The service path is built as /<service>/v<version>/<message name>, and the sub-domain
        // travels in a header.
        expectPath("/remote/v2/m");
        assertEquals("subA", lastSubDomain);

        ac.addDeviceStub("sub", new ACDeviceStub() {
            public void handleControlMsg(String deviceName, String serviceName, ACDeviceMsg request, ACDeviceMsg response) throws Exception {
                response.setCode(request.getCode() + 1);
                response.setContent(deviceName.getBytes("UTF-8"));
            }
        });
        // The bind manager reaches the stub registered for sub-domain sub: code 64 comes back as
        // 65, and the content is the device name d.
        ACDeviceMsg answer = ac.bindMgr(ac.newContext()).sendToDevice("sub", "d", new ACDeviceMsg(64, new byte[0]), 1000);
        assertEquals(65, answer.getCode());
        assertEquals("d", new String(answer.getContent(), "UTF-8"));
    }

    @Test
    public void failedSendsAreRetriedUpToTheRetryCountOverTheRouterList() throws Exception {
        // With retries 3 and two bad replies, the third attempt succeeds, so three requests are
        // seen.
        retries = 3;
        failuresLeft = 2;
        reply.put("value", "v");
        assertEquals("v", ac.cache().get("k"));
        assertEquals(3, paths.size());

        reset();
        // With retries 1, a single bad reply is final, and the error names the missing message
        // name.
        failuresLeft = 1;
        try {
            ac.cache().get("k");
            fail("a single attempt must fail");
        } catch (Exception e) {
            assertEquals("no msg name", e.getMessage());
        }
        assertEquals(1, paths.size());

        String router = ac.getACConfig().getRouterAddr().substring("http://".length());
        ac.getACConfig().setRouterAddr(" " + router + " ,http://" + router);
        try {
            assertEquals(null, ac.cache().get("k"));
            assertEquals(null, ac.cache().get("k"));
        } finally {
            // Restored in finally so later tests still reach the server even if an assertion
            // fails.
            ac.getACConfig().setRouterAddr(router);
        }
    }

    @Test
    public void aReplySlowerThanTheClientTimeoutFails() throws Exception {
        // A 1500 ms delay against the 500 ms client timeout. The elapsed-time check shows the
        // client gave up before the reply was sent.
        delay = 1500;
        long started = System.currentTimeMillis();
        try {
            ac.cache().get("k");
            fail("slow reply was accepted");
        } catch (java.util.concurrent.TimeoutException e) {
            assertTrue(System.currentTimeMillis() - started < 1500);
        }
    }

    @Test
    public void filtersAndJoinsRejectBadClauses() {
        try {
            // An int array is not an accepted filter value.
            ac.filter().whereEqualTo("a", new int[]{1});
            fail("int[] accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // and is only allowed after a where.
            ac.innerJoin("b").and(ac.filter().whereEqualTo("x", 1L));
            fail("and before where accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A join accepts only one where.
            ac.innerJoin("b").where(ac.filter().whereEqualTo("x", 1L)).where(ac.filter().whereEqualTo("y", 2L));
            fail("second where accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
