package alvolio.auxprocessors.epos;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.OperationalDayUtils;
import alvolio.ia.dataset.DateParameter;
import alvolio.ia.obs.auxiliary.missiontimeline.DeltaVDataset;
import alvolio.ia.obs.auxiliary.missiontimeline.GsDtcpDataset;
import alvolio.ia.obs.auxiliary.missiontimeline.MissionTimelineProduct;
import alvolio.ia.obs.auxiliary.missiontimeline.PointingRequestsDataset;
import alvolio.ia.obs.auxiliary.missiontimeline.RwlDataset;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.fltdyn.time.SimpleTimeFormat;
import alvolio.share.fltdyn.time.TimeScale;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.logging.Logger;

/**
 * Parser for EPOS summary files.
 * The source file is read line by line into a MissionTimelineProduct.
 * Any missing line can definitely make this class to fail.
 *
 */
public class EposSummaryFileParser {

	private static final Logger _LOGGER = Logger
			.getLogger(EposSummaryFileParser.class.getName());

/**
 * Shared by the record parsers in this package for every UTC time field.
 */
static SimpleTimeFormat TF = new SimpleTimeFormat(TimeScale.UTC);
	
	// private constructor to avoid initialisation of an instance of this class.
	private EposSummaryFileParser(){
		
	}

	/**
	 * The sections must be read in this order, because each reader starts where the previous one
	 * stopped. One extra or missing line shifts every later fixed offset.
	 */
	static void readFileIntoProduct(File f, MissionTimelineProduct p)throws AuxException, IOException, ParseException {
		
		try (BufferedReader reader = new BufferedReader(new FileReader(f))) {

			 readHeader(reader, p);
			 readRequestData(reader, p.getPointingRequestsDataset());
			 readDTCPData(reader, p.getGsDtcpDataset());
			 readWheelProfileData(reader, p.getRwlDataset());
			 readDeltaVData(reader, p.getDeltaVDataset());
		}
	}

private static void readHeader(BufferedReader reader, MissionTimelineProduct p) throws AuxException, IOException, ParseException {
		
		// Header layout: two lines, the title line, four skipped lines, then five value lines
		// whose values start at column 53.
		proceedLines(reader, 2);
		String line = reader.readLine();
		if( !line.startsWith("- EPOS-Summary Header") ) throw new AuxException("File does not contain a header record");
		proceedLines(reader, 4);
		
		// substring(53) throws if a value line is shorter than 53 characters.
		String psfVersion = reader.readLine().substring(53).trim();
		String posVersion = reader.readLine().substring(53).trim();
		String eposVersion = reader.readLine().substring(53).trim();
		FineTime startTime = TF.parse(reader.readLine().substring(53).trim());
		FineTime endTime = TF.parse(reader.readLine().substring(53).trim());
		
		p.setStartDate(startTime);
		p.setEndDate(endTime);
		// The operational day is taken at the midpoint of the covered interval. For example, start
		// 0 and end 86400000000 microseconds give 43200000000.
		p.setOdNumber(OperationalDayUtils.getOperationalDayNumber(new FineTime((startTime.microsecondsSince1958()+endTime.microsecondsSince1958())/2)));
		p.setPsfVersion(psfVersion);
		p.setPosVersion(posVersion);
		p.setEposVersion(eposVersion);
		
		// Skip the remaining header lines
		proceedLines(reader, 4);
		_LOGGER.info("Header processed");
	}
	
private static void readRequestData(BufferedReader reader, PointingRequestsDataset ds) throws IOException, AuxException, ParseException {
		
		// Skip the record's header
		proceedLines(reader, 2);
		String line = reader.readLine();
		if( !line.startsWith("- Pointing Request data") ) throw new AuxException("File does not contain pointing request data");
		proceedLines(reader, 1);
		
		String[] recLines = null;
		int linesInRec = 0;
		int numLinesInRec = -1;
	
		int prqCount = 0;
		int lrqCount = 0;
		int rrqCount = 0;
		int reqCount = 0;
		
		// Stays at -1 when the section holds no complete record, and then becomes the endDate
		// while startDate is never set.
		FineTime startTime = new FineTime(-1);
		
		// Read records until an empty line is reached.
		String currentLine = "";
		// A blank line ends the section. readLine returns null at end of file, so a file without
		// that blank line fails here.
		while( !( (currentLine=reader.readLine()).trim().equals("") ) ) {
			linesInRec++;
			// If we are at the first line of the record check the request type and set the num 
			// of lines in the record
			if( linesInRec==1 ) {
				reqCount++;
				// The type, read from column 31 onward of the record's first line, decides whether
				// 3 or 4 lines make up the record. An unrecognised type keeps the previous count,
				// and on the first record the count of -1 makes the array allocation throw.
				String reqType= currentLine.substring(31).trim();
				if(reqType.equals("PREQ")) 
				{ 
					numLinesInRec = 3; 
					prqCount++; 
				}
				else if(reqType.equals("RREQ"))
				{ 
					numLinesInRec = 3; 
					rrqCount++;
				}
				else if(reqType.equals("LREQ"))
				{ 
					numLinesInRec = 4; 
					lrqCount++;
				}
				recLines = new String[numLinesInRec];
			}
			// Set the current line and, if all lines for the record have been read - parse it
			recLines[linesInRec-1] = currentLine.trim();
			if( linesInRec == numLinesInRec ) {
				// Reset the number of lines in record and call on the record parser
				linesInRec = 0;
				
				Object[] rec = PointingRequestRecordParser.processRecord(recLines);
				// Note, we assume the records are in order and thus the last assigned values
				// reflect the start and stop times of the data in the file.
				startTime = new FineTime( ((Long)rec[0]).longValue() );
				ds.addRow(rec);

				// Store the start time of the first record
				if( reqCount == 1 )
				{
					ds.getMeta().set("startDate", new DateParameter(startTime));
				}
				
			}
		}
		// Set the stop time of the data set
		ds.getMeta().set("endDate", new DateParameter(startTime));
		

		_LOGGER.info("Request Data processed with a total number of "+reqCount+" requests");
		_LOGGER.info("File has "+prqCount+" fine pointing requests, "+rrqCount+" raster requests and "+lrqCount+" line scan requests");
		
	}
	
	/**
	 * Only one line is skipped before the title, because the request loop already consumed its
	 * terminating blank line. Every value is read from column 53.
	 */
	private static void readDTCPData(BufferedReader reader, GsDtcpDataset ds) throws IOException, AuxException, ParseException {

		// Skip the record's header
		proceedLines(reader, 1);
		
		String line = reader.readLine();
		if( !line.startsWith("- DTCP data") ) throw new AuxException("File does not contain DTCP data");
		
		proceedLines(reader, 1);
		
		// Read in the fixed parameters
		FineTime timeStart = TF.parse(reader.readLine().substring(53).trim());
		FineTime timeStop = TF.parse(reader.readLine().substring(53).trim());
		String label = reader.readLine().substring(53).trim();
		// The actual start/stop times are filled with the planned times
		FineTime actStartVt  = new FineTime(timeStart.microsecondsSince1958());
		FineTime actStartSync  = new FineTime(timeStart.microsecondsSince1958());
		FineTime actStopVt  = new FineTime(timeStop.microsecondsSince1958());
		FineTime actStopSync  = new FineTime(timeStop.microsecondsSince1958());
		
		// Process the variable pointing request parameters
		proceedLines(reader, 1);
		double ra = parseAngle(reader.readLine().substring(53).trim(),"RA");
		double dec = parseAngle(reader.readLine().substring(53).trim(),"DEC");
		double pa = parseAngle(reader.readLine().substring(53).trim(),"PA");
		
		Object[] rec = new Object[]{ label, timeStart.microsecondsSince1958(), timeStop.microsecondsSince1958(), ra, dec, pa, 
				actStartVt.microsecondsSince1958(), actStartSync.microsecondsSince1958(),
				actStopVt.microsecondsSince1958(), actStopSync.microsecondsSince1958() };

		ds.addRow(rec);
		// Set the start and end date of the data set - for convenience just 
		// use the DTCP start time
		ds.getMeta().set("startDate", new DateParameter(timeStart));
		ds.getMeta().set("endDate", new DateParameter(timeStart));
		
		_LOGGER.info("DTCP Data processed. One record added into the dataset.");
	}

	private static void readWheelProfileData(BufferedReader reader, RwlDataset ds) throws IOException, AuxException, ParseException {

		// Skip the record's header
		proceedLines(reader, 2);
		
		// Assert that the file has correct data in it.
		String line = reader.readLine();
		if( !line.startsWith("- Reaction Wheel Profile Data") ) throw new AuxException("File does not contain Reaction Wheel Profile Data");
		proceedLines(reader, 1);
		
		Object[] rec = null;
		int recNum = 0;

		// Stays at -1 when the section is empty, and is then used as the endDate.
		FineTime actStart = new FineTime(-1);
		
		// Read records until an empty line is reached.
		String currentLine = "";
		while( !( (currentLine=reader.readLine()).trim().equals("") ) ) {
			recNum++;
			rec = ReactionWheelProfileRecordParser.processRecord(currentLine);
			actStart = new FineTime( ((Long)rec[0]).longValue() );
			ds.addRow(rec);
			// Store the start time of the first record
			if( recNum == 1 )
			{
				ds.getMeta().set("startDate", new DateParameter(actStart));
			}
		}
		// Set the stop time of the dataset
		ds.getMeta().set("endDate", new DateParameter(actStart));
		_LOGGER.info("Reaction Wheel Profile Data processed with a total number of "+recNum+" records");
	}

	private static void readDeltaVData(BufferedReader reader, DeltaVDataset ds) throws IOException, AuxException, ParseException {

		// Skip the record's header
		proceedLines(reader, 1);
		String line = reader.readLine();
		
		if( !line.startsWith("- Delta-V Manoeuvre Data") ) throw new AuxException("File does not contain Delta-V Manoeuvre Header");
		proceedLines(reader, 1);
		
		line = reader.readLine();
		// When no manoeuvre is planned, the dataset gets no rows and no dates.
		if( line.startsWith("No delta-V manoeuvre planned") ) {
			_LOGGER.info("No delta-V manoeuvre planned");
			return;
		}
		Object[] rec = DeltaVManoeuvreRecordParser.processRecord(line);
		int recNum = 1;
		ds.addRow(rec);
		ds.getMeta().set("startDate", new DateParameter(new FineTime( ((Long)rec[0]).longValue() )));

		// until end of file
		while( (line=reader.readLine()) != null ) {
			recNum++;
			rec = DeltaVManoeuvreRecordParser.processRecord(line);
			ds.addRow(rec);
		}
		ds.getMeta().set("endDate", new DateParameter( new FineTime( ((Long)rec[0]).longValue() )));
		_LOGGER.info("Delta-V manoeuvre data processed with a total number of "+recNum+" records");
	}
	
	/*
	 * Utility private functions
	 */
	private static void proceedLines(BufferedReader reader, int n) throws IOException {
	
		// Skipped lines are not checked. Past end of file readLine returns null and the skip
		// continues silently.
		for(int i=0;i<n;i++) reader.readLine();
	
	}

	/**
	 * Turns a colon separated HH:MM:SS (RA) or DD:MM:SS coordinate into a degrees value
	 */
	static double parseAngle(String angle, String type) {
		int sign = 1;
		String[] sArray = angle.split(":");
		double hours = Double.parseDouble(sArray[0]);
		double mins = Double.parseDouble(sArray[1]);
		double secs = Double.parseDouble(sArray[2]);
		if( sArray[0].startsWith("-") ) sign = -1;
		if( type.equals("RA") ) 
			sign *= 15;

		return sign * (Math.abs(hours) + (mins/60) + (secs/3600));

	}

	
}
