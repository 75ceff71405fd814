package alvolio.auxprocessors.acms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains static methods for reading, interpreting and discovering properties of the <tt>acms_tm_stars.dat</tt> file.
 */
class AcmsTmStarsFile
{

    /**
     * The catalogue ID of the default star.
     */
    static final int DEFAULT_STAR = Integer.MIN_VALUE;

    /** Class logger */
    private static final Logger LOGGER = Logger.getLogger(AcmsTmStarsFile.class.getName());

    /**
     * Private constructor to avoid instantiation
     */
    private AcmsTmStarsFile()
    {
    }

    /**
     * Creates a {@link HashMap} whose key is the <tt>catalogueId</tt> and whose value is the <tt>StarConstruct</tt>. The
     * {@link #DEFAULT_STAR default} star is always present. If the file cannot be read then it will be recorded in the log and only the
     * <tt>DEFAULT_STAR</tt> will be added to the returned {@link HashMap}.
     * 
     * @param fileIn the <tt>acms_tm_stars.dat</tt> file to read.
     * @return a map of catalogue id to star data
     */
    static HashMap<Integer, StarConstruct> createStarsMap(File fileIn)
    {
        // The reader stays null until it is opened, so the finally block closes only a reader that
        // exists. A missing file is an IOException and yields the default map.
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new FileReader(fileIn));
            // The inner method catches its own read errors, so the catch below sees mainly a
            // failure to open the file.
            return createStarsMap(br, fileIn.getAbsolutePath());
        }
        catch (IOException e)
        {
            LOGGER.log(Level.SEVERE, "Error reading file '" + fileIn.getAbsolutePath() + "'", e);
            return createDefaultMap();
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                    // A close failure is only printed. The map already chosen is still returned.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates a {@link HashMap} whose key is the <tt>catalogueId</tt> and whose value is the <tt>StarConstruct</tt>.
     * 
     * The {@link BufferedReader} will be closed by the calling method.
     * 
     * @param br {@link BufferedReader} pointing to the <tt>acms_tm_stars.dat</tt> file.
     * @param fileName {@link String} representing the full pathname of the <tt>acms_tm_stars.dat</tt> file that <tt>br</tt> points to.
     * @return a {@link HashMap} whose key is the <tt>catalogueId</tt> and whose value is the <tt>StarConstruct</tt>.
     */
    static HashMap<Integer, StarConstruct> createStarsMap(BufferedReader br, String fileName)
    {
        // Starting from the default map keeps DEFAULT_STAR in every result. A file line whose
        // catalogue ID equals Integer.MIN_VALUE would replace it.
        final HashMap<Integer, StarConstruct> ret = createDefaultMap();
        try
        {
            String line = null;
            while ((line = br.readLine()) != null)
            {
                line = line.trim();
                // comments and blank lines
                if (line.length() == 0 || line.startsWith("#"))
                {
                    continue;
                }
                // The line is already trimmed, so splitting on runs of whitespace gives no empty
                // leading token. Tabs and several spaces count as one separator.
                final String[] tokens = line.split("\\s+"); // split on whitespace
                if (tokens.length != 10)
                {
                    // A line with the wrong field count is skipped rather than failing the whole
                    // file.
                    LOGGER.warning("Skipping line '" + line + "' because it does not have the correct number of elements (require 10)");
                    continue;
                }
                LOGGER.fine("Reading line '" + line + "'");
                try
                {
                    int catalogueId = Integer.parseInt(tokens[0]);
                    int hipparcosId = Integer.parseInt(tokens[1]);
                    double j2000Ra = Double.parseDouble(tokens[2]);
                    double j2000Dec = Double.parseDouble(tokens[3]);
                    double pmRa = Double.parseDouble(tokens[4]);
                    double pmDec = Double.parseDouble(tokens[5]);
                    boolean isTrackable = false;
                    // Only the exact token "1" marks a star trackable. "0", "true" and "01" all
                    // leave it false.
                    if (tokens[6].equals("1"))
                    {
                        isTrackable = true;
                    }
                    double bvColour = Double.parseDouble(tokens[7]);
                    double viColour = Double.parseDouble(tokens[8]);
                    double alphac = Double.parseDouble(tokens[9]);
                    // The constructor takes the trackable flag last, although it is the seventh
                    // column in the file.
                    final StarConstruct star = new StarConstruct(catalogueId, hipparcosId, j2000Ra, j2000Dec, pmRa, pmDec, bvColour, viColour,
                            alphac, isTrackable);
                    LOGGER.fine("Successfully read '" + star + "'");
                    // A repeated catalogue ID replaces the earlier line's star.
                    ret.put(catalogueId, star);
                }
                catch (Exception e)
                {
                    // Any parse failure, such as NumberFormatException, drops just this line, and
                    // reading continues.
                    LOGGER.log(Level.SEVERE, "Error reading line '" + line + "'", e);
                }
            }
        }
        catch (IOException e)
        {
            // A read error partway through keeps the stars read so far, plus the default star.
            LOGGER.log(Level.SEVERE, "Error reading '" + fileName + "'", e);
        }
        return ret;
    }

    /**
     * Creates a {@link HashMap} whose key is the <tt>catalogueId</tt> and whose value is the <tt>StarConstruct</tt>, containing only the
     * {@link #DEFAULT_STAR default} star. Its IDs are <tt>DEFAULT_STAR</tt>, its <tt>double</tt> fields are <tt>NaN</tt> and it is not
     * trackable.
     * 
     * @return a {@link HashMap} whose key is the <tt>catalogueId</tt> and whose value is the <tt>StarConstruct</tt>.
     */
    static HashMap<Integer, StarConstruct> createDefaultMap()
    {
        final HashMap<Integer, StarConstruct> ret = new HashMap<Integer, StarConstruct>();
        ret.put(DEFAULT_STAR, new StarConstruct(DEFAULT_STAR, DEFAULT_STAR, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
                Double.NaN, Double.NaN, false));
        return ret;
    }

    /**
     * Plain holder of one line of the stars file. Its fields are package-visible and mutable.
     */
    static class StarConstruct
    {

        int catalogueId;

        int hipparcosId;

        double j2000Ra;

        double j2000Dec;

        double pmRa;

        double pmDec;

        double bvColour;

        double viColour;

        double alphac;

        boolean isTrackable;

        StarConstruct(int catalogueId, int hipparcosId, double j2000Ra, double j2000Dec, double pmRa, double pmDec, double bvColour,
                double viColour, double alphac, boolean isTrackable)
        {
            this.catalogueId = catalogueId;
            this.hipparcosId = hipparcosId;
            this.j2000Ra = j2000Ra;
            this.j2000Dec = j2000Dec;
            this.pmRa = pmRa;
            this.pmDec = pmDec;
            this.bvColour = bvColour;
            this.viColour = viColour;
            this.alphac = alphac;
            this.isTrackable = isTrackable;
        }

        int getCatalogueId()
        {
            return catalogueId;
        }

        int getHipparcosId()
        {
            return hipparcosId;
        }

        double getJ2000Ra()
        {
            return j2000Ra;
        }

        double getJ2000Dec()
        {
            return j2000Dec;
        }

        double getPmRa()
        {
            return pmRa;
        }

        double getPmDec()
        {
            return pmDec;
        }

        double getBvColour()
        {
            return bvColour;
        }

        double getViColour()
        {
            return viColour;
        }

        double getAlphaC()
        {
            return alphac;
        }

        boolean isTrackable()
        {
            return isTrackable;
        }

        @Override
        public String toString()
        {
            return new StringBuilder().append("AcmsTmProperMotionHelper.ProperMotionConstruct: [").append("catalogueId: ") //
                    .append(getCatalogueId()).append(", ").append("hipparcosId: ") //
                    .append(getHipparcosId()).append(", ").append("j2000Ra: ") //
                    .append(getJ2000Ra()).append(", ").append("j2000Dec: ") //
                    .append(getJ2000Dec()).append(", ").append("pmRa: ") //
                    .append(getPmRa()).append(", ").append("pmDec: ") //
                    .append(getPmDec()).append(", ").append("bvColour: ") //
                    .append(getBvColour()).append(", ").append("viColour: ") //
                    .append(getViColour()).append(", ").append("alphac: ") //
                    .append(getAlphaC()).append(", ").append("isTrackable: ") //
                    .append(isTrackable()).append("]") //
                    .toString();
        }

    }

}
