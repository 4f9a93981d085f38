/*
 * Builds the ACObject for one join: the type and target class from the constructor, then filter
 * items under "filters". where must come first and only once. and/or append items tagged with the
 * ACStore.AND or ACStore.OR connector and throw if no where was recorded.
 */
package com.galbetia.common;

import com.galbetia.service.ACStore;

public class ACJoin {
    private ACObject object;
    private boolean whereFlag;

    public ACJoin(int joinType, String joinTable) {
        object = new ACObject();
        object.put("type", joinType);
        object.put("class", joinTable);
    }

    /**
     * A null or empty filter returns before whereFlag is set, so it does not count as a where
     * clause, and a following and/or still throws.
     */
    public ACJoin where(ACFilter filter) {
        if (filter == null || filter.getFilters() == null || filter.getFilters().size() <= 0) {
            return this;
        }

        if (whereFlag) {
            throw new IllegalArgumentException("where clause already exist");
        }
        whereFlag = true;

        ACObject filterItem = new ACObject();
        filterItem.put("filter", filter.getFilters());
        object.add("filters", filterItem);

        return this;
    }

    public ACJoin and(ACFilter filter) {
        if (filter == null || filter.getFilters() == null || filter.getFilters().size() <= 0) {
            return this;
        }

        if (!whereFlag) {
            throw new IllegalArgumentException("where clause not found");
        }

        ACObject filterItem = new ACObject();
        filterItem.put("connector", ACStore.AND);
        filterItem.put("filter", filter.getFilters());
        object.add("filters", filterItem);

        return this;
    }

    public ACJoin or(ACFilter filter) {
        if (filter == null || filter.getFilters() == null || filter.getFilters().size() <= 0) {
            return this;
        }

        if (!whereFlag) {
            throw new IllegalArgumentException("where clause not found");
        }

        ACObject filterItem = new ACObject();
        filterItem.put("connector", ACStore.OR);
        filterItem.put("filter", filter.getFilters());
        object.add("filters", filterItem);

        return this;
    }

    public ACObject getObject() {
        return object;
    }
}
