/*
 * Static helpers that turn date strings into Date values, and Date or Calendar values into strings
 * with fixed patterns. parse reads ISO 8601 timestamps that carry a zone. dateSqlToDate reads
 * "yyyy-MM-dd HH:mm:ss" and falls back to dateSqlToDate2's spelled-out form, returning null when
 * neither matches. The remaining methods each format one fixed pattern.
 */
package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static date helpers. Each call builds its own SimpleDateFormat, so no formatter instance is
 * shared between threads. All formats use the default locale and time zone, except that parse
 * reads the zone from its input.
 */
public class ISO8601DateParser {



    /**
     * Reads "yyyy-MM-dd'T'HH:mm:ss" followed by Z or an offset such as +01:00, as that instant:
     * "2015-06-01T10:15:30Z" is 10:15:30 UTC whatever the device time zone.
     */
    public static Date parse(String input)
            throws java.text.ParseException {
        // The pattern letter z accepts general zones such as "GMT+01:00", which is why the suffix
        // is rewritten below.
        SimpleDateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssz");

        if (input.endsWith("Z")) {
            // A trailing "Z" becomes "GMT-00:00", a zero offset.
            input = input.substring(0, input.length() - 1) + "GMT-00:00";
        } else {
            // The offset must be the last six characters, written as in "+01:00".
            int inset = 6;//1h00
            // Inputs shorter than six characters throw ParseException at offset 0 instead of an
            // index error from substring.
            if (input.length() < inset) {
                throw new ParseException(input, 0);
            }
            String s0 = input.substring(0, input.length() - inset);
            String s1 = input.substring(input.length() - inset, input.length());
            // Example: "...T10:15:30+01:00" splits into "...T10:15:30" and "+01:00", then becomes
            // "...T10:15:30GMT+01:00".
            input = s0 + "GMT" + s1;
        }
        // Parsing starts at index 0; text that does not match there throws ParseException.
        Date rdv = df.parse(input);
        return rdv;
    }

    /**
     * Reads a month name, day, year, then h:m and AM or PM. Month and AM/PM names follow the
     * default locale. On failure it prints the error and returns null.
     */
    public static Date dateSqlToDate2(String date)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MMMM d, yyyy, h:m a");
        try
        {
            Date convertedDate = dateFormat.parse(date);
            return convertedDate;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tries "yyyy-MM-dd HH:mm:ss" first and then dateSqlToDate2, so the result is null only when
     * both fail.
     */
    public static Date dateSqlToDate(String date)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try
        {
            Date convertedDate = dateFormat.parse(date);
            return convertedDate;
        }
        catch (ParseException e)
        {
            return dateSqlToDate2(date);
        }
     }

    /**
     * The Z is fixed literal text. Hours come from the default time zone and are not converted to
     * UTC.
     */
    public static String toString(Date date){
        SimpleDateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        String output = df.format(date);
        return output;
    }

    public static String getHoursMinutes(Date date){
        SimpleDateFormat df = new SimpleDateFormat(
                "HH:mm");
        String output = df.format(date);
        return output;
    }

    /**
     * MMM gives the short month name in the default locale.
     */
    public static String getDayMonthYearByDate(Date date){
        SimpleDateFormat df = new SimpleDateFormat(
                "dd MMM yyyy");
        String output = df.format(date);
        return output;
    }

    public static String getDayMonthYear(Calendar date){
        SimpleDateFormat df = new SimpleDateFormat(
                "dd-MM-yyyy");
        String output = df.format(date.getTime());
        return output;
    }

    /**
     * "à" is not an ASCII letter, so SimpleDateFormat copies it unquoted. An ASCII word here would
     * need quotes.
     */
    public static String getDayMonthYearHoursMinutes(Calendar date){
        SimpleDateFormat df = new SimpleDateFormat(
                "dd-MM-yyyy à HH:mm:ss");
        String output = df.format(date.getTime());
        return output;
    }


    /**
     * Each of these returns one zero-padded field of the Calendar's time in the default zone; for
     * example, day 5 gives "05".
     */
    public static String getDay(Calendar date){
        SimpleDateFormat df = new SimpleDateFormat(
                "dd");
        String output = df.format(date.getTime());
        return output;
    }

    public static String getMonth(Calendar date){
        SimpleDateFormat df = new SimpleDateFormat(
                "MM");
        String output = df.format(date.getTime());
        return output;
    }

    public static String getYear(Calendar date){
        SimpleDateFormat df = new SimpleDateFormat(
                "yyyy");
        String output = df.format(date.getTime());
        return output;
    }

    public static String getHour(Calendar date){
        SimpleDateFormat df = new SimpleDateFormat(
                "HH");
        String output = df.format(date.getTime());
        return output;
    }

    public static String getMinute(Calendar date){
        SimpleDateFormat df = new SimpleDateFormat(
                "mm");
        String output = df.format(date.getTime());
        return output;
    }


}
