/*
 * Extends one day's weather with the current temperature, a PM2.5 reading, ray text and wind, and
 * maps the PM2.5 value to an air-quality label.
 */
package com.prinodex.shanghailuzheng.vo.Weather;

public class weather_today extends weather_item {
    private short Temper;
    private short PM25;
    private String Ray;
    private String wind;

    public short getTemper() {
        return Temper;
    }

    public void setTemper(short temper) {
        Temper = temper;
    }

    public short getPM25() {
        return PM25;
    }

    public void setPM25(short PM25) {
        this.PM25 = PM25;
    }

    public String getRay() {
        return Ray;
    }

    public void setRay(String ray) {
        Ray = ray;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    /**
     * The thresholds are exclusive upper bounds checked in rising order: 34 gives 优, 35 gives 良,
     * 150 gives 重度污染, and 250 or more gives 严重污染. Negative values also fall into 优.
     */
    public String getPM25Desc(){
        if(PM25 < 35) return "优";
        if(PM25 < 75) return "良";
        if(PM25 < 115) return "轻度污染";
        if(PM25 < 150) return "中度污染";
        if(PM25 < 250) return "重度污染";
        return "严重污染";
    }
}
