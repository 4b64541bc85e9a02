/*
 * Converts server timestamps written as date "T" time "Z" into milliseconds or into short relative
 * labels in Chinese, and gives the current time shifted back by the device's raw zone offset.
 */
package com.sytetec.wxdiange.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat") 
public class TimeUtil {

	public static long getTimeMillis(String time){
		// Every T becomes "-" and Z is dropped to fit the yyyy-MM-dd-HH:mm:ss pattern. This method
		// parses in the device zone, not GMT, and returns 0 if parsing fails.
		time= time.replaceAll("T", "-");
		time = time.replaceAll("Z", "");
		long millis = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		try {
			millis = sdf.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis;
	}
	
	public static long getGMTTimeMillis(){
		// The raw offset leaves out daylight saving.
		return Calendar.getInstance().getTimeInMillis() - TimeZone.getDefault().getRawOffset();
	}
	
	public static String getMatchTime(String time){
		time= time.replaceAll("T", "-");
		time = time.replaceAll("Z", "");
		String s = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			long millis = sdf.parse(time).getTime();//毫秒
			s = converTime(millis);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Null when the string cannot be parsed.
		return s;
	}
	
	public static String converTime(long timestamp){
		long currentSeconds = System.currentTimeMillis()/1000;
        long timeGap = currentSeconds - timestamp/1000;
        String timeStr = null;
        // Example: a 90000 s gap is over one day, so it reads "1天前"; gaps over three days show the
        // month and day instead.
        if (timeGap > 3 *24 * 60 * 60){//3天以上
        	timeStr = getDateTimeByMillisecond(timestamp);
        }else if(timeGap > 24*60*60){//1天以上
            timeStr=timeGap/(24*60*60)+"天前";
        }else if(timeGap > 60*60){//1小时-24小时
            timeStr=timeGap/(60*60)+"小时前";
        }else if(timeGap > 60){//1分钟-59分钟
            timeStr=timeGap/60+"分钟前";
        }else{//1秒钟-59秒钟
            timeStr=timeGap+"秒前";
        }
        return timeStr;
    }

    public static String getDateTimeByMillisecond(long millis){
        Date date = new Date(millis);
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        String time = format.format(date);
        return time;
    }
}
