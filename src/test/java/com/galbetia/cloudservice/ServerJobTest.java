package com.galbetia.cloudservice;

import com.galbetia.common.ACConfiguration;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACServiceException;
import com.galbetia.demo.DemoService;
import com.galbetia.service.AC;
import com.galbetia.stubs.PlatformStandIn;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ServerJobTest {
    private static Server platform;
    private static Server service;
    private static AC ac;
    private static int servicePort;

    @BeforeClass
    public static void start() throws Exception {
        platform = new Server(0);
        platform.setHandler(new PlatformStandIn());
        platform.start();
        ACConfiguration config = new ACConfiguration("config/cloudservice-conf.xml");
        config.setRouterAddr("localhost:" + ((ServerConnector) platform.getConnectors()[0]).getLocalPort());
        ac = new ACCloud(config);
        DemoService demo = new DemoService();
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
            assertEquals("X-Zc-Ack", resp.getName());
            assertEquals("world", resp.getString("hello"));
            assertEquals(3L, resp.getLong("n"));
        } finally {
            ac.getACConfig().setRouterAddr("localhost:" + ((ServerConnector) platform.getConnectors()[0]).getLocalPort());
        }
    }

    @Test
    public void storeScanGroupsAndCountsCreatedRecords() throws Exception {
        long now = System.currentTimeMillis();
        ac.store("t", ac.newContext("")).create("deviceId", 1L, "action", 2L).put("time", now).execute();
        ac.store("t", ac.newContext("")).create("deviceId", 1L, "action", 2L).put("time", now).execute();
        ac.store("t", ac.newContext("")).create("deviceId", 1L, "action", 2L).put("time", now - 100000000L).execute();
        List<com.galbetia.common.ACObject> rows = ac.store("t", ac.newContext("")).scan()
                .select("deviceId", "action")
                .where(ac.filter().whereGreaterThanOrEqualTo("time", now - 1000))
                .and(ac.filter().andLessThanOrEqualTo("time", now + 1000))
                .groupBy("action").count().execute();
        assertEquals(1, rows.size());
        assertEquals(2L, rows.get(0).getLong("_count"));
    }

    @Test
    public void errorReplyBecomesServiceException() throws Exception {
        try {
            ACMsg req = new ACMsg();
            req.setName("drop");
            ACMsg resp = ac.sendToService("", "zc-store", 1, req);
            assertTrue(resp.isErr());
            assertEquals(3001L, (long) resp.getErrCode());
        } catch (ACServiceException e) {
            fail(e.getMessage());
        }
    }
}
