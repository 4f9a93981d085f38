/*
 * Holds the parameters of a session query, set through a constructor plus chained setters and read
 * back by getters. The three-argument constructor fills defaults for a stats result, and the
 * four-argument one fills them for a time-slice distribution. setEntity and setResultDetail then
 * overwrite statLevel and resultType, so the last setter called wins.
 */
package com.galbetia.common;

public class ACInspireSession {
    private String property;
    private Object[] startTag;
    private Object[] endTag;
    private String[] groupProperty;
    private Entity entity;
    private String statLevel;
    private String sessionInterval;
    private String resultType;  //detail(明细), stat (统计), distribution (时间分布)
    private String[] sessionTimeSlice;

    public enum Entity {
        /**
         * SESSION sends the same "device" value as DEVICE; they differ only in that setEntity
         * switches statLevel to "entity" for DEVICE and ACTOR.
         */
        DEVICE("device"), ACTOR("actor"), SESSION("device");  //SESSION为默认值

        public String value;

        Entity(String value) {
            this.value = value;
        }
    }

    /**
     * sessionInterval = "1_seconds"
     * statLevel = "session"
     * entity = ACInspireSession.Entity.SESSION
     * resultType = "stat"
     * @param property 必填
     * @param startTag 必填
     * @param endTag 必填
     */
    public ACInspireSession(String property, Object[] startTag, Object[] endTag) {
        this.property = property;
        this.startTag = startTag;
        this.endTag = endTag;
        entity = ACInspireSession.Entity.SESSION;
        sessionInterval = "1_seconds";
        statLevel = "session";
        resultType = "stat";
    }

    /**
     * 附带timeslice参数时使用这个构造函数
     * sessionInterval = "1_seconds"
     * statLevel = "session"
     * entity = ACInspireSession.Entity.SESSION
     * resultType = "distribution"
     * @param property 必填
     * @param startTag 必填
     * @param endTag 必填
     */
    public ACInspireSession(String property, Object[] startTag, Object[] endTag, String[] sessionTimeSlice) {
        this.property = property;
        this.startTag = startTag;
        this.endTag = endTag;
        this.sessionTimeSlice = sessionTimeSlice;
        entity = ACInspireSession.Entity.SESSION;
        sessionInterval = "1_seconds";
        statLevel = "session";
        resultType = "distribution";
    }

    public ACInspireSession setGroupProperty(String[] groupProperty) {
        this.groupProperty = groupProperty;
        return this;
    }

    /**
     * SESSION or null leaves statLevel unchanged, so after an earlier DEVICE or ACTOR call it
     * stays "entity".
     */
    public ACInspireSession setEntity(Entity entity) {
        this.entity = entity;
        if (entity == Entity.ACTOR || entity == Entity.DEVICE)
            this.statLevel = "entity";
        return this;
    }

    /**
     * Joins the number, an underscore and the unit's value; for example, 30 gives "30_" followed
     * by that value. A null unit throws.
     */
    public ACInspireSession setSessionInterval(int interval, ACInspireReq.TimeUnit unit) {
        this.sessionInterval = interval + "_" + unit.value;
        return this;
    }

    /**
     * Overrides the resultType of either constructor; a time slice given to the four-argument
     * constructor stays set.
     */
    public ACInspireSession setResultDetail() {
        this.resultType = "detail";
        return this;
    }

    public String getProperty() {
        return property;
    }

    /**
     * The tag arrays are kept and returned as the caller's own arrays, with no copy.
     */
    public Object[] getStartTag() {
        return startTag;
    }

    public Object[] getEndTag() {
        return endTag;
    }

    public Entity getEntity() {
        return entity;
    }

    public String getStatLevel() {
        return statLevel;
    }

    public String getSessionInterval() {
        return sessionInterval;
    }

    public String getResultType() {
        return resultType;
    }

    public String[] getSessionTimeSlice() {
        return sessionTimeSlice;
    }

    public String[] getGroupProperty() {
        return groupProperty;
    }
}
