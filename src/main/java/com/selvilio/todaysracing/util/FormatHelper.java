/*
 * Static helpers that turn racing data into display strings: money amounts, post times, dates,
 * names, grade labels and saddle-cloth colors, plus parsers from strings to Date or Calendar. Most
 * String.format and SimpleDateFormat calls pin Locale.US so separators and month names do not
 * follow the device locale, while formatStringAsDate parses with Locale.ENGLISH. The two
 * saddle-cloth tables are parallel arrays read at the same index, so a cloth's background and text
 * color come from the same slot. formatMillsToTime and formatToDate return a single space instead
 * of null when there is nothing to show.
 */
package com.selvilio.todaysracing.util;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * The private constructor blocks instances, so every member is used statically and no state is
 * shared between calls.
 */
public class FormatHelper {
    /**
     * Chooses how formatAsEarnings prints a value: NONE keeps whole dollars, MILLION shortens
     * values of at least one million.
     */
    public enum EarningsRoundType {
        NONE,
        MILLION
    }

    private static final double ONE_MILLION = 1000000.0;

    /**
     * Colors indexed by saddle-cloth number minus one; the 21st entry doubles as the color for
     * every number above 21.
     */
    private static final int[] SADDLE_CLOTH_BACKGROUND_COLOR = new int[] {
        Color.RED, Color.WHITE, Color.BLUE, Color.YELLOW,
        Color.rgb(0x00, 0x80, 0x00),   /* 5. Green */
        Color.BLACK,
        Color.rgb(0xff, 0xa5, 0x00),   /* 7. Orange */
        Color.rgb(0xff, 0xc0, 0xcb),   /* 8. Pink   */
        Color.rgb(0x40, 0xe0, 0xd0),   /* 9. Turquoise */
        Color.rgb(0x80, 0x00, 0x80),   /* 10. Purple */
        Color.rgb(0xc0, 0xc0, 0xc0),   /* 11. Silver */
        Color.rgb(0x32, 0xcd, 0x32),   /* 12. Lime Green */
        Color.rgb(0x8a, 0x2b, 0xe2),   /* 13. Blue Violet */
        Color.rgb(0x80, 0x80, 0x00),   /* 14. Olive green */
        Color.rgb(0xAD, 0xA9, 0x6E),   /* 15. Khaki */
        Color.rgb(0x2B, 0x54, 0x7E),   /* 16. Dark Blue */
        Color.rgb(0x15, 0x1B, 0x54),   /* 17. Midnight Blue */
        Color.rgb(0x4E, 0x92, 0x58),   /* 18. Forest Green */
        Color.rgb(0xC2, 0xDF, 0xFF),   /* 19. Light Blue */
        Color.rgb(0xE4, 0x28, 0x7C)    /* 20. Dark Pink */,
        Color.rgb(0xCC,0xCC,0xCC) /* 21. Gray */
    };

    /**
     * Text color for each slot of SADDLE_CLOTH_BACKGROUND_COLOR, picked to contrast with it; both
     * arrays must keep the same length and order.
     */
    private static final int[] SADDLE_CLOTH_TEXT_COLOR = new int[] {
        Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE, Color.WHITE,
        Color.BLACK,   /* Orange */
        Color.BLACK,   /* Pink   */
        Color.BLACK,   /* Turquoise */
        Color.WHITE,   /* Purple */
        Color.WHITE,   /* Silver */
        Color.BLACK,   /* Lime Green */
        Color.WHITE,   /* Blue Violet */
        Color.WHITE,   /* Olive green */
        Color.BLACK,   /* Khaki */
        Color.WHITE,   /* Dark Blue */
        Color.WHITE,   /* Midnight Blue */
        Color.WHITE,   /* Forest Green */
        Color.BLACK,   /* Light Blue */
        Color.WHITE, /* Dark Pink */
        Color.BLACK   /* 21. Gray */
    };

    /**
     * Group 1 is the start of the string or a whitespace or hyphen, group 2 the lowercase letter
     * after it that toProperCase will capitalize.
     */
    private static final Pattern PROPER_CASE_PATTERN = Pattern.compile("(^|[\\s-])([a-z])");

    public static String formatAsGrade(String grade) {
        // Keeps only the first character of the grade, so "1" becomes "Gr.1"; an empty string
        // throws StringIndexOutOfBoundsException.
        return String.format(Locale.US, "Gr.%s", grade.substring(0, 1));
    }

    public static String formatAsPurse(double purse) {
        return String.format(Locale.US, "$%,.0f", purse);
    }

    public static String formatAsWager(double wager) {
        return String.format(Locale.US, "$%,.2f", wager);
    }


    /**
     * With MILLION, 3400000 prints "$3.4M" while 999999 falls through to the whole-dollar form
     * "$999,999".
     */
    public static String formatAsEarnings(double earnings, EarningsRoundType roundType) {
        switch (roundType) {
            case MILLION:
                if (earnings >= ONE_MILLION) {
                    return String.format(Locale.US, "$%.1fM", earnings / ONE_MILLION);
                }
                break;

            case NONE:
            default:
                break;
        }

        return String.format(Locale.US, "$%,.0f", earnings);
    }

    public static String formatAsEarnings(double earnings) {
        return formatAsEarnings(earnings, EarningsRoundType.NONE);
    }

    public static String formatAsPayoff(double payoff) {
        return String.format(Locale.US, "$%,.2f", payoff);
    }

    public static String formatAsPostTime(Calendar cal) {
        // Calendar.HOUR runs 0 to 11, so midnight and noon read 0 and are shown as 12; 13:05 gives
        // "1:05" and 00:07 gives "12:07".
        return new StringBuilder().append(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR))
                .append(":")
                .append(cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE))
                .toString();
    }

    public static String formatAsPostTimeAP(Calendar cal) {
        return new StringBuilder().append(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR))
                .append(":")
                .append(cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE))
                .append(" ")
                .append(cal.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM")
                .toString();
    }

    public static String formatAsPostTimeUsingTimeZone(Calendar cal) {
        // The zone name comes from the formatter's default time zone, not from the zone stored in
        // cal; only the instant is taken from cal.
        SimpleDateFormat format = new SimpleDateFormat("h:mm zzz", Locale.US);
        return format.format(cal.getTime());
    }

    public static String formatAsDate(int year, int month, int day) {
        // The month is printed as passed, with no adjustment for Calendar's zero-based months.
        return String.format(Locale.US, "%02d/%02d/%d", month, day, year);
    }

    public static String formatAsCompactDate(int year, int month, int day) {
        // Drops the first two characters of the year's digits, so a four-digit year keeps its last
        // two; a one-digit year throws.
        return String.format(Locale.US, "%02d/%02d/%s", month, day, String.valueOf(year).substring(2));
    }

    public static String formatAsIsoDate(int year, int month, int day) {
        return String.format(Locale.US, "%d-%02d-%02d", year, month, day);
    }

    public static String formatAsMonthAndDay(int month, int day) {
        return String.format(Locale.US, "%02d/%02d", month, day);
    }

    public static String formatAsFullDate(Date date) {
        return String.format(Locale.US, "%1$tB %1$te, %1$tY", date);
    }

    public static String formatAsScheduleDate(Date date) {
        return String.format(Locale.US, "%1$tb %1$te, %1$tY", date);
    }

    public static String formatAsFullNameForSorting(String lastName, String firstName, String middleName) {
        // Last name leads so names sort by surname; the middle name is added only when a first
        // name is present.
        StringBuilder builder = new StringBuilder(lastName);

        if (!TextUtils.isEmpty(firstName)) {
            builder.append(", ");
            builder.append(firstName);

            if (!TextUtils.isEmpty(middleName)) {
                builder.append(" ");
                builder.append(middleName);
            }
        }

        return builder.toString();
    }

    public static String formatAsFullName(String lastName, String firstName, String middleName) {
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(firstName)) {
            builder.append(firstName);
            builder.append(" ");
        }

        if (!TextUtils.isEmpty(middleName)) {
            builder.append(middleName);
            builder.append(" ");
        }

        // With an empty last name a trailing space from the first or middle name stays in the
        // result.
        builder.append(lastName);

        return builder.toString();
    }

    public static String formatBreederName(String breederNameLine1, String breederNameLine2) {
        StringBuilder strBreederName = new StringBuilder();

        if (!StringUtils.isBlank(breederNameLine1)) {
            strBreederName.append(breederNameLine1);
            strBreederName.append(" ");
        }
        if (!StringUtils.isBlank(breederNameLine2)) {
            strBreederName.append(breederNameLine2);
        }

        // The trim removes the separator space left when the second line is blank.
        return strBreederName.toString().trim();
    }

    public static int getSaddleClothBackgroundColor(int number) {
        int color;

        // Numbers above 21 fall back to the last entry; numbers below 1 index before the array and
        // throw ArrayIndexOutOfBoundsException.
        if (number > SADDLE_CLOTH_BACKGROUND_COLOR.length) {
            color = SADDLE_CLOTH_BACKGROUND_COLOR[SADDLE_CLOTH_BACKGROUND_COLOR.length - 1];
        } else {
            color = SADDLE_CLOTH_BACKGROUND_COLOR[number - 1];
        }

        return color;
    }

    public static int getSaddleClothTextColor(int number) {
        int color;

        if (number > SADDLE_CLOTH_TEXT_COLOR.length) {
            color = SADDLE_CLOTH_TEXT_COLOR[SADDLE_CLOTH_TEXT_COLOR.length - 1];
        } else {
            color = SADDLE_CLOTH_TEXT_COLOR[number - 1];
        }

        return color;
    }

    private FormatHelper() { }




    public static String toProperCase(String s) {
        // Lowercasing first means only the capitals the pattern adds survive, so "SMITH-JONES ann"
        // becomes "Smith-Jones Ann".
        String inputString = s.toLowerCase();
        Matcher match = PROPER_CASE_PATTERN.matcher(inputString);
        StringBuffer outputString = new StringBuffer(s.length());

        while (match.find()) {
            // The replacement holds only a separator and a letter, so it has no $ or backslash for
            // appendReplacement to treat specially.
            match.appendReplacement(outputString, match.group(1) + match.group(2).toUpperCase());
        }

        match.appendTail(outputString);

        return outputString.toString();
    }

    public static Date formatStringAsDate(String dateToBeformatted, String format) {
    	try {
			// The parse uses the default time zone; a ParseException is rethrown unchecked and
			// without its cause.
			return new SimpleDateFormat(format, Locale.ENGLISH).parse(dateToBeformatted);
		} catch (ParseException e) {
			throw new RuntimeException("Parsing exception while formating string as date");
		}
    }
    public static String formatMillisAsDateWithTime(long timeToFormat, String format) {
    	return (new SimpleDateFormat(format, Locale.US)).format(new Date(timeToFormat));
    }

    public static String getFormattedDate(long timeInMillis, String pattern, int guiType){

        Calendar thatDay = Calendar.getInstance();
        thatDay.setTimeInMillis(timeInMillis);
        String dayPattern = "";
        // guiType values select the pattern used for days other than today/yesterday/tomorrow
        switch (guiType){
            case Constants.CHANGES_AND_WEATHER:
            case Constants.NEWS:
                // For these types the weekday name is prefixed to the caller's pattern, while the
                // Today, Yesterday and Tomorrow labels below use the plain pattern.
                dayPattern = "EEEE, "+pattern;
                break;
            case Constants.CARRYOVERS:
            case Constants.ENTRIES_RESULTS:
                dayPattern = "EEEE, MMM d";
                break;
        }

        // These checks compare whole calendar days, and the Today check runs first. Any guiType
        // not listed above leaves dayPattern empty for the final fallback.
        Calendar today = Calendar.getInstance();

        if (DateUtils.isSameDay(today, thatDay))
            return "Today, " + DateFormat.format(pattern,thatDay);
        // The same Calendar is moved back one day for Yesterday and then forward two for Tomorrow,
        // so the step sizes depend on this order.
        today.add(Calendar.DATE, -1);
        if (DateUtils.isSameDay(today, thatDay))
            return "Yesterday, " + DateFormat.format(pattern,thatDay);


        today.add(Calendar.DATE, 2);
        if (DateUtils.isSameDay(today, thatDay))
            return "Tomorrow, " + DateFormat.format(pattern,thatDay);

        return DateFormat.format(dayPattern,thatDay).toString();
    }


    public static String formatMillsToTime(int mills) {
        if (mills > 0) {
            // Reads the value as groups of two decimal digits: 12345 gives min 1, seconds 23,
            // hundredths 45 and prints "01:23.45", while 2345 prints "23.45". Zero or negative
            // input returns a single space.
            int hundredths = mills%100;
            int seconds = (mills/100)%100;
            int min = mills/10000;
            if (min == 0)
                return String.format(Locale.US,"%02d.%02d",seconds, hundredths);

            if (min != 0)
                return String.format(Locale.US,"%02d:%02d.%02d",min,seconds, hundredths);
        }

        return " ";
    }

    public static String formatToDate(String date, String pattern){


        Date d = null;

        if (!TextUtils.isEmpty(date)) {
            // Both this formatter and the Calendar below use the device's default time zone, so
            // the printed day matches the fields of the input string.
            SimpleDateFormat sdfSource = new SimpleDateFormat(pattern, Locale.US);
        try {
           d = sdfSource.parse(date);
        } catch (ParseException e) {
         Log.i("foramtToDate() ", e.getMessage());
         return " ";
        }

            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // Output is MM/dd/yy, with the year taken modulo 100 and zero-padded. An empty, null
            // or unparseable date returns a single space instead.
            return String.format(Locale.US, "%02d/%02d/%02d", (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH), (cal.get(Calendar.YEAR) % 100));
        }else
            return " ";



    }

    public static Calendar formatToCalendar(String date, String pattern) throws ParseException {
        Date d = null;
        if (!TextUtils.isEmpty(date)) {
            SimpleDateFormat sdfSource = new SimpleDateFormat(pattern, Locale.US);
            // The input is read as GMT but the returned Calendar is in the default zone, so its
            // fields can differ from the text while the instant matches.
            sdfSource.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                d = sdfSource.parse(date);
            } catch (ParseException e) {
                Log.i("formatToCalendar()", e.getMessage());
                // The failure is logged and rethrown, leaving the caller to handle a bad string.
                throw e;
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            return cal;
        }
            // An empty or null date yields a Calendar set to the current time.
            return Calendar.getInstance();
    }

    public static String getGradeText(int graded){
        String gradeName = "";
        // Only grades 1 to 3 get a Roman numeral label with a leading space, ready to append to a
        // race name; any other value returns an empty string.
        switch (graded) {
            case 1:
                gradeName = " (Grade I)";
                break;

            case 2:
                gradeName = " (Grade II)";
                break;

            case 3:
                gradeName = " (Grade III)";
                break;
            case 4:
            default:

                gradeName = "";
                break;
        }
        return gradeName;
    }


}
