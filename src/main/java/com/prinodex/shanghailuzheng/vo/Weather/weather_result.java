/*
 * Receives a weather response as flat string fields and turns it into the nested weather_data
 * model. Callers first use parseWeather, which returns null for an error response or malformed
 * JSON, and then call ToParse on the object it returns. ToParse reads today's weekday, month-day
 * and real-time temperature out of todayBrief and takes the year from updateTimeDis. It then steps
 * a Calendar forward one day at a time for the Sec, Thr and Fou slots. A null or oddly shaped
 * todayBrief, updateTimeDis or todayPm25 makes ToParse throw instead of returning partial data.
 */
package com.prinodex.shanghailuzheng.vo.Weather;

import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.JsonUtil;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class weather_result {

    /**
     * Fields ending in Sec, Thr and Fou describe the three days after today, in that order;
     * ToParse maps them to forecast indexes 0, 1 and 2.
     */
    private String briefFou;
    private String briefSec;
    private String briefThr;
    private String iconFou;
    private String iconSec;
    private String iconThr;
    private String tempFou;
    private String tempSec;
    private String tempThr;
    private String todayBrief;
    private String todayIcon;
    private String todayPm25;
    private String todayRay;
    private String todayTemp;
    private String todayWeather;
    private String todayWind;
    private String updateTime;
    /**
     * ToParse takes only the first four characters of this value as the year, so it must start
     * with a four-digit year.
     */
    private String updateTimeDis;
    private String weatherFou;
    private String weatherSec;
    private String weatherThr;

    public String getBriefFou() {
        return briefFou;
    }

    public void setBriefFou(String briefFou) {
        this.briefFou = briefFou;
    }

    public String getBriefSec() {
        return briefSec;
    }

    public void setBriefSec(String briefSec) {
        this.briefSec = briefSec;
    }

    public String getBriefThr() {
        return briefThr;
    }

    public void setBriefThr(String briefThr) {
        this.briefThr = briefThr;
    }

    public String getIconFou() {
        return iconFou;
    }

    public void setIconFou(String iconFou) {
        this.iconFou = iconFou;
    }

    public String getIconSec() {
        return iconSec;
    }

    public void setIconSec(String iconSec) {
        this.iconSec = iconSec;
    }

    public String getIconThr() {
        return iconThr;
    }

    public void setIconThr(String iconThr) {
        this.iconThr = iconThr;
    }

    public String getTempFou() {
        return tempFou;
    }

    public void setTempFou(String tempFou) {
        this.tempFou = tempFou;
    }

    public String getTempSec() {
        return tempSec;
    }

    public void setTempSec(String tempSec) {
        this.tempSec = tempSec;
    }

    public String getTempThr() {
        return tempThr;
    }

    public void setTempThr(String tempThr) {
        this.tempThr = tempThr;
    }

    public String getTodayBrief() {
        return todayBrief;
    }

    public void setTodayBrief(String todayBrief) {
        this.todayBrief = todayBrief;
    }

    public String getTodayIcon() {
        return todayIcon;
    }

    public void setTodayIcon(String todayIcon) {
        this.todayIcon = todayIcon;
    }

    public String getTodayPm25() {
        return todayPm25;
    }

    public void setTodayPm25(String todayPm25) {
        this.todayPm25 = todayPm25;
    }

    public String getTodayRay() {
        return todayRay;
    }

    public void setTodayRay(String todayRay) {
        this.todayRay = todayRay;
    }

    public String getTodayTemp() {
        return todayTemp;
    }

    public void setTodayTemp(String todayTemp) {
        this.todayTemp = todayTemp;
    }

    public String getTodayWeather() {
        return todayWeather;
    }

    public void setTodayWeather(String todayWeather) {
        this.todayWeather = todayWeather;
    }

    public String getTodayWind() {
        return todayWind;
    }

    public void setTodayWind(String todayWind) {
        this.todayWind = todayWind;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTimeDis() {
        return updateTimeDis;
    }

    public void setUpdateTimeDis(String updateTimeDis) {
        this.updateTimeDis = updateTimeDis;
    }

    public String getWeatherFou() {
        return weatherFou;
    }

    public void setWeatherFou(String weatherFou) {
        this.weatherFou = weatherFou;
    }

    public String getWeatherSec() {
        return weatherSec;
    }

    public void setWeatherSec(String weatherSec) {
        this.weatherSec = weatherSec;
    }

    public String getWeatherThr() {
        return weatherThr;
    }

    public void setWeatherThr(String weatherThr) {
        this.weatherThr = weatherThr;
    }

    /**
     * Returns null in two cases: ErrorCodeUtil flags the text as an error, or Gson rejects it with
     * a JsonSyntaxException. Any other exception from JsonUtil propagates to the caller. Callers
     * must check for null before calling ToParse.
     */
    public static weather_result parseWeather(String json){
        if(ErrorCodeUtil.isError(json)) return null;
        weather_result weatherResult;
        try{
            weatherResult = JsonUtil.parseToObject(json,weather_result.class);
        }catch (JsonSyntaxException ex){
            return null;
        }
        return weatherResult;
    }

    // Builds today's weather and the following three days' forecast from the flat response fields.
    public weather_data ToParse() throws ParseException {
        // SimpleDateFormat uses the default time zone, so the parsed Date is local midnight of
        // that day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = new GregorianCalendar();
        Date date;
        weather_data data = new weather_data();
        weather_today today = new weather_today();
        // The weekday is the first two characters of todayBrief; the same string also supplies the
        // month-day and the real-time temperature below.
        today.setWeek(todayBrief.substring(0,2));
        // Characters 3 to 7 of todayBrief are expected to hold a month-day token shaped like
        // M月DD日. Replacing 月 with a dash and dropping 日 gives M-DD, and prefixing the year yields
        // yyyy-M-DD for the yyyy-MM-dd pattern. A month-day of a different length shifts the
        // slice.
        date = sdf.parse(updateTimeDis.substring(0,4)+"-"+todayBrief.substring(3,8).replace("月","-").replace("日",""));
        today.setDay(date);
        today.setIconUrl(todayIcon);
        // Short.parseShort throws NumberFormatException on empty or non-numeric text and on values
        // outside -32768..32767; ToParse does not catch it.
        today.setPM25(Short.parseShort(todayPm25));
        today.setRay(todayRay);
        today.setTemper_Range(todayTemp);
        today.setWeatherDesc(todayWeather);
        today.setWind(todayWind);
        // Takes the text between the 实时： marker and the first ℃ after it; the +3 skips the three
        // marker characters. If the marker is absent, indexOf returns -1 and the slice starts at
        // index 2 instead, so substring or parseShort throws unless that text happens to be a
        // number.
        today.setTemper(Short.parseShort(todayBrief.substring(todayBrief.indexOf("实时：") + 3,todayBrief.indexOf("℃", todayBrief.indexOf("实时：")))));
        data.setWeatherToday(today);

        // There are exactly three forecast slots, and each week label is copied whole from its
        // brief field rather than sliced like today's.
        weather_item[] items = new weather_item[3];
        items[0] = new weather_item();
        items[0].setWeek(briefSec);
        // Each forecast date is the previous date plus one calendar day, so the items hold
        // today+1, today+2 and today+3; Calendar handles month and year rollover.
        calendar.setTime(date);
        calendar.add(Calendar.DATE,1);
        date = calendar.getTime();
        items[0].setDay(date);
        items[0].setIconUrl(iconSec);
        items[0].setTemper_Range(tempSec);
        items[0].setWeatherDesc(weatherSec);
        items[1] = new weather_item();
        items[1].setWeek(briefThr);
        // date already holds the previous item's day here, so each step advances exactly one day
        // from it.
        calendar.setTime(date);
        calendar.add(Calendar.DATE,1);
        date = calendar.getTime();
        items[1].setDay(date);
        items[1].setIconUrl(iconThr);
        items[1].setTemper_Range(tempThr);
        items[1].setWeatherDesc(weatherThr);
        items[2] = new weather_item();
        items[2].setWeek(briefFou);
        calendar.setTime(date);
        calendar.add(Calendar.DATE,1);
        date = calendar.getTime();
        items[2].setDay(date);
        items[2].setIconUrl(iconFou);
        items[2].setTemper_Range(tempFou);
        items[2].setWeatherDesc(weatherFou);
        data.setWeatherForecast(items);
        return data;
    }
}
