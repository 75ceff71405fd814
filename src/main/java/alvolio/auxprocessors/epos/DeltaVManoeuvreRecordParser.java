package alvolio.auxprocessors.epos;

import alvolio.auxprocessors.AuxException;
import alvolio.share.fltdyn.time.FineTime;

import java.text.ParseException;

class DeltaVManoeuvreRecordParser {
    // private constructor to avoid initialisation of an instance of this class.
	private DeltaVManoeuvreRecordParser(){
		
	}
    /**
     * Only the first whitespace-separated token, a UTC time, is kept, as microseconds since 1958.
     * A line starting with whitespace gives an empty first token.
     */
    static Object[] processRecord(String line) throws AuxException, ParseException {

        String[] sArray = line.split("\\s+");

        FineTime time = EposSummaryFileParser.TF.parse(sArray[0]);
       
        return new Object[] {time.microsecondsSince1958()};        
   }
}
