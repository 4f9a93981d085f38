/*
 * Wraps an ACObject response and reads its "result" entry, whose shape depends on the subclass:
 * Aggregate expects a list of time-bucketed rows, while Session reads a single stats object, a
 * distribution list, or a column/values table. Some readers rewrite the wrapped rows in place.
 * They turn text timestamps into epoch milliseconds under camelCase keys and copy the first group
 * into "group", so later calls see the rewritten rows. getTime is the shared timestamp parser, and
 * the two bean classes are flat typed copies of one row each.
 */
package com.galbetia.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ACInspireResp {
    /**
     * Stored as passed and mutated directly by the subclasses, so rewrites show in every holder of
     * the same ACObject.
     */
    protected ACObject object;

    public ACInspireResp(ACObject object) {
        this.object = object;
    }

    public ACObject getObject() {
        return object;
    }

    @Override
    public String toString() {
        return object.toString();
    }

    public static class Aggregate extends ACInspireResp {
        public Aggregate(ACObject resp) {
            super(resp);
        }

        /**
         * Rewrites leading rows in place and returns the wrapped object. Each row with start_time
         * gets startTime/endTime in milliseconds and loses the text keys. The loop stops at the
         * first row without start_time, so a second call stops at row one and changes nothing.
         */
        @Override
        public ACObject getObject() {
            List<ACObject> list = object.get("result");
            for (ACObject o : list) {
                if (o.contains("start_time")) {
                    long startTime = getTime(o.getString("start_time"));
                    long endTime = getTime(o.getString("end_time"));
                    List<Object> groups = o.get("groups");
                    // Only the first group is copied to "group"; an empty groups list throws
                    // IndexOutOfBoundsException here.
                    if (groups != null)
                        o.put("group", groups.get(0));
                    o.put("startTime", startTime);
                    o.put("endTime", endTime);
                    o.delete("start_time");
                    o.delete("end_time");
                } else {
                    break;
                }
            }
            return super.getObject();
        }

        /**
         * Takes times from startTime/endTime when getObject already rewrote the row and parses the
         * text keys otherwise, so it gives the same beans before or after getObject; groups is
         * passed by reference.
         */
        public List<AggregateBean> getResult() {
            List<AggregateBean> result = new ArrayList<>();
            List<ACObject> list = object.get("result");
            for (ACObject o : list) {
                long startTime, endTime;
                if (o.contains("startTime")) {
                    startTime = o.getLong("startTime");
                    endTime = o.getLong("endTime");
                } else {
                    startTime = getTime(o.getString("start_time"));
                    endTime = getTime(o.getString("end_time"));
                }
                List<Object> groups = o.get("groups");
                AggregateBean bean = new AggregateBean(startTime, endTime, groups, o.getDouble("result"));
                result.add(bean);
            }
            return result;
        }
    }

    /**
     * Each accessor assumes one shape of "result" (stats object, bucket list, or column table) and
     * fails on a cast if given another.
     */
    public static class Session extends ACInspireResp {

        private long count;
        private double avgTime;
        private long maxTime;
        private long sumTime;

        public Session(ACObject resp) {
            super(resp);
        }

        public long getCount() {
            ACObject result = object.get("result");
            // A count stored as anything but a Long fails here.
            return result.get("count");
        }

        public double getAvgTime() {
            ACObject result = object.get("result");
            return result.getDouble("avg_time_long");
        }

        public double getMaxTime() {
            ACObject result = object.get("result");
            return result.getDouble("max_time_long");
        }

        public double getSumTime() {
            ACObject result = object.get("result");
            return result.getDouble("sum_time_long");
        }

        /**
         * Only a list result is touched: each row's first group is copied to "group" until a row
         * without groups. Unlike Aggregate, rows keep their groups list.
         */
        @Override
        public ACObject getObject() {
            Object o = object.get("result");
            if (o instanceof List) {
                List<ACObject> list = object.get("result");
                for (ACObject obj : list) {
                    List<Object> groups = obj.get("groups");
                    if (groups == null)
                        break;
                    obj.put("group", groups.get(0));
                }
            }
            return super.getObject();
        }

        public List<SessionBean> getDistributionResult() {
            List<SessionBean> result = new ArrayList<>();
            List<ACObject> list = object.get("result");
            for (ACObject o : list) {
                long left = o.getLong("left");
                long right = o.getLong("right");
                long count = o.getLong("count");
                List<Object> groups = o.get("groups");
                SessionBean bean = new SessionBean(left, right, groups, count);
                result.add(bean);
            }
            return result;
        }

        /**
         * Maps the i-th entry of a row's values to the i-th column name, parsing
         * start_time/end_time into startTime/endTime. For columns [start_time, count] and values
         * ["…00.123456+0800", 7], the row gains startTime in milliseconds and count 7, and values
         * is removed. Converted rows then hit the null check on a later call. A missing row list
         * yields a new empty list that is not stored back.
         */
        public List<ACObject> getList() {
            List<String> columns = ((ACObject) object.get("result")).get("column");
            List<ACObject> objects = ((ACObject) object.get("result")).get("result");
            if (objects == null)
                objects = new ArrayList<>();
            for (ACObject o : objects) {
                List list = (List)o.get("values");
                if (list == null)
                    continue;
                // Loops by column count, so a shorter values list throws
                // IndexOutOfBoundsException.
                for (int i=0;i<columns.size();i++) {
                    String column = columns.get(i);
                    switch (column) {
                        case "start_time":
                            o.put("startTime", getTime(list.get(i).toString()));
                            break;
                        case "end_time":
                            o.put("endTime", getTime(list.get(i).toString()));
                            break;
                        default:
                            o.put(column, list.get(i));
                    }
                }
                o.delete("values");
            }
            return objects;
        }

        @Override
        public String toString() {
            return object.toString();
        }
    }

    public static class AggregateBean {
        public long startTime, endTime;
        public List<Object> groups;
        public double result;

        public AggregateBean(long startTime, long endTime, List<Object> groups, double result) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.groups = groups;
            this.result = result;
        }

        @Override
        public String toString() {
            return "AggregateBean{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", groups='" + groups + '\'' +
                    ", result=" + result +
                    '}';
        }
    }

    public static class SessionBean {
        public long left, right;
        public List<Object> groups;
        public long count;

        public SessionBean(long left, long right, List<Object> groups, long count) {
            this.left = left;
            this.right = right;
            this.groups = groups;
            this.count = count;
        }

        @Override
        public String toString() {
            return "SessionBean{" +
                    "left=" + left +
                    ", right=" + right +
                    ", groups=" + groups +
                    ", count=" + count +
                    '}';
        }
    }

    /**
     * Cuts out the three characters before the last five, so "…10:00:00.123456+0800" becomes
     * "…10:00:00.123+0800" and fits the millisecond pattern. On a parse error, the stack trace is
     * printed and 0 is returned. Strings under eight characters throw from substring instead.
     */
    public static long getTime(String time) {
        // Built per call because SimpleDateFormat holds mutable parse state.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
        try {
            return format.parse(time.substring(0, time.length() - 8) + time.substring(time.length() - 5)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
