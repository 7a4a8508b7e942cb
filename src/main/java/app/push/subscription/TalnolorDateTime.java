/*
 * Mutable date-time that stores local wall-clock time as milliseconds from 1970-01-01 00:00, with
 * the zone offset already added, beside a lazily filled array of calendar fields. setMillis makes
 * the number current; setField writes into the array and marks the number stale, and getMillis and
 * getField rebuild whichever side is out of date. Field ids are the java.util.Calendar constants,
 * with a 0-based month. Day arithmetic uses a year%4 leap rule and counts from 1968 when
 * converting fields, and from 1980 in fromDays and daysSince1980.
 */
package app.push.subscription;

import app.common.SharedInstance;
import app.util.AppUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TalnolorDateTime implements Serializable {
    public static final long serialVersionUID = 7012311450809735574L;
    public static final String NULL_STRING = null;
    /**
     * Days before each 0-based month in a non-leap year; the leap day is added where the code
     * checks for it.
     */
    public static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    /**
     * Hour number, epoch ms / 3600000, of the last offset lookup; static, so the lookup runs at
     * most once per hour for all instances.
     */
    public static long cachedHour = 0;
    public static long cachedZoneHour = 0;
    public static long cachedZoneOffset = 0;
    /**
     * True once fieldsFast holds values, whether derived from millis or written by setField.
     */
    public boolean fieldsComputed;
    // day, month, year, hour, minute, second, millisecond, day of week
    public int[] fieldsFast;
    /**
     * True when fieldsFast was derived from the current millis and is therefore normalized.
     */
    public boolean fieldsFastValid;
    public boolean millisValid;
    /**
     * Wall-clock time in ms since 1970-01-01 00:00, not an instant: the constructors add the zone
     * offset.
     */
    public long millisecondsUTC;

    public String toString() {
        return formatIso();
    }

    /**
     * Takes the clock plus the default zone offset; 11:00 UTC in a UTC+1 zone is stored as 12:00.
     */
    public TalnolorDateTime() {
        this.fieldsFast = null;
        this.fieldsFastValid = false;
        this.fieldsComputed = false;
        this.millisValid = true;
        SharedInstance.getInstance();
        long time = System.currentTimeMillis();
        SharedInstance.getInstance();
        long now = System.currentTimeMillis();
        long hh = now / 3600000;
        if (cachedHour != hh) {
            cachedHour = hh;
            SharedInstance.getInstance();
            Calendar c = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            // Calendar ids: 1 year, 2 month, 5 day, 7 weekday, 11 hour, 12 minute; era 1 is AD and
            // the time of day is in ms.
            cachedZoneOffset = (long) tz.getOffset(1, c.get(1), c.get(2), c.get(5), c.get(7), (c.get(11) * 60 * 60 * 1000) + (c.get(12) * 60 * 1000));
        }
        this.millisecondsUTC = (time + cachedZoneOffset) - 0;
    }

    public TalnolorDateTime(Date date) {
        this.fieldsFast = null;
        this.fieldsFastValid = false;
        this.fieldsComputed = false;
        this.millisValid = true;
        // getTimezoneOffset is in minutes and negative east of UTC, so at UTC+2 the value -120
        // adds 7200000 ms.
        this.millisecondsUTC = date.getTime() - ((long) (date.getTimezoneOffset() * 60000));
    }

    public TalnolorDateTime(int minutes) {
        this.fieldsFast = null;
        this.fieldsFastValid = false;
        this.fieldsComputed = false;
        this.millisValid = true;
        this.millisecondsUTC = minutes * 60000L;
    }

    public TalnolorDateTime(TalnolorDateTime other) {
        this.fieldsFast = null;
        this.fieldsFastValid = false;
        this.fieldsComputed = false;
        this.millisValid = true;
        this.millisecondsUTC = other.getMillis();
    }

    /**
     * HHMM values of 2400 or more move into later days: (100, 2530) gives day 101 at 01:30.
     */
    public static TalnolorDateTime ofHourMinute(int baseDays, int hourMinute) {
        int days = baseDays + (hourMinute / 2400);
        TalnolorDateTime d = fromDays(days);
        d.setField(11, (hourMinute % 2400) / 100);
        d.setField(12, hourMinute % 100);
        return d;
    }

    /**
     * Passes the first argument to ofHourMinute as the day count and the second as the HHMM time.
     */
    public TalnolorDateTime(int hoursMinutes, int minutes) {
        this(ofHourMinute(hoursMinutes, minutes));
    }

    /**
     * Reads yyyy-MM-dd with an optional THH:mm or THH:mm:ss part, starting from 1970-01-01 00:00,
     * so a date alone gives midnight. Bad ranges throw RuntimeException.
     */
    public static TalnolorDateTime parseIso(String iso) {
        TalnolorDateTime time = new TalnolorDateTime();
        time.setMillis(0);
        int tIndex = iso.indexOf("T");
        if (tIndex != -1) {
            String date = iso.substring(0, tIndex);
            String tmp = iso.substring(tIndex + 1);
            // Cuts a +hh:mm or -hh:mm suffix and keeps the time as written: "07:08:09+01:00"
            // becomes "07:08:09".
            int tzIndex = tmp.indexOf("+");
            if (tzIndex != -1) {
                tmp = tmp.substring(0, tzIndex);
            }
            int tzIndex2 = tmp.indexOf("-");
            if (tzIndex2 != -1) {
                tmp = tmp.substring(0, tzIndex2);
            }
            String[] hms = AppUtils.splitString(tmp, ":");
            int hour = Integer.parseInt(hms[0]);
            int second = 0;
            if (hour < 0 || hour > 23) {
                throw new RuntimeException("ISO 8601 hour malformed");
            }
            int minute = Integer.parseInt(hms[1]);
            if (minute < 0 || minute > 59) {
                throw new RuntimeException("ISO 8601 minute malformed");
            }
            if (hms.length > 2) {
                second = Integer.parseInt(hms[2]);
                if (second < 0 || second > 59) {
                    throw new RuntimeException("ISO 8601 second malformed");
                }
            }
            time.setField(11, hour);
            time.setField(12, minute);
            time.setField(13, second);
            time.setField(14, 0);
            iso = date;
        }
        String[] ymd = AppUtils.splitString(iso, "-");
        int year = Integer.parseInt(ymd[0]);
        int month = Integer.parseInt(ymd[1]);
        int day = Integer.parseInt(ymd[2]);
        // A year not written with four digits gets 2000 added ("24" becomes 2024). The day is only
        // checked against 1..31, so February 31 rolls into March when read.
        if (ymd[0].length() != 4) {
            year += 2000;
        }
        if (year < 1000) {
            throw new RuntimeException("ISO 8601 year malformed");
        } else if (month < 1 || month > 12) {
            throw new RuntimeException("ISO 8601 month malformed");
        } else if (day < 1 || day > 31) {
            throw new RuntimeException("ISO 8601 day malformed");
        } else {
            time.setField(1, year);
            time.setField(2, month - 1);
            time.setField(5, day);
            return time;
        }
    }

    /**
     * Turns a 1-based day count from 1980-01-01 into a date at 00:00. Day 1 gives 1980-01-01, 60
     * gives 1980-02-29 and 61 gives 1980-03-01.
     */
    public static TalnolorDateTime fromDays(int days) {
        TalnolorDateTime date;
        int year = 0;
        int d = 366;
        int d2 = days;
        while (d2 > d) {
            year++;
            d2 -= d;
            d = year % 4 == 0 ? 366 : 365;
        }
        // In a leap year, days from 60 on move down one to fit the non-leap table; day 60 then
        // becomes 59, and is restored below so it reads as February 29.
        boolean leap = year % 4 == 0 && d2 >= 60;
        if (leap) {
            d2--;
        }
        int month = 11;
        while (month > 0 && DAYS_BEFORE_MONTH[month] >= d2) {
            month--;
        }
        if (leap && d2 == 59) {
            d2++;
        }
        int dayOfMonth = d2 - DAYS_BEFORE_MONTH[month];
        int year2 = year + 1980;
        date = new TalnolorDateTime(0);
        date.setField(5, dayOfMonth);
        date.setField(2, (month + 1) - 1);
        date.setField(1, year2);
        return date;
    }

    /**
     * Derives all eight fields from millis. Minutes are shifted to count from 1968-01-01, and the
     * day count is split into years and months the way fromDays does it. Zero ms gives day 732:
     * 1970-01-01, a Thursday (weekday 5).
     */
    public final void computeFields() {
        if (this.fieldsFast == null) {
            this.fieldsFast = new int[8];
        }
        // Negative values become 1970-01-01 00:00, and the clamped value is written back.
        if (this.millisecondsUTC < 0) {
            this.millisecondsUTC = 0;
        }
        int currentTimeMinutes = (int) (this.millisecondsUTC / 60000);
        int tmpDay = currentTimeMinutes;
        // 1052640 minutes lie between 1968-01-01 and 1970-01-01
        int currentDayOfWeek = (((tmpDay + 1052640) + 1440) / 1440) % 7;
        int year = 0;
        // 1-based day since 1968-01-01; the weekday above is this count mod 7, plus 1.
        int dayOfYear = (1052640 + tmpDay + 1440) / 1440;
        int d = 366;
        int d2 = dayOfYear;
        while (d2 > d) {
            year++;
            d2 -= d;
            d = year % 4 == 0 ? 366 : 365;
        }
        boolean leap = year % 4 == 0 && d2 >= 60;
        if (leap) {
            d2--;
        }
        int month = 11;
        while (month > 0 && DAYS_BEFORE_MONTH[month] >= d2) {
            month--;
        }
        if (leap && d2 == 59) {
            d2++;
        }
        int day = d2 - DAYS_BEFORE_MONTH[month];
        int year2 = year + 1968;
        int[] iArr = this.fieldsFast;
        iArr[2] = year2;
        iArr[1] = (month + 1) - 1;
        iArr[0] = day;
        iArr[3] = (currentTimeMinutes % 1440) / 60;
        iArr[4] = currentTimeMinutes % 60;
        iArr[5] = ((int) (this.millisecondsUTC % 60000)) / 1000;
        iArr[6] = (int) (this.millisecondsUTC % 1000);
        iArr[7] = currentDayOfWeek + 1;
        this.fieldsFastValid = true;
        this.fieldsComputed = true;
    }

    /**
     * Maps a Calendar id to its fieldsFast slot; any other id falls to slot 6, the millisecond.
     */
    public final int fieldIndex(int field) {
        if (field == 1) {
            return 2;
        }
        if (field == 2) {
            return 1;
        }
        if (field == 5) {
            return 0;
        }
        if (field == 7) {
            return 7;
        }
        if (field == 11) {
            return 3;
        }
        if (field == 12) {
            return 4;
        }
        if (field == 13) {
            return 5;
        }
        if (field == 14) {
            return 6;
        }
        return 6;
    }

    /**
     * After setField, rebuilds millis and then the fields, which normalizes values out of range;
     * minute 75 becomes 15 of the next hour.
     */
    public int getField(int field) {
        int index = fieldIndex(field);
        if (this.fieldsComputed && !this.fieldsFastValid) {
            computeMillis();
            computeFields();
        } else if (!this.fieldsComputed) {
            computeFields();
        }
        return this.fieldsFast[index];
    }

    /**
     * Counts 1980-01-01 as day 1; 1981-03-01 gives 365 + 1 + 59 + 1 = 426, and years before 1980
     * give 0.
     */
    public int daysSince1980() {
        int d = getField(5);
        int m = getField(2) + 1;
        int y = getField(1);
        if (y < 1980) {
            return 0;
        }
        int n = y - 1980;
        int days = (n * 365) + ((n + 3) / 4) + DAYS_BEFORE_MONTH[m - 1];
        if (m > 2 && n % 4 == 0) {
            days++;
        }
        return days + d;
    }

    /**
     * Zero-pads each part to two digits, e.g. 07:05 or 07:05:09.
     */
    public String formatTimeOptional(boolean seconds) {
        StringBuffer sb = new StringBuffer();
        int h = getField(11);
        if (h < 10) {
            sb.append("0");
        }
        sb.append(h);
        sb.append(":");
        int m = getField(12);
        if (m < 10) {
            sb.append("0");
        }
        sb.append(m);
        if (seconds) {
            sb.append(":");
            int s = getField(13);
            if (s < 10) {
                sb.append("0");
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Folds the 64-bit millis into 32 bits, consistent with equals.
     */
    public int hashCode() {
        long d = getMillis();
        return ((int) (d >> 32)) ^ ((int) d);
    }

    public String formatDate() {
        StringBuffer sb = new StringBuffer();
        sb.append(getField(1));
        sb.append("-");
        int m = getField(2) + 1;
        if (m < 10) {
            sb.append("0");
        }
        sb.append(m);
        sb.append("-");
        int d = getField(5);
        if (d < 10) {
            sb.append("0");
        }
        sb.append(d);
        return sb.toString();
    }

    /**
     * Output like 2024-03-05T07:08 has no seconds, which parseIso reads back to the minute.
     */
    public String formatIso() {
        return formatDate() + "T" + formatTime();
    }

    public String formatIsoWithSeconds(boolean seconds) {
        return formatDate() + "T" + formatTimeOptional(seconds);
    }

    public String formatTime() {
        return formatTimeOptional(false);
    }

    public Date toDate() {
        return new Date(getLocalMillis());
    }

    public long getMillis() {
        if (!this.millisValid) {
            computeMillis();
        }
        return this.millisecondsUTC;
    }

    /**
     * Removes the default zone's offset at the stored time, so a value of 12:00 at UTC+1 gives the
     * epoch ms of 11:00 UTC.
     */
    public long getLocalMillis() {
        return getMillis() - getZoneOffset();
    }

    public int getMinutes() {
        return (int) (getMillis() / 60000);
    }

    /** Seconds since the epoch of the local time this value holds. */
    public int getIntValue() {
        return (int) (getMillis() / 1000);
    }

    /**
     * HHMM, so 07:08 gives 708.
     */
    public int getHourMinute() {
        return (getField(11) * 100) + getField(12);
    }

    /** The day on the daysSince1980 scale (1980-01-01 is day 1), as fromDays takes it. */
    public int getDay() {
        return daysSince1980();
    }

    /** The time of day as HHMM, as ofHourMinute takes it. */
    public int getTimeOfDay() {
        return getHourMinute();
    }

    /** The weekday index of getDay: 0 is Monday, 6 is Sunday (1980-01-07, day 7, was a Monday). */
    public int getWeekday() {
        return daysSince1980() % 7;
    }

    /** The day on the daysSince1980 scale at the HHMM time of day; same as ofHourMinute. */
    public static TalnolorDateTime fromDaysAndTime(int days, int timeOfDay) {
        return ofHourMinute(days, timeOfDay);
    }

    public int getZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getOffset(1, getField(1), getField(2), getField(5), getField(7), (getField(11) * 60 * 60 * 1000) + (getField(12) * 60 * 1000));
    }

    /**
     * Inverse of computeFields. Month overflow moves into the year (13 is next February, -1 last
     * December), and years before 1970 become 1970. Day, hour, minute and second are added as
     * offsets, so they carry over.
     */
    public final void computeMillis() {
        int[] iArr = this.fieldsFast;
        int day = iArr[0];
        int month = 0;
        int year = 0;
        if (iArr[1] >= 0) {
            month = (iArr[1] % 12) + 1;
            year = iArr[2] + (iArr[1] / 12);
        } else {
            month = 12 - ((-1 - iArr[1]) % 12);
            year = iArr[2] - ((11 - iArr[1]) / 12);
        }
        if (year < 1970) {
            year = 1970;
        }
        int year2 = year - 1968;
        int days = (year2 * 365) + ((year2 + 3) / 4) + DAYS_BEFORE_MONTH[month - 1];
        if (month > 2 && year2 % 4 == 0) {
            days++;
        }
        // Subtracting 1052640 + 1440 makes 1970-01-01 zero: (731 + 1) * 1440 - 1054080 = 0.
        this.millisecondsUTC = (((long) (((days + day) * 1440) - 1052640 - 1440 + (this.fieldsFast[3] * 60) + this.fieldsFast[4])) * 60000) + (((long) this.fieldsFast[5]) * 1000) + ((long) this.fieldsFast[6]);
        this.millisValid = true;
    }

    /**
     * The first write derives every field from millis so the other fields keep their values. It
     * stores the value unnormalized, marks millis stale and returns this for chaining.
     */
    public TalnolorDateTime setField(int field, int value) {
        int index = fieldIndex(field);
        if (!this.fieldsComputed) {
            computeFields();
        }
        this.fieldsFast[index] = value;
        this.fieldsFastValid = false;
        this.fieldsComputed = true;
        this.millisValid = false;
        return this;
    }

    public TalnolorDateTime setMillis(long millis) {
        this.millisecondsUTC = millis;
        this.fieldsFastValid = false;
        this.fieldsComputed = false;
        this.millisValid = true;
        return this;
    }

    /**
     * Compares millisecond values after rebuilding any stale millis.
     */
    public boolean equals(Object obj) {
        return (obj instanceof TalnolorDateTime) && ((TalnolorDateTime) obj).getMillis() == getMillis();
    }
}
