/*
 * Counts, per device and action, the records of the past 24 hours in one store and writes one row
 * per pair to an analysis store, tagged with yesterday's date. Groups missing any field are
 * skipped with a warning. Both the success and failure paths sleep one minute before returning 0
 * or -1.
 */
package com.galbetia.demo;

import com.galbetia.common.ACContext;
import com.galbetia.common.ACFilter;
import com.galbetia.common.ACObject;
import com.galbetia.service.ACCronJob;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DemoCronJob extends ACCronJob {
	private static final Logger logger = LoggerFactory.getLogger(DemoCronJob.class);

	private static final String DEMO_DATA_CLASS = "light_action_data";
	private static final String DEMO_ANALYSIS_CLASS = "light_action_analysis";

	public int run() throws Exception {
		try {
			logger.info("cron job started: " + (new Date()).toString());

			ACContext context = getAc().newContext("");
			long current = System.currentTimeMillis();
			// 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int, so the product does not
			// overflow before it is widened to long.
			long start = current - 24 * 60 * 60 * 1000;     // 24 hours ago

			// Both bounds are inclusive, so a record stamped exactly at start or current is
			// counted.
			ACFilter filterStartTime = ac.filter().whereGreaterThanOrEqualTo("time", start);

			ACFilter filterEndTime = ac.filter().andLessThanOrEqualTo("time", current);

			List<ACObject> results = ac.store(DEMO_DATA_CLASS, context).scan()
					.select("deviceId", "action")
					.where(filterStartTime)
					.and(filterEndTime)
					.groupBy("deviceId", "action").count()
					.execute();

			// The stored date is yesterday's calendar day in the default time zone, while the scan
			// window is a rolling 24 hours ending now.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -1);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String date = df.format(cal.getTime());

			for (ACObject result : results) {
				Number deviceId = result.get("deviceId");
				if (deviceId == null) {
					logger.warn("invalid scan return: deviceId[" + deviceId + "]");
					continue;
				}

				Number action = result.get("action");
				Number count = result.get("_count");

				if (action == null || count == null) {
					logger.warn("invalid full scan return: action[" + action +
							"], count[" + count + "]");
					continue;
				}

				ac.store(DEMO_ANALYSIS_CLASS, context).create("deviceId", deviceId.longValue(),
						"date", date,
						"action", action.longValue())
						.put("total_count", count.longValue())
						.execute();

				logger.info("device analysis finished: deviceId[" + deviceId.longValue() + "]");
			}

			logger.info("Sleeping for 1 minutes.");
			TimeUnit.MINUTES.sleep(1);
			logger.info("cron job finished: " + (new Date()).toString());
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Exception in cron-job finished: " + e.getMessage());

			logger.info("Sleeping for 1 minutes.");
			TimeUnit.MINUTES.sleep(1);
			// Rows created before the exception are not undone here.
			return -1;
		}
	}
}
