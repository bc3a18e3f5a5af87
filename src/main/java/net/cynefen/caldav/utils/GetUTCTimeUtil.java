/*
 * Formats the current time as UTC and converts UTC strings to a fixed offset eight hours behind
 * UTC. Both methods use the "yyyy-MM-dd HH:mm" pattern and return null when parsing fails. main
 * prints one result of each.
 */
package net.cynefen.caldav.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 获取UTC时间的工具类
 */
public final class GetUTCTimeUtil {

    /**
     * The shared static format is used only to check that the built string parses. Its result is
     * thrown away.
     */
    private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 得到UTC时间，类型为字符串，格式为"yyyy-MM-dd HH:mm"<br />
     * 如果获取失败，返回null
     */
    public static String getUTCTimeStr() {
        // Shifts the local Calendar by the zone and daylight-saving offsets and then reads its
        // fields back, rather than setting a UTC time zone on the Calendar.
        StringBuffer UTCTimeBuffer = new StringBuffer();
        //1、取得本地时间：
        Calendar cal = Calendar.getInstance() ;
        //2、取得时间偏移量：
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        //3、取得夏令时差：
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        //4、从本地时间里扣除这些差量，即可以取得UTC时间：
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset) );
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January reads 0 and is stored as 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // Fields are not zero-padded, so month 3, day 5, hour 9 and minute 7 give "-3-5 9:7". The
        // default lenient parse still accepts this form.
        UTCTimeBuffer.append(year).append("-").append(month)
                .append("-").append(day);
        UTCTimeBuffer.append(" ").append(hour).append(":")
                .append(minute);
        try {
            format.parse(UTCTimeBuffer.toString());
            return UTCTimeBuffer.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 根据UTC时间返回本地时间<br />
     * 若参入的时间格式错误或者其他问题则返回null<br />
     * 参数和返回集均为”yyyy-MM-dd HH:mm“格式
     */
    public static String getLocalTimeFromUTC(String UTCTime){
        String localTime = null;
        try {
            DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The input is parsed as UTC and then reformatted at a fixed GMT-8, whatever the
            // device zone is. For example, 10:00 becomes 02:00, and 02:00 becomes 18:00 on the
            // previous day.
            localFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date utcDate = localFormat.parse(UTCTime);
            //设置时区
            localFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
            localTime = localFormat.format(utcDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localTime;
    }

    public static void main(String[] args) {
        String utcTimeStr =  getUTCTimeStr();
        System.out.println(utcTimeStr);
        System.out.println(getLocalTimeFromUTC(utcTimeStr));
    }

}
