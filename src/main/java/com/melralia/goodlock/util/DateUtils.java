/*
 * Formats and compares dates and times for display, choosing patterns by app language (Korean,
 * Japanese, Chinese or other) and by whether the system time format is 24-hour. Many methods build
 * a SimpleDateFormat per call, while others reuse the static formatters declared below. Those
 * static formatters are shared by all callers and keep the default locale and time zone in force
 * when the class loads. Day and month names come from string resources through getDayOfWeek and
 * getMonth, which return empty strings for values outside the Calendar constants.
 */
package com.melralia.goodlock.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.melralia.goodlock.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Full year-month-day patterns for the three East Asian branches of getDateStr; the Japanese
     * and Chinese patterns are identical.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat koreanFullDateFormat = new SimpleDateFormat("yyyy년 MM월 dd일");

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat japaneseFullDateFormat = new SimpleDateFormat("yyyy年 MM月 dd日");

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat chineseFullDateFormat = new SimpleDateFormat("yyyy年 MM月 dd日");

    private static final String logTag = "DateUtils";

    /**
     * Day then year, appended after the three-letter month in the non-Asian branch of getDateStr.
     */
    private static SimpleDateFormat dayYearFormat = new SimpleDateFormat("dd yyyy");
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMMM dd");

    private static SimpleDateFormat koreanMonthDayFormat = new SimpleDateFormat("MM월 dd일");

    private static SimpleDateFormat japaneseMonthDayFormat = new SimpleDateFormat("MM月 dd日");

    private static SimpleDateFormat chineseMonthDayFormat = new SimpleDateFormat("MM月 dd日");


    /**
     * The 12-hour patterns carry no AM/PM marker, so 14:05 prints as 02:05. Callers that need the
     * half of the day must add it themselves, for example with getAmPm.
     */
    private static SimpleDateFormat shortTime12Format = new SimpleDateFormat("hh:mm");
    private static SimpleDateFormat shortTime12FormatAlt = new SimpleDateFormat("hh:mm");
    private static SimpleDateFormat shortTime24Format = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat amPmTime12Format = new SimpleDateFormat("hh:mm");
    private static SimpleDateFormat amPmTime12FormatAlt = new SimpleDateFormat("hh:mm");
    private static SimpleDateFormat amPmTime24Format = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat amPmTime24FormatAlt = new SimpleDateFormat("HH:mm");

    /**
     * Compact forms with no separators: 14:05:09 becomes 140509 in the 24-hour form and 020509 in
     * the 12-hour form.
     */
    private static SimpleDateFormat compactTime24Format = new SimpleDateFormat("HHmmss");
    private static SimpleDateFormat compactTime12Format = new SimpleDateFormat("hhmmss");

    /**
     * Parser behind getTimeMillisecond; input must start with four-digit year, month, day, then
     * hours, minutes and seconds in this layout.
     */
    private static SimpleDateFormat dateTimeSecondsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Keeps only the y, M and d letters of the long date pattern and checks whether d comes after
     * M. For example, "y년 M월 d일" reduces to "yMd" and "MMMM d, y" reduces to "MMMMdy", and both
     * give true, while "d MMMM y" reduces to "dMMMMy" and gives false.
     */
    private static boolean isDayLastInDatePattern(Context context) {
        // 날짜 표시 순서가 n월 n일인지, n일 n월인지 체크하기 위해 LongDateFormat 패턴값 사용
        String pattern = ((SimpleDateFormat) DateFormat.getLongDateFormat(context)).toPattern();
        StringBuffer buffer = new StringBuffer();
        int length = pattern.length();
        for (int i = 0; i < length; i++) {
            if (pattern.charAt(i) == 'y' || pattern.charAt(i) == 'M' || pattern.charAt(i) == 'd') {
                buffer.append(pattern.charAt(i));
            }
        }
        Logger.d(logTag, "Date format: " + buffer.toString());
        // indexOf gives -1 for a missing letter, so a pattern with M but no d returns false, and
        // one with d but no M returns true.
        return buffer.indexOf("d") > buffer.indexOf("M");
    }

    /**
     * The context is not used; the output is always the 12-hour form without a marker, so 14:05
     * gives 02:05.
     */
    public static String get12HourMinute(Context context, long time) {
        return shortTime12FormatAlt.format(new Date(time));
    }

    /**
     * A time of 0 is treated as now rather than the epoch. The result is Calendar.AM (0) or
     * Calendar.PM (1).
     */
    public static int getAmPm(long time) {
        Calendar calendar = Calendar.getInstance();
        if (time != 0l) {
            calendar.setTimeInMillis(time);
        }
        return calendar.get(Calendar.AM_PM);
    }

    /**
     * Formats in the default time zone, so near midnight the same instant can give a different day
     * than getUtcDateString.
     */
    public static String getBaseDateString(long millisecond) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date date = new Date(millisecond);

        return sdf.format(date);
    }


    public static String getBaseMonthDateString(long millisecond) {

        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");

        Date date = new Date(millisecond);

        return sdf.format(date);
    }

    /**
     * An invalid or null pattern makes the SimpleDateFormat constructor throw; the exception is
     * caught here and an empty string returned.
     */
    public static String getDateFormat(long millisecond, String format) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);

            Date date = new Date(millisecond);

            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }


    public static String getDateString(long millisecond) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date date = new Date(millisecond);

        return sdf.format(date);
    }


    /**
     * Korean, Japanese and Chinese get the full year-month-day form, ", " and the localized
     * weekday. Other languages return early with weekday, three-letter month and day-year. Any
     * exception, such as a month name shorter than three characters, is caught, and whatever
     * dateStr held is returned, which is empty in that branch.
     */
    public static String getDateStr(Context context, Calendar calendar) {

        String dateStr = "";
        try {
            SimpleDateFormat dateTimeFormat = null;

            if (Utils.isKorean(context)) {

                dateTimeFormat = new SimpleDateFormat("MM dd");
                dateStr = koreanFullDateFormat.format(calendar.getTime());

                dateStr += ", " + getDayOfWeek(context, calendar.get(Calendar.DAY_OF_WEEK));

            }else if (Utils.isJapanese(context)) {

                dateStr = japaneseFullDateFormat.format(calendar.getTime());
                dateStr += ", " + getDayOfWeek(context, calendar.get(Calendar.DAY_OF_WEEK));

            }else if (Utils.isChinese(context)) {

                dateStr = chineseFullDateFormat.format(calendar.getTime());
                dateStr += ", " + getDayOfWeek(context, calendar.get(Calendar.DAY_OF_WEEK));

            } else {

                String dayYearStr = dayYearFormat.format(calendar.getTime());

                String dayOfweekAndDate = "";
                dayOfweekAndDate += getDayOfWeek(context, calendar.get(Calendar.DAY_OF_WEEK)) + ", ";
                dayOfweekAndDate += getMonth(context, calendar.get(Calendar.MONTH), 3) + " " +  dayYearStr;

                return dayOfweekAndDate;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateStr;
    }


    /**
     * Cuts the localized month name to length characters. A shorter name, including the empty
     * string for an unknown month, makes substring throw StringIndexOutOfBoundsException.
     */
    public static String getMonth(Context context, int monthId, int length){
        String month = getMonth(context, monthId);
        return month.substring(0, length);
    }

    public static String getMonthDateString(long millisecond) {

        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");

        Date date = new Date(millisecond);

        return sdf.format(date);
    }


    public static String getDateTimeStr(Context context, Calendar calendar) {
       return getDateTimeStr(context, calendar, false);
    }

    /**
     * For Korean, Japanese and Chinese, the month-day pattern is followed by an optional comma, a
     * space and the weekday. Other languages ignore isCommaBetween and give weekday, three-letter
     * month and an unpadded day, so day 7 stays 7.
     */
    public static String getDateTimeStr(Context context, Calendar calendar, boolean isCommaBetween) {

        String dateStr = "";
        String amPm = getTimeString(context, calendar.getTimeInMillis());
        boolean is24Hour = is24HourType(context);
        try {
            if (Utils.isKorean(context)) {

                dateStr = koreanMonthDayFormat.format(calendar.getTime());

                if (isCommaBetween) {
                    dateStr += ",";
                }

                dateStr += " " + getDayOfWeek(context, calendar.get(Calendar.DAY_OF_WEEK));

            }else if(Utils.isJapanese(context)){

                dateStr = japaneseMonthDayFormat.format(calendar.getTime());

                if (isCommaBetween) {
                    dateStr += ",";
                }

                dateStr += " " + getDayOfWeek(context, calendar.get(Calendar.DAY_OF_WEEK));

            }else if(Utils.isChinese(context)){

                dateStr = chineseMonthDayFormat.format(calendar.getTime());

                if (isCommaBetween) {
                    dateStr += ",";
                }

                dateStr += " " + getDayOfWeek(context, calendar.get(Calendar.DAY_OF_WEEK));

            }else{
                int dayOfDate = calendar.get(Calendar.DATE);
                String dayOfweekAndDate = getDayOfWeek(context, calendar.get(Calendar.DAY_OF_WEEK)) + ", ";
                dayOfweekAndDate += getMonth(context, calendar.get(Calendar.MONTH), 3)  + " " +  dayOfDate;

                return dayOfweekAndDate;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateStr;
    }

    /**
     * Picks one of six patterns. Korean puts the time first, then month, day and the full weekday.
     * Languages whose long date pattern has the day after the month get month, day, short weekday,
     * then time. The rest put the time first and the day before the month. The 24-hour flag only
     * swaps hh for HH; the marker a stays in every pattern.
     */
    public static String getDateTimeString(Context context, long milliSec) {
        String language = context.getResources().getConfiguration().locale.getLanguage();

        boolean timeType = is24HourType(context);


        SimpleDateFormat format = new SimpleDateFormat();
        if (language.equals("ko")) {
            if (timeType) {
                format.applyPattern("aHH:mm, MM월 dd일 EEEE");
            } else {
                format.applyPattern("ahh:mm, MM월 dd일 EEEE");
            }
        } else if (isDayLastInDatePattern(context)) {
            if (timeType) {
                format.applyPattern("MMM dd EEE, aHH:mm");
            } else {
                format.applyPattern("MMM dd EEE, ahh:mm");
            }
        } else {
            if (timeType) {
                format.applyPattern("HH:mma, EEE dd MMM");
            } else {
                format.applyPattern("hh:mma, EEE dd MMM");
            }
        }

        return format.format(new Date(milliSec));
    }


    /**
     * Uses the default locale's full weekday name, not the string resources used by the Context
     * overload.
     */
    public static String getDayOfWeek(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE");
        return format.format(calendar.getTime());
    }

    /**
     * Null, empty or unparseable input returns 0, so a failed parse cannot be told apart from the
     * epoch. Text after a matching prefix is ignored by parse.
     */
    public static long getTimeMillisecond(String date) {
        long timeMillis = 0l;
        if (date != null && date.isEmpty() == false) {
            try {
                Date _date = dateTimeSecondsFormat.parse(date);
                timeMillis = _date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return timeMillis;
    }

    /**
     * Expects Calendar.SUNDAY (1) through Calendar.SATURDAY (7); any other value gives an empty
     * string.
     */
    public static String getDayOfWeek(Context context, int dayOfweek) {
        String str = "";

        switch (dayOfweek) {

            case Calendar.SUNDAY:
                str = context.getString(R.string.sunday);
                break;

            case Calendar.MONDAY:
                str = context.getString(R.string.monday);
                break;

            case Calendar.TUESDAY:
                str = context.getString(R.string.tuesday);
                break;

            case Calendar.WEDNESDAY:
                str = context.getString(R.string.wednesday);
                break;

            case Calendar.THURSDAY:
                str = context.getString(R.string.thursday);
                break;

            case Calendar.FRIDAY:
                str = context.getString(R.string.friday);
                break;

            case Calendar.SATURDAY:
                str = context.getString(R.string.saturday);
                break;

        }
        return str;
    }

    /**
     * Fixed English names for the same range of 1 to 7, independent of locale; other values give
     * an empty string.
     */
    public static String getDayOfWeekForceEnglish(int dayOfweek) {
        String str = "";

        switch (dayOfweek) {

            case Calendar.SUNDAY:
                str = "Sunday";
                break;

            case Calendar.MONDAY:
                str = "Monday";
                break;

            case Calendar.TUESDAY:
                str = "Tuesday";
                break;

            case Calendar.WEDNESDAY:
                str = "Wednesday";
                break;

            case Calendar.THURSDAY:
                str = "Thursday";
                break;

            case Calendar.FRIDAY:
                str = "Friday";
                break;

            case Calendar.SATURDAY:
                str = "Saturday";
                break;

        }
        return str;
    }


    /**
     * Keeps the first character and lower-cases the rest with the default locale, so "MONDAY"
     * becomes "Monday". An empty name from an out-of-range day is returned unchanged.
     */
    public static String getDayOfWeekOnlyFirstUpperCase(Context context, int dayOfweek) {
        String str = getDayOfWeek(context, dayOfweek);

        if (TextUtils.isEmpty(str) == false) {

            String first = str.substring(0,1);
            String remain = str.substring(1, str.length());
            remain = remain.toLowerCase();
            return first + remain;
        }

        return str;
    }

    /**
     * 반환값: 해당 날짜의 마지막 시각(23:59:59.999)
     *
     * @param c
     * @return
     */
    public static long getEndTimeOfDay(Calendar c) {
        // Works on a clone so the caller's calendar is not changed; the fields are set in that
        // calendar's own time zone.
        Calendar calendar = (Calendar) c.clone();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * Weeks start on Sunday here; the two-argument overload holds the arithmetic.
     */
    public static Calendar getFirstDayOfWeek(Calendar current) {
        return getFirstDayOfWeek(current, Calendar.SUNDAY);
    }

    /**
     * Returns six digits with no separators, or an empty string when the system time format is not
     * a SimpleDateFormat. Only the exact pattern "HH:mm" counts as 24-hour, so any other spelling
     * falls to the 12-hour branch.
     */
    public static String getHourMinute(Context context, long time) {
        java.text.DateFormat format = DateFormat.getTimeFormat(context);
        String pattern = "";

        String value = "";
        if (format instanceof SimpleDateFormat) {
            pattern = ((SimpleDateFormat) format).toPattern();

            if (pattern.equals("HH:mm")) {
                value = compactTime24Format.format(new Date(time));
            }else{
                value = compactTime12Format.format(new Date(time));
            }

        }
        return value;
    }

    /**
     * Maps Calendar.JANUARY (0) through Calendar.DECEMBER (11) to resource names; any other value
     * gives an empty string.
     */
    public static String getMonth(Context context, int month) {
        switch (month) {
            case Calendar.JANUARY:
                return context.getString(R.string.january);
            case Calendar.FEBRUARY:
                return context.getString(R.string.february);
            case Calendar.MARCH:
                return context.getString(R.string.march);
            case Calendar.APRIL:
                return context.getString(R.string.april);
            case Calendar.MAY:
                return context.getString(R.string.may);
            case Calendar.JUNE:
                return context.getString(R.string.june);
            case Calendar.JULY:
                return context.getString(R.string.july);
            case Calendar.AUGUST:
                return context.getString(R.string.august);
            case Calendar.SEPTEMBER:
                return context.getString(R.string.september);
            case Calendar.OCTOBER:
                return context.getString(R.string.october);
            case Calendar.NOVEMBER:
                return context.getString(R.string.november);
            case Calendar.DECEMBER:
                return context.getString(R.string.december);
        }
        return "";
    }

    /**
     * Only Korean gets the month-day pattern plus weekday. Every other language, Japanese and
     * Chinese included, gets weekday, three-letter month and a two-digit day, so day 7 becomes 07.
     */
    public static String getMonthDayStr(Context context, Calendar calendar) {

        String dateStr = "";

        try {

            if (Utils.isKorean(context)) {

                dateStr = koreanMonthDayFormat.format(calendar.getTime());
                dateStr += " " + getDayOfWeek(context, calendar.get(Calendar.DAY_OF_WEEK));

            } else {
                int dayOfDate = calendar.get(Calendar.DATE);
                String dayOfweekAndDate = getDayOfWeek(context, calendar.get(Calendar.DAY_OF_WEEK)) + ", ";
                dayOfweekAndDate += getMonth(context, calendar.get(Calendar.MONTH), 3)  + " " +  String.format("%02d", dayOfDate);

                return dayOfweekAndDate;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateStr;
    }

    /**
     * Same as getMonthDayStr except that non-Korean weekdays pass through
     * getDayOfWeekOnlyFirstUpperCase.
     */
    public static String getMonthDayStrV2(Context context, Calendar calendar) {

        String dateStr = "";

        try {

            if (Utils.isKorean(context)) {

                dateStr = koreanMonthDayFormat.format(calendar.getTime());
                dateStr += " " + getDayOfWeek(context, calendar.get(Calendar.DAY_OF_WEEK));

            } else {
                int dayOfDate = calendar.get(Calendar.DATE);
                String dayOfweekAndDate = getDayOfWeekOnlyFirstUpperCase(context, calendar.get(Calendar.DAY_OF_WEEK)) + ", ";
                dayOfweekAndDate += getMonth(context, calendar.get(Calendar.MONTH), 3)  + " " +  String.format("%02d", dayOfDate);

                return dayOfweekAndDate;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateStr;
    }

    /**
     * Start of the calendar's day, computed on a clone; together with getEndTimeOfDay it bounds
     * one day inclusively.
     */
    public static long getStartTimeOfDay(Calendar c) {
        Calendar calendar = (Calendar) c.clone();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    /**
     * 시스템 시간 형식(12/24시간)에 맞춰 시각 문자열을 반환
     *
     * @param context
     * @param time
     * @return
     */
    public static String getTimeStr(Context context, long time) {
        java.text.DateFormat format = DateFormat.getTimeFormat(context);

        String timeStr = "";

        if (format instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) format).toPattern();
            if (pattern.equals("HH:mm")) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                timeStr = sdf.format(new Date(time));
            } else {
                SimpleDateFormat sdf;
                // Korean puts the AM/PM marker before the time and other languages put it after.
                // The marker text follows the default locale.
                if (Utils.isKorean(context)) {
                    sdf = new SimpleDateFormat("a hh:mm");
                } else {
                    sdf = new SimpleDateFormat("hh:mm a");
                }
                timeStr = sdf.format(new Date(time));
            }
        }
        return timeStr;
    }


    /**
     * 포맷을 01:00 형태로 반환
     *
     * @param context
     * @param time
     * @return
     */
    public static String getTimeString(Context context, long time) {
        java.text.DateFormat format = DateFormat.getTimeFormat(context);

        String timeStr = "";
        if (format instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) format).toPattern();
            if (pattern.equals("HH:mm")) {
                timeStr = shortTime24Format.format(new Date(time));
            } else {
                // No AM/PM marker here, so 14:05 and 02:05 both give 02:05.
                timeStr = shortTime12FormatAlt.format(new Date(time));
            }
        }
        return timeStr;
    }

    // timezone 자동변환이 되지 않게 UTC 기준으로 반환
    public static String getUtcDateString(long millisecond) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(millisecond));
    }

    // timezone 자동변환이 되지 않게 UTC 기준으로 반환
    public static String getUtcMonthDateString(long millisecond) {

        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(millisecond));
    }

    /**
     * Only an exact "HH:mm" system pattern counts as 24-hour; a format that is not a
     * SimpleDateFormat is treated as 12-hour.
     */
    public static boolean is24HourType(Context context) {
        java.text.DateFormat format = DateFormat.getTimeFormat(context);

        if (format instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) format).toPattern();
            if (pattern.equals("HH:mm")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFuture(long time) {
        return (time > Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Mirror of isFuture; a time equal to the current millisecond gives false from both.
     */
    public static boolean isLastTime(long time) {
        return Calendar.getInstance().getTimeInMillis() > time;
    }

    /**
     * Compares start-of-day values, so any time earlier today is not past; only times on an
     * earlier calendar day return true.
     */
    public static boolean isLastTimeByDay(long time) {

        Calendar calendarToday = Calendar.getInstance();
        calendarToday.set(Calendar.HOUR_OF_DAY, 0);
        calendarToday.set(Calendar.MINUTE, 0);
        calendarToday.set(Calendar.SECOND, 0);
        calendarToday.set(Calendar.MILLISECOND, 0);

        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTimeInMillis(time);
        calendarTime.set(Calendar.HOUR_OF_DAY, 0);
        calendarTime.set(Calendar.MINUTE, 0);
        calendarTime.set(Calendar.SECOND, 0);
        calendarTime.set(Calendar.MILLISECOND, 0);

        return calendarToday.getTimeInMillis() > calendarTime.getTimeInMillis();
    }

    /**
     * A null on either side gives false rather than throwing.
     */
    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        if (calendar1 == null || calendar2 == null) {
            return false;
        }
        return isSameDay(calendar1.getTimeInMillis(), calendar2.getTimeInMillis());
    }

    /**
     * Compares year, month and day in the default time zone, so two instants an hour apart differ
     * if they straddle local midnight.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);

        int year1 = calendar1.get(Calendar.YEAR);
        int month1 = calendar1.get(Calendar.MONTH);
        int day1 = calendar1.get(Calendar.DAY_OF_MONTH);

        int year2 = calendar2.get(Calendar.YEAR);
        int month2 = calendar2.get(Calendar.MONTH);
        int day2 = calendar2.get(Calendar.DAY_OF_MONTH);

        if (year1 == year2 && month1 == month2 && day1 == day2) {
            return true;
        }
        return false;
    }

    public static boolean isSameMonth(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        return isSameMonth(calendar1, calendar2);
    }

    /**
     * A null on either side gives false rather than throwing.
     */
    public static boolean isSameMonth(Calendar calendar1, Calendar calendar2) {
        if (calendar1 == null || calendar2 == null) {
            return false;
        }

        int year1 = calendar1.get(Calendar.YEAR);
        int month1 = calendar1.get(Calendar.MONTH);

        int year2 = calendar2.get(Calendar.YEAR);
        int month2 = calendar2.get(Calendar.MONTH);

        if (year1 == year2 && month1 == month2) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isSameDay, a null calendar throws NullPointerException. Its fields are read in the
     * passed calendar's own time zone.
     */
    public static boolean isToday(Calendar calendar) {
        Calendar current = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int curYear = current.get(Calendar.YEAR);
        int curMonth = current.get(Calendar.MONTH);
        int curDay = current.get(Calendar.DAY_OF_MONTH);

        if (year == curYear && month == curMonth && day == curDay) {
            return true;
        }
        return false;
    }

    /**
     * Moves by firstDayOfWeek minus dayOfWeek, then back a week if that landed ahead. Wednesday
     * (4) with Sunday (1) moves -3 to Sunday. Sunday (1) with Monday (2) moves +1, then -7, giving
     * the previous Monday. Time of day is kept and the input is not changed.
     */
    public static Calendar getFirstDayOfWeek(Calendar calendar, int firstDayOfWeek) {
        Calendar day = (Calendar) calendar.clone();
        int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
        day.add(Calendar.DATE, -dayOfWeek + 1 + (firstDayOfWeek - 1));
        if (dayOfWeek < firstDayOfWeek) {
            day.add(Calendar.DATE, -7);
        }
        return day;
    }

    /**
     * 지정된 패턴으로 날짜 문자열을 반환
     * pattern 예) ("MM.dd")
     *
     * @param millisecond
     * @param pattern
     * @return
     */
    public static String getDateString(long millisecond, String pattern) {

        // An invalid pattern throws IllegalArgumentException here, unlike getDateFormat, which
        // catches it and returns an empty string.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        Date date = new Date(millisecond);

        return sdf.format(date);
    }

}
