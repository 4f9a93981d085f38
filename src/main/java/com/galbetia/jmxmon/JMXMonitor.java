/*
 * CollectJvmInfo builds five FalconItem figures from the platform MXBeans. It tags each one with
 * the service name and version, the container id and the step taken from Config.I, so those values
 * need to be set before it runs.
 */
package com.galbetia.jmxmon;

import com.galbetia.jmxmon.bean.FalconItem;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads this JVM's heap, thread and garbage-collection figures from its MXBeans.
 */
public class JMXMonitor {
    public static List<FalconItem> CollectJvmInfo() {
        Config c = Config.I;
        String tags = "service=" + c.getServiceName() + ",version=" + c.getServiceVersion();
        // Time is in whole seconds, so 12345 ms becomes 12.
        long now = System.currentTimeMillis() / 1000;
        List<FalconItem> items = new ArrayList<FalconItem>();
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        items.add(new FalconItem("jvm.heap.used", c.getContainerId(), tags, heap.getUsed(), now, c.getStep(), "GAUGE"));
        items.add(new FalconItem("jvm.heap.committed", c.getContainerId(), tags, heap.getCommitted(), now, c.getStep(), "GAUGE"));
        items.add(new FalconItem("jvm.thread.count", c.getContainerId(), tags,
                ManagementFactory.getThreadMXBean().getThreadCount(), now, c.getStep(), "GAUGE"));
        long gcCount = 0, gcTime = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            // A collector reports -1 when a figure is unavailable, and Math.max turns that into 0
            // so it does not lower the sum; for example, counts of 5 and -1 add up to 5.
            gcCount += Math.max(0, gc.getCollectionCount());
            gcTime += Math.max(0, gc.getCollectionTime());
        }
        // Counts and times are summed over all collectors and sent as COUNTER, while the heap and
        // thread figures are sent as GAUGE.
        items.add(new FalconItem("jvm.gc.count", c.getContainerId(), tags, gcCount, now, c.getStep(), "COUNTER"));
        items.add(new FalconItem("jvm.gc.time", c.getContainerId(), tags, gcTime, now, c.getStep(), "COUNTER"));
        return items;
    }
}
