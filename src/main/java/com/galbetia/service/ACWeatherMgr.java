/*
 * Declares area-based queries for three kinds of reading: PM2.5, AQI and weather. Each kind comes
 * in the same three forms: the latest single reading, a list covering the last given number of
 * days, and a list covering the last given number of hours. Only the return type differs between
 * the kinds, so a new kind would follow the same pattern.
 */
package com.galbetia.service;

import com.galbetia.common.ACAQI;
import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACPM25;
import com.galbetia.common.ACServiceException;
import com.galbetia.common.ACWeather;
import java.util.ArrayList;
import java.util.List;

/**
 * The calls a service makes on ACWeatherMgr; ACWeatherManager holds them.
 */
public interface ACWeatherMgr {
    ACPM25 getLatestPM25(String area) throws Exception;

    List<ACPM25> getLastDaysPM25(String area, int day) throws Exception;

    List<ACPM25> getLastHoursPM25(String area, int hour) throws Exception;

    ACAQI getLatestAqi(String area) throws Exception;

    List<ACAQI> getLastDaysAqi(String area, int day) throws Exception;

    List<ACAQI> getLastHoursAqi(String area, int hour) throws Exception;

    ACWeather getLatestWeather(String area) throws Exception;

    List<ACWeather> getLastDaysWeather(String area, int day) throws Exception;

    List<ACWeather> getLastHoursWeather(String area, int hour) throws Exception;
}
