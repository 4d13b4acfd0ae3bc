/*
 * Formats a timestamp given in seconds, multiplying it by 1000 into milliseconds, in the default
 * time zone; for example, 86400 in UTC gives 1970-01-02.
 */
package com.ixtalor.paysdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String timeMillisToYMD(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date(time * 1000));
    }

    public static String stringToDate(long time, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(new Date(time * 1000));
    }
}
