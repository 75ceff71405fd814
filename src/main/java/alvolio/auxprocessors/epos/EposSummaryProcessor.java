package alvolio.auxprocessors.epos;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.obs.auxiliary.missiontimeline.MissionTimelineProduct;
import alvolio.share.fltdyn.time.DateConverter;
import alvolio.share.util.Configuration;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Command-line entry point that turns one EPOS summary file into a mission timeline product tagged
 * by its operational day.
 */
public class EposSummaryProcessor {
    
    private static final Logger _LOGGER = Logger.getLogger(EposSummaryProcessor.class.getName());
    private static final String LS = System.getProperty("line.separator", "\n");
    /**
     * Read when the class loads, which happens before main calls Configuration.initialize.
     */
    private static final String PREFIX_OF_TAG = Configuration.getProperty("hcss.auxprocessors.missiontimeline.tag");
    
    
    public MissionTimelineProduct getProduct(File epos_summary_file) throws AuxException {
        try {
            MissionTimelineProduct p = new MissionTimelineProduct();
            EposSummaryFileParser.readFileIntoProduct(epos_summary_file, p);
            // The creation date is set only after the whole file has parsed.
            p.setCreationDate(DateConverter.dateToFineTime(new Date()));
            return p;
        } catch (IOException ex) {
            throw new AuxException(ex);
        } catch (ParseException e) {
            throw new AuxException(e);
        }
    }
    /**
     * Returns the product tag for the given op day.
     * @param opDay operational day number
     */
    public String getProductTag(long opDay)
    {
        // For example, prefix P and operational day 123 give "P_123".
        return PREFIX_OF_TAG + '_' + opDay;
    }
    
    /**
     * Loads the records from the given epos summary file and writes the
     * resulting product.
     *
     * @param args The first argument is always the input_file argument.
     */
    public static void main(final String[] args) {
        try {
            // helpMessage exits, so args[0] is reached only when exactly one argument is given.
            if (args.length != 1) helpMessage();
            if (args[0].equals("-h")) helpMessage();
            Configuration.initialize(EposSummaryProcessor.class, args,"epos_sum_processor");
            EposSummaryProcessor p = new EposSummaryProcessor();
            final MissionTimelineProduct m = p.getProduct(new File(args[0]));
            final String tag = p.getProductTag(m.getOdNumber());
            final String path = ProductUtils.writeProductAs(m, tag);
            infoMessage("File written to : " + path);
            infoMessage("Tag: '" + tag + "' applied to '" + path +"'");
        } catch (AuxException ex1) {
            // Only AuxException is caught here. Its trace goes to standard output, and any runtime
            // exception still propagates.
            ex1.printStackTrace(System.out);
        }
    }

    /**
     * Prints a HELP message, describing the system's input and/or possible
     * arguments it may use, and exits.
     */
    private static void helpMessage() {
        infoMessage(LS
                + "Usage: epos_processor < file name>" + LS
                + "     where file name is the location of the EPOS summary "
                + "file to process.");
        System.exit(1);
    }
    
    /**
     * Prints out an INFO level message.
     * 
     * @param message The message to be printed.
     */
    private static void infoMessage(final String message) {
        _LOGGER.info(message);
    }
}
