/*
 * Formats and computes calendar dates as strings with SimpleDateFormat patterns such as
 * yyyy-MM-dd, yyyy-MM-dd HH:mm and MM月dd日, using the device's default time zone and locale. Each
 * method creates its own formatter and reads the clock or a Calendar separately, so no state is
 * shared. getCurrentWeekDate builds on getCurrentHours for its early-morning rollover. Day offsets
 * are plain millisecond arithmetic at 86,400,000 per day.
 */
package com.prinodex.shanghailuzheng.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

	/**
	 * 根据long型的日期获取天
	 * 
	 * @param date
	 * @return
	 */
	public static String getDate(long date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// format(Object) accepts the long, autoboxed, as a Number of epoch milliseconds.
		return df.format(date);
	}

	/**
	 * 获取当前的日期
	 * 
	 * @return String
	 */
	public static String getTodayDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
																		
		return formatter.format(curDate);
	}
	
	/**
	 * 获取当前的小时
	 * 
	 * @return String
	 */
	public static String getCurrentHours() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH");
		Date curDate = new Date(System.currentTimeMillis());
																		
		return formatter.format(curDate);
	}
	
	/**
	 * 获取当前的小时分
	 * 
	 * @return String
	 */
	public static String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
																		
		return formatter.format(curDate);
	}

	/**
	 * 获取上一天的日期
	 * 
	 * @return
	 */
	public static String getLastDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// 24 * 3600 * 1000 is 86,400,000, which fits in an int; the result is the calendar date of
		// the moment 24 hours before now.
		Date curDate = new Date(System.currentTimeMillis() - (24 * 3600 * 1000));
		return formatter.format(curDate);
	}

	/**
	 * 根据long型日期获取时间
	 * 
	 * @param date
	 * @return
	 */
	public static String getDayName(long date) {
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		return df.format(new Date(date));
	}

	/**
	 * 根据日期获取月日
	 * 
	 * @param date
	 * @return
	 */
	public static String getCurrDayName(String date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = null;
		try {
			// Reformats yyyy-MM-dd input as a month and day with 月 and 日 markers.
			dt = new Date(df.parse(date).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat cdf = new SimpleDateFormat("MM月dd日");
		return cdf.format(dt);
	}

	/**
	 * 根据日期获取下一天的日期
	 * 
	 * @param date
	 * @return
	 */
	public static String getNextDayName(String date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = null;
		try {
			// Adds one day to the midnight that the parse produced, then formats it the same way
			// as getCurrDayName.
			dt = new Date(df.parse(date).getTime() + (24 * 3600 * 1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat cdf = new SimpleDateFormat("MM月dd日");
		return cdf.format(dt);
	}

	/**
	 * 获取当前的日期ID 日期ID其实就是指的星期。 id=1（天） id=2（一） id=3（二） id=4（三）
	 * id=5（四） id=6（五） id=7（六）
	 * 
	 * @return
	 */
	public static int getTodayDateId() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 获取所选星期的日期
	 * 
	 * @param weekDay
	 * @return 如果weekDay跟当前所处的时间是同一天则返回当前日期。
	 */
	public static String getCurrentWeekDate(int weekDay) {
		String sDate = "";
		Calendar calendar = Calendar.getInstance();
		
		// HH yields 0–23. Before 05:00 both the weekday and sToday are taken from the next day.
		int currHour=Integer.valueOf(getCurrentHours());//当前小时
		//如果时间小于5点，那么算第二天
		if(currHour<5&&currHour>=0){
			calendar.add(Calendar.DATE, 1);
		}
		
		// Calendar numbers Sunday 1 through Saturday 7, so subtracting 1 gives Sunday 0 through
		// Saturday 6, and weekDay is compared on that scale.
		int today =calendar.get(Calendar.DAY_OF_WEEK)-1;//星期0-6

		SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd");
		
		// Formatting here and parsing again below drops the time of day, so every offset counts
		// from midnight.
		String sToday= simpleDateFormat.format(calendar.getTime());
		
		try {
			// For the same or a later weekday, move forward: with today 3 and weekDay 5 the result
			// is 2 days ahead; with weekDay 3 it is today.
			if(today<=weekDay){
				sDate= simpleDateFormat.format(new Date(simpleDateFormat.parse(sToday).getTime()+ (weekDay-today)*(24 * 60 * 60 * 1000)));
			}
			else if(today>weekDay){
				int dif=today-weekDay;
				if(dif==1){//如果差一天
					sDate= simpleDateFormat.format(new Date(simpleDateFormat.parse(sToday).getTime()-(24 * 60 * 60 * 1000)));
				}
				else{
					sDate= simpleDateFormat.format(new Date(simpleDateFormat.parse(sToday).getTime()+(7-dif)*(24 * 60 * 60 * 1000)));
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Stays "" if a parse fails.
		return sDate;
	}

	/**
	 * 得到指定星期几的日期
	 * 
	 * @param weekDay
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static String getWeekDay(int weekDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// DAY_OF_WEEK is 1 for Sunday; both sides map Sunday to 8 so the week runs Monday to
		// Sunday, and weekDay uses the 1–7 scale. Example: bj 4 (Wednesday) and weekDay 1 give 8 −
		// 4 = +4 days, the Sunday ending this week; weekDay 2 gives −2, this week's Monday. On a
		// Sunday, bj becomes 8 and weekDay 2 gives −6.
		int bj = calendar.get(calendar.DAY_OF_WEEK);

		calendar.add(
				calendar.DAY_OF_YEAR, (weekDay == 1 ? weekDay + 7 : weekDay)
						- (bj == 1 ? bj + 7 : bj));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(calendar.getTime());
	}

	/**
	 * 将"yyyy-MM-dd HH:mm"格式的时间转换为时间戳
	 * 
	 * @param time
	 * @return
	 */
	public static String getTimeStamp(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String sTime = null;
		try {
			// Returns the epoch milliseconds as a decimal string, or null if the text does not
			// parse.
			sTime = String.valueOf(formatter.parse(time).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return sTime;
	}

	/**
	 * 将"HH:mm"格式的时间转换为时间戳
	 * 
	 * @param time
	 * @return
	 */
	public static String getTimeStampS(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		String sTime = null;
		try {
			// With only hours and minutes given, the parsed date falls on the epoch day in the
			// default time zone, so the value is the time of day shifted by the zone offset and
			// can be negative.
			sTime = String.valueOf(formatter.parse(time).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return sTime;
	}

}
