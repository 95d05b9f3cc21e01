/*
 * Holds one day's forecast: weekday text, calendar date, icon URL, temperature-range text and a
 * description. weather_today extends this class, so today's entry and the forecast entries share
 * these fields.
 */
package com.prinodex.shanghailuzheng.vo.Weather;

import java.util.Date;

public class weather_item {
    private String Week;
    /**
     * A mutable Date stored by reference; ToParse gives each item its own instance from
     * Calendar.getTime.
     */
    private Date Day;
    private String IconUrl;
    private String Temper_Range;
    private String WeatherDesc;

    public String getWeek() {
        return Week;
    }

    public void setWeek(String week) {
        Week = week;
    }

    public Date getDay() {
        return Day;
    }

    public void setDay(Date day) {
        Day = day;
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public void setIconUrl(String iconUrl) {
        IconUrl = iconUrl;
    }

    public String getTemper_Range() {
        return Temper_Range;
    }

    public void setTemper_Range(String temper_Range) {
        Temper_Range = temper_Range;
    }

    public String getWeatherDesc() {
        return WeatherDesc;
    }

    public void setWeatherDesc(String weatherDesc) {
        WeatherDesc = weatherDesc;
    }
}
