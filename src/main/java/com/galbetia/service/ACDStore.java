/*
 * Abstract time-series and status store for device data. Each operation is a fluent builder
 * returned by an abstract factory: setters return the same builder so calls chain, and a final
 * execute, publish or report call runs it. The factories take a device id and, for history, a
 * timestamp, plus varargs key columns. The public static fields are shared flag, type and name
 * values that callers pass into these builders.
 */
package com.galbetia.service;

import com.galbetia.common.ACDStoreIter;
import com.galbetia.common.ACFilter;
import com.galbetia.common.ACObject;

import java.util.List;

abstract public class ACDStore {

    /**
     * AND and OR are long flag values, like ASC and DESC below.
     */
    public static long AND = 1L;
    public static long OR = 2L;

    // sort order definitions
    public static long ASC = 1L;
    public static long DESC = 2L;

    // scan range type definitions
    public static int INCLUDE = 1;
    public static int EXCLUDE = 0;
    public static int BOTH = 0;

    // store type
    public static int STATUS = 1;
    /**
     * STATUS and HISTORY are int store types, the kind of value Create.setStoreType accepts.
     */
    public static int HISTORY = 2;

    // device tag store
    public static int DEVICE = 1;

    // default column definitions
    public static String DEVICE_ID = "id";
    public static String TIMESTAMP = "timestamp";

    // aggregation functions
    public static String AGGR_SUM = "sum";
    /**
     * The aggregation names are plain strings, so they can be passed straight to
     * Statistics.addStatistic.
     */
    public static String AGGR_AVG = "avg";
    public static String AGGR_MAX = "max";
    public static String AGGR_MIN = "min";
    public static String AGGR_FIRST = "first";
    public static String AGGR_LAST = "last";
    public static String AGGR_COUNT = "count";

    // time interval functions
    public static String INTERVAL_SECONDS = "seconds";
    /**
     * Unit names for Statistics.interval, startRelative and endRelativeTime, which all take the
     * unit as a String.
     */
    public static String INTERVAL_MINUTES = "minutes";
    public static String INTERVAL_HOURS = "hours";
    public static String INTERVAL_DAYS = "days";
    public static String INTERVAL_WEEKS = "weeks";
    public static String INTERVAL_MONTHS = "months";

    public interface Publish {
        /**
         * Collects one key-value pair and returns the builder, so puts chain before execute.
         */
        Publish put(String key, Object value);

        void execute() throws Exception;
    }

    public interface Create {
        Create put(String key, Object value);

        void execute() throws Exception;

        void publish() throws Exception; // do not save, just publish

        void execute(boolean synchronize) throws Exception; // synchronize data replication

        /**
         * Unlike the other Create methods, this returns nothing, so it cannot be chained.
         */
        void setStoreType(int storeType);
    }

    public interface Find {
        Find select(String... fields);

        ACObject execute() throws Exception;
    }

    public interface Scan {
        /**
         * Returns an ACObject rather than the builder, so it can be called without ending the
         * chain.
         */
        ACObject getScanParam();

        Scan select(String... fields);

        /**
         * The boolean sets whether the bound applies to the range, and the long is the time; the
         * single-argument overload below sets only the time.
         */
        Scan startTime(boolean startTimeRange, long startTime);

        Scan endTime(boolean endTimeRange, long endTime);

        Scan startTime(long startTime);

        Scan endTime(long endTime);

        /**
         * row holds key-column values, in the same varargs form as the factory keys.
         */
        Scan start(boolean startRange, Object... row);

        Scan end(boolean endRange, Object... row);

        Scan offset(long offset);

        Scan limit(long limit);

        Scan where(ACFilter filter);

        Scan and(ACFilter filter);

        Scan or(ACFilter filter);

        Scan orderByAsc(String... fields);

        Scan orderByTimeAsc();

        Scan orderByDesc(String... fields);

        Scan orderByTimeDesc();

        Scan groupBy(String... fields);

        Scan count(String... fields);

        Scan sum(String... fields);

        Scan avg(String... fields);

        Scan max(String... fields);

        Scan min(String... fields);

        List<ACObject> execute() throws Exception;
    }

    public interface Export {
        Export startTime(long startTime);

        Export endTime(long endTime);

        /**
         * Returns an ACDStoreIter instead of a List, unlike Scan and Statistics.
         */
        ACDStoreIter execute() throws Exception;
    }

    public interface Statistics {
        Statistics startAbsoluteTime(long startTime);

        Statistics startRelative(long startTime, String unit);

        Statistics endAbsoluteTime(long endTime);

        Statistics endRelativeTime(long endTime, String unit);

        Statistics timeZone(String timeZone);

        Statistics interval(long step, String unit);

        /**
         * One field with one or more aggregation names; call it again for further fields.
         */
        Statistics addStatistic(String field, String... aggregation);

        List<ACObject> execute() throws Exception;
    }

    public interface Clear {
        void execute() throws Exception;
    }

    public abstract Publish publish(long deviceId, Object... key);

    public abstract Create create(long deviceId, long timestamp, Object... key);

    public abstract Create createHistory(long deviceId, long timestamp, Object... key);

    // if scan millisecond, then only latest millisecond data is picked
    public abstract Scan scanHistory(long timestamp, Object... key);

    public abstract Scan scanStatus(Object... key);

    // currently only millisecond is supported
    public abstract Find findHistory(long deviceId, long timestamp, Object... key);

    public abstract Find findStatus(long deviceId, Object... key);

    public abstract Export exportHistory(long deviceId);

    public abstract Export exportStatus();

    public abstract Statistics statisticsHistory(long deviceId);

    // Clear interface is provided for test purpose only.
    // use it carefully in running product environment
    public abstract Clear clear(long deviceId);
}
