/*
 * Formats brick metadata for display. It builds relative "time ago" text from plural resources and
 * picks a localized list title for each brick source type. getSubtitle chains the steps: parseDate
 * reads a UTC timestamp string, formatTimeAgo measures it against now, and formatTimeSpan picks
 * the unit. That unit is seconds, minutes or hours below a day, calendar-day wording below a week,
 * and an absolute date beyond. A brick whose date string cannot be parsed gets a null subtitle.
 */
package done.lumi.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;

import done.lumi.R;
import done.lumi.api.data.Brick;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BrickUtils {

    public static CharSequence formatTimeSpan(Context context, long toTime, long fromTime,
            long minResolution) {
        Resources resources = context.getResources();

        // The absolute value makes the order of toTime and fromTime irrelevant to the unit chosen.
        long delta = Math.abs(fromTime - toTime);       // Whole milliseconds apart
        // Milliseconds in one minute, hour, day and week.
        long minute = 60000, hour = 3600000, day = 86400000, week = 604800000;
        long deltaNumber;
        int resId;

        // Each branch needs both the gap and minResolution below its unit, so a coarse resolution
        // skips the small units. With the 60000 passed by formatTimeAgo, a 30 s gap falls to the
        // minutes branch and gives 30000 / 60000 = 0, shown as the zero quantity of minutes_ago.
        if (delta < minute && minResolution < minute) {
            deltaNumber = delta / 1000;
            resId = R.plurals.seconds_ago;
        } else if (delta < hour && minResolution < hour) {
            // Integer division truncates: a 90-minute gap is 5400000 ms and reaches the hours
            // branch as 5400000 / 3600000 = 1.
            deltaNumber = delta / minute;
            resId = R.plurals.minutes_ago;
        } else if (delta < day && minResolution < day) {
            deltaNumber = delta / hour;
            resId = R.plurals.hours_ago;
        } else if (delta < week && minResolution < week) {
            // Gaps from one day up to a week are reported in calendar days, not in 24-hour blocks.
            return formatDayDifference(resources, toTime, fromTime);
        } else {
            // A week or more shows only the absolute date of toTime, with the year and an
            // abbreviated month.
            return DateUtils.formatDateRange(null, toTime, toTime,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_ABBREV_MONTH);
        }

        // The same truncated count selects the plural form and fills the format placeholder.
        return String.format(resources.getQuantityString(resId,(int)deltaNumber), deltaNumber);
    }

    private static final String formatDayDifference(Resources res, long toTime, long fromTime) {
        Time t = new Time();
        // Each instant is set before reading gmtoff, so each Julian day uses that instant's own
        // UTC offset, even if daylight saving changed between the two.
        t.set(toTime);
        int toJulianDay = Time.getJulianDay(toTime, t.gmtoff);
        t.set(fromTime);
        int fromJulianDay = Time.getJulianDay(fromTime, t.gmtoff);

        // A 30-hour gap ending at 04:00 starts at 22:00 two days earlier, so the distance is 2 and
        // gives "days_ago" rather than "yesterday".
        int distance = Math.abs(fromJulianDay - toJulianDay);
        if (distance == 0) {
            return res.getString(R.string.today);
        } else if (distance == 1) {
            return res.getString(R.string.yesterday);
        } else {
            return String.format(
                    res.getQuantityString(R.plurals.days_ago, distance), distance);
        }
    }

    public static Date parseDate(String lastModifiedDate) {
        // A new formatter per call, because SimpleDateFormat instances keep mutable state. The
        // pattern expects exactly 14 digits from year to seconds, read in UTC; Locale.ENGLISH
        // keeps the parsing independent of the device locale.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date lastModified = null;
        try {
            // A ParseException is swallowed, so unreadable input yields null.
            lastModified = dateFormat.parse(lastModifiedDate);
        } catch (ParseException e) {
            // Return null value here.
        }
        return lastModified;
    }

    /**
     * Timestamps under a minute old still show in minutes, because of the 60000 resolution.
     */
    public static CharSequence formatTimeAgo(Context context, Date timestamp) {
        // Format the time between the timestamp provided and now.
        return formatTimeSpan(context, timestamp.getTime(), System.currentTimeMillis(), 60000);
    }

    /**
     * How long ago the brick was recommended, or null when it carries no readable date.
     */
    public static CharSequence getSubtitle(Context context, Brick brick) {
        // The recommended date must follow the pattern parseDate expects, or the subtitle is null.
        Date date = parseDate(brick.getDateRecommended());
        return date == null ? null : formatTimeAgo(context, date);
    }

    public static CharSequence getBrickTitle(Context context, Brick brick) {
        String title = null;
        switch (brick.getSourceType()) {
            case PERSONAL:
                title = context.getString(R.string.brick_list_title_personal);
                break;
            case PERSONAL_FACEBOOK:
                title = context.getString(R.string.brick_list_title_personal_relevant);
                break;
            case PERSONAL_POSACTION:
                title = context.getString(R.string.brick_list_title_personal_enriched);
                break;
            case PERSONAL_READTIME:
                title = context.getString(R.string.brick_list_title_personal_readtime);
                break;
            case PERSONAL_SITE:
                title = context.getString(R.string.brick_list_title_personal_franchise);
                break;
            case PERSONAL_TOPIC:
                title = context.getString(R.string.brick_list_title_personal_topic);
                break;
            case PERSONAL_TWITTER:
                title = context.getString(R.string.brick_list_title_personal_twitter);
                break;
            case PERSONAL_VISITS:
                title = context.getString(R.string.brick_list_title_personal_visits);
                break;
            case FACEBOOK:
                title = context.getString(R.string.brick_list_title_social_relevant);
                break;
            case SHARED:
                title = context.getString(R.string.brick_list_title_shared);
                break;
            case SOCIAL:
                title = context.getString(R.string.brick_list_title_trusted);
                break;
            case TRENDING:
                title = context.getString(R.string.brick_list_title_trending);
                break;
            case TWITTER:
                title = context.getString(R.string.brick_list_title_twitter);
                break;
            default:
                // Other sources have no title.
                break;
        }

        // Null for any source type without a case above, so callers must handle a missing title.
        return title;
    }
}
