package alvolio.auxprocessors.ahf;

import alvolio.share.util.Configuration;

/**
 * The settings of the gyro-based attitude reconstruction, each read from the settings file on
 * every call, with a default when the property is not set.
 */
public class AttitudeReconstructionProperties {

    private static final String PREFIX = "hcss.auxprocessors.pointing.gyro.";

    private AttitudeReconstructionProperties() {
    }

    /** Whether AhfProcessor runs the gyro-based reconstruction. */
    public static boolean isEnabled() {
        return Boolean.parseBoolean(Configuration.getProperty(PREFIX + "enabled", "false"));
    }

    /** Whether AhfProcessor adds the simpleCorrFilterQuat column. */
    public static boolean isSimpleCorrectedEnabled() {
        return Boolean.parseBoolean(Configuration.getProperty("hcss.auxprocessors.pointing.simplecorrected.enabled", "false"));
    }

    /** Largest rotation, in degrees, of a star tracker sample from the reference to be fitted. */
    public static double getRotLimit() {
        return get("rotlimit", "0.5");
    }

    /** Length in seconds of the fit window centred on each gyro sample, at least 2. */
    public static double getWindLen() {
        return get("windlen", "10");
    }

    /** Fit probability a gyro sample must exceed to keep its attitude. */
    public static double getQualityThreshold() {
        return get("qualitythreshold", "0.001");
    }

    /** Probability a corrected star tracker attitude must exceed to be used. */
    public static double getProbThresh() {
        return get("probthresh", "0.01");
    }

    /** Rotation in arcsec from the reference beyond which the reference is reset. */
    public static double getRefThresh() {
        return get("refthresh", "60");
    }

    /** Time offset in seconds added to the star tracker record times. */
    public static double getToffStar() {
        return get("toffstar", "0");
    }

    /** Sigma in arcsec of a measured star position, giving the q-method weight 1/sigma^2. */
    public static double getStarSigma() {
        return get("starsigma", "3");
    }

    /** Confidence the star estimate must reach, removing up to two stars, to be used. */
    public static double getConfidenceLimit() {
        return get("confidencelimit", "0.01");
    }

    private static double get(String name, String defaultValue) {
        return Double.parseDouble(Configuration.getProperty(PREFIX + name, defaultValue));
    }
}
