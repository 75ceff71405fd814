/*
 * Builds a calibration table product from a directory tree of XML files and writes it out under a
 * configurable tag. main takes one input directory, and process lists the directories directly
 * inside it. Each subdirectory's name is used as a mission configuration, and its .xml files go to
 * getProduct. getProduct parses each file with CalibrationTableHandler and stores the table under
 * its "instrument" metadata string. Each per-directory product is handed in turn to the same
 * CalibrationTableContext, which saveProduct writes through ProductUtils.
 */
package alvolio.auxprocessors.calibration;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.dataset.CompositeDataset;
import alvolio.ia.dataset.Product;
import alvolio.ia.dataset.StringParameter;
import alvolio.ia.obs.auxiliary.calibration.CalibrationTableContext;
import alvolio.ia.obs.auxiliary.calibration.CalibrationTableProduct;
import alvolio.share.util.Configuration;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class CalibrationTableProcessor {

    private static final Logger LOGGER = Logger.getLogger(CalibrationTableProcessor.class.getName());
    private static final String LS = System.getProperty("line.separator", "\n");
    private static final String TAG_PROP_NAME = "hcss.auxprocessors.calibration.tag";
    private static final String TAG = "LATEST_CAL_TABLE_PRODUCT";

    public static void main(String[] args) throws AuxException
    {
        // The length test comes first so that args[0] is only read when exactly one argument
        // exists; with no arguments the short-circuit avoids an index error.
        if (args.length != 1 || "-h".equals(args[0])) {
            helpMessage();
            System.exit(1);
        }
        new CalibrationTableProcessor().process(args[0]);
    }

    public Product getProduct(String missionConfiguration, String... tableFiles) throws AuxException
    {
        CalibrationTableProduct prod = new CalibrationTableProduct();
        prod.setMissionConfiguration(missionConfiguration);
        CalibrationTableHandler calibHandler = new CalibrationTableHandler();
        for (String filePath : tableFiles) {
            LOGGER.info("Adding Calibration Tables with data from file: " + filePath);
            CompositeDataset table = calibHandler.getCalibrationTable(new File(filePath));
            // The cast requires the table's "instrument" metadata to be a StringParameter,
            // otherwise a ClassCastException is thrown.
            prod.addCalibrationTable(
                    ((StringParameter) table.getMeta().get("instrument")).getString(),
                    table);
        }
        return prod;
    }

    /**
     * Prints a HELP message, describing the system's input and/or possible
     * arguments it may use.
     */
    static void helpMessage() {
        infoMessage(LS
                + "Usage: cal_table_processor <input_dir>" + LS
                + "     where input directory is the location of the XML calibration Tables," + LS
                + "     a directory for each mission config should exist.");
    }

    static String getTag() {
        // A configured property overrides the built-in tag, so without it products are written as
        // LATEST_CAL_TABLE_PRODUCT.
        return Configuration.hasProperty(TAG_PROP_NAME) ? Configuration.getProperty(TAG_PROP_NAME) : TAG;
    }

    private void process(String directoryPath) throws AuxException
    {
        try {
            CalibrationTableContext ctx = new CalibrationTableContext();
            for (File dir : getDirectories(directoryPath)) {
                // For input/<config>/a.xml the product gets mission configuration "<config>" and
                // the file input/<config>/a.xml.
                ctx.setCalibrationTableProduct((CalibrationTableProduct) getProduct(dir.getName(), getXmlFilePaths(dir.getAbsolutePath())));
            }
            saveProduct(ctx);
        } catch (IOException ex) {
            throw new AuxException("Error reading input directories or xml files", ex);
        }
    }

    private void saveProduct(Product p) throws AuxException
    {
        final String path = ProductUtils.writeProductAs(p, getTag());
        LOGGER.info("File written to : " + path);
        LOGGER.info("Product Tag : " + getTag());
    }

    private List<File> getDirectories(String directoryPath) throws IOException
    {
        List<File> directories = new ArrayList<File>();
        // try-with-resources closes the stream even if iteration fails; DirectoryStream gives no
        // ordering, so directories are processed in whatever order the file system returns.
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(
                Paths.get(directoryPath), getDirectoriesFilter())) {
            for (Path p : dirs) {
                directories.add(p.toFile());
            }
        }
        return directories;
    }

    private static String[] getXmlFilePaths(String directory) throws IOException
    {
        List<String> paths = new ArrayList<String>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(
                Paths.get(directory), "*.xml")) {
            for (Path p : files) {
                paths.add(p.toString());
            }
        }
        return toArray(paths);
    }

    private static String[] toArray(List<String> paths)
    {
        return paths.toArray(new String[paths.size()]);
    }

    private static DirectoryStream.Filter<Path> getDirectoriesFilter()
    {
        return new DirectoryStream.Filter<Path>() {

            @Override
            public boolean accept(Path entry) throws IOException {
                // Files.isDirectory follows symbolic links by default, so a link to a directory is
                // also treated as a mission configuration.
                return Files.isDirectory(entry);
            }
        };
    }

    /**
     * Prints out an INFO level message.
     *
     * @param message The message to be printed.
     */
    private static void infoMessage(final String message) {
        LOGGER.info(message);
    }
}
