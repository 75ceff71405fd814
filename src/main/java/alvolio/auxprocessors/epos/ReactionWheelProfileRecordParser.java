package alvolio.auxprocessors.epos;

import alvolio.auxprocessors.AuxException;
import alvolio.share.fltdyn.time.FineTime;

import java.text.ParseException;

public class ReactionWheelProfileRecordParser {
// private constructor to avoid initialisation of an instance of this class.
	private ReactionWheelProfileRecordParser(){
		
	}
	
	/**
	 * Needs at least seven whitespace-separated tokens: a UTC time, four numbers, and two values
	 * kept as text. Fewer tokens throw ArrayIndexOutOfBoundsException.
	 */
	static Object[] processRecord(String line) throws AuxException, ParseException {

		
		// Start by tokenising the line on whitespace
		String[] sArray = line.split("\\s+");
		FineTime time = EposSummaryFileParser.TF.parse(sArray[0]);
		double spinRate = Double.parseDouble(sArray[1]);
		double rot = Double.parseDouble(sArray[2]);
		double shot = Double.parseDouble(sArray[3]);
		double mlin = Double.parseDouble(sArray[4]);
		String decel = sArray[5];
		String kcross = sArray[6];
		
		return new Object[] { time.microsecondsSince1958(), spinRate, rot, shot, mlin, decel, kcross };
	
	}
}
