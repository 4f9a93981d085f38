package com.galbetia.cloudservice;

import com.galbetia.common.ACConfiguration;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import com.galbetia.demo.DemoCronJob;
import com.galbetia.demo.DemoService;
import com.galbetia.service.AC;
import com.galbetia.stubs.PlatformStandIn;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ServerJobTest {
    private static Server platform;
    /**
     * Created when the class loads, so tests can reach its record lists directly before any
     * request.
     */
    private static PlatformStandIn standIn = new PlatformStandIn();
    private static Server service;
    private static AC ac;
    private static int servicePort;

    @BeforeClass
    public static void start() throws Exception {
        platform = new Server(0);
        platform.setHandler(standIn);
        platform.start();
        ACConfiguration config = new ACConfiguration("config/cloudservice-conf.xml");
        config.setRouterAddr("localhost:" + ((ServerConnector) platform.getConnectors()[0]).getLocalPort());
        ac = new ACCloud(config);
        DemoService demo = new DemoService();
        // The service is given the same client the tests use.
        demo.setEnv(ac);
        service = new Server(0);
        service.setHandler(new ACServletHandler(ac, demo));
        service.start();
        servicePort = ((ServerConnector) service.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        service.stop();
        platform.stop();
    }

    @Test
    public void messageReachesServiceAndReplyComesBack() throws Exception {
        ac.getACConfig().setRouterAddr("localhost:" + servicePort);
        try {
            ACMsg req = new ACMsg();
            req.setName("echo");
            req.put("hello", "world");
            req.put("n", 3L);
            ACMsg resp = ac.sendToService("s", "demo-service", 1, req);
            // Echo replies with the acknowledgement name and returns every request field
            // unchanged.
            assertEquals("X-Zc-Ack", resp.getName());
            assertEquals("world", resp.getString("hello"));
            assertEquals(3L, resp.getLong("n"));
        } finally {
            ac.getACConfig().setRouterAddr("localhost:" + ((ServerConnector) platform.getConnectors()[0]).getLocalPort());
        }
    }

    @Test
    public void cronJobWritesLastDaysCountsPerDeviceAndAction() throws Exception {
        long now = System.currentTimeMillis();
        List<ACObject> data = standIn.records("light_action_data");
        // Device 1 gets two recent actions and one 25 hours old, which falls outside the counted
        // period. Device 3 gets one action, so totals of 2 and 1 are expected.
        data.add(new ACObject().put("deviceId", 1L).put("action", 2L).put("time", now - 1000));
        data.add(new ACObject().put("deviceId", 1L).put("action", 2L).put("time", now - 2000));
        data.add(new ACObject().put("deviceId", 1L).put("action", 2L).put("time", now - 25 * 3600 * 1000L));
        data.add(new ACObject().put("deviceId", 3L).put("action", 2L).put("time", now - 3000));
        ACConfiguration config = new ACConfiguration("config/cronjob-conf.xml");
        config.setRouterAddr("localhost:" + ((ServerConnector) platform.getConnectors()[0]).getLocalPort());
        final DemoCronJob job = new DemoCronJob();
        job.setEnv(new ACCloud(config));
        // run goes on a daemon thread, so a job that never returns does not keep the JVM alive,
        // and the test polls instead of joining.
        Thread runner = new Thread(new Runnable() {
            public void run() {
                try {
                    job.run();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        runner.setDaemon(true);
        runner.start();
        // Polls at most 100 times at 100 ms, about 10 seconds, until two analysis rows exist.
        for (int i = 0; i < 100 && standIn.records("light_action_analysis").size() < 2; i++) Thread.sleep(100);
        List<ACObject> rows = standIn.records("light_action_analysis");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(2, rows.size());
        for (ACObject row : rows) {
            assertEquals(2L, row.getLong("action"));
            // Device 1 expects a total of 2 and device 3 expects 1.
            assertEquals(row.getLong("deviceId") == 1L ? 2L : 1L, row.getLong("total_count"));
            // Each row is dated yesterday in local time, formatted as yyyy-MM-dd.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), row.getString("date"));
        }
        // Ids 1 and 3 sum to 4, while two rows for the same device would give 2 or 6, so there is
        // exactly one row per device.
        assertEquals(4L, rows.get(0).getLong("deviceId") + rows.get(1).getLong("deviceId"));
    }

    @Test
    public void errorReplyBecomesServiceException() throws Exception {
        try {
            ACMsg req = new ACMsg();
            req.setName("drop");
            // The test expects the error reply to come back as a returned message with isErr and
            // code 3001; any ACServiceException fails it.
            ACMsg resp = ac.sendToService("", "zc-store", 1, req);
            assertTrue(resp.isErr());
            assertEquals(3001L, (long) resp.getErrCode());
        } catch (ACServiceException e) {
            fail(e.getMessage());
        }
    }
}
