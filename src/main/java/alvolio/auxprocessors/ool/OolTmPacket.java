/*
 * Parses an OOL telemetry packet from a stream into OolRecord objects as soon as it is
 * constructed. The stream holds a skipped short, a record count, and then for each record a type
 * byte, a length byte and a body. While reading, it tracks the largest number of check values in
 * any record.
 */
package alvolio.auxprocessors.ool;

import alvolio.auxprocessors.AuxException;
import alvolio.common.dds.DdsTmRecord;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OolTmPacket extends DdsTmRecord {

    private DataInputStream _is;
    private List<OolRecord> _records;
    private int _maxNumCheckVal;

    public OolTmPacket(byte[] byteRepresentation, InputStream is) throws AuxException {
        super(byteRepresentation);
        _is = new DataInputStream(is);
        _maxNumCheckVal = 0;
        process();
    }

    public List<OolRecord> getRecords() {
        return _records;
    }

    public void clearRecords() {
        _records.clear();
    }
    
    public int getMaximumNumberOfCheckValues() {
        return _maxNumCheckVal;
    }

    private void process() throws AuxException {
        try {
            // The first short is read only to move past it.
            _is.readShort();
            short oolCount = _is.readShort();
            // A negative count makes the ArrayList constructor throw IllegalArgumentException,
            // which is not converted to AuxException.
            _records = new ArrayList<OolRecord>(oolCount);
            for (int i = 0; i < oolCount; i++) {
                _records.add(readOolRecord());
            }
        } catch (IOException ioe) {
            throw new AuxException(ioe);
        }
    }


    private OolRecord readOolRecord() throws AuxException{
        try {
            int recordType = _is.read();
            // The length byte includes the two header bytes, so 50 gives a 48-byte body; read
            // returns -1 at end of stream, which gives -3 and the length error.
            int recordLength = _is.read() - 2;
            if (recordLength < 0) {
                throw new AuxException("Invalid OOL record length [" + (recordLength + 2) + "]");
            }
            byte[] record = new byte[recordLength];
            _is.readFully(record);
            OolRecord oolRecord = new OolRecord(recordType, record);
            // Keeps the largest count over the records read so far, which resizeStatusArray can
            // use to pad each status record to the same length.
            _maxNumCheckVal = Math.max(_maxNumCheckVal,oolRecord.getNumberOfCheckValues());
            return oolRecord;
        } catch (IOException ioe) {
            throw new AuxException(ioe);
        }
    }

}
