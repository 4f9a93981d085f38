/*
 * Boots the program from an XML configuration and either runs a one-shot cron job or serves an
 * ACService over Jetty HTTP. main loads the configuration, creates the configured service class by
 * reflection and picks a branch by service type. In the service branch it builds an ACServer,
 * whose start wires a bounded thread pool, one HTTP connector and an ACServletHandler around the
 * service, and whose join then blocks until Jetty stops. start must run before join, because start
 * creates the server field that join uses. Both branches end in System.exit, with -1 on any caught
 * failure.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfiguration;
import com.galbetia.jmxmon.Config;
import com.galbetia.service.AC;
import com.galbetia.service.ACCronJob;
import com.galbetia.service.ACService;

import org.apache.commons.configuration.ConfigurationException;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.BlockingArrayQueue;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Run the service with Jetty
 *
 */
public class ACServer {
    private static final Logger logger = LoggerFactory
            .getLogger(ACServer.class);

    /**
     * Used in place of the configured service port whenever the mode is "production".
     */
    private static final int ONLINE_INTERNAL_PORT = 14129;

    private AC ac;
    private Server server;
    private ACService service;
    private ACConfiguration config;
    private int port;

    public ACServer(AC ac, ACService service, ACConfiguration config,
                    int port) {
        this.ac = ac;
        this.service = service;
        this.config = config;
        this.port = port;
    }

    /**
     * Start service with Jetty
     */
    public void start() throws Exception {
        // Arguments are max threads, min threads, a 60000 ms idle timeout and a job queue whose
        // initial size and growth step are the min thread count and whose size is capped by the
        // configured max capacity.
        QueuedThreadPool pool = new QueuedThreadPool(config.getJettyMaxThreads(),
                config.getJettyMinThreads(), 60000, new BlockingArrayQueue(config.getJettyMinThreads(),
                config.getJettyMinThreads(), config.getJettyMaxCapacity()));
        server = new Server(pool);

		HttpConfiguration httpConfig = new HttpConfiguration();
		ServerConnector http = new ServerConnector(server,
				new HttpConnectionFactory(httpConfig));
		http.setPort(port);
        server.addConnector(http);

		// The handler receives both the AC environment and the service, so every request is
		// dispatched through this one handler.
		server.setHandler(new ACServletHandler(ac, service));
        server.start();
    }

    /**
     * Wait for service termination
     */
    public void join() throws Exception {
        // Blocks the calling thread until the Jetty server stops.
        server.join();
    }

    /**
     * Main function for this service
     *
     * @param args
     *            command arguments
     */
    public static void main(String[] args) throws Exception {
        String configPath = "./config";
        logger.info("Starting service...");
        String configFile = System.getProperty("conf_file", "cloudservice-conf.xml");
        ACConfiguration config;
        try {
            try {
                // If the file under ./config cannot be loaded, the same file name is tried under
                // ./package/config before giving up.
                config = new ACConfiguration(configPath + "/" + configFile);
            } catch (ConfigurationException e) {
                config = new ACConfiguration("./package/config/" + configFile);
            }
            config.dumpConfig();

			// Set statically before any handler is constructed.
			ACServletHandler.setLogFilterLevel(config.getDefaultLogFilterLevel());

            String clsName;
            clsName = config.getServiceClass();
            @SuppressWarnings("rawtypes")
            Class cls = Class.forName(clsName);

            // Case-insensitive, so "CronJob" also selects the one-shot branch; any other type
            // starts the HTTP service.
            if (config.getServiceType().equalsIgnoreCase("cronjob")) {
                @SuppressWarnings("resource")
                AC ac = new ACCloud(config);
                @SuppressWarnings("unchecked")
                ACCronJob job = (ACCronJob) cls.newInstance();
                job.setEnv(ac);
                logger.info("Start CronJob " + config.getServiceName() + " ok.");
                int status = job.run();
                logger.info("CronJob " + config.getServiceName() + " finished.");
                // The job's return value becomes the process exit code.
                System.exit(status);
            } else {
                if (config.getJmxFlag()) {
                    Config.I.init(config.getConfigInstance());
                    logger.info("Start jmx monitor ok.");
                }

                ACThreadPool.init();
                ACServer server;
                @SuppressWarnings("unchecked")
                ACService service = (ACService) cls.newInstance();
                @SuppressWarnings("resource")
                AC ac = new ACCloud(config);
                // The environment is injected before init, and the server is later built from
                // service.getAc() rather than the local ac.
                service.setEnv(ac);
                service.init();

                // For example, mode "production" listens on 14129, while "test" listens on the
                // configured service port.
                if (!config.getMode().equalsIgnoreCase("production")) {
                    server = new ACServer(service.getAc(), service, config,
                            config.getServicePort());
                } else {
                    server = new ACServer(service.getAc(), service, config,
                            ONLINE_INTERNAL_PORT);
                }
                server.start();
                logger.info("Start service " + config.getServiceName() + " ok.");
                server.join();
                System.exit(0);
            }
        } catch (ConfigurationException e) {
            logger.error("load config file[" + configPath + "/" + configFile + "] error: ", e);
            System.exit(-1);
        } catch (Exception e) {
            // Any other failure, including from reflection or job.run, is logged and ends the
            // process with -1.
            e.printStackTrace();
            logger.error("Exception in running service: " + e.getMessage());
            System.exit(-1);
        }
    }
}
