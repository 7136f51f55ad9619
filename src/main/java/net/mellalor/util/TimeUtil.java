/*
 * Converts a millisecond count into whole five-minute, ten-minute, minute or hour periods by
 * integer division, so 59,999 ms gives minute 0 and 60,000 gives 1.
 */
package net.mellalor.util;

public final class TimeUtil {

    public static long getFiveMinute(long milliseconds) {
        return (milliseconds / (5 * 60 * 1000));
    }

    public static long getTenMinute(long milliseconds) {
        return (milliseconds / (10 * 60 * 1000));
    }

    public static long getMinute(long milliseconds) {
        return (milliseconds / (60 * 1000));
    }

    public static long getHour(long milliseconds) {
        return (milliseconds / (60 * 60 * 1000));
    }
}
