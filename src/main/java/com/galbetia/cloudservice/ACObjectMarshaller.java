/*
 * marshal first flattens the ACObject tree into plain maps and lists with toPlain, then lets
 * Jackson write them. unmarshal has Jackson read a map and rebuilds each value with fromPlain. It
 * puts the entries into the caller's object rather than creating a new one. The two walks are
 * mirror images, recursing through nested objects and lists.
 */
package com.galbetia.cloudservice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galbetia.common.ACObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes an ACObject's attributes as one JSON object (the application/x-zc-object payload) and
 * reads such a payload back into an ACObject: integers as Long, decimals as Double, objects as
 * ACObject, arrays as List.
 */
public class ACObjectMarshaller {
    /**
     * Shared by every call; a Jackson ObjectMapper that is not reconfigured may be used from
     * several threads at once.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    public static byte[] marshal(ACObject object) throws IOException {
        return mapper.writeValueAsBytes(toPlain(object));
    }

    @SuppressWarnings("unchecked")
    public static void unmarshal(ACObject object, byte[] payload) throws IOException {
        // A payload whose top level is not a JSON object fails here, before the target object is
        // touched.
        Map<String, Object> map = mapper.readValue(payload, Map.class);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            object.put(entry.getKey(), fromPlain(entry.getValue()));
        }
    }

    private static Object toPlain(Object value) {
        if (value instanceof ACObject) {
            // A LinkedHashMap keeps the order of getKeys, so the written JSON lists keys in the
            // same order.
            Map<String, Object> map = new java.util.LinkedHashMap<String, Object>();
            ACObject object = (ACObject) value;
            for (String key : object.getKeys()) {
                map.put(key, toPlain(object.get(key)));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List<?>) value) {
                list.add(toPlain(item));
            }
            return list;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Object fromPlain(Object value) {
        if (value instanceof Map) {
            ACObject object = new ACObject();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                object.put(entry.getKey(), fromPlain(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List<Object>) value) {
                list.add(fromPlain(item));
            }
            return list;
        }
        // Jackson reads small integers as Integer and larger ones as Long, so widening makes both
        // come back as Long. For example, 7 becomes 7L, while 10000000000 is already a Long.
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return value;
    }
}
