/*
 * Converts between Date and a fixed UTC timestamp text with millisecond precision and a literal Z,
 * raising JSONException for null or unparseable input.
 */
package app.json;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public final class JsonDates {

    /**
     * Each thread gets its own formatter, because SimpleDateFormat keeps mutable parse state and
     * cannot be shared between threads.
     */
    public static final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {

        @Override
        public DateFormat initialValue() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat;
        }
    };

    public static Date parse2(String dateString) throws JSONException {
        if (dateString == null) throw new JSONException("date cannot be null");
        try {
            // A string without the three-digit fraction, or with a numeric offset in place of the
            // literal Z, throws ParseException, which is rewrapped as JSONException carrying the
            // same message.
            return dateFormat.get().parse(dateString);
        } catch (ParseException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public static String format2(Date date) throws JSONException {
        if (date == null) throw new JSONException("date cannot be null");
        return dateFormat.get().format(date);
    }
}
