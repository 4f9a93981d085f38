package com.galbetia.jmxmon;

import org.apache.commons.configuration.Configuration;

/**
 * JVM monitoring settings: the JMX ports to watch (from the "jmx.ports" setting) and the
 * service identity that tags each figure.
 */
public enum Config {
    I;

    private String[] jmxPorts;
    private String serviceName;
    private String serviceVersion;
    private String containerId;
    /**
     * step stays 0 until setStep runs.
     */
    private int step;

    public void init(Configuration configuration) {
        // Only jmx.ports is read from the Configuration; getJmxPorts returns null if it is called
        // before init.
        jmxPorts = configuration.getStringArray("jmx.ports");
    }

    public String[] getJmxPorts() { return jmxPorts; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    public String getServiceVersion() { return serviceVersion; }
    public void setServiceVersion(String serviceVersion) { this.serviceVersion = serviceVersion; }
    public String getContainerId() { return containerId; }
    public void setContainerId(String containerId) { this.containerId = containerId; }
    public int getStep() { return step; }
    public void setStep(int step) { this.step = step; }
}
