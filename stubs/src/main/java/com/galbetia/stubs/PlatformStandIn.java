/*
 * A Jetty handler that takes the service from the second path segment and the message name from
 * the last one, decodes every non-empty body that is not sent as application/octet-stream, and
 * logs only the X-Zc- headers. Whatever the service, it replies with a marshalled ACObject. The
 * record store maps a class name to a list that is created the first time the name is used.
 */
package com.galbetia.stubs;

import com.galbetia.cloudservice.ACObjectMarshaller;
import com.galbetia.common.ACObject;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.IO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the platform's router and services (a server that commands devices, not rebuilt).
 * Listens on this machine (port from the first argument, default 5000), prints each message,
 * answers X-Zc-Ack. For the store service it keeps records in memory: create keeps one, scan
 * filters them (where/and with the ACFilter operators) and groups them with a count; an unknown
 * store message answers an error.
 */
public class PlatformStandIn extends AbstractHandler {
    private final Map<String, List<ACObject>> store = new HashMap<String, List<ACObject>>();

    public static void main(String[] args) throws Exception {
        Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 5000);
        server.setHandler(new PlatformStandIn());
        server.start();
        server.join();
    }

    public synchronized List<ACObject> records(String className) {
        List<ACObject> list = store.get(className);
        if (list == null) {
            list = new ArrayList<ACObject>();
            store.put(className, list);
        }
        return list;
    }

    @Override
    public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String[] parts = target.split("/");
        String service = parts.length > 1 ? parts[1] : "";
        String name = parts[parts.length - 1];
        ACObject msg = new ACObject();
        byte[] payload = IO.readBytes(req.getInputStream());
        if (payload.length > 0 && !"application/octet-stream".equals(req.getContentType())) {
            ACObjectMarshaller.unmarshal(msg, payload);
        }
        StringBuilder headers = new StringBuilder();
        for (Enumeration<String> e = req.getHeaderNames(); e.hasMoreElements(); ) {
            String h = e.nextElement();
            if (h.startsWith("X-Zc-")) headers.append(' ').append(h).append('=').append(req.getHeader(h));
        }
        System.out.println("[stand-in] " + service + " " + name + headers + " payload=" + msg);
        ACObject reply = new ACObject();
        String replyName = "X-Zc-Ack";
        if (service.equals("zc-store")) {
            String className = msg.getString("className");
            if (name.equals("create")) {
                records(className).add((ACObject) msg.get("object"));
            } else if (name.equals("scan")) {
                reply.put("objects", scan(records(className), (ACObject) msg.get("scanParam")));
            } else {
                replyName = "X-Zc-Err";
                reply.put("errorCode", 3001L).put("error", "unknown store message").put("description", name);
            }
        }
        byte[] body = ACObjectMarshaller.marshal(reply);
        resp.setHeader("X-Zc-Msg-Name", replyName);
        resp.setHeader("Content-Type", "application/x-zc-object");
        resp.setContentLength(body.length);
        resp.getOutputStream().write(body);
        base.setHandled(true);
    }

    @SuppressWarnings("unchecked")
    private List<ACObject> scan(List<ACObject> records, ACObject param) {
        List<ACObject> matched = new ArrayList<ACObject>();
        for (ACObject record : records) {
            boolean ok = true;
            List<ACObject> groups = param.get("filters");
            for (ACObject group : groups == null ? new ArrayList<ACObject>() : groups) {
                for (ACObject f : (List<ACObject>) group.get("filter")) {
                    ok &= matches(record.get(f.getString("key")), f.getLong("operator"), f.get("value"));
                }
            }
            if (ok) matched.add(record);
        }
        List<String> groupBy = param.get("groupBy");
        if (groupBy == null) return matched;
        Map<List<Object>, ACObject> grouped = new LinkedHashMap<List<Object>, ACObject>();
        for (ACObject record : matched) {
            List<Object> key = new ArrayList<Object>();
            for (String k : groupBy) key.add(record.get(k));
            ACObject row = grouped.get(key);
            if (row == null) {
                row = new ACObject();
                for (String k : groupBy) row.put(k, record.get(k));
                row.put("_count", 0L);
                grouped.put(key, row);
            }
            row.put("_count", (Long) row.get("_count") + 1);
        }
        return new ArrayList<ACObject>(grouped.values());
    }

    private static boolean matches(Object actual, long operator, Object expected) {
        if (operator == 13) return actual == null;
        if (operator == 14) return actual != null;
        if (actual == null) return false;
        int cmp = actual instanceof Number && expected instanceof Number
                ? Double.compare(((Number) actual).doubleValue(), ((Number) expected).doubleValue())
                : actual.toString().compareTo(String.valueOf(expected));
        switch ((int) operator) {
            case 1: return cmp == 0;
            case 2: return cmp != 0;
            case 3: return cmp > 0;
            case 4: return cmp >= 0;
            case 5: return cmp < 0;
            case 6: return cmp <= 0;
            default: return false;
        }
    }
}
