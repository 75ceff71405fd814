/*
 * Decodes one OOL record body into a flat list of values, which getData returns as an Object
 * array. The constructor first runs readCommonData, which creates the list, sets the event time
 * and fills eight shared fields from bytes 0 to 27. It then picks a reader by record type. Each
 * reader uses byte 28 as a class code and appends that type's limits, check values or deltas.
 * Status records also keep a count of their check values, and resizeStatusArray can later pad that
 * array to a larger length.
 */
package alvolio.auxprocessors.ool;

import alvolio.auxprocessors.AuxException;
import alvolio.binstruct.MibParameterId;
import alvolio.binstruct.ParameterDefinition;
import alvolio.binstruct.TmVersion;
import alvolio.binstruct.TmVersionRegistry;
import alvolio.common.dds.DdsTmRecord;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Long1d;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.util.ByteArrayConverter;
import alvolio.share.util.ByteArrayManipulator;

import java.util.ArrayList;
import java.util.logging.Logger;

public class OolRecord {

    private static final Logger _LOGGER = Logger.getLogger(OolRecord.class.getName());

    public static final int OOL_PKT_LENGTH = 103;

    public static final int LIMIT_RECORD = 0;
    public static final int STATUS_RECORD = 1;
    public static final int STATUS_CONSISTENCY_RECORD = 2;
    public static final int DELTA_RECORD = 5;

    public static final int INT = 1;
    public static final int REAL = 2;
    public static final int STRING = 3;

    /**
     * Holds the type code passed to the constructor, except that 3 is stored as LIMIT_RECORD.
     */
    private int _recordType;
    /**
     * Holds byte 28 as read, except that 0 becomes INT; because 1 also equals INT, signed and
     * unsigned integer records both end up as INT and only the Boolean at index 8 tells them
     * apart, while a code outside 0 to 3 stays as read and adds no type-specific values.
     */
    private int _classType;

    /**
     * Indexes 0 to 7 are the common fields: event time, exchanged time, parameter name,
     * description, argument, group cycle, container cycle and packet id; integer records then add
     * a Boolean at 8, so their type-specific values start at 9, and real or string records start
     * at 8.
     */
    private ArrayList<Object> _data;
    private long _oolTime;
    /**
     * Only integer and real status records set this; every other record, string status records
     * included, keeps 0.
     */
    private int _numCheckVal;

    public OolRecord(int recordType, byte[] record) throws AuxException {
        _recordType = recordType;
        _numCheckVal = 0;
        
        // Must run before the type readers because it creates _data and sets _oolTime, which the
        // description lookup needs.
        readCommonData(record);
        switch (recordType) {
            case LIMIT_RECORD:
                readLimitRecord(record);
                break;
            case STATUS_RECORD:
                readStatusRecord(record);
                break;
            case STATUS_CONSISTENCY_RECORD:
                readStatusConsistencyRecord(record);
                break;
            case DELTA_RECORD:
                readDeltaRecord(record);
                break;
            case 3:
                // type 3 is read as a limit record
                _recordType = LIMIT_RECORD;
                readLimitRecord(record);
                break;
            // The common fields are already decoded at this point, but the exception means the
            // caller never receives the object.
            default:
                throw new AuxException("Unknown OOL record type [" + recordType + "]");
        }
    }

    /**
     * toArray builds a new array on each call, but the elements are the same objects, so a Long1d
     * padded later by resizeStatusArray shows the new length.
     */
    public Object[] getData() {
        return _data.toArray();
    }

    public int getRecordType() {
        return _recordType;
    }

    public int getClassType() {
        return _classType;
    }

    public long getTime() {
        return _oolTime;
    }

    public int getNumberOfCheckValues() {
        return _numCheckVal;
    }
    
    /**
     * Appends zeros until the check value array reaches numCheckVal and never shrinks it; records
     * that are not status records and string status records are left unchanged.
     */
    public void resizeStatusArray(int numCheckVal) {
        if (_recordType == OolRecord.STATUS_RECORD) {
            // resize the check values array if necessary
            if (_classType == INT) {
                // Index 11 follows the eight common fields, the signed flag, the reference value
                // and the count; for example, a three-value array grows to five entries of which
                // the last two are 0 when numCheckVal is 5.
                Long1d checkVal = (Long1d)_data.get(11);
                for (int i=checkVal.length(); i<numCheckVal; i++) {
                    checkVal.append(0L);
                }
                _data.set(11,checkVal);
            } else if (_classType == REAL) {
                // Real records have no signed flag, so the array sits one slot earlier than in
                // integer records.
                Double1d checkVal = (Double1d)_data.get(10);
                for (int i=checkVal.length(); i<numCheckVal; i++) {
                    checkVal.append(0.0);
                }
                _data.set(10,checkVal);
            }
        }
    }
    

    /**
     * Appends three values: 32-bit integers at 29, 33 and 37, 8-byte doubles at 29, 37 and 45, or
     * 14-byte strings at 29, 43 and 57.
     */
    private void readLimitRecord(byte[] record) {
        _classType = record[28];
        switch (_classType) {
            // Code 0 reads signed integers and stores true, code 1 reads unsigned integers and
            // stores false; both are then reported as INT.
            case 0:
                _classType = INT;
                _data.add(Boolean.valueOf(true));
                _data.add(Long.valueOf(ByteArrayManipulator.getSignedDataAsLong(record,29,0,32)));
                _data.add(Long.valueOf(ByteArrayManipulator.getSignedDataAsLong(record,33,0,32)));
                _data.add(Long.valueOf(ByteArrayManipulator.getSignedDataAsLong(record,37,0,32)));
                break;
            case 1:
                _data.add(Boolean.valueOf(false));
                _data.add(Long.valueOf(ByteArrayManipulator.getUnsignedDataAsLong(record,29,0,32)));
                _data.add(Long.valueOf(ByteArrayManipulator.getUnsignedDataAsLong(record,33,0,32)));
                _data.add(Long.valueOf(ByteArrayManipulator.getUnsignedDataAsLong(record,37,0,32)));
                break;
            case REAL:
                _data.add(Double.valueOf(ByteArrayConverter.readDouble(record,29)));
                _data.add(Double.valueOf(ByteArrayConverter.readDouble(record,37)));
                _data.add(Double.valueOf(ByteArrayConverter.readDouble(record,45)));
                break;
            case STRING:
                _data.add(readString(record,29,14));
                _data.add(readString(record,43,14));
                _data.add(readString(record,57,14));
                break;
        }
    }

    /**
     * Appends a reference value at offset 29, a one-byte count right after it, and then the check
     * values packed directly after the count.
     */
    private void readStatusRecord(byte[] record) {
        _classType = record[28];
        switch (_classType) {
            case 0:
                _classType = INT;
                _data.add(Boolean.valueOf(true));
                _data.add(Long.valueOf(ByteArrayManipulator.getSignedDataAsLong(record,29,0,32)));
                // The count byte is at 33, so integer values start at 34 in 4-byte steps.
                _numCheckVal = checkValueCount(record,33,4);
                _data.add(Integer.valueOf(_numCheckVal));
                long[] checkVal = new long[_numCheckVal];
                for (int i=0; i<_numCheckVal; i++) {
                    checkVal[i] = ByteArrayManipulator.getSignedDataAsLong(record,34+i*4,0,32);
                }
                _data.add(new Long1d(checkVal));
                break;
            case 1:
               _data.add(Boolean.valueOf(false));
                _data.add(Long.valueOf(ByteArrayManipulator.getUnsignedDataAsLong(record,29,0,32)));
                _numCheckVal = checkValueCount(record,33,4);
                _data.add(Integer.valueOf(_numCheckVal));
                long[] checkVal2 = new long[_numCheckVal];
                for (int i=0; i<_numCheckVal; i++) {
                    checkVal2[i] = ByteArrayManipulator.getUnsignedDataAsLong(record,34+i*4,0,32);
                }
                _data.add(new Long1d(checkVal2));
                break;
            case REAL:
                _data.add(Double.valueOf(ByteArrayConverter.readDouble(record,29)));
                // The 8-byte double pushes the count byte to 37, so real values start at 38.
                _numCheckVal = checkValueCount(record,37,8);
                _data.add(Integer.valueOf(_numCheckVal));
                double[] checkVal3 = new double[_numCheckVal];
                for (int i=0; i<_numCheckVal; i++) {
                    checkVal3[i] = ByteArrayConverter.readDouble(record,38+i*8);
                }
                _data.add(new Double1d(checkVal3));
                break;
            case STRING:
                _data.add(readString(record,29,14));
                // This count is local, so string records leave _numCheckVal at 0 and do not count
                // towards a packet's maximum.
                int numCheckVal = checkValueCount(record,43,14);
                _data.add(Integer.valueOf(numCheckVal));
                StringBuffer checkValues = new StringBuffer();
                for (int i=0; i<numCheckVal; i++) {
                    checkValues.append(readString(record,44+i*14,14));
                    checkValues.append(",");
                }
                // Removes the trailing comma, so "A,B," becomes "A,B"; with no values the buffer
                // is empty and Math.max keeps the end index at 0, which yields "".
                _data.add(checkValues.toString().substring(0,Math.max(0,checkValues.length()-1)));
                break;
        }
    }

    /**
     * Appends two values in the same widths and offsets as the first two limit values.
     */
    private void readStatusConsistencyRecord(byte[] record) {
        _classType = record[28];
        switch (_classType) {
            case 0:
                _classType = INT;
                _data.add(Boolean.valueOf(true));
                _data.add(Long.valueOf(ByteArrayManipulator.getSignedDataAsLong(record,29,0,32)));
                _data.add(Long.valueOf(ByteArrayManipulator.getSignedDataAsLong(record,33,0,32)));
                break;
            case 1:
                _data.add(Boolean.valueOf(false));
                _data.add(Long.valueOf(ByteArrayManipulator.getUnsignedDataAsLong(record,29,0,32)));
                _data.add(Long.valueOf(ByteArrayManipulator.getUnsignedDataAsLong(record,33,0,32)));
                break;
            case REAL:
                _data.add(Double.valueOf(ByteArrayConverter.readDouble(record,29)));
                _data.add(Double.valueOf(ByteArrayConverter.readDouble(record,37)));
                break;
            case STRING:
                _data.add(readString(record,29,14));
                _data.add(readString(record,43,14));
                break;
        }
    }

    /**
     * Appends four values, the fourth at 41 for integers, 53 for doubles and 71 for strings.
     */
    private void readDeltaRecord(byte[] record) {
        _classType = record[28];
        switch (_classType) {
            case 0:
                _classType = INT;
                _data.add(Boolean.valueOf(true));
                _data.add(Long.valueOf(ByteArrayManipulator.getSignedDataAsLong(record,29,0,32)));
                _data.add(Long.valueOf(ByteArrayManipulator.getSignedDataAsLong(record,33,0,32)));
                _data.add(Long.valueOf(ByteArrayManipulator.getSignedDataAsLong(record,37,0,32)));
                _data.add(Long.valueOf(ByteArrayManipulator.getSignedDataAsLong(record,41,0,32)));
                break;
            case 1:
                _data.add(Boolean.valueOf(false));
                _data.add(Long.valueOf(ByteArrayManipulator.getUnsignedDataAsLong(record,29,0,32)));
                _data.add(Long.valueOf(ByteArrayManipulator.getUnsignedDataAsLong(record,33,0,32)));
                _data.add(Long.valueOf(ByteArrayManipulator.getUnsignedDataAsLong(record,37,0,32)));
                _data.add(Long.valueOf(ByteArrayManipulator.getUnsignedDataAsLong(record,41,0,32)));
                break;
            case REAL:
                _data.add(Double.valueOf(ByteArrayConverter.readDouble(record,29)));
                _data.add(Double.valueOf(ByteArrayConverter.readDouble(record,37)));
                _data.add(Double.valueOf(ByteArrayConverter.readDouble(record,45)));
                _data.add(Double.valueOf(ByteArrayConverter.readDouble(record,53)));
                break;
            case STRING:
                _data.add(readString(record,29,14));
                _data.add(readString(record,43,14));
                _data.add(readString(record,57,14));
                _data.add(readString(record,71,14));
                break;
        }
    }

    /**
     * Rebuilds _data, so any earlier contents would be discarded; type-specific values must be
     * appended after this call.
     */
    private void readCommonData(byte[] record) {
        _data = new ArrayList<Object>();
        // Each time is built from two unsigned 32-bit words: bytes 0 and 4 for the event time and
        // bytes 8 and 12 for the exchanged time.
        _oolTime =
                DdsTmRecord.calculateScEventTime(
                        ByteArrayManipulator.getUnsignedDataAsLong(record, 0, 0, 32),
                        ByteArrayManipulator.getUnsignedDataAsLong(record, 4, 0, 32)
                );
        long exchangedTime =
                DdsTmRecord.calculateScEventTime(
                        ByteArrayManipulator.getUnsignedDataAsLong(record, 8, 0, 32),
                        ByteArrayManipulator.getUnsignedDataAsLong(record, 12, 0, 32)
                );
        String paramName = readString(record,16,8);
        int argument = ByteArrayManipulator.getUnsignedDataAsInt(record,24,0,8);
        // The two cycle bytes are kept as signed Java bytes, so a raw value above 127 shows up
        // negative.
        byte groupCycle = record[25];
        byte containerCycle = record[26];
        int packetId = ByteArrayManipulator.getUnsignedDataAsInt(record,27,0,8);
        _data.add(Long.valueOf(_oolTime));
        _data.add(Long.valueOf(exchangedTime));
        _data.add(paramName);
        // The lookup is keyed on _oolTime, which is set above, so the two steps cannot be swapped.
        _data.add(getParamDesc(paramName));
        _data.add(Integer.valueOf(argument));
        _data.add(Byte.valueOf(groupCycle));
        _data.add(Byte.valueOf(containerCycle));
        _data.add(Integer.valueOf(packetId));
    }
    
    /**
     * Never throws: a missing TmVersion for the event time, a missing parameter definition and any
     * exception all log warnings and return the same fallback text.
     */
    private String getParamDesc(String parameterName) {
        try {
            TmVersion tmVersion = TmVersionRegistry.getTmVersion(new FineTime(this._oolTime));
            if (tmVersion == null) {
                _LOGGER.warning("No valid TmVersions found for time: " + this._oolTime);
                _LOGGER.warning("Will set parameter description for parameter '" + parameterName + "' to 'Parameter description not found'");
                return "Parameter description not found";            
            }
            ParameterDefinition paramDef = tmVersion.getParameterDefinition(new MibParameterId(parameterName)); 
            if (paramDef == null) {
                _LOGGER.warning("No valid Parameter Definition found for: '" + parameterName + "'");
                _LOGGER.warning("Will set parameter description for parameter '" + parameterName + "' to 'Parameter description not found'");
                return "Parameter description not found";  
            } else {
                return paramDef.getDescription();
            }
        } catch (Exception e) {
            _LOGGER.warning("Error accessing the mib database to retrieve the description of parameter: " + parameterName);
            _LOGGER.warning("Error message is: " + e.getMessage());
            _LOGGER.warning("Will set parameter description for parameter '" + parameterName + "' to 'Parameter description not found'");
            return "Parameter description not found";
        }
    }

    /**
     * Limits the declared count to the number of whole values left after the count byte; for
     * example, with a 100-byte record, offset 33 and size 4, (100 - 33 - 1) / 4 is 16, so a
     * declared 20 becomes 16.
     */
    private static int checkValueCount(byte[] record, int countOffset, int valueSize) {
        // A Java byte is signed, so a count byte above 127 reads as negative and the outer
        // Math.max turns it into 0.
        int count = record[countOffset];
        int available = Math.max(0, (record.length - countOffset - 1) / valueSize);
        return Math.max(0, Math.min(count, available));
    }

    /**
     * Decodes the bytes with the platform default charset; trim removes leading and trailing
     * characters up to space, NUL padding included, and arraycopy throws if the field runs past
     * the end of the array.
     */
    private String readString(byte[] array, int offset, int length) {
        byte[] tmp = new byte[length];
        System.arraycopy(array,offset,tmp,0,length);
        return new String(tmp).trim();
    }

}
