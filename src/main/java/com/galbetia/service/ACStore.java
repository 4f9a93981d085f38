package com.galbetia.service;

import com.galbetia.common.ACFilter;
import com.galbetia.common.ACObject;

import java.util.List;

/**
 * Records of a data class in the platform's store, created and scanned through builders.
 */
public interface ACStore {
    long AND = 1L;
    long OR = 2L;

    Create create(Object... primaryKeys);

    Scan scan();

    interface Create {
        Create put(String key, Object value);

        void execute() throws Exception;
    }

    interface Scan {
        Scan select(String... keys);

        Scan where(ACFilter filter);

        Scan and(ACFilter filter);

        Scan groupBy(String... keys);

        Scan count(String... keys);

        List<ACObject> execute() throws Exception;
    }
}
