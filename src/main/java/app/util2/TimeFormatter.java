/*
 * Time helpers on Joda DateTime: epoch-second conversion, a rough "time ago" label, and splitting
 * a second count into hours, minutes and seconds for clock-style and word-style durations.
 */
package app.util2;

import org.joda.time.DateTime;

public class TimeFormatter
{
    /**
     * The long literal keeps value * 1000 from overflowing int, which would happen for values past
     * 2,147,483 seconds.
     */
    static public DateTime toDateTime(int value){
        // Epoch seconds taken as an instant, shown in the default time zone.
        return new DateTime(value * 1000L);
    }

    static public long nowSeconds(){
        return DateTime.now().getMillis()/1000;
    }

    /**
     * Units are cut down by integer division and the first bucket that fits wins: 90000 seconds
     * gives 1500 minutes, 25 hours and 1 day, so "1 day ago". A difference under 2, including a
     * timestamp in the future, yields "Now".
     */
    static public String timeAgo(long timeStamp){
        long diff = nowSeconds() - timeStamp;
        long  minutes  = diff / 60;
        long  hours = minutes / 60;
        long  days = hours / 24;
        long  weeks = days / 7;
        long  months = days / 30;
        long  years = days / 365;

        String ret = "";

        if(diff < 60){
            if(diff < 2){
                ret = "Now";
            }else{
                ret = String.format("%s secs ago", diff);
            }
        }else if(minutes < 60){
            if(minutes == 1){
                ret = "1 min ago";
            }else{
                ret = String.format("%s mins ago", minutes);
            }
        }else if(hours < 24){
            if(hours == 1){
                ret = "1 hr ago";
            }else{
                ret = String.format("%s hrs ago", hours);
            }
        }else if(days < 28){
            if(days == 1){
                ret = "1 day ago";
            }else{
                ret = String.format("%s days ago", days);
            }
        }else if(years < 1){
            if(weeks == 1){
                ret = "1 week ago";
            }else{
                ret = String.format("%s weeks ago", weeks);
            }
        }else{
            if(years == 1){
                ret = "1 year ago";
            }else{
                ret = String.format("%s years ago", years);
            }
        }

        return ret;
    }

    /**
     * For example 3725 seconds gives 1 hour, leaving 125, then 2 minutes, leaving 5 seconds: {1,
     * 2, 5}.
     */
    public static int[] splitHms(int seconds) {
        int isec = seconds;

        int hrs = (int) (seconds / 3600.0);
        isec -= hrs * 60 * 60;

        int mins = (int) (isec / 60.0);
        isec -= mins * 60;

        int secs = isec;

        return new int[]{hrs, mins, secs};
    }

    public static String formatClock(int seconds) {
        int[] hms = splitHms(seconds);

        String str = ListUtils.padAndJoin(hms, ":", "0", 2);
        return str;
    }

    public static String formatDurationWords(int seconds) {
        String d = buildDuration(seconds, "hour", "minute", "second", true);
        return d;
    }

    // seconds are always shown when hours and minutes are both zero
    private static String buildDuration(int seconds, String hourUnit, String minuteUnit, String secondUnit, boolean plural) {
        int[] hms = splitHms(seconds);
        String str = "";

        // Each part that appears starts with a space, so the result has a leading space: 3605
        // gives " 1 hour 5 seconds" and 60 gives " 1 minute". An "s" is added only when plural is
        // set and the count exceeds 1.
        str += (hms[0] == 0 ? "" : (" " + hms[0] + " " + hourUnit + ((plural && hms[0] > 1) ? "s" : "")));
        str += (hms[1] == 0 ? "" : (" " + hms[1] + " " + minuteUnit + ((plural && hms[1] > 1) ? "s" : "")));
        str += (hms[2] == 0 && str.length() != 0 ? "" : (" " + hms[2] + " " + secondUnit + ((plural && hms[2] > 1) ? "s" : "")));

        return str;
    }

    /**
     * Uses the same layout with short units and no plural, so 125 gives " 2 min 5 sec".
     */
    public static String formatShortDuration(int seconds) {
        String d = buildDuration(seconds, "hr", "min", "sec", false);
        return d;
    }
}
