package alvolio.auxprocessors.util;

import alvolio.auxprocessors.AuxException;
import alvolio.share.util.Configuration;
import alvolio.share.util.ConfigurationException;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Utilities classes related to getting Observation data files only.
 *
 */
public class ObservationDataFileUtils {


    /**
     * The {@link alvolio.share.util.Configuration} property used
     * to obtain the path to the aux processor data input files for
     * Observations
     */
    public static final String OBS_INPUT_DIR_PROP = "hcss.auxprocessors.observation.input_dir";

    /**
     * The {@link alvolio.share.util.Configuration} property used
     * to obtain the path to the aux processor data input files for
     * Proposals
     */
    public static final String PROP_INPUT_DIR_PROP = "hcss.auxprocessors.proposal.input_dir";


    /**
     * The {@link alvolio.share.util.Configuration} property used
     * to obtain the path to the aux processor data input files for
     * Observations that were manually commanded.
     */
    public static final String MC_OBS_INPUT_DIR_PROP = "hcss.auxprocessors.manualcommanded.observation.input_dir";

    /**
     * Only static members; no instances are made.
     */
    private ObservationDataFileUtils () {
    }

    /**
     * Returns a <code>List</code> of {@link File}s containing the file
     * paths to all the Observation XML data files generated during a
     * particular Operational Day of satellite phase.
     *
     * @param od the <code>int</code> Operational Day of satellite phase to
     * inspect to retrieve all the Observation files generated for that day.
     * @return a <code>List</code> of <code>File</code> objects representing the
     * Observation data files generated for the particular Operational Day.
     * @throws IOException if an error is encountered during the reading
     * of any Observation data files
     * @throws AuxException if an error occurs during a operation
     * involving an <code>Auxiliary</code>
     */
    public static List<File> getObservationXmls(int od) throws IOException, AuxException {
        return getFiles(od, OBS_INPUT_DIR_PROP);

    } //~ end getObservationXmls()


    /**
     * Returns a <code>List</code> of {@link File}s containing the file
     * paths to all the Observation XML data files, representing manually
     * commanded Observations, generated during a particular Operational
     * Day of satellite phase.
     *
     * @param od the <code>int</code> Operational Day of satellite phase to
     * inspect to retrieve all the manually comanded Observation files
     * generated for that day.
     * @return a <code>List</code> of <code>File</code> objects representing the
     * manually comanded Observation data files generated for the particular
     * Operational Day.
     * @throws IOException if an error is encountered during the reading
     * of any Observation data files
     * @throws AuxException if an error occurs during a operation
     * involving an <code>Auxiliary</code>
     */
    public static List<File> getManualCommandedObservationXmls(int od) throws IOException, AuxException {
        // Same layout as getObservationXmls, under the manually commanded input directory.
        return getFiles(od, MC_OBS_INPUT_DIR_PROP);

    } //~ end getManualCommandedObservationXmls()

    /**
     * Gets the xml proposal file for the given proposal id.
     *
     * @param proposalId the proposal id
     * @return the xml proposal file
     * @throws AuxException if an error occurs during a operation
     * involving an <code>Auxiliary</code>
     */
    public static File getProposalFile(long proposalId) throws AuxException {
        // <inputdir>/<pid>.xml
        String propDir = getInputDir(PROP_INPUT_DIR_PROP);
        // Only builds the path; the file is not checked for existence. proposalId 42 gives
        // <input_dir>/42.xml.
        String path = propDir + File.separator + String.valueOf(proposalId) + ".xml";
        return new File(path);
    }

    /**
     * Gets the xml observation file for the given obsid and odnumber.
     *
     * @param obsid the obsid
     * @param odnumber the operational day number
     * @return the xml observation file
     * @throws AuxException if an error occurs during a operation
     * involving an <code>Auxiliary</code>
     */
    public static File getObservationFile(long obsid, int odnumber) throws AuxException {
        // <inputdir>/<od>/<obsid>.xml
        String obsDir = getInputDir(OBS_INPUT_DIR_PROP);
        // The OD subdirectory comes first: obsid 1342180000 on OD 120 gives
        // <input_dir>/120/1342180000.xml, again without checking that it exists.
        obsDir += File.separator + String.valueOf(odnumber);
        String path = obsDir + File.separator + String.valueOf(obsid) + ".xml";
        return new File(path);
    }

    private static String getInputDir(String prop) throws AuxException {
        // A missing property fails here, so no path is ever built from an unset directory.
        if(Configuration.hasProperty(prop)) {
            return  Configuration.getProperty(prop);
        } else {
            throw new ConfigurationException("Please configure propery: "
                                             + prop);
        }
    }

    private static List<File> getFiles(final int od,
                                       final String inputDirProperty)
        throws AuxException, IOException {

        String obsDirName = getInputDir(inputDirProperty);
        obsDirName += File.separator + String.valueOf(od);

        List<File> result = new ArrayList<File>();
        // If the OD directory does not exist, newDirectoryStream throws an IOException to the
        // caller. An existing but empty directory yields an empty list. try-with-resources closes
        // the stream even when iteration fails.
        try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(Paths.get(obsDirName), "*.xml")) {
            for (Path obsXml : dirStream) {
                // DirectoryStream gives no ordering, so callers must not rely on the list order.
                result.add(obsXml.toFile());
            }
        }

        return result;
    }


}
