/*
 * Accumulates per-API call statistics between reads. recordAPI adds each call to the meter for its
 * API name, creating the meter on first use. getAndResetMetrics swaps the whole map for an empty
 * one under the same lock, then turns each meter into five gauge items outside the lock. Recording
 * and reading may run on different threads. Because both touch the meters field only while holding
 * the lock, a call recorded after the swap lands in the next period and is never counted twice.
 */
package com.galbetia.metric;

import com.galbetia.jmxmon.bean.FalconItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts handled messages per API: calls, failures, latency, and how many took longer than the
 * timeout. Reading the figures starts a new period.
 */
public class ACAPIMetricMeter {
    private static class Meter {
        long count;
        long failed;
        long totalLatency;
        long maxLatency;
        /**
         * Every latency is kept so that slow calls can be counted at read time against whatever
         * timeout the reader passes. The list grows by one entry per call until the next reset.
         */
        List<Integer> latencies = new ArrayList<Integer>();
    }

    private Map<String, Meter> meters = new HashMap<String, Meter>();

    public synchronized void recordAPI(String name, int latency, boolean success) {
        Meter meter = meters.get(name);
        if (meter == null) {
            meter = new Meter();
            meters.put(name, meter);
        }
        meter.count++;
        if (!success) {
            meter.failed++;
        }
        meter.totalLatency += latency;
        meter.maxLatency = Math.max(meter.maxLatency, latency);
        meter.latencies.add(latency);
    }

    public List<FalconItem> getAndResetMetrics(String serviceName, String serviceVersion, String containerId,
                                               int step, int timeout) {
        Map<String, Meter> current;
        synchronized (this) {
            current = meters;
            meters = new HashMap<String, Meter>();
        }
        // Epoch seconds, shared by every item produced in this read.
        long now = System.currentTimeMillis() / 1000;
        List<FalconItem> items = new ArrayList<FalconItem>();
        for (Map.Entry<String, Meter> entry : current.entrySet()) {
            Meter m = entry.getValue();
            String tags = "service=" + serviceName + ",version=" + serviceVersion + ",api=" + entry.getKey();
            long slow = 0;
            for (int latency : m.latencies) {
                // Strictly greater than: with timeout 100 and latencies 90, 100 and 120, only 120
                // is counted, giving 1.
                if (latency > timeout) {
                    slow++;
                }
            }
            items.add(new FalconItem("api.count", containerId, tags, m.count, now, step, "GAUGE"));
            items.add(new FalconItem("api.failed", containerId, tags, m.failed, now, step, "GAUGE"));
            // count is at least 1 for every meter in the map, because a meter is only created
            // inside recordAPI, which increments it at once. For example, latencies 10 and 30 give
            // 40 / 2 = 20.0.
            items.add(new FalconItem("api.latency.avg", containerId, tags, (double) m.totalLatency / m.count, now, step, "GAUGE"));
            items.add(new FalconItem("api.latency.max", containerId, tags, m.maxLatency, now, step, "GAUGE"));
            items.add(new FalconItem("api.timeout", containerId, tags, slow, now, step, "GAUGE"));
        }
        return items;
    }
}
