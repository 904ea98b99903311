package lct.vdispatch.appBase.busServices;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;

/**
 * Builds the Gson used for the API and for stored JSON; Joda DateTime travels as ISO-8601 text.
 */
public class GsonFactory {
    public static Gson create() {
        // Through nullSafe, a null DateTime is written as JSON null, and JSON null reads back as
        // null without reaching the adapter.
        return new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeAdapter().nullSafe())
                .create();
    }

    /**
     * Writes the time with its offset; reads any ISO-8601 date-time, keeping the offset it has. Empty
     * text reads as null.
     */
    private static class DateTimeAdapter extends TypeAdapter<DateTime> {
        @Override
        public void write(JsonWriter out, DateTime value) throws IOException {
            // Always prints milliseconds and the offset of the value itself, not UTC.
            out.value(ISODateTimeFormat.dateTime().print(value));
        }

        @Override
        public DateTime read(JsonReader in) throws IOException {
            String text = in.nextString();
            if (text.isEmpty())
                return null;
            // withOffsetParsed keeps the sender's offset instead of converting to the default
            // zone. Malformed text throws IllegalArgumentException.
            return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(text);
        }
    }
}
