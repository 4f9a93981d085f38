/*
 * Mutable bean built empty and filled by setters; no field is checked and none depends on another.
 */
package com.galbetia.common;

import java.util.Calendar;

/**
 * A task the timer service runs on a device at a time point.
 */
public class ACTimerTask {
    private long taskId;
    /**
     * The user and device are plain long ids that stay 0 until set.
     */
    private long user;
    private long device;
    private String name;
    /**
     * The getter and setter pass the same Calendar instance, so changing it afterwards changes the
     * time point held by the task.
     */
    private Calendar timePoint;
    /**
     * timeCycle is text whose format is not defined here.
     */
    private String timeCycle;
    /**
     * taskFlag is a bare long, and no flag values are defined here.
     */
    private long taskFlag;
    /**
     * The message to deliver is held as an ACDeviceMsg reference and is not copied.
     */
    private ACDeviceMsg deviceMessage;
    private String description;
    /**
     * status is a byte, so it only holds values from -128 to 127.
     */
    private byte status;
    /**
     * The creation and modification times are kept as text and are not parsed here.
     */
    private String createTime;
    private String modifyTime;

    public ACTimerTask() {
    }

    public long getTaskId() { return taskId; }
    public void setTaskId(long taskId) { this.taskId = taskId; }
    public long getUser() { return user; }
    public void setUser(long user) { this.user = user; }
    public long getDevice() { return device; }
    public void setDevice(long device) { this.device = device; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Calendar getTimePoint() { return timePoint; }
    public void setTimePoint(Calendar timePoint) { this.timePoint = timePoint; }
    public String getTimeCycle() { return timeCycle; }
    public void setTimeCycle(String timeCycle) { this.timeCycle = timeCycle; }
    public long getTaskFlag() { return taskFlag; }
    public void setTaskFlag(long taskFlag) { this.taskFlag = taskFlag; }
    public ACDeviceMsg getDeviceMessage() { return deviceMessage; }
    public void setDeviceMessage(ACDeviceMsg deviceMessage) { this.deviceMessage = deviceMessage; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public byte getStatus() { return status; }
    public void setStatus(byte status) { this.status = status; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getModifyTime() { return modifyTime; }
    public void setModifyTime(String modifyTime) { this.modifyTime = modifyTime; }

}
