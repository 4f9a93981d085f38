package com.galbetia.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * A bag of named attributes: strings, numbers, booleans, nested ACObjects and lists of them.
 */
public class ACObject {
    private HashMap<String, Object> objectData = new HashMap<String, Object>();

    public ACObject() {
    }

    public ACObject put(String key, Object value) {
        objectData.put(key, value);
        return this;
    }

    /**
     * Appends the value to the list held under key, creating the list on first use.
     */
    @SuppressWarnings("unchecked")
    public ACObject add(String key, Object value) {
        List<Object> list = (List<Object>) objectData.get(key);
        if (list == null) {
            list = new ArrayList<Object>();
            objectData.put(key, list);
        }
        list.add(value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) objectData.get(key);
    }

    public void delete(String key) {
        objectData.remove(key);
    }

    /**
     * The string under key, or null where the key is missing or holds no value.
     */
    public String getNullString(String key) {
        return getString(key);
    }

    public boolean contains(String key) {
        return objectData.containsKey(key);
    }

    public Set<String> getKeys() {
        return objectData.keySet();
    }

    public int size() {
        return objectData.size();
    }

    public HashMap<String, Object> getObjectData() {
        return objectData;
    }

    public boolean hasObjectData() {
        return !objectData.isEmpty();
    }

    public int getInt(String key) {
        return toNumber(objectData.get(key)).intValue();
    }

    public long getLong(String key) {
        return toNumber(objectData.get(key)).longValue();
    }

    public double getDouble(String key) {
        return toNumber(objectData.get(key)).doubleValue();
    }

    public boolean getBoolean(String key) {
        Object value = objectData.get(key);
        return value instanceof String ? Boolean.parseBoolean((String) value) : (Boolean) value;
    }

    public String getString(String key) {
        Object value = objectData.get(key);
        return value == null ? null : value.toString();
    }

    // attributes that came in as URL parameters are strings
    private static Number toNumber(Object value) {
        if (!(value instanceof String)) {
            return (Number) value;
        }
        String text = (String) value;
        return text.contains(".") ? Double.valueOf(text) : Long.valueOf(text);
    }

    @Override
    public String toString() {
        return objectData.toString();
    }
}
