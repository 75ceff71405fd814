package alvolio.auxprocessors.tod;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.OperationalDayUtils;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.dataset.Product;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.io.ascii.CsvParser;
import alvolio.ia.obs.auxiliary.od.OperationalDaySummaryItem;
import alvolio.ia.obs.auxiliary.od.OperationalDaySummaryProduct;
import alvolio.share.fltdyn.time.DateConverter;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.fltdyn.time.SimpleTimeFormat;
import alvolio.share.fltdyn.time.TimeScale;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Generates an OperationalDaySummaryProduct from a TOD file.
 * Each non-comment line of the TOD file becomes one item of the product.
 *
 */
public class OdSummaryProcessor {

    private static final Logger LOGGER = Logger.getLogger(OdSummaryProcessor.class.getName());
    private static final String LS = System.getProperty("line.separator", "\n");

    public OdSummaryProcessor() {
        super();
    }

    /**
     * Entry point
     */
    public static void main(String[] args) throws AuxException {

        // Exactly one argument, the TOD file path, is accepted. "-h" or any other argument count
        // prints usage and exits with status 1.
        if (args.length != 1 || "-h".equals(args[0]))
        {
            helpMessage();
            System.exit(1);
        }
        OdSummaryProcessor processor = new OdSummaryProcessor();
        processor.process(args[0]);
    }

    /**
     * Each line that is not blank and does not start with "#" must hold space-separated columns:
     * an integer OD number, a UTC start time string and a UTC end time string. Needs at least one
     * such line, or setting the product dates fails.
     */
    public Product getProduct(String file) throws AuxException {

        OperationalDaySummaryProduct product = new OperationalDaySummaryProduct();

        product.setCreationDate(DateConverter.dateToFineTime(new Date()));

        CsvParser parser = new CsvParser();
        // Columns are split on a single space character.
        parser.setDelimiter(' ');
        try (LineNumberReader reader = new LineNumberReader(new FileReader(file)))
        {
            while (reader.ready()) {
                String line = reader.readLine();
                if (!line.startsWith("#") && !line.isBlank()) {
                    product.addItem(createItem(parser.parse(line)));
                }
            }
        }
        catch (IllegalArgumentException e) {
            throw new AuxException("Could not parse FineTime String: " + file, e);
        }
        catch (FileNotFoundException e) {
            throw new AuxException("Could not open TOD file: " + file, e);
        }
        catch (IOException e) {
            throw new AuxException("Error reading TOD file: " + file, e);
        }
        // Must run after every item is added, because it reads the first and last rows of the
        // finished dataset.
        setStartEndDate(product);
        return product;
    }

    private void setStartEndDate(OperationalDaySummaryProduct product)
    {
        TableDataset dataset = product.getDataset();
        // The start date comes from the first row and the end date from the last row, so the
        // file's line order sets the product span, not the earliest or latest time.
        long startTime = (long) dataset.getValueAt(0, 1);
        long endTime = (long) dataset.getValueAt(dataset.getRowCount() - 1, 2);
        product.setStartDate(new FineTime(startTime));
        product.setEndDate(new FineTime(endTime));
    }

    /**
     * Creates an item from a single line of the input file
     * @param entry a single line of the file
     * @return An item created from a single line of the input file
     */
    private OperationalDaySummaryItem createItem(String[] entry) {
        // Column order is fixed: entry[0] is the OD number, entry[1] the start and entry[2] the
        // end.
        FineTime start = parseStringToFineTime(entry[1]);
        FineTime end = parseStringToFineTime(entry[2]);
        return new OperationalDaySummaryItem(Integer.parseInt(entry[0]), start, end);
    }

    private FineTime parseStringToFineTime(String time) {
        SimpleTimeFormat timeFormat = new SimpleTimeFormat(TimeScale.UTC);
        return timeFormat.parse(time);
    }

    private void process(String file) throws AuxException
    {
        LOGGER.info("Generating Operational Day Summary Product with data from file: " + file);
        saveProduct(getProduct(file));
    }

    private void saveProduct(Product product) throws AuxException
    {
        // Every run writes under the same fixed tag.
        String writtenFilePath = ProductUtils.writeProductAs(product, OperationalDayUtils.TAG);
        LOGGER.info("File written to : " + writtenFilePath);
        LOGGER.info("Product Tag : " + OperationalDayUtils.TAG);
    }

    static void helpMessage() {
        StringBuilder msg = new StringBuilder();
        msg.append(LS);
        msg.append("Usage: od_summary_processor").append(" < file name>").append(LS);
        msg.append("     where file name is the location of the TOD ").append("file to process.");
        infoMessage(msg.toString());
    }

    private static void infoMessage(String msg) {
        LOGGER.info(msg);
    }
}
