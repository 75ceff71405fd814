/*
 * Builds a PointingProduct from an attitude history file and its HSC COM file. Records are read in
 * order, and each run of consecutive records with equal pointing metadata becomes one
 * PointingDataset; filter recalculates slew flags for that run before its rows are written. When
 * all records are read, configured correction scripts run, then an optional copied quaternion
 * column, a filterQuatFlag column and optional gyro-based reconstruction are applied. During one
 * getProduct call, addRecord and addPointingTable share the instance fields holding the open run,
 * and cleanUp resets them afterwards, so an instance handles one file at a time.
 */
package alvolio.auxprocessors.ahf;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.siam.SiamProcessor;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.dataset.Column;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Short1d;
import alvolio.ia.obs.auxiliary.pointing.PointingDataset;
import alvolio.ia.obs.auxiliary.pointing.PointingDatasetRow;
import alvolio.ia.obs.auxiliary.pointing.PointingProduct;
import alvolio.ia.obs.auxiliary.pointing.SiamProduct;
import alvolio.share.fltdyn.time.DateConverter;
import alvolio.share.util.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AhfProcessor {
	private static final Logger _LOGGER = Logger.getLogger(AhfProcessor.class.getName());
	private static final String LS = System.getProperty("line.separator", "\n");
	/**
	 * Read from configuration when the class loads; getProductTag appends "_" and the id, so id 42
	 * gives the prefix followed by "_42".
	 */
	public static final String PREFIX_OF_TAG = Configuration.getProperty("hcss.auxprocessors.pointing.tag");

	/**
	 * Product being built; createInitialProduct replaces it for each file, and cleanUp leaves it
	 * set because it is the value returned.
	 */
	private PointingProduct _p;
	/**
	 * Dataset for the open run; it only gets its rows when addPointingTable closes the run.
	 */
	private PointingDataset _currentPointingTable;
	/**
	 * OBT of the most recently added record; addPointingTable uses it as the entry key, so each
	 * entry is keyed by the OBT of its run's last record.
	 */
	private Long _latestObt = 0l;
	/**
	 * Records of the open run; stays null until the first record arrives, which is how getProduct
	 * knows whether there is a run to flush.
	 */
	private List<AttitudeHistoryRecord> _records;
	/**
	 * Metadata of the open run; null means no run has started yet.
	 */
	private PointingId _currentPointingId;
	
	/**
	 * With the tries count below, the wait for a POS file lasts up to 60 x 60000 ms, one hour.
	 */
	private static final int WAIT_FOR_POS = 60000; //milliseconds
	private static final int WAIT_FOR_POS_TIMES = 60; //times
	
	private static final String POINTING_CORRESTION_SCRIPTS = "hcss.auxprocessors.pointing.corrections";
	
	public AhfProcessor() {
		super();
	}

	/**
	 * Same as passing checkPos false, so the HSC COM file is looked up without waiting for it.
	 */
	public PointingProduct getProduct(final File ahfFile) throws AuxException {
		return getProduct(ahfFile, false);
	}
	
	public PointingProduct getProduct(final File ahfFile,
			boolean checkPos) throws AuxException {
		try {
			final AttitudeHistoryFile file = new AttitudeHistoryFile(ahfFile);
		
			try {
				// The operational day number selects which POS (HSC COM) file belongs to this
				// attitude history file.
				final int opDayNumber = file.getOperationalDayNumber();
			
				if (checkPos) {
					int times = 0;
					// The wait ends when the file appears, after 60 tries, or on an interrupt, which is
					// printed.
					while (!PosProcessor.hasHscComFile(opDayNumber) && times < WAIT_FOR_POS_TIMES) {
						try {
							times++;
							_LOGGER.warning("Pos file was not found. Will wait for '" + WAIT_FOR_POS + "' milliseconds for a total of " + (WAIT_FOR_POS_TIMES - times) +" more");
							Thread.sleep(WAIT_FOR_POS);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							break;
						}
					}
				
					// Checked again after the loop, because the loop can end on the try count or
					// on an interrupt without the file having appeared.
					if (!PosProcessor.hasHscComFile(opDayNumber)) {
						throw new AuxException("File: '"
								+ ahfFile
								+ "' was not processed because the corresponding POS file could not be found");
					}
				}

				// Without checkPos this lookup happens straight away, with no waiting.
				final File hscFile = PosProcessor.getHscComFile(opDayNumber);
			
				file.setHscComFile(new HscFile(hscFile));
			} catch (AuxException | IOException e) {
				// The attitude history file is closed when no product is made from it.
				file.closeStream();
				throw e;
			}
			// From here on the stream is closed by the finally block of the private getProduct.
			return getProduct(file);
		} catch (IOException e) {
			// Covers failures opening the attitude history file and the IOException rethrown by
			// the inner catch.
			throw new AuxException(e);
		}
	}
	
	/**
	 * Uses the given HSC COM file directly, skipping the POS lookup and the wait.
	 */
	public PointingProduct getProduct(final File ahfFile,
			final File hscComFile) throws AuxException {
		try {
			final AttitudeHistoryFile file = new AttitudeHistoryFile(ahfFile);
			file.setHscComFile(new HscFile(hscComFile));
			return getProduct(file);
		} catch (IOException e) {
			throw new AuxException(e);
		}
	}

	/**
	 * The steps must stay in this order: the product header, the records, a flush of the last run,
	 * then corrections, then the derived columns. cleanUp runs even on failure, so a later call
	 * starts with no open run.
	 */
	private PointingProduct getProduct(final AttitudeHistoryFile file) throws AuxException {
		try {
			try {
				createInitialProduct(file);

				AttitudeHistoryRecord record;
				while ((record = file.nextRecord()) != null) {
					addRecord(record);
				}

				// This flushes the last run, which addRecord leaves open because it only closes a
				// run when the next one starts. A file without records has no run.
				if (_records != null) {
					addPointingTable();
				}
			} finally {
				file.closeStream();
			}

			// Corrections run before the columns are added, so simpleCorrFilterQuat copies the
			// already corrected filterQuat.
			boolean appliedCorrection = runCorrectionScripts(_p);
			addSimpleCorrectedAttitude();
			// The flag reflects whether the focal length correction class is listed in
			// configuration, not whether it loaded or ran successfully.
			addFilteredQuatFlag(appliedCorrection);

			// Runs last, on the product with all corrections and added columns.
			applyGyroBasedPointing();
			
			return _p;
		} catch (IOException e) {
			throw new AuxException(e);
		} finally {
			cleanUp();
		}
	}
	
	/**
	 * Does nothing unless reconstruction is enabled in AttitudeReconstructionProperties.
	 */
	private void applyGyroBasedPointing() throws AuxException {
		if (!AttitudeReconstructionProperties.isEnabled()) return;
		
		AttitudeReconstructor reconstructor = new AttitudeReconstructor();
		reconstructor.reconstruct(_p);
	}

	/**
	 * For each PointingDataset, adds a filterQuatFlag, indicating via a value of 1 that
	 * focal length correction was applied, otherwise 2.
	 * @param appliedCorrection whether the focal length correction was applied
	 */
	private void addFilteredQuatFlag(boolean appliedCorrection) {
		// Every entry whose key contains "History" is skipped, and every other entry is cast to
		// PointingDataset.
		Set entries = _p.keySet();
		int val = appliedCorrection ? 1 : 2;
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			String entry = (String) iter.next();
			if (entry.lastIndexOf("History") == -1) {
				PointingDataset pd = (PointingDataset) _p.get(entry);
				// One value per row; for example a 3-row dataset with the correction applied gets
				// [1, 1, 1].
				pd.addColumn("filterQuatFlag", new Column(new Short1d(pd.getRowCount(),(short)val)));
			}
		}
		
	}

	/**
	 * Only runs when the simple corrected option is enabled; each dataset gets a copy of its
	 * filterQuat column.
	 */
	private void addSimpleCorrectedAttitude() {
		if (!AttitudeReconstructionProperties.isSimpleCorrectedEnabled()) return;
		
		Set entries = _p.keySet();
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			String entry = (String) iter.next();
			if (entry.lastIndexOf("History") == -1) {
				PointingDataset pd = (PointingDataset) _p.get(entry);
				pd.addColumn("simpleCorrFilterQuat", pd.getColumn("filterQuat").copy());
			}
		}
	}

	/**
	 * Scripts are applied to the product in the order listed in configuration. Classes that cannot
	 * be found, instantiated or accessed, or that do not implement CorrectionScript, are logged
	 * and skipped; any other exception propagates. The result is true exactly when the
	 * FocalLengthCorrection class name appears in the list.
	 */
	private boolean runCorrectionScripts(final PointingProduct p) throws AuxException {
		boolean appliedCorrection = false;
		if (Configuration.hasProperty(POINTING_CORRESTION_SCRIPTS)) {
			List corrections = Configuration.getList(POINTING_CORRESTION_SCRIPTS);
			
			if (corrections.contains(FocalLengthCorrection.class.getName())) {
				appliedCorrection = true;
			}
			
			for (Iterator it = corrections.iterator(); it.hasNext();) {
				String corrClassName = (String) it.next();
				try {
					Class clazz = Class.forName(corrClassName);
					if (CorrectionScript.class.isAssignableFrom(clazz)) {
						CorrectionScript corr = (CorrectionScript) clazz.newInstance();
						corr.applyCorrection(p);
					} else {
						_LOGGER.log(Level.SEVERE, corrClassName +" is not of type: "+CorrectionScript.class);
					}
					
				} catch (ClassNotFoundException e) {
					_LOGGER.log(Level.SEVERE, "Could not load class: "+corrClassName, e);
				} catch (InstantiationException e) {
					_LOGGER.log(Level.SEVERE, "Could not instantiate class: "+corrClassName, e);
				} catch (IllegalAccessException e) {
					_LOGGER.log(Level.SEVERE, "Could not access class: "+corrClassName, e);
				}
			}
		}
		return appliedCorrection;
	}

	/**
	 * Resets the open-run state and the HscCom obs id so the instance can process another file; _p
	 * is left set.
	 */
	private void cleanUp() {
		_currentPointingId = null;
		_currentPointingTable = null;
		_latestObt = 0l;
		_records = null;
		HscCom.clearObsID();
	}

	public String getProductTag(long ahfId) {
		return PREFIX_OF_TAG + "_" + ahfId;
	}

	/**
	 * The first record opens a run. A record whose metadata differs from the open run closes that
	 * run through addPointingTable and starts a new one. Every record is then appended to
	 * whichever run is open.
	 */
	private void addRecord(AttitudeHistoryRecord record) {
		PointingId id = record.getPointingId();

		if (_currentPointingId == null) {
			// No current id
			_currentPointingTable = createPointingDataset(id);
			_records = new ArrayList<AttitudeHistoryRecord>();
			_currentPointingId = id;
		} else if (isMetadataChanged(id)) {
			// The meta data has changed, close off this pointing dataset
			addPointingTable();

			// There has been a change in the pointing data, close off this
			// entry
			// table and create a new one.
			_currentPointingId = id;
			_currentPointingTable = createPointingDataset(id);
			_records = new ArrayList<AttitudeHistoryRecord>();
		}

		// Updated only after any addPointingTable call above, so a closed entry is keyed by its
		// own last OBT. Example: records at OBT 10 and 20 with metadata A, then 30 with B; at 30
		// the A entry is keyed "20", then _latestObt becomes 30.
		_latestObt = record.getObt();
		_records.add(record);
	}

	/**
	 * Compares the metadata fields one by one and reports a change at the first mismatch. The
	 * slew, out-of-field, off-position and on-target flags are not compared, so a change in them
	 * alone does not split a run.
	 */
	private boolean isMetadataChanged(PointingId id) {
		boolean changed = false;

		if (!_currentPointingId.getObsid().equals(id.getObsid())) {
			changed = true;
		} else if (!_currentPointingId.getBbid().equals(id.getBbid())) {
			changed = true;
		} else if (!_currentPointingId.getRasterLineNumber()
				.equals(id.getRasterLineNumber())) {
			changed = true;
		} else if (!_currentPointingId.getRasterColumnNumber().equals(
				id.getRasterColumnNumber())) {
			changed = true;
		} else if (!_currentPointingId.getScanLineNumber().equals(
				id.getScanLineNumber())) {
			changed = true;
		} else if (!_currentPointingId.getCrossScanNumber().equals(
				id.getCrossScanNumber())) {
			changed = true;
		} else if (!_currentPointingId.getCustomMapPointNumber().equals(
				id.getCustomMapPointNumber())) {
			changed = true;
		} else if (!_currentPointingId.getNodCycleNumber().equals(
				id.getNodCycleNumber())) {
			changed = true;
		} else if (!_currentPointingId.getAbPositionId().equals(
				id.getAbPositionId())) {
			changed = true;
		} else if (!_currentPointingId.getPointModeId().equals(
				id.getPointModeId())) {
			changed = true;
		} else if (!_currentPointingId.getApertureId().equals(
				id.getApertureId())) {
			changed = true;
		} else if (!_currentPointingId.getSerendipityFlag().equals(
				id.getSerendipityFlag())) {
			changed = true;
		} else if (!_currentPointingId.getAcmsMode().equals(id.getAcmsMode())) {
			changed = true;
		} else if (!_currentPointingId.getStrInUse().equals(id.getStrInUse())) {
			changed = true;
		}
		return changed;
	}

	/**
	 * filter only updates slew flags and never removes records, so the table gets one row per
	 * record in the run even when filter used a subset. The start date comes from the first record
	 * and the end date from the last.
	 */
	private void addPointingTable() {
		filter(_records);

		_currentPointingTable.setTableSize(_records.size());
		int row = 0;
		for (AttitudeHistoryRecord record : _records) {
			if (row == 0) {
				_currentPointingTable.setStartDate(record.getObt());
			}
			_currentPointingTable.setEndDate(record.getObt());

			_currentPointingTable.setRow(createPointingDatasetRow(record), row);

			row++;
		}

		_p.addEntry(_latestObt.toString(), _currentPointingTable);
	}

	/**
	 * Velocity elements 0, 1 and 2 map to X, Y and Z. The slew flag is read from the PointingId
	 * after filter has updated it.
	 */
	private PointingDatasetRow createPointingDatasetRow(AttitudeHistoryRecord record) {
		PointingDatasetRow row = new PointingDatasetRow();
		row.setObt(record.getObt());
		row.setCommandQuat(record.getCommandQuaternion());
		row.setFilteredQuat(record.getFilterQuaternion());
		row.setUncorrectedFilteredQuat(record.getUncorrectedFilterQuaternion());
		row.setGyroPropagatedQuat(record.getGyroPropQuaternion());

		Double1d velocity = record.getAngularVelocity();
		row.setVelocityX(velocity.get(0));
		row.setVelocityY(velocity.get(1));
		row.setVelocityZ(velocity.get(2));

		velocity = record.getAngularVelocityErr();
		row.setVelocityXError(velocity.get(0));
		row.setVelocityYError(velocity.get(1));
		row.setVelocityZError(velocity.get(2));

		row.setStrQuality(record.getStarQualityIndex());
		row.setGyroQuality(record.getGyroPropQualityIndex());
		row.setIsConstantVelocity(record.getConstantVelocityFlag());
		row.setIsStrInterlacing(record.getStarInterlacingStatus());

		row.setQualityFlag(record.getQualityFlag());

		PointingId id = record.getPointingId();
		row.setIsSlew(id.getSlewFlag());
		row.setIsOutOfField(id.getOutOfFieldFlag());
		row.setIsOffPosition(id.getOffPositionFlag());
		row.setIsOnTarget(id.getOnTargetFlag());

		row.setSolarAspectAngle(record.getSolarAspcetAngle());

		return row;
	}

	/**
	 * Entry Dataset, common columns in all entries
	 * @param file the attitude history file
	 * @throws AuxException if the SIAM product of the OD cannot be found
	 */
	private void createInitialProduct(AttitudeHistoryFile file) throws AuxException {
		// Requires the SIAM product for the same operational day; if it is missing, AuxException
		// is thrown before any record is read.
		final Date now = new Date();
		_p = new PointingProduct();
		_p.setAuthor("ESAC");
		setVersionMeta();
		_p.setCreationDate(DateConverter.dateToFineTime(now));
		_p.setStartDate(file.getStartTime());
		_p.setEndDate(file.getEndTime());
		final int opDayNumber = file.getOperationalDayNumber();
		_p.setOdNumber(opDayNumber);
		
		_p.setSiamId(getSiamId(opDayNumber));
	}

	private String getSiamId(int opDayNumber) throws AuxException {
		// Loaded by SiamProcessor's tag for the day. The id is the file name with every ".SIAM"
		// removed; for example "abc.SIAM" gives "abc".
		SiamProduct sp = (SiamProduct) ProductUtils.loadProduct(SiamProcessor.getProductTag(opDayNumber));
		
		if (sp == null) {
			throw new AuxException("SiamProduct for OD "+opDayNumber+" not found in"
					+ " storage specified by property " + "\""
					+ "hcss.auxprocessors.store" + "\".");
		}
		
		return sp.getFileName().replace(".SIAM", "");
	}

	/**
	 * The notes switch to the focal length wording when a listed class loads and its name contains
	 * FocalLengthCorrection's name. A class that fails to load is logged and leaves the notes
	 * unchanged.
	 */
	private void setVersionMeta() {
		_p.setVersion("2.1");
		String versionNotes = "PointingProduct with no correction and uncorrected filtered quaternion. STR BRF/ACA quaternion updated";
		
		if (Configuration.hasProperty(POINTING_CORRESTION_SCRIPTS)) {
			List corrections = Configuration.getList(POINTING_CORRESTION_SCRIPTS);
			
			for (Iterator it = corrections.iterator(); it.hasNext();) {
				String corrClassName = (String) it.next();
				try {
					Class corrClass = Class.forName(corrClassName);
					if (corrClass.getName().indexOf(FocalLengthCorrection.class.getName()) >= 0) {
						versionNotes = "PointingProduct with focal length correction and uncorrected filtered quaternion. STR BRF/ACA quaternion updated";
					}
				} catch (Exception e) {
					_LOGGER.log(Level.SEVERE, "Error setting version meta", e);
				}
			}
		}
		
		_p.setVersionNotes(versionNotes);
	}

	/**
	 * Pointing Table
	 * 
	 * @param id the pointing id providing the metadata
	 * @return a new pointing dataset carrying the metadata of the id
	 */
	private PointingDataset createPointingDataset(PointingId id) {
		// Copies the same metadata fields that isMetadataChanged compares, so every dataset
		// describes exactly one run.
		PointingDataset pd = new PointingDataset();
		pd.setObsid(id.getObsid());
		pd.setBbid(id.getBbid());
		pd.setRasterLineNumber(id.getRasterLineNumber());
		pd.setRasterColumnNumber(id.getRasterColumnNumber());
		pd.setScanLineNumber(id.getScanLineNumber());
		pd.setCustomMapPointNum(id.getCustomMapPointNumber());
		pd.setCrossScanNum(id.getCrossScanNumber());
		pd.setNodNum(id.getNodCycleNumber());
		pd.setAbPosition(id.getAbPositionId());
		pd.setPointMode(id.getPointModeId());
		pd.setAperture(id.getApertureId());
		pd.setSerendipity(id.getSerendipityFlag());
		pd.setAcmsMode(id.getAcmsMode());
		pd.setStrInUse(id.getStrInUse());
		return pd;
	}

	/**
	 * Expects exactly one argument, the file path; a wrong count or "-h" prints usage and exits
	 * with status 1. The product is stored under a tag built from the OD number.
	 */
	public static void main(String[] args) {
		try {
			if (args.length != 1) {
				helpMessage();
			}

			if (args[0].equals("-h")) {
				helpMessage();
			}

			Configuration.initialize(AhfProcessor.class, args, "ahf_processor");
			 AhfProcessor processor= new AhfProcessor();
			 PointingProduct product = processor
			 .getProduct(new File(args[0]));
			 String name = processor.getProductTag(product.getOdNumber());
			 String message = ProductUtils.writeProductAs(product, name);
			 infoMessage("File written to : " + message);
			 infoMessage("Product Tag : " + name);
		} catch (AuxException e) {
			e.printStackTrace();
		}
	}

	private static void helpMessage() {
		infoMessage(LS
				+ "Usage: ahf_processor < file name>"
				+ LS
				+ "     where file name is the location of the Attitude History "
				+ "file to process.");
		System.exit(1);
	}

	private static void infoMessage(String message) {
		_LOGGER.info(message);
	}

	// slew detection constants
	private static double MIN_ACC = 0.001;

	// slewing threshold
	private static double MIN_SCAN_VELOCITY = 0.01;
	/**
	 * Angular speeds (magnitude of velocity plus error) above this are always flagged as slew.
	 */
	private static double MAX_SCAN_VELOCITY = 200.0;

	/**
	 * Chooses the run of records sharing one record type and recalculates their slew flags from
	 * angular speed. Records outside that run keep their flags.
	 */
	private void filter(List<AttitudeHistoryRecord> records) {
		// if empty just return
		if (records == null || records.size() == 0) {
			return;
		}

		/*
		 * 1. Check whether the records are of cruise mode ("L") or scan
		 * mode ("S"). Only the run of records sharing one mode is used.
		 */
		int startRecord = 0;
		// endRecord is exclusive throughout.
		int endRecord = records.size();

		int cont = 1;
		String rType = records.get(0).getRecordType();
		while (cont < records.size()) {
			if (!records.get(cont).getRecordType().equals(rType)) {
				// Records from different mode in the same input
				_LOGGER.warning("Different records in the same dataset !!");
				// If the first record is "L", the subset is the leading run of L records.
				// Otherwise the subset is the L run that follows the first change of type. For
				// example, L,L,S gives [0, 2), and S,S,L,L,S gives [2, 4).
				if (rType.equals("L")) // cruise mode first
				{
					endRecord = cont;
				} else // scan mode first
				{
					startRecord = cont;
					rType = "L"; // to check if the rest is cruise mode
					cont++;
					while ((cont < records.size())
							&& (records.get(cont).getRecordType().equals(rType))) {
						cont++;
					}
					endRecord = cont;
				}
				break;
			}
			cont++;
		}

		// slew flags are only recalculated for non-scan records
		if (rType.equals("S")) {
			return;
		}

		// tempSize is at least 1, because each branch above keeps at least one record.
		int tempSize = endRecord - startRecord;
		// Use only the subset with the same mode
		if (tempSize < records.size()) {
			_LOGGER.warning("Using subset [" + startRecord + ", "
					+ (endRecord - 1) + "] from [0, " + (records.size() - 1)
					+ "]");
		}

		/*
		 * 2. Update the Slew flag
		 */

		_LOGGER.fine("Recalculating slew flags ...");
		// If just one record then ...
		if (tempSize == 1) {
			// A lone record gives no velocity difference to test, so it is marked as slew.
			_LOGGER.info("Just one element in the dataset !!. Slew = true by default");
			records.get(startRecord).getPointingId().updateSlewFlag(true);
		} else {
			// Sized to the whole list, but only indices startRecord to endRecord-1 are filled and
			// read.
			double[] velArray = new double[records.size()];

			/*
			 * 2.1 Magnitude of the angular velocity plus its error
			 */

			for (int i = startRecord; i < endRecord; i++) {
				AttitudeHistoryRecord record = records.get(i);
				double[] vel = record.getAngularVelocity().toArray();
				double[] err = record.getAngularVelocityErr().toArray();

				// For example, velocity (3, 4, 0) with zero error gives 5.
				velArray[i] = Math.sqrt(Math.pow(vel[0] + err[0], 2)
						+ Math.pow(vel[1] + err[1], 2)
						+ Math.pow(vel[2] + err[2], 2));

			}

			/*
			 * 2.2 Flagging slew
			 */

			for (int i = startRecord; i < endRecord; i++) {
				AttitudeHistoryRecord record = records.get(i);

				double absVel = 0.0;
				boolean constantVelocity = false;
				// The first record has no predecessor, so it is compared with the next one;
				// tempSize is at least 2 in this branch, so that index exists.
				if (i == startRecord) {
					absVel = Math.abs(velArray[startRecord]
							- velArray[startRecord + 1]);
				} else {
					absVel = Math.abs(velArray[i] - velArray[i - 1]);
				}

				// Constant velocity means a change below 0.001 while moving faster than 0.01. For
				// example, speeds 5.0 then 5.0005 differ by 0.0005, so the second record is not
				// flagged as slew.
				if ((absVel < MIN_ACC)
						&& (velArray[i] > MIN_SCAN_VELOCITY)) {
					constantVelocity = true;
				}

				// Speeds above 200 are slew, speeds up to 0.01 are not slew, and speeds in between
				// are slew unless the velocity is constant.
				if (velArray[i] > MAX_SCAN_VELOCITY) {
					// record is slew
					record.getPointingId().updateSlewFlag(true);

				} else if (velArray[i] > MIN_SCAN_VELOCITY) {
					// slew unless the velocity is constant
					record.getPointingId().updateSlewFlag(!constantVelocity);

				} else {

					record.getPointingId().updateSlewFlag(false);
				}

			}
		}
	}

}
