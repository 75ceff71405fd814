/*
 * Decodes one PUS telemetry packet into the fields of one events log row. The constructor copies
 * header values (time, apid, subtype, sid, length), then reads the event id, two parameter blocks
 * and the sequence counter from fixed byte offsets in the packet contents. The event description
 * comes from the PID table or from the TM version registry, depending on
 * `EventsLogProcessor.USE_MIB`. `getData` returns the row in the column order the dataset expects.
 */
package alvolio.auxprocessors.eventslog;

import alvolio.auxprocessors.AuxException;
import alvolio.binstruct.PusTmBinStruct;
import alvolio.binstruct.TmVersion;
import alvolio.binstruct.TmVersionRegistry;
import alvolio.share.fltdyn.time.CucConverter;
import alvolio.share.util.ByteArrayManipulator;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Logger;

class EventsLogTmPacket {
    private static final Logger _LOGGER = Logger.getLogger(EventsLogTmPacket.class.getName());
    
    private long _apid;
    private long _packetType;
    private short _eventId;
    private int _subtype;
    private int _sid;
    private String _eventDescription;
    private int _eventSeqCounter;
    private String _eventParamsA;
    private String _eventParamsB;
    private long _obtTime;
    private int _length;
	
	public EventsLogTmPacket(PusTmBinStruct aPacket) throws AuxException {
        // The on-board time is converted to microseconds since 1958; this long is both the row's
        // first column and the time the processor uses for dataset and product dates.
        _obtTime = CucConverter.toFineTime(aPacket.getTime())
                .microsecondsSince1958();
        _apid = aPacket.getApid();
        // Fixed at 5, matching the packet type the query filters on.
        _packetType = 5L;
        _subtype = aPacket.getPacketSubtype();
        _sid = aPacket.getSID();
        _length = aPacket.getPacketLength();
	    // Runs last because the PID lookup reads `_subtype`, `_apid` and `_sid`, which are
	    // assigned above.
	    processTmData(aPacket);
	}
	
	public long getPacketObt() {
	    return _obtTime;
	}
	
	public long getApid() {
	    return _apid;
	}

	public long getPacketType() {
	    return _packetType;
	}

	/**
	 * Columns are: time, event id, subtype, sid, description, sequence counter, parameters A,
	 * parameters B.
	 */
	public Object[] getData() {
	    return new Object[] {getPacketObt(), _eventId, _subtype, _sid, _eventDescription, 
	            _eventSeqCounter, _eventParamsA, _eventParamsB};
	}
	
	private void processTmData(PusTmBinStruct aPacket) throws AuxException {
        // remove PUS headers to get at the raw data	    
	    byte[] tmData = aPacket.getContents();
	    
        // Extract the Event Identifier (EvtId) - 16 bits word
	    _eventId = ByteArrayManipulator.getSignedDataAsShort(tmData, 16, 0,    16);
	    
	    // Placed after the event id extraction because the PID table lookup is keyed on
	    // `_eventId`.
	    _eventDescription = getTmDescription(aPacket);
	   
        // convert the byte array to hex string. Pos 2
	    _eventParamsA = toHexString(Arrays.copyOfRange(tmData, 20, 28));

        // Extract the Event Sequence Counter - 16 bits word
	    _eventSeqCounter = ByteArrayManipulator.getUnsignedDataAsInt(tmData, 28, 0,  16);
        // With 40 bytes of contents, parameters B are bytes 30 to 37; the last two bytes are
        // excluded. At 32 bytes or fewer the field is "" rather than a bare "0x".
        if (tmData.length > 32) {
            // convert the byte array to hex string. Pos 3
            _eventParamsB = toHexString(Arrays.copyOfRange(tmData, 30, tmData.length - 2));
        } else {
            _eventParamsB = "";
        }

	}
	
	private String getTmDescription(PusTmBinStruct aPacket) throws AuxException {
	    String description = "";

	    // In MIB mode the description comes from the TM version in force at the packet time. A
	    // missing version, or any exception while looking it up, leaves the description empty
	    // instead of rejecting the packet.
	    if (!EventsLogProcessor.USE_MIB) {
	        description = getTmDescriptionFromPidFile();
	    }
	    else {
	        TmVersion tmVersion = TmVersionRegistry.getTmVersion(CucConverter
	                .toFineTime(aPacket.getTime()));
	        if (tmVersion == null) {
	            _LOGGER.warning("No TmVersion found for packet: " + aPacket.toString()
	                    + " . Assigning empty description");
	        } else {
	            try {
	                description = tmVersion.getPusPacketType(aPacket).getDescription();
	            } catch (Exception e) {
	                _LOGGER.warning(e.getMessage() + ". Assigning empty description");
	            }
	        }
	    }
        return description;
	}
	
	private String getTmDescriptionFromPidFile() throws AuxException {
	    String description;
	    try {
	        description = PidReader.getTmDescription(5L,
	                _subtype, _apid, _sid, _eventId);
        } catch (AuxException e) {
            _LOGGER.warning(e.getMessage() + ". Assigning empty description");
            description = "";
        } catch (IOException e) {
            throw new AuxException("Problem reading PID table. " + e.getMessage());
        }
        return description;
	}
	
	private String toHexString(byte[] bytes) {
	    StringBuffer stringBuffer = new StringBuffer();
	    for (byte b : bytes) {
	        // Masking with 0xFF stops negative bytes from sign-extending, and single digits are
	        // zero-padded: byte -1 gives "FF" and byte 10 gives "0A".
	        String hexString =  Integer.toHexString(0x00FF & b);
	        if (hexString.length() == 1) {
	            stringBuffer.append('0');
	        }
	        stringBuffer.append(hexString);
	    }
	    return "0x" + stringBuffer.toString().toUpperCase();
	}
	
	public int getLength() {
		return _length;
	}
}
