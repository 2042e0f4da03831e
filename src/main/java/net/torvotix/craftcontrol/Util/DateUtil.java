/*
 * Converts between Date objects, epoch numbers in seconds or milliseconds, and strings. Every
 * formatted output uses the device's default locale.
 */
package net.torvotix.craftcontrol.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static Date fromString(String message) throws ParseException {
        if(message == null)
            return null;

        // Input must be month/day/year followed by 24-hour hours:minutes:seconds. Any other shape
        // throws ParseException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        return simpleDateFormat.parse(message);
    }

    public static String toDateTimeString(Date date){
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        return dateFormat.format(date);
    }
    public static String toDateString(Date date){
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return dateFormat.format(date);
    }

    public static Date fromInt(Integer date){
        // Takes whole seconds. Casting to long before multiplying keeps values above about
        // 2,147,483 seconds from overflowing int.
        return new Date((long)date * 1000);
    }

    public static Date fromLong(long date){
        return new Date(date);
    }

    public static String toTimeString(Date date){
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        return dateFormat.format(date);
    }

    /**
     * Truncates to whole seconds, the unit that fromInt expects.
     */
    public static int nowInt(){
        return (int) (System.currentTimeMillis()/1000);
    }
}
