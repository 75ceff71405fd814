package alvolio.auxprocessors.ahf;

import alvolio.ia.obs.auxiliary.timecorr.TimeCorrProduct;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.fltdyn.time.SimpleTimeFormat;
import alvolio.share.fltdyn.time.TimeScale;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a POS file and gives its records as HSC command records.
 * <p>
 * A POS file is text laid out as the PSF lines: a UTC time in columns 0-19
 * (2026-12-18T10:00:00Z), a blank, and from column 21 a keyword with its text. The first line is
 * the PSF_START line, whose time is the PSF start; every line after it is a POS record:
 * <pre>
 * 2026-12-18T00:00:00Z PSF_START
 * 2026-12-18T10:00:00Z OBS NAME M31
 * 2026-12-18T23:59:59Z PSF_STOP
 * </pre>
 * Each record becomes one HSC line laid out like the fixed first record: the on-board time in
 * microseconds as 16 digits in columns 0-15, HSCCOM at column 21 and the record's text from
 * column 21 at column 42. The on-board time is (UTC - offset) / gradient, with the coefficients
 * of the time correlation product for the record's time. The HSC file is named after the POS file
 * name without its extension: 0042_1.POS gives 0042_1.
 */
public class PosFile {

    private static final int TIME_END = 20;

    private static final int KEYWORD_COLUMN = 21;

    private final File _file;

    private final TimeCorrProduct _timeCorrProduct;

    private final BufferedReader _reader;

    private final SimpleTimeFormat _format = new SimpleTimeFormat(TimeScale.UTC);

    private final FineTime _psfStartTime;

    /**
     * Opens the POS file and reads its PSF_START line.
     */
    public PosFile(File file, TimeCorrProduct timeCorrProduct) throws IOException {
        _file = file;
        _timeCorrProduct = timeCorrProduct;
        _reader = new BufferedReader(new FileReader(file));
        String first = _reader.readLine();
        if (first == null || !first.startsWith("PSF_START", KEYWORD_COLUMN)) {
            _reader.close();
            throw new IOException("POS file " + file + " does not start with a PSF_START line");
        }
        _psfStartTime = _format.parse(first.substring(0, TIME_END));
    }

    /**
     * @return the POS file name without its extension
     */
    public String getFilename() {
        String name = _file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public FineTime getPsfStartTime() {
        return _psfStartTime;
    }

    /**
     * @return the next POS record as an HSC line, or null at the end of the file
     */
    public String nextHscComRecord() throws IOException {
        String line = _reader.readLine();
        if (line == null) {
            return null;
        }
        long utc = _format.parse(line.substring(0, TIME_END)).microsecondsSince1958();
        String[] coeffs = _timeCorrProduct.getCoeffsForUtc(utc);
        long obt = Math.round((utc - Double.parseDouble(coeffs[5])) / Double.parseDouble(coeffs[4]));
        return String.format("%016d     HSCCOM               %s", obt, line.substring(KEYWORD_COLUMN));
    }

    public void closeStream() throws IOException {
        _reader.close();
    }
}
