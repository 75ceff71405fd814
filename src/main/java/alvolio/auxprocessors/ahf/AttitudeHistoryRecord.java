/*
 * Holds one parsed attitude history record as read-only values. AttitudeHistoryFile.nextRecord
 * splits a 47-field line, turns fields 20-41 into Double1d vectors of 4 or 3 numbers and the 0/1
 * fields into booleans, and passes them here with the PointingId built from the same line. No
 * setters exist, so a record keeps what the file gave it.
 */
package alvolio.auxprocessors.ahf;

import alvolio.ia.numeric.Double1d;

/**
 * One record of an attitude history file, see {@link AttitudeHistoryFile} for the fields.
 * Quaternions are x, y, z, w; velocities are x, y, z in arcsec/s.
 */
public class AttitudeHistoryRecord {
	/**
	 * Stored as a primitive long; getObt boxes it into a Long on each call.
	 */
	private final long _obt;
	private final String _recordType;
	/**
	 * Each quaternion vector holds x, y, z, w at indices 0-3, in the order numbers() reads fields
	 * 20-23, 24-27, 28-31 and 32-35.
	 */
	private final Double1d _commandQuaternion;
	private final Double1d _filterQuaternion;
	private final Double1d _uncorrectedFilterQuaternion;
	private final Double1d _gyroPropQuaternion;
	/**
	 * Three values, x, y, z at indices 0-2, read from fields 36-38 (velocity) and 39-41 (error).
	 */
	private final Double1d _angularVelocity;
	private final Double1d _angularVelocityErr;
	private final int _starQualityIndex;
	private final int _gyroPropQualityIndex;
	/**
	 * Parsed by AttitudeHistoryFile.flag, so any field text other than "0", such as "1" or "2",
	 * gives true.
	 */
	private final boolean _constantVelocityFlag;
	private final boolean _starInterlacingStatus;
	/**
	 * Field 46, read with Integer.parseInt, so text such as "1.0" fails the whole record with a
	 * NumberFormatException.
	 */
	private final int _qualityFlag;
	private final double _solarAspectAngle;
	private final PointingId _pointingId;

	public AttitudeHistoryRecord(long obt, String recordType, Double1d commandQuaternion,
			Double1d filterQuaternion, Double1d uncorrectedFilterQuaternion,
			Double1d gyroPropQuaternion, Double1d angularVelocity, Double1d angularVelocityErr,
			int starQualityIndex, int gyroPropQualityIndex, boolean constantVelocityFlag,
			boolean starInterlacingStatus, int qualityFlag, double solarAspectAngle,
			PointingId pointingId) {
		_obt = obt;
		_recordType = recordType;
		_commandQuaternion = commandQuaternion;
		_filterQuaternion = filterQuaternion;
		_uncorrectedFilterQuaternion = uncorrectedFilterQuaternion;
		_gyroPropQuaternion = gyroPropQuaternion;
		_angularVelocity = angularVelocity;
		_angularVelocityErr = angularVelocityErr;
		_starQualityIndex = starQualityIndex;
		_gyroPropQualityIndex = gyroPropQualityIndex;
		_constantVelocityFlag = constantVelocityFlag;
		_starInterlacingStatus = starInterlacingStatus;
		_qualityFlag = qualityFlag;
		_solarAspectAngle = solarAspectAngle;
		_pointingId = pointingId;
	}

	public Long getObt() { return _obt; }
	/** "L" for a cruise (pointed) record, "S" for a scan record. */
	public String getRecordType() { return _recordType; }
	public Double1d getCommandQuaternion() { return _commandQuaternion; }
	public Double1d getFilterQuaternion() { return _filterQuaternion; }
	public Double1d getUncorrectedFilterQuaternion() { return _uncorrectedFilterQuaternion; }
	public Double1d getGyroPropQuaternion() { return _gyroPropQuaternion; }
	public Double1d getAngularVelocity() { return _angularVelocity; }
	public Double1d getAngularVelocityErr() { return _angularVelocityErr; }
	public int getStarQualityIndex() { return _starQualityIndex; }
	public int getGyroPropQualityIndex() { return _gyroPropQualityIndex; }
	public boolean getConstantVelocityFlag() { return _constantVelocityFlag; }
	public boolean getStarInterlacingStatus() { return _starInterlacingStatus; }
	public int getQualityFlag() { return _qualityFlag; }
	public double getSolarAspcetAngle() { return _solarAspectAngle; }
	public PointingId getPointingId() { return _pointingId; }
}
