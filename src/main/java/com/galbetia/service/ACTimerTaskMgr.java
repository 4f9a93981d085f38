/*
 * Declares the timer-task life cycle for devices. addTask returns an ACTimerTask, modifyTask
 * replaces a task by its id, and listTasks returns all tasks of one device. deleteTask, stopTask
 * and startTask each need both the device id and the task id.
 */
package com.galbetia.service;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACDeviceMsg;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import com.galbetia.common.ACTimerTask;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The calls a service makes on ACTimerTaskMgr; ACTimerTaskManager holds them.
 */
public interface ACTimerTaskMgr {
    ACTimerTask addTask(ACTimerTask task) throws Exception;

    void modifyTask(long taskId, ACTimerTask task) throws Exception;

    ArrayList<ACTimerTask> listTasks(long deviceId) throws Exception;

    void deleteTask(long deviceId, long taskId) throws Exception;

    void stopTask(long deviceId, long taskId) throws Exception;

    void startTask(long deviceId, long taskId) throws Exception;
}
