/*
 * Implements the ACDStore device-data API as builder objects. Each builder assembles an ACObject
 * of parameters and, on execute(), sends it as a named ACMsg to the store service through
 * ACClient. The outer factory methods (create, createHistory, findHistory, findStatus,
 * scanHistory, scanStatus, statisticsHistory, clear, exportHistory, exportStatus, publish) check
 * the device id and the first key/value arguments, fix the store and class types, and return a
 * builder that callers refine with chained calls. The execute() of Create, Find, Statistics, Clear
 * and Scan share one error path: an error response is logged and rethrown as ACServiceException
 * tagged with the configured store service name. Publish sends through an ACPublishMgr, and Export
 * hands off to ACDStoreIter.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACDStoreIter;
import com.galbetia.common.ACFilter;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import com.galbetia.service.ACDStore;
import com.galbetia.service.ACPublishMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The inner builder classes are non-static, so every builder reads config, client, context and
 * publishMgr through the ACDStoreClient that created it.
 */
public class ACDStoreClient extends ACDStore {
    private static final Logger logger = LoggerFactory.getLogger(ACDStoreClient.class);

    /**
     * Supplies the store service name and version used by sendReq, and the service name put on
     * each thrown ACServiceException.
     */
    private ACConfig config;

    /**
     * Transport for every store request; it is also handed to ACPublishManager and to each
     * ACDStoreIter.
     */
    private ACClient client;

    /**
     * Attached to every outgoing ACMsg and passed to ACDStoreIter, so the service always receives
     * the caller's context.
     */
    private ACContext context;

    /**
     * Built once in the constructor from the same config, client and context; Publish.execute and
     * Create.publish both send through it.
     */
    private ACPublishMgr publishMgr;

    /**
     * 数据挖掘警报组件封装类execute前的中间类
     */
    public class Publish implements ACDStore.Publish {
        /**
         * publish() passes null to the constructor and then sets this field directly, so it always
         * holds the pairs or the caller's ACObject before put() is reachable.
         */
        private ACObject object;
        private long deviceId;

        public Publish(long deviceId, ACObject object) {
            this.deviceId = deviceId;
            this.object = object;
        }

        /**
         * 添加数据对象键值对
         * @param key 键
         * @param value 值
         * @return 添加键值对后的数据对象
         */
        public ACDStore.Publish put(String key, Object value) {
            // Only a non-null key with a non-null Byte, String, Integer, Short, Long, Float,
            // Double or Boolean value passes; anything else throws instead of reaching the object.
            if (!checkGeneralKV(key, value)) {
                logger.warn("invalid put param");
                throw new IllegalArgumentException("invalid put param");
            }

            object.put(key, value);

            return this;
        }

        /**
         * 向数据挖掘组件发布监测值数据
         */
        public void execute() throws Exception {
        	// Sends the pairs for the device through the publish manager only; no store request is
        	// made, and no response is checked here.
        	publishMgr.publishDeviceProperty(deviceId, object);
        }
    }

    /**
     * 存储设备status&history数据组件封装类execute前的中间类
     */
    public class Create implements ACDStore.Create {
        /**
         * create() fills this with the caller's pairs plus "timestamp" and an "id" object holding
         * the device id.
         */
        private ACObject object;
        private long deviceId;
        /**
         * Sent unchanged in the request; createHistory sets HISTORY, while create() leaves it at
         * the int default of 0.
         */
        private int storeType;

        public Create(ACObject object) {
            this.object = object;
        }

        public void setStoreType(int storeType) {
            this.storeType = storeType;
        }
        /**
         * 添加数据对象键值对
         * @param key 键
         * @param value 值
         * @return 添加键值对后的数据对象
         */
        public ACDStore.Create put(String key, Object value) {
            // Same validation as Publish.put; a rejected pair throws and leaves the object
            // unchanged.
            if (!checkGeneralKV(key, value)) {
                logger.warn("invalid put param");
                throw new IllegalArgumentException("invalid put param");
            }

            object.put(key, value);

            return this;
        }

        /**
         * 存储设备数据，status或者history，包括监测数据等属性
         */
        public void execute() throws Exception {
            // Builds a "createDeviceData" request carrying the store type and the whole object; a
            // success response returns nothing.
            ACMsg req = new ACMsg();
            req.setContext(context);
            req.setName("createDeviceData");
            req.put("storeType", storeType);
            req.put("createParam", object);
            ACMsg resp = sendReq(req);

            if (resp.isErr()) {
                logger.warn("Create execute failed, " + resp.getErr());
                ACServiceException serviceException = new ACServiceException(resp.getErrCode(),resp.getErrMsg(),resp.getErrDesc());
                serviceException.setServiceName(config.getDStoreServiceName());
                throw serviceException;
            }
        }

        /**
         * 向数据挖掘组件发布监测数据
         */
        @Override
        public void publish() throws Exception {
            // Publishes a filtered copy of the stored object, so the object kept in this builder
            // keeps its "id" and "timestamp".
            ACObject obj = genPublishObject();
            publishMgr.publishDeviceProperty(deviceId, obj);
        }

        /**
         * 存储设备数据，status或者history，包括监测数据等属性
         * @param isPublish:true-向数据挖掘组件发布监测数据；false-不发布数据
         */
        @Override
        public void execute(boolean isPublish) throws Exception {
            // The store runs first. If it throws, the publish step never runs, so data is
            // published only after a successful store.
            this.execute();
            if(isPublish) {
                this.publish();
            }
        }
        //数据挖掘组件需要过滤掉id,timestamp等字段
        private ACObject genPublishObject() {
            // Copies every entry except the two keys create() adds. Example: {temp=25,
            // timestamp=1000, id={did=7}} yields {temp=25}.
            ACObject obj = new ACObject();
            HashMap<String, Object> data = object.getObjectData();
            for(Map.Entry<String, Object> entry : data.entrySet()){
                if(!entry.getKey().equals("id") && !entry.getKey().equals("timestamp")) {
                    obj.put(entry.getKey(), entry.getValue());
                }
            }
            return obj;
        }
    }

    /**
     * 按条件查询数据组件封装类execute前的中间类
     */
    public class Find implements ACDStore.Find {
        /**
         * The factory methods put a "keys" entry here, and select() appends field names to its
         * "select" list.
         */
        private ACObject object;
        /**
         * Both type fields are set directly by findHistory or findStatus before the builder is
         * returned; no setter exists for them.
         */
        private int storeType;
        private int classType;

        public Find(ACObject object) {
            this.object = object;
        }

        /**
         * 指定查询字段
         * @param keys 列表的键
         * @return 在originObject中追加了select字段
         */
        public Find select(String ...keys) {
            for (String key : keys) {
                // An empty name throws. Names from earlier in the same call are already in the
                // "select" list by then.
                if (key.length() == 0) {
                    logger.warn("param key of select must not be empty");
                    throw new IllegalArgumentException("param key of select must not be empty");
                }

                object.add("select", key);
            }

            return this;
        }

        /**
         * 查询设备数据
         * @return 成功时对象
         */
        public ACObject execute() throws Exception {
            // A "findDeviceData" request. On success the single record is read from the response's
            // "object" field.
            ACMsg req = new ACMsg();
            req.setContext(context);
            req.setName("findDeviceData");
            req.put("findParam", object);
            req.put("storeType", storeType);
            req.put("classType", classType);
            ACMsg resp = sendReq(req);

            if (resp.isErr()) {
                logger.warn("Find execute failed, " + resp.getErr());
                ACServiceException serviceException = new ACServiceException(resp.getErrCode(),resp.getErrMsg(),resp.getErrDesc());
                serviceException.setServiceName(config.getDStoreServiceName());
                throw serviceException;
            }

            return resp.get("object");
        }
    }

    /**
     * 历史数据查询统计组件封装类execute前的中间类
     */
    public class Statistics implements ACDStore.Statistics {
        /**
         * Holds the query: "id" from the constructor, then the time bounds, time zone, interval
         * and "statistics" list added by the chained calls.
         */
        private ACObject obj;
        private int storeType;
        private int classType;

        public Statistics(long deviceId) {
            this.obj = new ACObject();

            // The id is stored as a plain number here, not nested as {"did": id} the way Clear and
            // create() do it.
            this.obj.put("id", deviceId);
        }

        /**
         * 绝对开始时间
         * @param startTime 绝对时间点
         */
        public ACDStore.Statistics startAbsoluteTime(long startTime) {
            // Each time setter writes its own key, so a second call replaces the first. Absolute
            // and relative bounds use different keys and can both be present in one request.
            this.obj.put("startAbsolute", startTime);

            return this;
        }

        /**
         * 相对开始时间
         * @param value 时间长度
         * @param unit 时间单位
         */
        public ACDStore.Statistics startRelative(long value, String unit) {
            // Relative times are sent as a nested {value, unit} object; the unit string is passed
            // through without any check.
            ACObject tmpObj = new ACObject();

            tmpObj.put("value", value);
            tmpObj.put("unit", unit);
            this.obj.put("startRelative", tmpObj);

            return this;
        }

        /**
         * 绝对结束时间
         * @param endTime 绝对时间点
         */
        public ACDStore.Statistics endAbsoluteTime(long endTime) {
            this.obj.put("endAbsolute", endTime);

            return this;
        }

        /**
         * 相对结束时间
         * @param value 时间长度
         * @param unit 时间单位
         */
        public ACDStore.Statistics endRelativeTime(long value, String unit) {
            ACObject tmpObj = new ACObject();

            tmpObj.put("value", value);
            tmpObj.put("unit", unit);
            this.obj.put("endRelative", tmpObj);

            return this;
        }

        /**
         * 查询时区
         * @param timeZone 时区.如:GMT+08:00
         */
        public ACDStore.Statistics timeZone(String timeZone) {
            this.obj.put("timeZone", timeZone);

            return this;
        }

        /**
         * 聚合时间间隔
         * @param value 时间长度
         * @param unit 时间单位
         */
        public ACDStore.Statistics interval(long value, String unit) {
            ACObject tmpObj = new ACObject();

            tmpObj.put("value", value);
            tmpObj.put("unit", unit);
            this.obj.put("interval", tmpObj);

            return this;
        }

        /**
         * 添加需要聚合的属性和类别
         * @param property 属性
         * @param aggrs 聚合类型
         */
        public ACDStore.Statistics addStatistic(String property, String ...aggrs) {
            // Each aggregator becomes its own statistics entry holding the property and a
            // one-element "aggregators" list. Example: addStatistic("temp", "avg", "max") appends
            // {property=temp, aggregators=[avg]} and {property=temp, aggregators=[max]}; with no
            // aggregators nothing is appended.
            for (String aggr : aggrs) {
                ACObject obj = new ACObject();

                obj.put("property", property);
                obj.add("aggregators", aggr);
                this.obj.add("statistics", obj);
            }

            return this;
        }

        /**
         * 统计历史数据
         * @return 记录列表
         */
        public List<ACObject> execute() throws Exception {
            // statisticsHistory sets HISTORY before returning the builder, so this check rejects
            // only builders whose storeType was not set that way, and it fires before any request
            // is sent.
            if (storeType != HISTORY) {
                logger.warn("Only support statistics for device history data");
                throw new IllegalArgumentException("Only support statistics for device history data");
            }

            ACMsg req = new ACMsg();

            req.setContext(context);
            req.setName("statisticsDeviceData");
            req.put("statisticsParam", obj);
            req.put("storeType", storeType);
            req.put("classType", classType);

            ACMsg resp = sendReq(req);

            if (resp.isErr()) {
                logger.warn("Statistics execute failed, " + resp.getErr());
                ACServiceException serviceException = new ACServiceException(resp.getErrCode(),resp.getErrMsg(),resp.getErrDesc());
                serviceException.setServiceName(config.getDStoreServiceName());
                throw serviceException;
            }

            // Returns the response's "objects" field unchanged; unlike Scan.execute there is no
            // fallback to an empty list.
            return resp.get("objects");
        }
    }

    /**
     * 导出设备数据组件封装类execute前的中间类
     */
    public class Export implements ACDStore.Export {
        /**
         * deviceId, startTime and endTime reach ACDStoreIter only when storeType is HISTORY.
         */
        private long deviceId;
        private long startTime;
        private long endTime;
        private int storeType;

        public Export() {
            // The status form takes no device id; deviceId stays 0 and is not passed on.
            this.storeType = STATUS;
        }

        public Export(long deviceId) {
            this.deviceId = deviceId;
            this.storeType = HISTORY;
        }

        /**
         * 设置过滤起始时间. Export特有函数
         * @param startTime 时间戳
         * @return 当前对象
         */
        public ACDStore.Export startTime(long startTime) {
            // Not checked against endTime or for negative values; if never called, 0 is passed to
            // ACDStoreIter.
            this.startTime = startTime;

            return this;
        }

        /**
         * 设置过滤结束时间. Export特有函数
         * @param endTime 时间戳
         * @return 当前对象
         */
        public ACDStore.Export endTime(long endTime) {
            this.endTime = endTime;

            return this;
        }

        /**
         * 执行命令
         * @return 记录迭代器
         */
        public ACDStoreIter execute() throws Exception {
            // Which ACDStoreIter constructor runs depends only on which Export constructor built
            // this object; execute itself sends no request.
            if (storeType == HISTORY) {
                return new ACDStoreIter(config, client, context, deviceId, startTime, endTime);
            } else {
                return new ACDStoreIter(config, client, context);
            }
        }
    }

    /**
     * 清除设备数据组件封装类execute前的中间类
     */
    public class Clear implements ACDStore.Clear {
        /**
         * The constructor fixes this at BOTH, and no method changes it.
         */
        private int storeType;
        private ACObject obj;

        public Clear(long deviceId) {
            this.storeType = BOTH;
            this.obj = new ACObject();

            // The device id is nested as {"id": {"did": deviceId}}, the same shape create() uses
            // for a row's "id".
            ACObject idObj = new ACObject();
            idObj.put("did", deviceId);
            obj.put("id", idObj);
        }

        /**
         * 清除设备数据，包括设备采集上来的监测数据等
         */
        public void execute() throws Exception {
            // A "clearDeviceData" request. Nothing is returned on success, and a failed response
            // throws.
            ACMsg req = new ACMsg();
            req.setContext(context);
            req.setName("clearDeviceData");
            req.put("storeType", storeType);
            req.put("clearParam", obj);
            ACMsg resp = sendReq(req);

            if (resp.isErr()) {
                logger.warn("Clear execute failed, " + resp.getErr());
                ACServiceException serviceException = new ACServiceException(resp.getErrCode(),resp.getErrMsg(),resp.getErrDesc());
                serviceException.setServiceName(config.getDStoreServiceName());
                throw serviceException;
            }
        }
    }

    /**
     * 扫描设备数据组件封装类execute前的中间类
     */
    public class Scan implements ACDStore.Scan {
        /**
         * Sent as "scanParam"; each builder call adds to or overwrites entries in it.
         */
        private ACObject object;
        /**
         * Filled by count, sum, avg, max and min under one list per operation, and copied into
         * object only at execute time.
         */
        private ACObject aggregate;//待统计的属性列表
        /**
         * Set by any aggregate call that has at least one key; it keeps an empty "aggregate" block
         * out of the request.
         */
        private boolean aggregateFlag;
        /**
         * Remembers the direction already requested for each order key, so asking for the same key
         * both ascending and descending can be rejected.
         */
        private Map<String, Long> orderByMap;

        /**
         * Set directly by scanHistory or scanStatus and sent beside scanParam.
         */
        private int storeType;
        private int classType;

        public Scan(ACObject object) {
            this.object = object;
            this.aggregate = new ACObject();
            this.aggregateFlag = false;
            this.orderByMap = new HashMap<>();
        }

        public ACObject getScanParam(){
            // Returns the live parameter object, so changes made through it go into the next
            // execute.
            return this.object;
        }
        /**
         * 指定查询字段
         * @param keys 列表的键
         * @return 在originObject中追加了select字段
         */
        public ACDStore.Scan select(String ...keys) {
            // An empty name throws; names before it in the same call are already appended.
            for (String key : keys) {
                if (key.length() == 0) {
                    logger.warn("param key of select must not be empty");
                    throw new IllegalArgumentException("param key must not be empty");
                }

                object.add("select", key);
            }

            return this;
        }

        /**
         * 指定查询起始范围
         * @param isInclude 是否包含起始值
         * @param startKeys 开始范围对象
         * @return 追加了startKeys键值对的查询对象
         */
        public ACDStore.Scan start(boolean isInclude, Object ...startKeys) {
            // With no keys the call does nothing, and any earlier "startKeys" stays in place.
            if (startKeys.length <= 0) {
                return this;
            }

            if (startKeys.length == 1 && startKeys[0] instanceof ACObject) {
                // A single ACObject argument is the bound itself, with its key columns and values.
                ACObject obj = (ACObject) startKeys[0];

                // The caller's ACObject itself becomes the bound, so "_border" is written into
                // that same object.
                obj.put("_border", isInclude ? INCLUDE : EXCLUDE);
                object.put("startKeys", obj);

                return this;
            }

            ACObject obj = new ACObject();

            // Otherwise the arguments are read as key/value pairs, and an odd count or a bad key
            // or value throws. Example: start(false, "did", 7L, "timestamp", 100L) stores {did=7,
            // timestamp=100, _border=EXCLUDE}.
            if (parseKVs(obj, true, startKeys)) {
                obj.put("_border", isInclude ? INCLUDE : EXCLUDE);
                object.put("startKeys", obj);

                return this;
            }

            logger.warn("param startKeys is invalid");
            throw new IllegalArgumentException("param startKeys is invalid");
        }

        /**
         * 指定查询结束范围
         * @param isInclude 是否包含结束值
         * @param endKeys 结束范围对象
         * @return 追加了endKeys键值对的查询对象
         */
        public ACDStore.Scan end(boolean isInclude, Object ...endKeys) {
            // An empty call leaves any earlier "endKeys" untouched.
            if (endKeys.length <= 0) {
                return this;
            }

            // As with start(), a single ACObject argument is the bound itself.
            if (endKeys.length == 1 && endKeys[0] instanceof ACObject) {
                ACObject obj = (ACObject) endKeys[0];

                // As in start(), the caller's ACObject is changed in place by adding "_border".
                obj.put("_border", isInclude ? INCLUDE : EXCLUDE);
                object.put("endKeys", obj);

                return this;
            }

            ACObject obj = new ACObject();

            // The same pair rules and errors as start() apply.
            if (parseKVs(obj, true, endKeys)) {
                obj.put("_border", isInclude ? INCLUDE : EXCLUDE);
                object.put("endKeys", obj);

                return this;
            }

            logger.warn("param endKeys is invalid");
            throw new IllegalArgumentException("param endKeys is invalid");
        }

        /**
         * 指定查询起始时间
         * @param startTime 开始时间戳
         * @return 追加了startTime键值对的查询对象
         */
        public ACDStore.Scan startTime(long startTime) {
            // Shorthand for an inclusive time bound.
            return startTime(true, startTime);
        }

        /**
         * 指定查询结束时间
         * @param endTime 结束时间戳
         * @return 追加了endTime键值对的查询对象
         */
        public ACDStore.Scan endTime(long endTime) {
            // Inclusive as well; 0 is turned into the current time by the two-argument form.
            return endTime(true, endTime);
        }

        /**
         * 指定查询起始时间
         * @param isInclude 是否包含起始值
         * @param startTime 开始时间戳
         * @return 追加了startKeys键值对的查询对象
         */
        public ACDStore.Scan startTime(boolean isInclude, long startTime) {
            // Zero and negative values are rejected, while endTime accepts 0. This writes
            // "startKeys", so it replaces a bound set by start(), and start() replaces it.
            if (startTime <= 0) {
                logger.warn("param startTime must not be <= 0");
                throw new IllegalArgumentException("param startTime must not be <= 0");
            }

            ACObject obj = new ACObject();

            obj.put("timestamp", startTime);

            if (isInclude) {
                obj.put("_border", INCLUDE);
            } else {
                obj.put("_border", EXCLUDE);
            }

            object.put("startKeys", obj);

            return this;
        }

        /**
         * 指定查询结束时间, 为0时取当前时间
         * @param endTime 结束时间戳
         * @return 追加了endTime键值对的查询对象
         */
        public ACDStore.Scan endTime(boolean isInclude, long endTime) {
            // Only negative values throw; 0 is taken to mean now.
            if (endTime < 0) {
                logger.warn("param endTime must not be < 0");
                throw new IllegalArgumentException("param startTime must not be < 0");
            }

            if (endTime == 0) {
                // The time is read when endTime is called, not when the scan executes, so a
                // builder executed later keeps this earlier end.
                endTime = System.currentTimeMillis();
            }

            ACObject obj = new ACObject();

            obj.put("timestamp", endTime);

            if (isInclude) {
                obj.put("_border", INCLUDE);
            } else {
                obj.put("_border", EXCLUDE);
            }

            // Replaces any "endKeys" set by end(), and end() likewise replaces this one.
            object.put("endKeys", obj);

            return this;
        }

        /**
         * 设置偏移量, 不能小于0
         * @param offset 偏移量
         * @return 设置了偏移量的查询对象
         */
        public ACDStore.Scan offset(long offset) {
            // Only negative values are rejected; no upper bound is checked here.
            if (offset < 0) {
                logger.warn("param offset must be >= 0, offset[" + offset + "]");
                throw new IllegalArgumentException("param offset must be >=0 and <= 1000");
            }

            object.put("offset", offset);

            return this;
        }

        /**
         * 设置结果数量限制, 范围[0, 1000]
         * @param limit 数量限制
         * @return 设置了数量限制的查询对象
         */
        public ACDStore.Scan limit(long limit) {
            // The range is inclusive: 0 and 1000 both pass, while 1001 throws.
            if (limit < 0 || limit > 1000) {
                logger.warn("param limit must be >= 0 and <= 1000, limit[" + limit + "]");
                throw new IllegalArgumentException("param limit must be >= 0 and <= 1000");
            }

            object.put("limit", limit);

            return this;
        }

        /**
         * 指定查询过滤器, AND连接
         * @param filter 查询过滤器
         * @return 追加了过滤器的查询对象
         */
        public ACDStore.Scan where(ACFilter filter) {
            // A null filter, a null filter list or an empty list all throw before anything is
            // added.
            if (filter == null || filter.getFilters() == null || filter.getFilters().size() <= 0) {
                logger.warn("param filter must not be empty");
                throw new IllegalArgumentException("param filter must not be empty");
            }

            ACObject obj = new ACObject();

            obj.put("connector", AND);
            obj.put("filter", filter.getFilters());
            // Filters are appended, so the request lists them in call order; where() and and()
            // produce identical entries.
            object.add("filters", obj);

            return this;
        }

        /**
         * 指定AND查询过滤器
         * @param filter 查询过滤器
         * @return 追加了过滤器的查询对象
         */
        public ACDStore.Scan and(ACFilter filter) {
            // Same checks as where(); the entry it builds is the same too.
            if (filter == null || filter.getFilters() == null || filter.getFilters().size() <= 0) {
                logger.warn("param filter must not be empty");
                throw new IllegalArgumentException("param filter must not be empty");
            }

            ACObject obj = new ACObject();

            obj.put("connector", AND);
            obj.put("filter", filter.getFilters());
            object.add("filters", obj);

            return this;
        }

        /**
         * 指定OR查询过滤器
         * @param filter 查询过滤器
         * @return 追加了过滤器的查询对象
         */
        public ACDStore.Scan or(ACFilter filter) {
            if (filter == null || filter.getFilters() == null || filter.getFilters().size() <= 0) {
                logger.warn("param filter must not be empty");
                throw new IllegalArgumentException("param filter must not be empty");
            }

            ACObject obj = new ACObject();

            // Appended like the AND entries, so how the OR combines with the entries before it
            // depends on their order in the list.
            obj.put("connector", OR);
            obj.put("filter", filter.getFilters());
            object.add("filters", obj);

            return this;
        }

        /**
         * 指定升序排列键
         * @param keys 升序排列的键
         * @return 追加了升排列键的查询对象
         */
        public ACDStore.Scan orderByAsc(String ...keys) {
            for (String key : keys) {
                // Repeating a key in the same direction is skipped, so no duplicate orderBy item
                // appears; the opposite direction throws. Example: orderByAsc("a") twice adds one
                // item, while orderByAsc("a") followed by orderByDesc("a") throws.
                if (orderByMap.containsKey(key)) {
                    if (orderByMap.get(key) != ASC) {
                        logger.warn("param key of orderBy is conflict, key[" + key + "]");
                        throw new IllegalArgumentException("param key of orderByAsc is conflict, key["
                                + key + "]");
                    }
                } else {
                    ACObject orderItem = new ACObject();

                    orderItem.put("key", key);
                    orderItem.put("order", ASC);

                    object.add("orderBy", orderItem);

                    orderByMap.put(key, ASC);
                }
            }

            return this;
        }

        /**
         * 指定以时间戳进行升序排列
         * @return 追加了升排列键的查询对象
         */
        public ACDStore.Scan orderByTimeAsc() {
            // Unlike orderByAsc, this appends without consulting orderByMap. It then records
            // TIMESTAMP as ascending, so a later orderByDesc(TIMESTAMP) throws.
            ACObject obj = new ACObject();

            obj.put("key", TIMESTAMP);
            obj.put("order", ASC);

            object.add("orderBy", obj);

            orderByMap.put(TIMESTAMP, ASC);

            return this;
        }

        /**
         * 指定降序排列键
         * @param keys 降序排列的键
         * @return 追加了降排列键的查询对象
         */
        public ACDStore.Scan orderByDesc(String ...keys) {
            for (String key : keys) {
                // Mirror of orderByAsc: a key already recorded as ascending throws here.
                if (orderByMap.containsKey(key)) {
                    if (orderByMap.get(key) != DESC) {
                        logger.warn("param key of orderBy is conflict, key[" + key + "]");
                        throw new IllegalArgumentException("param key of orderByDesc is conflict, key["
                                + key + "]");
                    }
                } else {
                    ACObject orderItem = new ACObject();

                    orderItem.put("key", key);
                    orderItem.put("order", DESC);

                    object.add("orderBy", orderItem);

                    orderByMap.put(key, DESC);
                }
            }

            return this;
        }

        /**
         * 指定以时间戳降序排列
         * @return 追加了降排列键的查询对象
         */
        public ACDStore.Scan orderByTimeDesc() {
            // Also appends without a map check, and overwrites the recorded direction for
            // TIMESTAMP with DESC.
            ACObject obj = new ACObject();

            obj.put("key", TIMESTAMP);
            obj.put("order", DESC);

            object.add("orderBy", obj);

            orderByMap.put(TIMESTAMP, DESC);

            return this;
        }

        /**
         * 指定分组统计键
         * @param keys 指定的分组统计键
         * @return 追加了分组统计键
         */
        public ACDStore.Scan groupBy(String ...keys) {
            for (String key : keys) {
                // An empty key throws; keys before it in the call are already appended to
                // "groupBy".
                if (key.length() == 0) {
                    logger.warn("param key of groupBy must not be empty");
                    throw new IllegalArgumentException("param key of groupBy must not be empty");
                }

                object.add("groupBy", key);
            }

            return this;
        }

        /**
         * 计数统计
         * @param keys 需要分组计数的字段
         * @return 追加了计数
         */
        public ACDStore.Scan count(String ...keys) {
            // An empty call leaves aggregateFlag unchanged. Unlike sum, avg, max and min, this
            // method does not check keys for emptiness.
            if (keys.length <= 0) {
                return this;
            }

            aggregateFlag = true;

            for (String key : keys) {
                aggregate.add("count", key);
            }

            return this;
        }

        /**
         * 合计统计
         * @param keys 需要合计的字段
         * @return 追加了合计统计
         */
        public ACDStore.Scan sum(String ...keys) {
            // If an empty key throws, the keys before it are already added and aggregateFlag is
            // already set.
            if (keys.length <= 0) {
                return this;
            }

            aggregateFlag = true;

            for (String key : keys) {
                if (key.length() == 0) {
                    logger.warn("param key of aggregate must not be empty");
                    throw new IllegalArgumentException("param key of aggregate must not be null");
                }

                aggregate.add("sum", key);
            }

            return this;
        }

        /**
         * 平均值统计
         * @param keys 需要平均值统计的字段
         * @return 追加了平均值统计
         */
        public ACDStore.Scan avg(String ...keys) {
            // Same checks and partial-failure behaviour as sum.
            if (keys.length <= 0) {
                return this;
            }

            aggregateFlag = true;

            for (String key : keys) {
                if (key.length() == 0) {
                    logger.warn("param key of aggregate must not be empty");
                    throw new IllegalArgumentException("param key of aggregate must not be null");
                }

                aggregate.add("avg", key);
            }

            return this;
        }

        /**
         * 最大值统计
         * @param keys 需要最大值统计的字段
         * @return 追加了最大值统计
         */
        public ACDStore.Scan max(String ...keys) {
            // Same checks and partial-failure behaviour as sum.
            if (keys.length <= 0) {
                return this;
            }

            aggregateFlag = true;

            for (String key : keys) {
                if (key.length() == 0) {
                    logger.warn("param key of aggregate must not be empty");
                    throw new IllegalArgumentException("param key of aggregate must not be empty");
                }

                aggregate.add("max", key);
            }

            return this;
        }

        /**
         * 最小值统计
         * @param keys 需要最小值统计的字段
         * @return 追加了最小值统计
         */
        public ACDStore.Scan min(String ...keys) {
            // Same checks and partial-failure behaviour as sum.
            if (keys.length <= 0) {
                return this;
            }

            aggregateFlag = true;

            for (String key : keys) {
                if (key.length() == 0) {
                    logger.warn("param key of aggregate must not be empty");
                    throw new IllegalArgumentException("param key of aggregate must not be empty");
                }

                aggregate.add("min", key);
            }

            return this;
        }

        /**
         * 查询设备数据
         * @return 成功时对象
         */
        public List<ACObject> execute() throws Exception {
            // The aggregate block is attached only here, so aggregate calls made in any order
            // before execute are all included.
            if (aggregateFlag) {
                object.put("aggregate", aggregate);
            }

            ACMsg req = new ACMsg();
            req.setContext(context);
            // A "scanDeviceData" request; a failed response throws before any result is read.
            req.setName("scanDeviceData");
            req.put("storeType", storeType);
            req.put("classType", classType);
            req.put("scanParam", object);

            ACMsg resp = sendReq(req);

            if (resp.isErr()) {
                logger.warn("Scan execute failed, " + resp.getErr());
                ACServiceException serviceException = new ACServiceException(resp.getErrCode(),resp.getErrMsg(),resp.getErrDesc());
                serviceException.setServiceName(config.getDStoreServiceName());
                throw serviceException;
            }

            // A missing or null "objects" field gives a new empty list, so a successful scan never
            // returns null.
            if (resp.contains("objects") && resp.get("objects") != null) {
                return resp.get("objects");
            } else {
                return new ArrayList<>();
            }
        }
    }

    /**
     * The publish manager is built once from the same three values; none of the fields is
     * reassigned afterwards.
     */
    public ACDStoreClient(ACConfig config, ACClient client, ACContext context) {
        this.config = config;
        this.client = client;
        this.context = context;
        this.publishMgr = new ACPublishManager(config, client, context);
    }

    /**
     * Requires deviceId > 0 and either at least one key/value pair (parseKVs runs with canEmpty
     * false) or a single ACObject used as the payload.
     */
    @Override
    public ACDStore.Publish publish(long deviceId, Object ...kvs) {
        if (deviceId <= 0) {
            logger.warn("param deviceId must not be <= 0");
            throw new IllegalArgumentException("param deviceId must not be <= 0");
        }

        Publish publish = new Publish(deviceId, null);
        publish.deviceId = deviceId;
        if (kvs.length == 1 && kvs[0] instanceof ACObject) {
            // The caller's ACObject is used directly as the published object.
            publish.object = (ACObject)kvs[0];
        } else {
            publish.object = new ACObject();

            if (!parseKVs(publish.object, false, kvs)) {
                logger.warn("param keys is invalid");
                throw new IllegalArgumentException("param keys is invalid");
            }
        }
        return publish;
    }

    /**
     * deviceId must be > 0 and timestamp >= 0, so 0 is accepted. Example: create(7, 1000, "temp",
     * 25) builds {temp=25, timestamp=1000, id={did=7}} with storeType left at its default.
     */
    @Override
    public ACDStore.Create create(long deviceId, long timestamp, Object ...kvs) {
        if (deviceId <= 0) {
            logger.warn("param deviceId must not be <= 0");
            throw new IllegalArgumentException("param deviceId must not be <= 0");
        }

        long curTime;

        if (timestamp < 0) {
            logger.warn("param timestamp must not be < 0");
            throw new IllegalArgumentException("param timestamp must not be < 0");
        }

        curTime = timestamp;

        Create create = new Create(null);

        if (kvs.length == 1 && kvs[0] instanceof ACObject) {
            // The caller's ACObject is used directly, so the "timestamp" and "id" written below
            // are added to that same object.
            create.object = (ACObject)kvs[0];
        } else {
            create.object = new ACObject();

            // canEmpty is true, so create(id, ts) with no pairs stores only the timestamp and id.
            if (!parseKVs(create.object, true, kvs)) {
                logger.warn("param keys is invalid");
                throw new IllegalArgumentException("param keys is invalid");
            }
        }

        // Written after the pairs are parsed, so these two entries are always present when
        // create() returns.
        create.object.put("timestamp", curTime);

        ACObject idObj = new ACObject();

        idObj.put("did", deviceId);
        // Kept separately because Create.publish needs the plain id, while the object holds it
        // only inside the nested "id" entry.
        create.deviceId = deviceId;
        create.object.put("id", idObj);

        return create;
    }

    @Override
    public ACDStore.Create createHistory(long deviceId, long timestamp, Object ...kvs) {
        // Runs all of create()'s checks, then changes only the store type.
        Create create = (Create)create(deviceId, timestamp, kvs);

        create.setStoreType(HISTORY);

        return create;
    }

    /**
     * Only the device id is checked here; the Clear constructor builds the rest.
     */
    @Override
    public ACDStore.Clear clear(long deviceId) {
        if (deviceId <= 0) {
            logger.warn("param deviceId must not be <= 0");
            throw new IllegalArgumentException("param deviceId must not be <= 0");
        }

        Clear clear = new Clear(deviceId);

        return clear;
    }

    /**
     * The deviceId check runs after the builder is set up but before it is returned, so an invalid
     * id still throws to the caller.
     */
    @Override
    public ACDStore.Statistics statisticsHistory(long deviceId) {
        Statistics sta = new Statistics(deviceId);

        sta.storeType = HISTORY;
        sta.classType = DEVICE;

        if (deviceId <= 0) {
            logger.warn("param deviceId must not be <= 0");
            throw new IllegalArgumentException("param deviceId must not be <= 0");
        }

        return sta;
    }

    /**
     * Both type fields are set, and DEVICE is also written into scanParam as "classType"; the
     * deviceId check follows this setup.
     */
    @Override
    public ACDStore.Scan scanHistory(long deviceId, Object ...kvs) {
        Scan scan = new Scan(new ACObject());
        ACObject obj = new ACObject();

        obj.put("id", deviceId);
        scan.storeType = HISTORY;
        scan.classType = DEVICE;
        scan.object.put("classType", DEVICE);

        if (deviceId <= 0) {
            logger.warn("param deviceId must not be <= 0");
            throw new IllegalArgumentException("param deviceId must not be <= 0");
        }

        // With no pairs, the keys hold only the device id.
        if (kvs.length == 0) {
            scan.object.put("keys", obj);

            return scan;
        } else if (kvs.length == 1 && kvs[0] instanceof ACObject) {
            // A single ACObject is sent as the keys on its own, so the id built above is left out
            // of the request.
            scan.object.put("keys", kvs[0]);

            return scan;
        }

        // Pairs are added to the object that already holds the id; an odd count or a bad pair
        // throws.
        if (parseKVs(obj, true, kvs)) {
            scan.object.put("keys", obj);
        } else {
            logger.warn("invalid keys");
            throw new IllegalArgumentException("invalid keys");
        }

        return scan;
    }

    /**
     * No device id is involved. With no arguments, scanParam gets no "keys" entry at all.
     */
    @Override
    public ACDStore.Scan scanStatus(Object ...kvs) {
        Scan scan = new Scan(new ACObject());
        ACObject obj = new ACObject();

        scan.storeType = STATUS;
        scan.classType = DEVICE;

        if (kvs.length == 0) {
            return scan;
        } else if (kvs.length == 1 && kvs[0] instanceof ACObject) {
            scan.object.put("keys", kvs[0]);

            return scan;
        }

        if (parseKVs(obj, true, kvs)) {
            scan.object.put("keys", obj);
        } else {
            logger.warn("invalid keys");
            throw new IllegalArgumentException("invalid keys");
        }

        return scan;
    }

    /**
     * Both deviceId and timestamp must be > 0. Example: findHistory(7, 1000, "a", 1) sends keys
     * {id=7, timestamp=1000, a=1}.
     */
    @Override
    public ACDStore.Find findHistory(long deviceId, long timestamp, Object ...kvs) {
        Find find = new Find(new ACObject());
        ACObject keys = new ACObject();

        keys.put("id", deviceId);
        find.storeType = HISTORY;
        find.classType = DEVICE;

        if (deviceId <= 0) {
            logger.warn("param deviceId must not be <= 0");
            throw new IllegalArgumentException("param deviceId must not be <= 0");
        }

        if (timestamp <= 0) {
            logger.warn("param timestamp must not be <= 0");
            throw new IllegalArgumentException("param timestamp must not be <= 0");
        }

        keys.put("timestamp", timestamp);

        // The single-ACObject form sends that object as the keys and leaves out the id and
        // timestamp built above.
        if(kvs.length == 1 && kvs[0] instanceof ACObject){
            find.object.put("keys", kvs[0]);

            return find;
        }

        if (parseKVs(keys, true, kvs)) {
            find.object.put("keys", keys);
        } else {
            logger.warn("invalid keys");
            throw new IllegalArgumentException("invalid keys");
        }

        return find;
    }

    /**
     * Like findHistory, but only the device id is required and added to the keys.
     */
    @Override
    public ACDStore.Find findStatus(long deviceId, Object ...kvs) {
        Find find = new Find(new ACObject());
        ACObject keys = new ACObject();

        keys.put("id", deviceId);
        find.storeType = STATUS;
        find.classType = DEVICE;

        if (deviceId <= 0) {
            logger.warn("param deviceId must not be <= 0");
            throw new IllegalArgumentException("param deviceId must not be <= 0");
        }

        // The single-ACObject form replaces the keys, so the id built above is not sent.
        if(kvs.length == 1 && kvs[0] instanceof ACObject){
            find.object.put("keys", kvs[0]);

            return find;
        }

        if (parseKVs(keys, true, kvs)) {
            find.object.put("keys", keys);
        } else {
            logger.warn("invalid keys");
            throw new IllegalArgumentException("invalid keys");
        }

        return find;
    }

    /**
     * No deviceId check happens here; the value goes straight to Export and later to ACDStoreIter.
     */
    @Override
    public ACDStore.Export exportHistory(long deviceId) {
        return new Export(deviceId);
    }

    @Override
    public ACDStore.Export exportStatus() {
        // Builds a status Export that ignores any device or time range.
        return new Export();
    }

    private ACMsg sendReq(ACMsg req) throws Exception{
        // Every store request goes to the service name and version from config; callers check the
        // returned message for errors.
        return client.send(config.getDStoreServiceName(), config.getDStoreServiceVersion(), req);
    }

    private boolean checkGeneralKV(String key, Object value) {
        // Logs the reason and returns false, leaving the throw to the put methods that call this.
        if (key == null) {
            logger.warn("param key must not be null");
            return false;
        }

        if (value == null) {
            logger.warn("param value must not be null, key[" + key + "]");
            return false;
        }

        if (!checkGeneralType(value)) {
            logger.warn("param value type is not supported, key[" + key + "] value[" + value + "] valueType["
                    + "%" + value.getClass().getName() + "]");
            return false;
        }

        return true;
    }

    private boolean checkGeneralType(Object value) {
        // Defines the value types put accepts. A rejection is logged here and again by
        // checkGeneralKV.
        if (value instanceof  Byte || value instanceof  String || value instanceof Integer
                || value instanceof Short || value instanceof Long || value instanceof Float
                || value instanceof Double || value instanceof Boolean){
            return true;
        }

        logger.warn("param value type is not supported, valueType["
                + value.getClass().getName() + "]");
        return false;
    }

    private boolean parseKVs(ACObject obj, boolean canEmpty, Object ...kvs) {
        // Reads kvs as alternating key and value. canEmpty true allows zero arguments; false needs
        // at least one pair. An odd count fails in both cases.
        if (canEmpty) {
            if (kvs.length % 2 != 0) {
                logger.warn("count of param keys must be even, count[" + kvs.length + "]");
                return false;
            }
        } else {
            if (kvs.length == 0) {
                logger.warn("count of param keys must not be 0");
                return false;
            }

            if (kvs.length % 2 != 0) {
                logger.warn("count of param keys must be even, count[" + kvs.length + "]");
                return false;
            }
        }

        // The count is even by now, so i stops at the last key and i + 1 is always in range.
        // Example: ("temp", 25, "on", true) puts two entries.
        for (int i = 0; i < kvs.length - 1; i += 2) {
            Object key = kvs[i];
            Object value = kvs[i + 1];

            if (key == null) {
                logger.warn("param key must not be null");
                return false;
            }

            // Keys must be Strings; a non-String key fails before its value is checked.
            if (!(key instanceof String)) {
                logger.warn("param key must be string, key[" + key + "] keyType["
                        + key.getClass().getName() + "]");
                return false;
            }

            if (value == null) {
                logger.warn("param value must not be null, key[" + key + "]");
                return false;
            }

            // Same accepted types as checkGeneralType except Short, which put() allows but this
            // check refuses.
            if (!(value instanceof Byte || value instanceof  String || value instanceof Integer
                    || value instanceof Long || value instanceof Float
                    || value instanceof Double || value instanceof Boolean)) {
                logger.warn("param value type is not supported, key[" + key + "] value[" + value + "] valueType["
                        + value.getClass().getName() + "]");
                return false;
            }
            // Each pair is written as soon as it passes, so a later failure leaves the earlier
            // pairs in obj; the callers shown throw and drop obj in that case.
            obj.put((String)key, value);
        }

        return true;
    }
}
