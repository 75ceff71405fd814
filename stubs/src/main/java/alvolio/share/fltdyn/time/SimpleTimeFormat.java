// Stand-in for the framework's ISO time text format, e.g. 2010-06-16T16:43:53Z or
// 2010-06-16T16:43:53.432000, read in the given time scale.
package alvolio.share.fltdyn.time;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleTimeFormat {

    private static final Pattern ISO =
        Pattern.compile("(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d{0,6})\\d*)?Z?");

    private final TimeScale scale;

    public SimpleTimeFormat(TimeScale scale) {
        this.scale = scale;
    }

    /**
     * @throws IllegalArgumentException if the text is not such a time
     */
    public FineTime parse(String text) {
        Matcher m = ISO.matcher(text.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Not a time: " + text);
        }
        long micros;
        try {
            micros = LocalDateTime.parse(m.group(1)).toEpochSecond(ZoneOffset.UTC) * 1000000L;
        } catch (java.time.DateTimeException e) {
            throw new IllegalArgumentException("Not a time: " + text, e);
        }
        if (m.group(2) != null && !m.group(2).isEmpty()) {
            micros += Long.parseLong((m.group(2) + "00000").substring(0, 6));
        }
        if (scale == TimeScale.UTC) {
            return DateConverter.utcToFineTime(micros);
        }
        return new FineTime(micros - DateConverter.EPOCH_1958);
    }
}
