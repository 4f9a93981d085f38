/*
 * The constructor loads the XML file once and copies the router address, proxy address and key
 * pair into ACConfig at that point. Every other getter reads the loaded XML again on each call and
 * applies its default when the key is absent. dumpConfig logs the loaded keys, and
 * getConfigInstance exposes the raw configuration for keys without a getter.
 */
package com.galbetia.common;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Iterator;

/**
 * The service's settings, read from an XML file: what to run (service class, type, name, version),
 * where (mode, port, Jetty pool sizes), as whom (developer id, major domain, key pair) and through
 * which router.
 */
public class ACConfiguration extends ACConfig {
    private static final Logger logger = LoggerFactory.getLogger(ACConfiguration.class);

    private XMLConfiguration configuration;

    public ACConfiguration(String path) throws ConfigurationException {
        // A file that cannot be loaded raises ConfigurationException, so no ACConfiguration exists
        // without a parsed file.
        configuration = new XMLConfiguration(path);
        // Missing addresses and keys become empty strings rather than nulls before they reach the
        // ACConfig setters.
        setRouterAddr(configuration.getString("service.router-address", ""));
        setProxyAddr(configuration.getString("service.proxy-address", ""));
        setAuthKeyPair(configuration.getString("developer.access-key", ""),
                configuration.getString("developer.secret-key", ""));
    }

    /**
     * Every key ending in secret-key is skipped, so developer.secret-key never reaches the log,
     * while developer.access-key is logged.
     */
    public void dumpConfig() {
        Iterator<String> keys = configuration.getKeys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.endsWith("secret-key")) {
                logger.info(key + " = " + configuration.getString(key));
            }
        }
    }

    public XMLConfiguration getConfigInstance() {
        return configuration;
    }

    @Override
    public long getDeveloperId() {
        // There is no default here; with Commons Configuration, a missing developer.id throws
        // instead of returning 0.
        return configuration.getLong("developer.id");
    }

    @Override
    public String getMajorDomain() {
        return configuration.getString("developer.major-domain");
    }

    @Override
    public String getMode() {
        // Defaults to TEST_MODE; ACBindManager compares this value with "production", ignoring
        // case, to decide whether device stubs may answer.
        return configuration.getString("service.mode", TEST_MODE);
    }

    @Override
    public String getServiceName() {
        return configuration.getString("service.name", "");
    }

    public String getServiceClass() {
        // Without a default, getString returns null when service.class is absent.
        return configuration.getString("service.class");
    }

    public String getServiceType() {
        return configuration.getString("service.type", "service");
    }

    public int getServicePort() {
        // There is no default, so a missing service.port throws rather than choosing a port.
        return configuration.getInt("service.port");
    }

    public int getServiceMajorVersion() {
        return configuration.getInt("service.major-version", 1);
    }

    public int getServiceMinorVersion() {
        return configuration.getInt("service.minor-version", 0);
    }

    public int getServicePatchVersion() {
        return configuration.getInt("service.patch-version", 0);
    }

    @Override
    public int getServiceVersion() {
        // Only the major part counts; versions 2.3.1 and 2.0.0 both give 2.
        return getServiceMajorVersion();
    }

    public String getDefaultLogFilterLevel() {
        return configuration.getString("service.log-filter-level", "info");
    }

    public boolean getJmxFlag() {
        return configuration.getBoolean("jmx.enable", false);
    }

    public int getJettyMaxThreads() {
        // The Jetty settings default to 200 maximum threads, 8 minimum threads and a capacity of
        // 10000.
        return configuration.getInt("jetty.max-threads", 200);
    }

    public int getJettyMinThreads() {
        return configuration.getInt("jetty.min-threads", 8);
    }

    public int getJettyMaxCapacity() {
        return configuration.getInt("jetty.max-capacity", 10000);
    }
}
