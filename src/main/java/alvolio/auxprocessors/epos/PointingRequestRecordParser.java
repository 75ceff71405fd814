/*
 * Turns one pointing request record into a flat row of 18 values, given as the three (PREQ, RREQ)
 * or four (LREQ) trimmed lines that EposSummaryFileParser collects. The first two lines use fixed
 * column positions for the time, star name, type and three angles. The later lines are split on
 * whitespace, and their meaning depends on the request type.
 */
package alvolio.auxprocessors.epos;

import alvolio.auxprocessors.AuxException;
import alvolio.share.fltdyn.time.FineTime;

import java.text.ParseException;

public class PointingRequestRecordParser {
// private constructor to avoid initialisation of an instance of this class.
	private PointingRequestRecordParser(){
		
	}
	
	static Object[] processRecord(String[] recLines) throws AuxException, ParseException {

		// The -1, empty and false defaults stay in the row for fields the request type does not
		// fill; a PREQ row keeps swathNum and cicNum at -1.
		FineTime startTime = new FineTime(-1);
		String starName  = "";
		String reqType = "";
		int swathNum = -1;
		double swathStride = -1;
		double swathCrossDist = -1;
		double swathPa = -1;
		double swathLIF = -1;
		boolean nominalMap = false;
		double spsSpeed = -1;
		double spsDur = -1;
		double spsEls = -1;
		int spsOLDur = -1;
		int spsOLNum = -1;
		int cicNum = -1;
		int griddingFactor = -1;
		int griddingSteps = -1;
		int griddingDur = -1;

		// Parse the generic information first (i.e. that returned for all scans).
		startTime = EposSummaryFileParser.TF.parse(recLines[0].substring(0,20));
		// Name and type come from fixed columns 21-29 and 30-35, so a line shorter than 35
		// characters throws StringIndexOutOfBoundsException.
		starName = recLines[0].substring(21,29).trim();
		reqType = recLines[0].substring(30,35).trim();
		// The three angles sit in 11-character columns; RA is scaled by 15, so "01:00:00" gives
		// 15.0 degrees.
		double ra = EposSummaryFileParser.parseAngle(recLines[1].substring(0,11).trim(),"RA");
		double dec = EposSummaryFileParser.parseAngle(recLines[1].substring(12,23).trim(),"DEC");
		double pa = EposSummaryFileParser.parseAngle(recLines[1].substring(24,35).trim(),"PA");
		// Leading whitespace was trimmed by the caller, so the first token is a real value rather
		// than an empty string.
		String[] sArray =recLines[2].split("\\s+");

		if(reqType.equals("PREQ")) {
			spsOLDur = Integer.parseInt(sArray[0]);
			spsOLNum = Integer.parseInt(sArray[1]);
			// Only an exact "Y" sets the nominal map flag; any other token leaves it false.
			if(sArray[2].equals("Y")) nominalMap = true;
		}
		else if(reqType.equals("RREQ")) {
			cicNum = Integer.parseInt(sArray[0]);
			swathNum = Integer.parseInt(sArray[1]);
			swathPa = Double.parseDouble(sArray[2]);
			swathStride = Double.parseDouble(sArray[3]);
			swathCrossDist = Double.parseDouble(sArray[4]);
			griddingFactor = Integer.parseInt(sArray[5]);
			griddingSteps = Integer.parseInt(sArray[6]);
			if(sArray[7].equals("Y")) nominalMap = true;
		}
		else if(reqType.equals("LREQ")) {
			// For LREQ the speed, gridding and nominal flag are on the fourth line, while the
			// third line holds the cross-scan parameters.
			String[] cArray = recLines[3].split("\\s+");
			cicNum = Integer.parseInt(sArray[0]);
			swathPa = Double.parseDouble(sArray[1]);
			swathStride = Double.parseDouble(sArray[2]);
			swathCrossDist = Double.parseDouble(sArray[3]);
			spsSpeed = Double.parseDouble(cArray[0]);
			griddingDur = Integer.parseInt(cArray[1]);
			griddingSteps = Integer.parseInt(cArray[2]);
			if(cArray[3].equals("Y")) nominalMap = true;
		}
		else {
			// Unknown types are rejected here, although the caller has already sized the record by
			// type.
			throw new AuxException("Unknown pointing type \"" + reqType + "\"");
		}
		
		// Element order fixes the row the caller passes to addRow, and element 0 is read back
		// there as a Long start time for the dataset dates.
		return new Object[] { startTime.microsecondsSince1958(), starName, reqType, swathNum, cicNum, swathStride, swathCrossDist, 
				swathPa, nominalMap, spsSpeed, ra, dec, pa, spsOLDur, spsOLNum, griddingFactor, griddingSteps, griddingDur };

	}
}
