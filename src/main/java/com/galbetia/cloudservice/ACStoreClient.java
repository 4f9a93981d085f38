/*
 * A client holds one or more class names. create and scan return inner builders that collect their
 * settings in an ACObject; since the builders are inner classes, they use the outer client's
 * config, client and context. Nothing is sent until execute. Each execute builds a request with
 * newReq, sends it to the store service and passes the reply through check. Calling execute again
 * sends the same collected object again.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACFilter;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import com.galbetia.service.ACStore;
import com.galbetia.service.ACStoreForTest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends create and scan requests for one or more data classes to the store service.
 */
public class ACStoreClient implements ACStore, ACStoreForTest {
    private static final Logger logger = LoggerFactory.getLogger(ACStoreClient.class);

    private ACConfig config;
    private ACClient client;
    private ACContext context;
    /**
     * With the single-name constructor and a null name, this list stays empty, and newReq then
     * sends an empty classNames list.
     */
    private List<String> classNames = new ArrayList<String>();

    public ACStoreClient(ACConfig config, ACClient client, String className, ACContext context) {
        this.config = config;
        this.client = client;
        this.context = context;
        if (className != null) {
            this.classNames.add(className);
        }
    }

    /**
     * The names are copied into this client's own list, so later changes to the caller's list do
     * not reach requests; a null list throws NullPointerException.
     */
    public ACStoreClient(ACConfig config, ACClient client, List<String> classNames, ACContext context) {
        this.config = config;
        this.client = client;
        this.context = context;
        this.classNames.addAll(classNames);
    }

    public class Create implements ACStore.Create {
        /**
         * Primary keys and later put values go into this one object, which is sent whole as the
         * row.
         */
        private ACObject object = new ACObject();

        public Create(Object... primaryKeys) {
            // An odd count is rejected, e.g. ("id", 1, "name") has length 3. Keys are cast to
            // String, so a non-String key throws ClassCastException.
            if (primaryKeys.length % 2 != 0) {
                throw new IllegalArgumentException("primary keys must be key value pairs");
            }
            for (int i = 0; i < primaryKeys.length; i += 2) {
                object.put((String) primaryKeys[i], primaryKeys[i + 1]);
            }
        }

        public ACStore.Create put(String key, Object value) {
            object.put(key, value);
            return this;
        }

        public void execute() throws Exception {
            ACMsg req = newReq("create");
            // The reply carries nothing needed; check only turns an error reply into an exception.
            req.put("object", object);
            check(sendReq(req), "create");
        }
    }

    public class Scan implements ACStore.Scan {
        /**
         * Becomes scanParam: select, filters and groupBy accumulate through add, and aggregate is
         * set by count.
         */
        private ACObject object = new ACObject();

        public ACStore.Scan select(String... keys) {
            for (String key : keys) {
                object.add("select", key);
            }
            return this;
        }

        public ACStore.Scan where(ACFilter filter) {
            // where and and behave the same: both add an AND group; this class offers no other
            // connector.
            return addFilter(AND, filter);
        }

        public ACStore.Scan and(ACFilter filter) {
            return addFilter(AND, filter);
        }

        private ACStore.Scan addFilter(long connector, ACFilter filter) {
            // The null test comes first, so getFilters is never called on a null filter; a filter
            // holding no conditions is rejected too.
            if (filter == null || filter.getFilters().size() <= 0) {
                throw new IllegalArgumentException("param filter must not be empty");
            }
            ACObject obj = new ACObject();
            // Each call's connector and conditions are stored together as one filters entry, so
            // the groups stay apart.
            obj.put("connector", connector);
            obj.put("filter", filter.getFilters());
            object.add("filters", obj);
            return this;
        }

        public ACStore.Scan groupBy(String... keys) {
            for (String key : keys) {
                object.add("groupBy", key);
            }
            return this;
        }

        /**
         * Counts the rows of each group, answered as _count; keys count the rows where they are set.
         */
        public ACStore.Scan count(String... keys) {
            ACObject aggregate = new ACObject();
            for (String key : keys) {
                aggregate.add("count", key);
            }
            // With no keys, "*" is sent, which counts all rows of the group.
            if (keys.length == 0) {
                aggregate.add("count", "*");
            }
            object.put("aggregate", aggregate);
            return this;
        }

        public List<ACObject> execute() throws Exception {
            ACMsg req = newReq("scan");
            req.put("scanParam", object);
            ACMsg resp = check(sendReq(req), "scan");
            List<ACObject> objects = resp.get("objects");
            // A reply without objects gives an empty list, so callers can iterate at once.
            return objects == null ? new ArrayList<ACObject>() : objects;
        }
    }

    @Override
    public ACStore.Create create(Object... primaryKeys) {
        return new Create(primaryKeys);
    }

    @Override
    public ACStore.Scan scan() {
        return new Scan();
    }

    private ACMsg newReq(String name) {
        ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName(name);
        // Exactly one name is sent as className; zero or several go as a classNames list. For
        // example, ["device"] becomes className "device", and ["a", "b"] becomes classNames [a,
        // b].
        if (classNames.size() == 1) {
            req.put("className", classNames.get(0));
        } else {
            // A fresh copy, so the request does not share this client's list.
            req.put("classNames", new ArrayList<String>(classNames));
        }
        return req;
    }

    private ACMsg check(ACMsg resp, String what) throws ACServiceException {
        if (resp.isErr()) {
            logger.warn(what + " failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
            // Errors are tagged with the configured store service name.
            serviceException.setServiceName(config.getStoreServiceName());
            throw serviceException;
        }
        return resp;
    }

    private ACMsg sendReq(ACMsg req) throws Exception {
        return client.send(config.getStoreServiceName(), config.getStoreServiceVersion(), req);
    }
}
