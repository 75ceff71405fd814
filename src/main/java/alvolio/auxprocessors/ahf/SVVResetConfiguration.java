/*
 * Builds, once per process, a table from OD number to the start and end FineTime of its affected
 * period, and answers lookups on it. The first getInstance call fills the shared static map,
 * either from the CSV file named by a configuration property or from the built-in table below. The
 * other methods only read that map, so getInstance must be called before them. getStartTime and
 * getEndTime expect an OD for which hasSVVReset is true.
 */
package alvolio.auxprocessors.ahf;

import alvolio.ia.io.ascii.CsvParser;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.util.Configuration;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SVVResetConfiguration reads 
 * a) OD numbers which are affected by STR SVV Reset anomaly 
 * b) time range description (represented by {@link FineTimeRange}) where the affected periods start and end.
 */
class SVVResetConfiguration {

  private static final Logger LOGGER = Logger.getLogger(SVVResetConfiguration.class.getName());
      
  private static final String SVV_RESET_FILE_PROP_NAME = "hcss.auxprocessors.ahf.str_svv_resets_file";
  
  /**
   * Set only by initData, always to an unmodifiable map, so no lookup can change it.
   */
  private static Map<Long, FineTimeRange> finetimeRangesForOd;

  private static SVVResetConfiguration instance = null;
  
  private SVVResetConfiguration() {
  }
  
  /**
   * Synchronized, so concurrent first callers cannot both load the data; later calls return the
   * same instance without reloading.
   */
  static synchronized SVVResetConfiguration getInstance() {
    if (instance == null) {
      instance = new SVVResetConfiguration();
      initData();
    }
    
    return instance;
  }
  
  /**
   * Also true when the file could not be opened or none of its lines parsed, since those cases
   * leave the map empty rather than failing.
   */
  boolean isEmpty() {
    return finetimeRangesForOd.isEmpty();
  }
  
  boolean hasSVVReset(long odNumber) {
    return finetimeRangesForOd.containsKey(odNumber);
  }
  
  /**
   * For an OD not in the map, get returns null, so check hasSVVReset first.
   */
  long getStartTime(long odNumber) {
    return get(odNumber).getStartTime().microsecondsSince1958();
  }
  
  long getEndTime(long odNumber){
    return get(odNumber).getEndTime().microsecondsSince1958();
  }
  
  private FineTimeRange get(long od) {
    return finetimeRangesForOd.get(od);
  }
  
  private static void initData() {
    // A configured file replaces the built-in table entirely; the two are never merged.
    if(Configuration.hasProperty(SVV_RESET_FILE_PROP_NAME)) {
      String filename = Configuration.getProperty(SVV_RESET_FILE_PROP_NAME);
      LOGGER.info("Property "+SVV_RESET_FILE_PROP_NAME+" found, loading time ranges and od's for SVV Resets from file - " + filename);
      finetimeRangesForOd = createFineTimeRangesForOdMapFromFile(filename);
    } else {
      finetimeRangesForOd = createFineTimeRangesForOdMap();
    }
  }
    
  private static Map<Long, FineTimeRange> createFineTimeRangesForOdMap() {
    final Map<Long, FineTimeRange> rangeMap = new HashMap<Long, FineTimeRange>();
    
    // One try covers all entries, so a ParseException stops at the failing entry and keeps only
    // those put before it.
    try {
      // OD;start_time; end_time
      rangeMap.put(399L, new FineTimeRange("2010-06-16T16:43:53.432000", "2010-06-16T23:25:47.000000"));
      rangeMap.put(427L, new FineTimeRange("2010-07-14T16:02:01.681000", "2010-07-14T22:31:16.000000"));
      rangeMap.put(448L, new FineTimeRange("2010-08-04T15:21:47.767000", "2010-08-04T22:06:17.000000"));
      rangeMap.put(480L, new FineTimeRange("2010-09-05T18:07:30.264000", "2010-09-06T01:04:48.000000"));
      rangeMap.put(499L, new FineTimeRange("2010-09-24T17:51:15.752000", "2010-09-25T00:49:03.000000"));
      rangeMap.put(543L, new FineTimeRange("2010-11-07T17:15:11.854000", "2010-11-08T00:09:32.000000"));
      rangeMap.put(1308L, new FineTimeRange("2012-12-11T14:41:58.644000", "2012-12-11T19:56:45.000000"));
    } catch (ParseException e) {
      LOGGER.log(Level.SEVERE, "Could not parse FineTime String: ", e);
    }
    
    return Collections.unmodifiableMap(rangeMap);
  }
  
  /**
   *
   * @param filename file to parse - line format '<od long>,<start_time yyyy-MM-dd'T'HH:mm:ss.SSSSSS>,<end_time yyyy-MM-dd'T'HH:mm:ss.SSSSSS>'
   * @return Map<Long, FineTimeRange> ranges for od found in file 
   */
  static Map<Long, FineTimeRange> createFineTimeRangesForOdMapFromFile(String filename) {
    final Map<Long, FineTimeRange> rangeMap = new HashMap<Long, FineTimeRange>();
    final CsvParser csvParser = new CsvParser();
    csvParser.setDelimiter(',');
    
    try (LineNumberReader reader = new LineNumberReader(new FileReader(filename))) {
      // Each line is OD, start, end. A duplicate OD keeps the last line. A line that cannot be
      // parsed is logged and skipped, and the lines after it are still read.
      while (reader.ready()) {
        try {
          // Each line becomes one OD, start and end, in that order; a repeated OD overwrites the
          // earlier entry.
          String[] lineArray = csvParser.parse(reader.readLine());
          rangeMap.put(Long.parseLong(lineArray[0]), new FineTimeRange(lineArray[1], lineArray[2]));
        } catch (NumberFormatException e) {
          LOGGER.log(Level.SEVERE, "SVV resets file contains non numerical values.\nLine must have format: '<long>,<string>,<string>' where row is OD|startTime|endTime - " + filename , e);
        } catch (ParseException e) {
          LOGGER.log(Level.SEVERE, "Could not parse FineTime String: ", e);
        }
      }
    } catch (FileNotFoundException e) {
      // A missing file yields an empty map, which makes isEmpty true and turns the correction into
      // a logged no-op.
      LOGGER.log(Level.SEVERE, "Could not open SVV Reset Times file: " + filename, e);
    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, "Error reading SVV Reset Times file: " + filename, e);
    } 
    
    return Collections.unmodifiableMap(rangeMap);
  }
  
  /**
   * Holds the {@link FineTime} range within particular start and end time strings are defining it.
   */
  private static class FineTimeRange {
    
    /**
     * The pattern has whole seconds plus a zone offset; callers strip the fraction and append
     * "-0000", so every time is read as UTC.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    private FineTime startTime;
    private FineTime endTime;

    /**
     * A ParseException from either end is passed to the caller, which logs it and drops that
     * entry.
     */
    public FineTimeRange(String start, String end) throws ParseException {
      this.startTime = parseStringToFineTime(start);
      this.endTime = parseStringToFineTime(end);
    }

    public FineTime getStartTime() {
      return startTime;
    }
    
    public FineTime getEndTime() {
      return endTime;
    }
    
    private FineTime parseStringToFineTime(String timeString) throws ParseException{
      // Keeps only the text before the first 'Z', so a trailing Z suffix is ignored.
      String text = timeString.split("Z")[0];
      long micros = 0;
      // the fraction holds microseconds, which SimpleDateFormat would read as milliseconds
      int dot = text.indexOf('.');
      if (dot >= 0) {
        // The fraction is padded and cut to six digits of microseconds: ".432000" gives 432000,
        // ".5" gives 500000, and digits beyond six are dropped.
        micros = Long.parseLong((text.substring(dot + 1) + "000000").substring(0, 6));
        text = text.substring(0, dot);
      }
      // The formatter sees only whole seconds, so the microseconds are added afterwards;
      // "2010-06-16T16:43:53.432000" becomes 16:43:53 UTC plus 432000 µs.
      return new FineTime(new FineTime(FORMATTER.parse(text + "-0000")).microsecondsSince1958() + micros);
    }

  }

}
