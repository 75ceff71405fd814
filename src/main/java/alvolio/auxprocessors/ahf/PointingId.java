/*
 * Holds the pointing ids and per-record flags of one attitude history record.
 * AttitudeHistoryFile.nextRecord fills it from fields 3-19 and from the observation id that
 * HscFile.getObsid returns for the record's OBT. Every field except the slew flag is final, and
 * updateSlewFlag is the only method that changes state.
 */
package alvolio.auxprocessors.ahf;

/**
 * The pointing metadata of one attitude history record. AhfProcessor starts a new pointing dataset
 * when any of the ids changes; the slew, out-of-field, off-position and on-target flags are per
 * record and do not take part.
 */
public class PointingId {
	/**
	 * The observation id is 0 when no HSC command up to the record's OBT has named one. HscCom
	 * keeps it in a static field that starts at 0, and HscFile applies commands only up to that
	 * OBT.
	 */
	private final Long _obsid;
	private final Long _bbid;
	private final Integer _rasterLineNumber;
	private final Integer _rasterColumnNumber;
	private final Integer _scanLineNumber;
	private final Integer _crossScanNumber;
	private final Integer _customMapPointNumber;
	private final Integer _nodCycleNumber;
	/**
	 * Kept as the raw text of field 10, without parsing.
	 */
	private final String _abPositionId;
	private final Integer _pointModeId;
	private final String _apertureId;
	/**
	 * A boxed Boolean from AttitudeHistoryFile.flag, so it is true for any field text other than
	 * "0".
	 */
	private final Boolean _serendipityFlag;
	private final Integer _acmsMode;
	private final Integer _strInUse;

	/**
	 * Not final, so updateSlewFlag can overwrite the value read from field 16 after construction.
	 */
	private boolean _slewFlag;
	private final boolean _outOfFieldFlag;
	private final boolean _offPositionFlag;
	private final boolean _onTargetFlag;

	/**
	 * The parameters follow the file's field order, obsid first and then fields 3-19. Many
	 * neighbouring Integer parameters share a type, so if two are swapped the code still compiles
	 * and the values land in the wrong fields without any error.
	 */
	public PointingId(Long obsid, Long bbid, Integer rasterLineNumber, Integer rasterColumnNumber,
			Integer scanLineNumber, Integer crossScanNumber, Integer customMapPointNumber,
			Integer nodCycleNumber, String abPositionId, Integer pointModeId, String apertureId,
			Boolean serendipityFlag, Integer acmsMode, Integer strInUse, boolean slewFlag,
			boolean outOfFieldFlag, boolean offPositionFlag, boolean onTargetFlag) {
		_obsid = obsid;
		_bbid = bbid;
		_rasterLineNumber = rasterLineNumber;
		_rasterColumnNumber = rasterColumnNumber;
		_scanLineNumber = scanLineNumber;
		_crossScanNumber = crossScanNumber;
		_customMapPointNumber = customMapPointNumber;
		_nodCycleNumber = nodCycleNumber;
		_abPositionId = abPositionId;
		_pointModeId = pointModeId;
		_apertureId = apertureId;
		_serendipityFlag = serendipityFlag;
		_acmsMode = acmsMode;
		_strInUse = strInUse;
		_slewFlag = slewFlag;
		_outOfFieldFlag = outOfFieldFlag;
		_offPositionFlag = offPositionFlag;
		_onTargetFlag = onTargetFlag;
	}

	public Long getObsid() { return _obsid; }
	public Long getBbid() { return _bbid; }
	public Integer getRasterLineNumber() { return _rasterLineNumber; }
	public Integer getRasterColumnNumber() { return _rasterColumnNumber; }
	public Integer getScanLineNumber() { return _scanLineNumber; }
	public Integer getCrossScanNumber() { return _crossScanNumber; }
	public Integer getCustomMapPointNumber() { return _customMapPointNumber; }
	public Integer getNodCycleNumber() { return _nodCycleNumber; }
	public String getAbPositionId() { return _abPositionId; }
	public Integer getPointModeId() { return _pointModeId; }
	public String getApertureId() { return _apertureId; }
	public Boolean getSerendipityFlag() { return _serendipityFlag; }
	public Integer getAcmsMode() { return _acmsMode; }
	public Integer getStrInUse() { return _strInUse; }

	public boolean getSlewFlag() { return _slewFlag; }
	public boolean getOutOfFieldFlag() { return _outOfFieldFlag; }
	public boolean getOffPositionFlag() { return _offPositionFlag; }
	public boolean getOnTargetFlag() { return _onTargetFlag; }

	/** Replaces the slew flag read from the file with the one AhfProcessor recomputes. */
	public void updateSlewFlag(boolean slew) {
		_slewFlag = slew;
	}
}
