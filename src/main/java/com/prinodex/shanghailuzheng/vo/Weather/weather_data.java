/*
 * Groups today's weather with an array of forecast days. weather_result.ToParse fills it with one
 * weather_today and three weather_item entries.
 */
package com.prinodex.shanghailuzheng.vo.Weather;

public class weather_data {
    private weather_today WeatherToday;
    private weather_item[] WeatherForecast;

    public weather_today getWeatherToday() {
        return WeatherToday;
    }

    public void setWeatherToday(weather_today weatherToday) {
        WeatherToday = weatherToday;
    }

    public weather_item[] getWeatherForecast() {
        return WeatherForecast;
    }

    public void setWeatherForecast(weather_item[] weatherForecast) {
        WeatherForecast = weatherForecast;
    }
}
