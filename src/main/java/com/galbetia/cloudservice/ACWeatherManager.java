/*
 * Fetches PM2.5, air-quality-index and weather readings for an area from a remote service, and
 * turns each reply into ACPM25, ACAQI or ACWeather values. Every public method takes the same
 * path: build an ACMsg, attach the shared context, set a request name and parameters, then hand it
 * to sendReq. On an error reply the method logs a warning and throws an ACServiceException built
 * from the reply's error fields. Otherwise it reads named fields, either from the reply itself for
 * the latest reading or from each entry of the reply's "history" list for the day and hour
 * queries. All requests go to the service name and version that config reports for PM2.5.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACAQI;
import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACPM25;
import com.galbetia.common.ACServiceException;
import com.galbetia.common.ACWeather;
import com.galbetia.service.ACWeatherMgr;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fields are protected and sendReq is protected, so a subclass can change where requests are
 * sent for every query method at once.
 */
public class ACWeatherManager implements ACWeatherMgr {
	private static final Logger logger = LoggerFactory
			.getLogger(ACWeatherManager.class);

	/**
	 * Supplies the service name and version used by sendReq, and the service name set on every
	 * thrown ACServiceException.
	 */
	protected ACConfig config;
	protected ACClient client;
	/**
	 * Attached to each outgoing request before it is sent.
	 */
	protected ACContext context;

	/**
	 * Rejects a null config or context with IllegalArgumentException before storing anything;
	 * client is stored as given.
	 */
	public ACWeatherManager(ACConfig config, ACClient client, ACContext context) {
		if (config == null || context == null)
			throw new IllegalArgumentException("invalid parameters");
		this.config = config;
		this.client = client;
		this.context = context;
	}

	/**
	 * Sends getLatestPM25Data with the area and returns a single ACPM25 whose average, minimum and
	 * maximum come from the reply's "value", "min" and "max".
	 */
	@Override
	public ACPM25 getLatestPM25(String area) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getLatestPM25Data");
		req.put("area", area);
		ACMsg resp = sendReq(req);
		// An error reply never reaches the field reads below; instead the reply's code, message
		// and description are copied into the exception.
		if (resp.isErr()) {
			logger.warn("getLatestPM25 failed, " + resp.getErr());
			ACServiceException e = new ACServiceException(
					resp.getErrCode().longValue(), resp.getErrMsg(),
					resp.getErrDesc());
			// The exception is labelled with the same PM2.5 service name that sendReq addressed,
			// so the caller can tell which service failed.
			e.setServiceName(config.getPM25ServiceName());
			throw e;
		} else {
			String timestamp = resp.getString("timestamp");
			int avg = resp.getInt("value");
			int min = resp.getInt("min");
			int max = resp.getInt("max");
			return new ACPM25(timestamp, avg, min, max);
		}
	}

	/**
	 * Like getLatestPM25, but it also sends the day count and builds one ACPM25 per history entry,
	 * keeping the entries in their order; a history of 3 entries gives a list of size 3.
	 */
	@Override
	public List<ACPM25> getLastDaysPM25(String area, int day) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getLastDaysPM25Data");
		req.put("area", area);
		// The day count is forwarded unchanged, and no range check is made here, so a zero or
		// negative value reaches the service as given.
		req.put("days", day);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("getLastDaysPM25 failed, " + resp.getErr());
			ACServiceException e = new ACServiceException(
					resp.getErrCode().longValue(), resp.getErrMsg(),
					resp.getErrDesc());
			e.setServiceName(config.getPM25ServiceName());
			throw e;
		} else {
			// "history" is taken, unchecked, to be a list of ACObject. A reply without
			// "history" yields an empty list rather than null.
			List<ACObject> objectList = resp.get("history");
			List<ACPM25> pm25s = new ArrayList<ACPM25>();
			if (objectList != null) {
				for (ACObject object : objectList) {
					String timestamp = object.getString("timestamp");
					int avg = object.getInt("value");
					int min = object.getInt("min");
					int max = object.getInt("max");
					pm25s.add(new ACPM25(timestamp, avg, min, max));
				}
			}
			return pm25s;
		}
	}

	/**
	 * Mirrors getLastDaysPM25 but sends the count under "hours" with the request name
	 * getLastHoursPM25Data; the history handling is the same, including the empty list when
	 * "history" is absent.
	 */
	@Override
	public List<ACPM25> getLastHoursPM25(String area, int hour) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getLastHoursPM25Data");
		req.put("area", area);
		req.put("hours", hour);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("getLastHoursPM25 failed, " + resp.getErr());
			ACServiceException e = new ACServiceException(
					resp.getErrCode().longValue(), resp.getErrMsg(),
					resp.getErrDesc());
			e.setServiceName(config.getPM25ServiceName());
			throw e;
		} else {
			List<ACObject> objectList = resp.get("history");
			List<ACPM25> pm25s = new ArrayList<ACPM25>();
			if (objectList != null) {
				for (ACObject object : objectList) {
					String timestamp = object.getString("timestamp");
					int avg = object.getInt("value");
					int min = object.getInt("min");
					int max = object.getInt("max");
					pm25s.add(new ACPM25(timestamp, avg, min, max));
				}
			}
			return pm25s;
		}
	}

	/**
	 * Reads the index from "aqi" rather than "value" as the PM2.5 methods do. ACAQI takes the
	 * three numbers first and the timestamp last, the reverse of ACPM25's order.
	 */
	@Override
	public ACAQI getLatestAqi(String area) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getLatestAqi");
		req.put("area", area);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("getLatestAqi failed, " + resp.getErr());
			ACServiceException e = new ACServiceException(resp.getErrCode()
					.longValue(), resp.getErrMsg(), resp.getErrDesc());
			// AQI failures also carry the PM2.5 service name, because sendReq sent the request to
			// that service.
			e.setServiceName(config.getPM25ServiceName());
			throw e;
		} else {
			int AQI = resp.getInt("aqi");
			int minAQI = resp.getInt("min");
			int maxAQI = resp.getInt("max");
			String timestamp = resp.getString("timestamp");
			return new ACAQI(AQI,minAQI,maxAQI,timestamp);
		}
	}

	/**
	 * Sends the day count under "days" and maps each history entry's aqi, min, max and timestamp
	 * into an ACAQI, in list order; a missing history gives an empty list.
	 */
	@Override
	public List<ACAQI> getLastDaysAqi(String area, int day) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getLastDaysAqi");
		req.put("area", area);
		req.put("days", day);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("getLastDaysAqi failed, " + resp.getErr());
			ACServiceException e = new ACServiceException(
					resp.getErrCode().longValue(), resp.getErrMsg(),
					resp.getErrDesc());
			e.setServiceName(config.getPM25ServiceName());
			throw e;
		} else {
			List<ACObject> objectList = resp.get("history");
			List<ACAQI> aqiList = new ArrayList<ACAQI>();
			if (objectList != null) {
				for (ACObject object : objectList) {
					int AQI = object.getInt("aqi");
					int minAQI = object.getInt("min");
					int maxAQI = object.getInt("max");
					String timestamp = object.getString("timestamp");
					aqiList.add(new ACAQI(AQI, minAQI, maxAQI, timestamp));
				}
			}
			return aqiList;
		}

	}

	/**
	 * Same as getLastDaysAqi except for the request name and the "hours" key.
	 */
	@Override
	public List<ACAQI> getLastHoursAqi(String area, int hour) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getLastHoursAqi");
		req.put("area", area);
		req.put("hours", hour);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("getLastHoursAqi failed, " + resp.getErr());
			ACServiceException e = new ACServiceException(
					resp.getErrCode().longValue(), resp.getErrMsg(),
					resp.getErrDesc());
			e.setServiceName(config.getPM25ServiceName());
			throw e;
		} else {
			List<ACObject> objectList = resp.get("history");
			List<ACAQI> aqiList = new ArrayList<ACAQI>();
			if (objectList != null) {
				for (ACObject object : objectList) {
					int AQI = object.getInt("aqi");
					int minAQI = object.getInt("min");
					int maxAQI = object.getInt("max");
					String timestamp = object.getString("timestamp");
					aqiList.add(new ACAQI(AQI, minAQI, maxAQI, timestamp));
				}
			}
			return aqiList;
		}
	}

	/**
	 * Reads temperature, its bounds and pm25 as doubles, the three humidity figures as ints and
	 * condTxt as a string. All nine go to ACWeather with the timestamp first, so a change to that
	 * constructor's parameter order must be made here and in both weather list methods.
	 */
	@Override
	public ACWeather getLatestWeather(String area) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getLatestWeatherData");
		req.put("area", area);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("getLatestWeather failed, " + resp.getErr());
			ACServiceException e = new ACServiceException(resp.getErrCode()
					.longValue(), resp.getErrMsg(), resp.getErrDesc());
			e.setServiceName(config.getPM25ServiceName());
			throw e;
		} else {
			String timestamp = resp.getString("timestamp");
			double temperature = resp.getDouble("temperature");
			double minTemperature = resp.getDouble("minTemperature");
			double maxTemperature = resp.getDouble("maxTemperature");
			int humidity = resp.getInt("humidity");
			int minHumidity = resp.getInt("minHumidity");
			int maxHumidity = resp.getInt("maxHumidity");
			double pm25 = resp.getDouble("pm25");
			String condTxt = resp.getString("condTxt");
			return new ACWeather(timestamp,temperature,minTemperature,maxTemperature,humidity,minHumidity,maxHumidity,pm25,condTxt);
		}
	}

	/**
	 * Builds one ACWeather per history entry from the same nine keys, in the order that
	 * getLatestWeather uses.
	 */
	@Override
	public List<ACWeather> getLastDaysWeather(String area, int day)
			throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getLastDaysWeatherData");
		req.put("area", area);
		req.put("days", day);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("getLastDaysWeather failed, " + resp.getErr());
			ACServiceException e = new ACServiceException(
					resp.getErrCode().longValue(), resp.getErrMsg(),
					resp.getErrDesc());
			e.setServiceName(config.getPM25ServiceName());
			throw e;
		} else {
			List<ACObject> objectList = resp.get("history");
			List<ACWeather> weatherList = new ArrayList<ACWeather>();
			if (objectList != null) {
				for (ACObject object : objectList) {
					String timestamp = object.getString("timestamp");
					double temperature = object.getDouble("temperature");
					double minTemperature = object.getDouble("minTemperature");
					double maxTemperature = object.getDouble("maxTemperature");
					int humidity = object.getInt("humidity");
					int minHumidity = object.getInt("minHumidity");
					int maxHumidity = object.getInt("maxHumidity");
					double pm25 = object.getDouble("pm25");
					String condTxt = object.getString("condTxt");
					weatherList.add(new ACWeather(timestamp,temperature,minTemperature,maxTemperature,humidity,minHumidity,maxHumidity,pm25,condTxt));
				}
			}
			return weatherList;
		}
	}

	/**
	 * Same as getLastDaysWeather but sends an hour count under "hours" with the request name
	 * getLastHoursWeatherData.
	 */
	@Override
	public List<ACWeather> getLastHoursWeather(String area, int hour)
			throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getLastHoursWeatherData");
		req.put("area", area);
		req.put("hours", hour);
		ACMsg resp = sendReq(req);
		if (resp.isErr()) {
			logger.warn("getLastHoursWeather failed, " + resp.getErr());
			ACServiceException e = new ACServiceException(
					resp.getErrCode().longValue(), resp.getErrMsg(),
					resp.getErrDesc());
			e.setServiceName(config.getPM25ServiceName());
			throw e;
		} else {
			List<ACObject> objectList = resp.get("history");
			List<ACWeather> weatherList = new ArrayList<ACWeather>();
			if (objectList != null) {
				for (ACObject object : objectList) {
					String timestamp = object.getString("timestamp");
					double temperature = object.getDouble("temperature");
					double minTemperature = object.getDouble("minTemperature");
					double maxTemperature = object.getDouble("maxTemperature");
					int humidity = object.getInt("humidity");
					int minHumidity = object.getInt("minHumidity");
					int maxHumidity = object.getInt("maxHumidity");
					double pm25 = object.getDouble("pm25");
					String condTxt = object.getString("condTxt");
					weatherList.add(new ACWeather(timestamp,temperature,minTemperature,maxTemperature,humidity,minHumidity,maxHumidity,pm25,condTxt));
				}
			}
			return weatherList;
		}
	}

	/**
	 * Every public method sends its request through here. The reply of client.send is returned as
	 * is, and any exception it throws propagates to the caller without being logged or wrapped.
	 */
	protected ACMsg sendReq(ACMsg req) throws Exception {
		ACMsg resp = client.send(config.getPM25ServiceName(),
				config.getPM25ServiceVersion(), req);
		return resp;
	}

}
