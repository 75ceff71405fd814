package alvolio.auxprocessors.ahf;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.timecorr.TimeCorrProcessor;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.obs.auxiliary.timecorr.TimeCorrProduct;
import alvolio.share.fltdyn.time.DateConverter;
import alvolio.share.util.Configuration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Accepts an input file, once parsed returns a HSC 
 * file for the input pos records.
 *
 */
public class PosProcessor {

    /**
     * Pads the operational day to four digits, e.g. 42 becomes "0042", both for matching existing
     * HSC names and for building the placeholder name.
     */
    private static final DecimalFormat FMT = new DecimalFormat("0000");

    private static final String _dirName = Configuration.getFileProperty("hcss.auxprocessors.hscdir");

    private static final Logger _LOGGER = Logger.getLogger(PosProcessor.class.getName());

    private static final String LS = System.getProperty("line.separator", "\n");

    private File _hscComFile;

    FileWriter _writer;
    BufferedWriter _writeBuf;

    /**
     * Pause in milliseconds (60 s) between attempts to load the TimeCorrProduct in background
     * mode.
     */
    private static final int WAIT_FOR_TIME_CORR = 60000;

    /**
     * Get HSC File for pos file passed in. This is a shortcut for 
	 * getHscComFile(File file, false);
     */
    public File getHscComFile(File file) throws AuxException {
        return getHscComFile(file, false);
    }

    /**
     * Get the HSC file for the pos file passed in.
     * 
     * @param file
     *            - file to parse for generation of HSC file
	 * @param isBackground - is this being run in background/pipeline mode, or
	 *  as part of an installation. In background mode, if there is no
	 *  TimeCorrProduct available, this waits until one can be loaded.
     */
    public File getHscComFile(File file, boolean isBackground) throws AuxException {

        try {
            TimeCorrProduct timeCorrProduct = (TimeCorrProduct) ProductUtils
                    .loadProduct(TimeCorrProcessor.TAG);
			if (isBackground) {
				// In background mode this loop ends once the product loads; an interrupt is printed
				// and ends the wait.
				while (timeCorrProduct == null) {
					try {
						String warnMsg=
							"TimeCorrProduct with tag: '" + TimeCorrProcessor.TAG + "' was not found. Will wait '" + WAIT_FOR_TIME_CORR + "' milliseconds";
						_LOGGER.warning(warnMsg);
						Thread.sleep(WAIT_FOR_TIME_CORR);
						timeCorrProduct = (TimeCorrProduct) ProductUtils
								.loadProduct(TimeCorrProcessor.TAG);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
            // Reachable with a null product when not in background mode, or after an interrupt.
            if (timeCorrProduct == null) {
                String excMsg = "No TimeCorrProduct available with tag label "
                        + TimeCorrProcessor.TAG + LS
                        + "Make sure the time " 
                        + "correlation processor has been ran.";
                throw new AuxException(excMsg);
            }

            _LOGGER.info("PosFile=" + file);
            PosFile posFile = new PosFile(file, timeCorrProduct);

            // Must run before the record loop, because it opens the _writer and _writeBuf fields
            // that the loop writes to and sets _hscComFile.
            createInitialFile(posFile, timeCorrProduct);

            String rec = null;
            try {
                while ((rec = posFile.nextHscComRecord()) != null) {

                    _writeBuf.write(rec);
                    _writeBuf.newLine();
        
                }
            } finally {
                // The buffer is closed before the underlying writer so that buffered records are
                // flushed to the file.
                _writeBuf.close();
                _writer.close();
                posFile.closeStream();
            }
            // The result lives in instance fields, so one PosProcessor must not run two
            // conversions at the same time.
            return _hscComFile;
        } catch (IOException exc) {
            throw new AuxException(exc);
        }

    }

    /**
     * Creates initial file when PosFile created.
     */
    private void createInitialFile(PosFile posFile,
            TimeCorrProduct timeCorrProduct) throws IOException {

        // The output name is the pos file name plus ".HSC" in the configured HSC directory;
        // FileWriter replaces any existing file of that name.
        String filename = _dirName + File.separatorChar
                + posFile.getFilename() + ".HSC";
        _hscComFile = new File(filename);

        _writer = new FileWriter(_hscComFile);
        _writeBuf = new BufferedWriter(_writer);

        _writeBuf.write("#HSC creation date: "
                + DateConverter.dateToFineTime(new Date()));
        _writeBuf.newLine();
        _writeBuf
                .write("#Coefficients used to convert  UTC to OBT from TimeCorrProduct: ");
        _writeBuf.newLine();
        // Coefficients are looked up for the PSF start time in microseconds since 1958; the header
        // below reads indices 0 to 7, so at least eight entries are expected.
        String[] corrCoef = timeCorrProduct.getCoeffsForUtc(posFile
                .getPsfStartTime().microsecondsSince1958());
        _writeBuf.write("#" + corrCoef[0] + " = utc time requested");
        _writeBuf.newLine();
        _writeBuf
                .write("#" + corrCoef[1] + " = scet (ERT from time couple) = UTCref");
        _writeBuf.newLine();
        _writeBuf.write("#" + corrCoef[2] + "= ctr (CTR from time couple) = OBTref");
        _writeBuf.newLine();
        _writeBuf
                .write("#"
                        + corrCoef[3]
                        + " = corScet (Correlates utc calculated from last set "
                        + "of coefficients)");
        _writeBuf.newLine();
        _writeBuf.write("#" + corrCoef[4]
                + " = gradient (gradient of line fit)");
        _writeBuf.newLine();
        _writeBuf.write("#" + corrCoef[5] + " = offset (offset of line fit)");
        _writeBuf.newLine();
        _writeBuf.write("#" + corrCoef[6]
                + " = numTimeCouples (num time couples used to fit line)");
        _writeBuf.newLine();
        _writeBuf
                .write("#"
                        + corrCoef[7]
                        + " = validAccuracy flag (1= valid and inaccurate, 2 = valid "
                        + "and  accurate, 3 = valid and inaccurate)");
        _writeBuf.newLine();
        _writeBuf
                .write("# First record is created by the PosProcessor");
        _writeBuf.newLine();
        _writeBuf.write("# to handle pointing records during Manual Commanding ");
        _writeBuf.newLine();

        // This fixed record is always the first data line, ahead of every record taken from the
        // pos file.
        _writeBuf
                .write("1000000000000000     HSCCOM               OBS NAME FakeObs");
        _writeBuf.newLine();

    }

    /**
	 * Main Getter method using the input operational day.
     * @param operationalDay - day used to retrieve the HSC file.
     */
	public static File getHscComFile(int operationalDay) throws AuxException {
        // readHscComFile never returns null; when nothing matches it returns a non-existent "xxxx"
        // placeholder, which fails the exists() check.
        File foundHscFile = readHscComFile(operationalDay);

        if (!foundHscFile.exists()) {
            String msg = "The HSC file for operational day " + operationalDay
                    + " has not been found. Expecting the following"
                    + " file to be present." + LS
                    + foundHscFile.getAbsolutePath() + LS
                    + "Ensure the pos file for this operational day has been "
                    + "processed.";
			throw new AuxException(msg);
        } else {
            return foundHscFile;
        }
    }

	/**
	 * Read HSC file with the highest version number (suffix after the OD)
	 * @param operationalDay - OD for file
	 * @return the found file, or a placeholder file that does not exist
	 */
    private static File readHscComFile(int operationalDay) {

        File hscDir = new File(_dirName);
        File targetFile = null;
        int maxNumber = -1;
        for (File hscFile : hscDir.listFiles()) {
            String hscFilename = hscFile.getName();
            if (hscFilename.startsWith(FMT.format(operationalDay))
                    && hscFilename.endsWith(".HSC")) {
                // Skips the four OD digits and one separator character, e.g. "0042_3.HSC" gives
                // start 5 and end 6, so the version parsed is 3.
                int start = FMT.format(operationalDay).length() + 1;
                int end = hscFilename.indexOf(".HSC");
                try {
                    int fileNumber = Integer.parseInt(hscFilename.substring(start, end));
                    // The highest version wins; on equal versions the first file listed is kept.
                    if (fileNumber > maxNumber) {
                        maxNumber = fileNumber;
                        targetFile = hscFile;
                    }
                } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                    _LOGGER.warning(hscFile.getAbsolutePath() + " does not have the expected format: '<OD:4digits>_<VERSION>.HSC'");
                    // A matching name whose version is not numeric or missing is returned at once,
                    // ending the search.
                    return hscFile;
                }
            }
        }
        // return the file with the highest version number
        return targetFile != null ? targetFile : new File(_dirName + File.separatorChar + FMT.format(operationalDay) + "_" +  "xxxx.HSC");
    }


    /**
     * Check if the file for the operational day is present
     * @param operationalDay - OD for file
     * @return true if the file exists
     * @throws AuxException
     */
    static boolean hasHscComFile(int operationalDay) throws AuxException {

        File foundHscFile = readHscComFile(operationalDay);
        return foundHscFile.exists();
    }

    /**
	 * @param args args[0]: filename of POS file
     */
    public static void main(String[] args) {
        try {
            // helpMessage exits the process, so args[0] is only read when exactly one argument was
            // given.
            if (args.length != 1)
                helpMessage();
            if (args[0].equals("-h"))
                helpMessage();
            Configuration.initialize(PosProcessor.class, args, "pos_processor");
            PosProcessor hscProcessor = new PosProcessor();
            File hscfile = hscProcessor.getHscComFile(new File(args[0]));
            infoMessage("File written to : " + hscfile.getAbsolutePath());
        } catch (AuxException auxEx) {
            auxEx.printStackTrace();
        }
    }

    private static void helpMessage() {
        infoMessage(LS + "Usage: pos_processor <pos_file_name>" + LS
                + "     where pos file name is the location of the "
                + "POS file to process.");
        System.exit(1);
    }

    private static void infoMessage(String message) {
        _LOGGER.info(message);
    }

}
