package alvolio.auxprocessors.ahf;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.OperationalDayUtils;
import alvolio.ia.numeric.Double1d;
import alvolio.share.fltdyn.time.FineTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads an attitude history file record by record. The file is plain text; blank lines and lines
 * starting with '#' are skipped. Times (OBT) are microseconds since 1958, as 16 digits.
 * <p>
 * The first line holds the start and end OBT of the file. The OD is the one of the OD summary
 * product that holds the start.
 * <p>
 * Every further line is one record of 47 blank-separated fields:
 * <pre>
 *  1     OBT
 *  2     record type, L (cruise) or S (scan)
 *  3     building block id
 *  4-9   raster line, raster column, scan line, cross scan, custom map point, nod cycle numbers
 *  10    AB position id (text)
 *  11    pointing mode id
 *  12    aperture id (text)
 *  13    serendipity flag (0/1)
 *  14    ACMS mode
 *  15    STR in use
 *  16-19 slew, out-of-field, off-position, on-target flags (0/1)
 *  20-23 commanded quaternion x y z w
 *  24-27 filter quaternion x y z w
 *  28-31 uncorrected filter quaternion x y z w
 *  32-35 gyro-propagated quaternion x y z w
 *  36-38 angular velocity x y z, arcsec/s
 *  39-41 angular velocity error x y z, arcsec/s
 *  42-43 STR and gyro quality indices
 *  44-45 constant velocity and STR interlacing flags (0/1)
 *  46    quality flag
 *  47    solar aspect angle, degrees
 * </pre>
 * The observation id is not in the file: it is the one in force at the record's OBT in the HSC
 * file given with setHscComFile.
 */
public class AttitudeHistoryFile {
	private static final int FIELDS = 47;

	private final File _file;
	private final BufferedReader _reader;
	private final FineTime _startTime;
	private final FineTime _endTime;
	private final int _odNumber;
	private HscFile _hscFile;

	public AttitudeHistoryFile(File file) throws IOException, AuxException {
		_file = file;
		_reader = new BufferedReader(new FileReader(file));
		String[] header = nextFields();
		if (header == null || header.length != 2) {
			throw new IOException("No start and end OBT line in " + file);
		}
		_startTime = new FineTime(Long.parseLong(header[0]));
		_endTime = new FineTime(Long.parseLong(header[1]));
		long od = OperationalDayUtils.getOperationalDayNumber(_startTime);
		if (od < 0) {
			throw new AuxException("No OD in the OD summary holds the start " + _startTime + " of " + file);
		}
		_odNumber = (int) od;
	}

	public int getOperationalDayNumber() {
		return _odNumber;
	}

	public FineTime getStartTime() {
		return _startTime;
	}

	public FineTime getEndTime() {
		return _endTime;
	}

	public void setHscComFile(HscFile hscFile) {
		_hscFile = hscFile;
	}

	/** The next record, or null at the end of the file. */
	public AttitudeHistoryRecord nextRecord() throws IOException {
		String[] f = nextFields();
		if (f == null) {
			return null;
		}
		if (f.length != FIELDS) {
			throw new IOException("Record of " + f.length + " fields, not " + FIELDS + ", in " + _file);
		}
		long obt = Long.parseLong(f[0]);
		PointingId id = new PointingId(_hscFile.getObsid(obt), Long.parseLong(f[2]),
				Integer.valueOf(f[3]), Integer.valueOf(f[4]), Integer.valueOf(f[5]),
				Integer.valueOf(f[6]), Integer.valueOf(f[7]), Integer.valueOf(f[8]), f[9],
				Integer.valueOf(f[10]), f[11], flag(f[12]), Integer.valueOf(f[13]),
				Integer.valueOf(f[14]), flag(f[15]), flag(f[16]), flag(f[17]), flag(f[18]));
		return new AttitudeHistoryRecord(obt, f[1], numbers(f, 19, 4), numbers(f, 23, 4),
				numbers(f, 27, 4), numbers(f, 31, 4), numbers(f, 35, 3), numbers(f, 38, 3),
				Integer.parseInt(f[41]), Integer.parseInt(f[42]), flag(f[43]), flag(f[44]),
				Integer.parseInt(f[45]), Double.parseDouble(f[46]), id);
	}

	public void closeStream() throws IOException {
		_reader.close();
	}

	private String[] nextFields() throws IOException {
		String line;
		while ((line = _reader.readLine()) != null) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#")) {
				return line.split("\\s+");
			}
		}
		return null;
	}

	private static boolean flag(String field) {
		return !field.equals("0");
	}

	private static Double1d numbers(String[] fields, int from, int count) {
		Double1d values = new Double1d(count);
		for (int i = 0; i < count; i++) {
			values.set(i, Double.parseDouble(fields[from + i]));
		}
		return values;
	}
}
