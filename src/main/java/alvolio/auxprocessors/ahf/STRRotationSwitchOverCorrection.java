/*
 * Rotates attitude quaternions in a pointing product for the operational days listed in a map of
 * time ranges. The map is built once, when the class loads, either from a CSV file named by a
 * configuration property or from a built-in table. applyCorrection guards against an empty map and
 * logs any failure instead of throwing. correctPointingProduct looks up the product's OD, picks
 * one of three rotation quaternions by OD, and rotates quaternion columns in each non-History
 * dataset row whose time falls in that OD's range. It then stamps the product's version metadata.
 */
package alvolio.auxprocessors.ahf;

import alvolio.ia.io.ascii.CsvParser;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.obs.auxiliary.pointing.PointingDataset;
import alvolio.ia.obs.auxiliary.pointing.PointingProduct;
import alvolio.share.fltdyn.math.Matrix3;
import alvolio.share.fltdyn.math.Quaternion;
import alvolio.share.util.Configuration;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Implements the star tracker rotation correction for the pointing product.
 * The correction is needed for observations with time ranges that fall into 
 * star tracker operation switch-overs.
 *
 */
public class STRRotationSwitchOverCorrection implements CorrectionScript {
	private static final Logger LOGGER = Logger.getLogger(STRRotationSwitchOverCorrection.class.getName());
	private static final String STR_SWITCH_OVERS_FILE_PROP_NAME = "hcss.auxprocessors.ahf.str_switch_overs_file";
	private static final String VERSION = "2.3";
    private static final String VERSION_NOTES = "STR2 operational for this observation. " +
            "Focal length correction reverted. " +
            "Commanded, gyro-propagated, filtered corrected and uncorrected attitudes rotated from STR1 to STR2 boresight reference";

    //Star Tracker rotations
    private static final double[][] INIT_ROT = {
		{ 9.999984715515786e-01, 1.0077734665290144e-03, 1.428736206148196e-03},
		{-1.007772437949933e-03, 9.999994921961911e-01,-1.439843170383326e-06},
		{-1.428736931666251e-03, 0.000000000000000e+00, 9.999989793548691e-01}
	};

    /**
     * The matrix is transposed before conversion and the quaternion normalised to unit length;
     * getRotationQuaternion uses it for ODs below 93.
     */
    private static final Quaternion Q_ROT_INIT = new Matrix3(INIT_ROT).mTranspose().toQuaternion().mNormalize();
     
	private static final double[][] RESID_ROT_ONE = {
	    { 9.999999969630312e-01, 6.915479304570562e-05 , 3.593817158281545e-05 },
	    {-6.915479300104711e-05, 9.999999976088073e-01 ,-2.485296824193486e-09 },
	    {-3.593817166875055e-05, 8.271806125530277e-25 , 9.999999993542239e-01 } 
	};
	
	/**
	 * Built the same way as Q_ROT_INIT; used for ODs 93 to 113 inclusive.
	 */
	private static final Quaternion Q_RESID_ROT_ONE = new Matrix3(RESID_ROT_ONE).mTranspose().toQuaternion().mNormalize();
	
	private static final double[][] RESID_ROT_TWO = {
        { 9.999999976534361e-01 , 2.456033868144198e-05 , -6.395246252143372e-05},
        {-2.456033863121710e-05 , 9.999999996983949e-01 , 1.570694139512366e-09 },
        { 6.395246254072211e-05 ,                     0 , 9.999999979550412e-01} 
	};
	
	/**
	 * Built the same way; used for every OD above 113.
	 */
	private static final Quaternion Q_RESID_ROT_TWO = new Matrix3(RESID_ROT_TWO).mTranspose().toQuaternion().mNormalize();

	// Observations affected by time ranges from 2 star trackers for the pointing product
	private static Map<Long, TimeRange> TIME_RANGES_FOR_OD_MAP;

	// Time intervals for each operational day are loaded from a CSV file or hardcoded
	static {
		// The file property takes precedence: when it is set, the built-in table is not used at
		// all, even if the file cannot be read.
		if (Configuration.hasProperty(STR_SWITCH_OVERS_FILE_PROP_NAME)) {
			String fileName = Configuration.getProperty(STR_SWITCH_OVERS_FILE_PROP_NAME);
			LOGGER.info("Property " + STR_SWITCH_OVERS_FILE_PROP_NAME + " found, loading time ranges and od's for STR corrections from file - " + fileName);

			// A read failure leaves only the rows parsed before it, possibly none, in which case
			// applyCorrection logs and does nothing.
			TIME_RANGES_FOR_OD_MAP = createTimeRangesForOdMapFromFile(fileName);
		} else {
			TIME_RANGES_FOR_OD_MAP = createTimeRangesForOdMap();
		}
	}

	private static Map<Long, TimeRange> createTimeRangesForOdMap() {
		Map<Long, TimeRange> odMap = new HashMap<>();

		// Keys are OD numbers; the start and end values are compared directly with the time in
		// column 0 of each dataset row, both ends inclusive.
		odMap.put(44L, new TimeRange(1624799084042267L, 1624799097042267L));
		odMap.put(81L, new TimeRange(1627975016288727L, 1628015721788712L));
		odMap.put(82L, new TimeRange(1628015722038712L, 1628086431788712L));
		odMap.put(83L, new TimeRange(1628086432038712L, 1628172919788712L));
		odMap.put(84L, new TimeRange(1628172920038712L, 1628178939788712L));

		odMap.put(93L, new TimeRange(1628951527038712L, 1629038055788712L));
		odMap.put(94L, new TimeRange(1629038056038712L, 1629124586788712L));
		odMap.put(95L, new TimeRange(1629124587038712L, 1629211120788712L));

		odMap.put(111L, new TimeRange(1630544526038712L, 1630581299788712L));
		odMap.put(112L, new TimeRange(1630581300038712L, 1630663033788712L));

		odMap.put(161L, new TimeRange(1634854352038712L, 1634861855788712L));

		odMap.put(585L, new TimeRange(1671485859288727L, 1671536633788712L));
		odMap.put(586L, new TimeRange(1671536634038712L, 1671544263288727L));

		odMap.put(732L, new TimeRange(1684193127038712L, 1684276757788712L));
		odMap.put(733L, new TimeRange(1684276758038712L, 1684278787788712L));

		return Collections.unmodifiableMap(odMap);
	}

	/**
	 * Each line is "OD,start,end". A repeated OD keeps its last line. A non-numeric value stops
	 * reading, but earlier rows are kept. The returned map is unmodifiable.
	 */
	static Map<Long, TimeRange> createTimeRangesForOdMapFromFile(final String fileName) {
		Map<Long, TimeRange> odMap = new HashMap<>();

		CsvParser parser = new CsvParser();
		parser.setDelimiter(',');

		try (LineNumberReader reader = new LineNumberReader(new FileReader(fileName))) {
			while (reader.ready()) {
				String line = reader.readLine();
				String[] columns = parser.parse(line);

				odMap.put(Long.parseLong(columns[0]), new TimeRange(Long.parseLong(columns[1]), Long.parseLong(columns[2])));
			}
		} catch (NumberFormatException e) {
			LOGGER.log(Level.SEVERE, "Star Tracker file contains non numerical values.\nLine must have format: " +
												  "'<long>,<long>,<long>' where row is OD|startTime|endTime - " + fileName, e);
		} catch (FileNotFoundException e) {
			LOGGER.log(Level.SEVERE, "Could not open Star Tracker file: " + fileName, e);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Error reading Star Tracker file: " + fileName, e);
		}

		return Collections.unmodifiableMap(odMap);
	}

	/**
	 * Immutable pair of bounds; correctPointingProduct treats a bound of zero as open on that
	 * side.
	 */
	private static class TimeRange {
		private long startTime;
		private long endTime;

		public TimeRange(final long startTime, final long endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
		}

		public long getStartTime() { return startTime; }
		public long getEndTime()   { return endTime;   }
	}

	public void applyCorrection(PointingProduct pointingProduct) {
		// An empty map means nothing was loaded, so the product is returned unchanged.
		if (TIME_RANGES_FOR_OD_MAP.isEmpty()) {
			LOGGER.log(Level.SEVERE, "Operational days with time ranges not initialised, check configuration");
			return;
		}

		// Exceptions are logged, not rethrown, so rows already rotated before a failure stay
		// rotated and the version metadata is not set.
		try {
			correctPointingProduct(pointingProduct);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Could not apply STR switch-over correction", e);
		}
	}

	private void correctPointingProduct(PointingProduct pointingProduct) {
		long odNumber = pointingProduct.getOdNumber();

		// For an OD not in the map the product, including its version metadata, is left untouched.
		if (TIME_RANGES_FOR_OD_MAP.containsKey(odNumber)) {
			LOGGER.info("Applying STR switch-over correction for the pointing product with OD: " + odNumber);
			TimeRange times = TIME_RANGES_FOR_OD_MAP.get(odNumber);
			long t0 = times.getStartTime();
			long t1 = times.getEndTime();
			int count = 0;

			final Set<String> pointingProductKeys = pointingProduct.keySet();
			// One rotation is chosen per product and applied to every matching row in every
			// dataset.
			Quaternion Q_ROT = getRotationQuaternion(odNumber);

			for (String key : pointingProductKeys) {
				// Datasets whose key contains "History" anywhere are skipped.
				if (key.lastIndexOf("History")== -1) {
					PointingDataset pds = (PointingDataset) pointingProduct.get(key);
					int rows   = pds.getRowCount();
					for (int i=0; i < rows; i++) {
						// column 0 holds the row time
						long time = (Long) pds.getValueAt(i, 0);
						// Example with t0=100 and t1=200: rows at 100 and 200 are corrected, a row
						// at 201 is not; if t0 were 0, every row up to 200 would pass.
						if (time >= t0 || t0 == 0) {
							if (time <= t1 || t1 == 0) {
								// Order matters: column 15 is rotated first and its rotated value
								// is then copied into column 2, so column 2 holds the corrected
								// column 15 rather than its own value. Columns 1 and 3 are then
								// rotated in place.
								applyOffsetToRow(pds, i, 15, time, Q_ROT);
								pds.setValueAt((Double1d)pds.getValueAt(i, 15), i, 2);
								applyOffsetToRow(pds, i, 1, time, Q_ROT);
								applyOffsetToRow(pds, i, 3, time, Q_ROT);
								count++;
							}
						}
					}
				}
			}
            setVersionMeta(pointingProduct);
			LOGGER.info("Final STR switch-over correction count: " + count);
			LOGGER.info("Finished Applying STR switch-over correction for the pointing product with OD: " + odNumber);
		}
	}

	/**
	 * Reads a four-element array ordered x, y, z, w, right-multiplies it by the correction and
	 * writes a new array back to the same cell in the same order.
	 */
	private void applyOffsetToRow(PointingDataset pds,
			                 int r,
                             int cIndex, 
                             long time,
                             Quaternion correction
                             ) {
	    Double1d qOffsetAsDouble =  (Double1d)pds.getValueAt(r,cIndex);
	    Quaternion q = new Quaternion(qOffsetAsDouble.get(0),
                                      qOffsetAsDouble.get(1),
                                      qOffsetAsDouble.get(2),
                                      qOffsetAsDouble.get(3) );
	    Quaternion qNew = q.multiply(correction);
	    pds.setValueAt(new Double1d(new double[] {
                qNew.getX(),
                qNew.getY(),
                qNew.getZ(),
                qNew.getW()
                }),r, cIndex);
	}

	/**
	 * Example: OD 92 gets Q_ROT_INIT, ODs 93 and 113 get Q_RESID_ROT_ONE, and OD 114 gets
	 * Q_RESID_ROT_TWO.
	 */
	private Quaternion getRotationQuaternion(long odNumber) {
		if (odNumber < 93) {
			return Q_ROT_INIT;
		} else if (odNumber >= 93 && odNumber <= 113) {
			return Q_RESID_ROT_ONE;
		} else {
			return Q_RESID_ROT_TWO;
		}
	}

    /**
     * Overwrites any existing version and notes; it is called only after a matching OD has been
     * corrected.
     */
    private void setVersionMeta(PointingProduct pointingProduct) {
        pointingProduct.setVersion(VERSION);
        pointingProduct.setVersionNotes(VERSION_NOTES);
    }
}
