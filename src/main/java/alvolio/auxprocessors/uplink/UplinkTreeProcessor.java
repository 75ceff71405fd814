/*
 * Command-line driver that turns one optional argument into a list of operational day numbers and
 * runs the uplink tree generator on each of them in turn. With no argument, every OD number from
 * OperationalDayUtils is used. Otherwise the argument is read as a range "a..b", a comma list or a
 * single number, and each value goes through parseLong, so it must be a non-negative decimal long.
 * The per-OD loop continues past AuxExceptions, so a failing OD only produces a log entry.
 */
package alvolio.auxprocessors.uplink;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.OperationalDayUtils;
import alvolio.ia.numeric.Long1d;

import java.nio.file.NoSuchFileException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * Processes multiple operational days into Uplink Product Trees
 */
public class UplinkTreeProcessor {

    private static final Logger LOGGER = Logger.getLogger(UplinkTreeProcessor.class.getName());
    private static final String LS = System.getProperty("line.separator", "\n");

    private UplinkTreeProcessor() {

    }

    public static void main(String args[]) throws AuxException {

        if (args.length == 1 && "-h".equals(args[0]))
        {
            helpMessage();
            System.exit(1);
        }

        // More than one argument is rejected rather than ignored, so an OD list must be passed as
        // one comma-separated argument.
        if (args.length > 1)
        {
            helpMessage();
            System.exit(1);
        }

        // A malformed argument makes getOdNumbers throw IllegalArgumentException, which is not
        // wrapped in AuxException, so main ends before any OD is processed.
        Long1d odNumbers = getOdNumbers(args);
        UplinkTreeProductGenerator uplinkTreeProductGenerator = new UplinkTreeProductGenerator();
        process(uplinkTreeProductGenerator, odNumbers);
    }

    static void process(UplinkTreeProductGenerator uplinkTreeProductGenerator, Long1d odNumbers) throws AuxException
    {
        // Each OD is handled on its own. An AuxException is logged and the loop moves to the next
        // index, while any other exception ends the run.
        for (int i = 0; i < odNumbers.length(); i++)
        {
            try
            {
                uplinkTreeProductGenerator.process(Long.valueOf(odNumbers.get(i)).intValue());
            }
            catch (AuxException e)
            {
                // if ODs are scanned without any observation
                if (e.getCause() instanceof NoSuchFileException) {
                    LOGGER.log(Level.WARNING, "OD: " + odNumbers.get(i) + " doesn't contain observations. Skipping");
                }
                else
                {
                    LOGGER.log(Level.SEVERE, " Error processing OD: " + odNumbers.get(i) + " Skipping", e);
                }
            }
        }
    }

    static void helpMessage()
    {
        StringBuilder msg = new StringBuilder();
        msg.append(LS);
        msg.append("Usage: uplink_tree_processor").append(" optional <Start OD | OD List | OD Range>").append(LS);
        msg.append("       processes a list of all operational days into uplink products").append(LS);
        msg.append("       or optionally 1 OD or a list or range of ODs if the <start OD | OD List | OD Range> ").append(LS);
        msg.append("       argument exists.").append(LS);
        msg.append("").append(LS);
        msg.append("Examples:").append(LS);
        msg.append("java -Dproperty.path=\"$HCSS_PROPS\" ").append("alvolio.auxprocessors.uplink.UplinkTreeProcessor").append(" 49").append(LS);
        msg.append("java -Dproperty.path=\"$HCSS_PROPS\" ").append("alvolio.auxprocessors.uplink.UplinkTreeProcessor").append(" 650,680,799").append(LS);
        msg.append("java -Dproperty.path=\"$HCSS_PROPS\" ").append("alvolio.auxprocessors.uplink.UplinkTreeProcessor").append(" 650..799");
        LOGGER.info(msg.toString());
    }

    private static Long1d getOdNumbers(String[] args) throws AuxException
    {
        if (args.length == 0)
        {
            return OperationalDayUtils.getOperationalDayNumbers();
        }

        String input = args[0].trim();

        // The range check comes first, so an input such as "1,2..5" is treated as a range and then
        // fails because "1,2" is not a number.
        if (input.contains(".."))
        {
            return handleRange(input);
        }
        else if (input.contains(","))
        {
            return handleList(input);
        }
        else
        {
            return new Long1d(new long[] {parseLong(input)});
        }
    }

    private static Long1d handleRange(String input)
    {
        // String.split drops trailing empty strings, so "5.." yields one part and is rejected
        // here. "..5" yields an empty first part, which parseLong rejects instead.
        String[] parts = input.split("\\.\\.");
        if (parts.length != 2)
        {
            throw new IllegalArgumentException("Invalid input string for range: " + input);
        }

        long start = parseLong(parts[0]);
        long end = parseLong(parts[1]);

        // Use LongStream to create a range of values and convert to a Long1d
        long[] values = LongStream.rangeClosed(start, end).toArray();

        // rangeClosed includes both ends, so "650..652" gives 650, 651 and 652. If start is
        // greater than end the array is empty and no OD is processed.
        return new Long1d(values);
    }

    /**
     * Elements are not trimmed, so "650, 680" fails on " 680". An empty element, as in "650,,680",
     * also fails.
     */
    private static Long1d handleList(String input)
    {
        // Split the input string by commas and parse each value into a long, with the checks of a
        // single value
        long[] values = Stream
                .of(input.split(","))
                .mapToLong(UplinkTreeProcessor::parseLong)
                .toArray();

        // Return a new Long1d instance with the parsed values
        return new Long1d(values);
    }

    /**
     * Turns NumberFormatException into IllegalArgumentException and rejects negatives. For
     * example, "-3" parses to -3 and then fails the sign check, while zero is accepted.
     */
    private static long parseLong(String input)
    {
        long l = -1;
        try
        {
            l = Long.parseLong(input);
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Invalid number: " + input);
        }

        if (l < 0)
        {
            throw new IllegalArgumentException("Negative values are not allowed: " + l);
        }
        return l;
    }

}
