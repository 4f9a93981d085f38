/*
 * Turns timer task objects into named requests for the timer task service and sends each through
 * one sendReq, which takes that service's name and version from the config. An error reply is
 * logged as a warning and thrown as an ACServiceException. A time point travels as "yyyy-MM-dd
 * HH:mm:ss" text in the task's own zone plus that zone's ID, and replies are rebuilt into Calendar
 * objects the same way. All calls share the context given to the constructor; addTask and
 * modifyTask may overwrite its user ID, which then stays set for later calls.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACDeviceMsg;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import com.galbetia.common.ACTimerTask;
import com.galbetia.service.ACTimerTaskMgr;

import java.io.ByteArrayInputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACTimerTaskManager implements ACTimerTaskMgr {

	private static final Logger logger = LoggerFactory.getLogger(ACTimerTaskManager.class);

    protected ACConfig config;
    protected ACClient client;
    protected ACContext context;
    
    public ACTimerTaskManager(ACConfig config, ACClient client, ACContext context){
    	this.config = config;
    	this.client = client;
    	this.context = context;
    }
    
    @Override
	public ACTimerTask addTask(ACTimerTask task) throws Exception {
		ACMsg req = new ACMsg(); 
		// A user of 0 keeps the context's current user. Any other value replaces it on the shared
		// context, so it also applies to later requests and becomes the user the returned task
		// reports.
		if ( task.getUser() != 0) {
			context.setUserId(task.getUser());
		}
		req.setContext(context);
		req.setName("addTask");
		req.put("name", task.getName());
		Calendar tp = task.getTimePoint();
		SimpleDateFormat df = getDateFormat();
		// The formatter writes wall-clock time in the calendar's own zone. A calendar at 08:00 in
		// a UTC+8 zone is sent as 08:00:00 with that zone's ID, not converted to the JVM's default
		// zone.
		df.setTimeZone(tp.getTimeZone());
		req.put("timePoint", df.format(tp.getTime()));
		req.put("timeZone", tp.getTimeZone().getID());
		req.put("timeCycle", task.getTimeCycle());
		req.put("deviceId", String.valueOf(task.getDevice()));
		req.put("taskFlag", task.getTaskFlag());
		
		ACDeviceMsg msg = task.getDeviceMessage();
		req.put("messageCode", String.valueOf(msg.getCode()));
		// The device message's description wins; the task's own description is sent only when the
		// message has none.
		if ( msg.getDescription() != null) {
			req.put("description", msg.getDescription());
		} else {
			req.put("description", task.getDescription());
		}
		byte[] payload = msg.getContent();
		// A null content is still sent, as an empty stream payload of length 0.
		if (payload == null) {
			req.setStreamPayload(null, 0);
		} else {
			req.setStreamPayload(new ByteArrayInputStream(payload), payload.length);
		}
		
		ACMsg resp = sendReq(req);
		
		if (resp.isErr()) {
			logger.warn("add timer task failed, " + resp.getErr());
			throw new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
		}
		
		ACObject obj = resp.get("task");
		ACTimerTask t = new ACTimerTask();
		t.setUser(context.getUserId());
		t.setDevice(task.getDevice());
		t.setTaskId(obj.get("taskId"));
		// The status is unboxed to long and then narrowed to byte, so only values from -128 to 127
		// come through unchanged; 200, for example, becomes -56.
		t.setStatus((byte) (long) obj.get("status"));
		t.setCreateTime(obj.get("createTime"));
		t.setModifyTime(obj.get("modifyTime"));
		t.setTimeCycle(obj.get("timeCycle"));
		t.setDescription(obj.get("description"));
		t.setName(obj.get("name"));
		t.setTaskFlag(obj.get("taskFlag"));
		
		String timeString = obj.get("timePoint");
		String timeZoneId = obj.get("timeZone");
		// Parsing with a ParsePosition returns null instead of throwing a ParseException on
		// unreadable text. Setting the time before the zone keeps the parsed instant fixed and
		// changes only the zone in which the calendar reports its fields.
		Date timePoint = df.parse(timeString, new ParsePosition(0));
		Calendar c = Calendar.getInstance();
		c.setTime(timePoint);
		c.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		t.setTimePoint(c);
		
		return t;
	}

	@Override
	public void modifyTask(long taskId, ACTimerTask task) throws Exception {
		ACMsg req = new ACMsg(); 
		if ( task.getUser() != 0) {
			context.setUserId(task.getUser());
		}
		req.setContext(context);
		req.setName("modifyTask");
		// The ID of the task to replace is sent as a string, together with the same task fields
		// addTask sends; the reply body is not read on success.
		req.put("taskId", String.valueOf(taskId));
		req.put("name", task.getName());
		Calendar timePoint = task.getTimePoint();
		SimpleDateFormat df = getDateFormat();
		df.setTimeZone(timePoint.getTimeZone());
		req.put("timePoint", df.format(timePoint.getTime()));
		req.put("timeZone", timePoint.getTimeZone().getID());
		req.put("timeCycle", task.getTimeCycle());
		req.put("deviceId", String.valueOf(task.getDevice()));
		req.put("taskFlag", task.getTaskFlag());
		
		ACDeviceMsg msg = task.getDeviceMessage();
		req.put("messageCode", String.valueOf(msg.getCode()));
		if ( msg.getDescription() != null) {
			req.put("description", msg.getDescription());
		} else {
			req.put("description", task.getDescription());
		}
		byte[] payload = msg.getContent();
		if (payload == null) {
			req.setStreamPayload(null, 0);
		} else {
			req.setStreamPayload(new ByteArrayInputStream(payload), payload.length);
		}
		
		ACMsg resp = sendReq(req);
		
		if (resp.isErr()) {
			logger.warn("modify timer task failed, " + resp.getErr());
			throw new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
		}
	}

	@Override
	public ArrayList<ACTimerTask> listTasks(long deviceId) throws Exception{ 
		ACMsg req = new ACMsg(); 
		
		req.setContext(context);
		req.setName("listTasks");
		// The device ID goes in as a number here, whereas addTask and modifyTask send it as a
		// string.
		req.put("deviceId", deviceId);		
		
		ACMsg resp = sendReq(req);
		
		if (resp.isErr()) {
			logger.warn("list timer tasks failed, " + resp.getErr());
			throw new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
		}
		
		List<ACObject> list = resp.get("tasks");
		int taskCount = 0;
		// A reply without a "tasks" list yields an empty result instead of a failure.
		if (list != null) {
			taskCount = list.size();
		} 
		
		ArrayList<ACTimerTask> tasks = new ArrayList<ACTimerTask>(taskCount);
		for (int i = 0; i < taskCount; i++) {
			ACObject obj = list.get(i);
			
			ACTimerTask t = new ACTimerTask();
			t.setUser(context.getUserId());
			// The device comes from the argument and the user from the shared context, since
			// neither is read from the reply objects.
			t.setDevice(deviceId);
			t.setTaskId(obj.get("taskId"));
			t.setStatus((byte) (long) obj.get("status"));
			t.setCreateTime(obj.get("createTime"));
			t.setModifyTime(obj.get("modifyTime"));
			t.setTimeCycle(obj.get("timeCycle"));
			t.setDescription(obj.get("description"));
			t.setName(obj.get("name"));
			t.setTaskFlag(obj.get("taskFlag"));
			
			String timeString = obj.get("timePoint");
			String timeZoneId = obj.get("timeZone");
			
			SimpleDateFormat df = getDateFormat();
			// Each task gets its own formatter set to that task's zone, so its text is read in the
			// zone it names. TimeZone.getTimeZone falls back to GMT for an ID it does not
			// recognise.
			df.setTimeZone(TimeZone.getTimeZone(timeZoneId));
			Date timePoint = df.parse(timeString, new ParsePosition(0));
			Calendar c = Calendar.getInstance();
			c.setTime(timePoint);
			c.setTimeZone(TimeZone.getTimeZone(timeZoneId));
			t.setTimePoint(c);
			
			tasks.add(t);
		}
				
		return tasks;
	}

	@Override
	public void deleteTask(long deviceId, long taskId) throws Exception{ 
		ACMsg req = new ACMsg(); 
				
		req.setContext(context);
		req.setName("deleteTask");
		// deleteTask, stopTask and startTask differ only in request name and log text. Each sends
		// both IDs as numbers and returns nothing on success.
		req.put("deviceId", deviceId);
		req.put("taskId", taskId);
		
		ACMsg resp = sendReq(req);
		
		if (resp.isErr()) {
			logger.warn("delete timer task (deviceId: " + deviceId + ", taskId: " + taskId + ") failed: " + resp.getErr());
			throw new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
		}
	}

	@Override
	public void stopTask(long deviceId, long taskId) throws Exception {
		ACMsg req = new ACMsg(); 
		
		req.setContext(context);
		req.setName("stopTask");
		req.put("deviceId", deviceId);
		req.put("taskId", taskId);
		
		ACMsg resp = sendReq(req);
		
		if (resp.isErr()) {
			logger.warn("stop timer task (deviceId: " + deviceId + ", taskId: " + taskId + ") failed: " + resp.getErr());
			throw new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
		}
	}

	@Override
	public void startTask(long deviceId, long taskId) throws Exception {
		ACMsg req = new ACMsg(); 
		
		req.setContext(context);
		req.setName("startTask");
		req.put("deviceId", deviceId);
		req.put("taskId", taskId);
		
		ACMsg resp = sendReq(req);
		
		if (resp.isErr()) {
			logger.warn("start timer task (deviceId: " + deviceId + ", taskId: " + taskId + ") failed: " + resp.getErr());
			throw new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
		}
	}
	
	/**
	 * A new formatter per call, since SimpleDateFormat is not thread-safe and callers change its
	 * time zone.
	 */
	private static SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Protected so the test subclass can send its own requests to the same timer task service.
	 */
	protected ACMsg sendReq(ACMsg req) throws Exception {
		ACMsg resp = client.send(config.getTimerTaskServiceName(), 
				             	 config.getTimerTaskServcieVersion(), 
				                 req);
		return resp;
	}

}
