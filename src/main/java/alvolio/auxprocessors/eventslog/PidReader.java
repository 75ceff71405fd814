/*
 * Looks up event descriptions in a tab-separated PID table. On the first lookup it loads the
 * table, from the configured file if the property is set and otherwise from the bundled pid.dat
 * resource. Each type-5 row is stored in nested maps (subtype, then apid, then sid, then event id)
 * and also in a flat map keyed by `EventKey`. Lookups walk the nested maps and throw AuxException
 * naming the first level with no match. The tables are static and loaded once per JVM.
 */
package alvolio.auxprocessors.eventslog;

import alvolio.auxprocessors.AuxException;
import alvolio.share.util.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

final public class PidReader {
    /**
     * Filled alongside `_nastyMap`, and its null test triggers loading, but lookups read only
     * `_nastyMap`.
     */
    private static Map<EventKey, String> _map = null;
    private static Map<Long, Map<Long, Map<Integer, Map<Integer, String>>>> _nastyMap = null;

    /**
     * Prevents the creation of <code>PidReader</code> objects since the class
     * only offers static methods.
     */
    protected PidReader() {
        super();
    }

    static public String getTmDescription(long packetType, long subtype, long apid, int sid, int eventId) throws AuxException, IOException {
    	// Both maps are assigned before any line is read, so a read or parse failure leaves partly
    	// filled maps that later calls do not reload.
    	if (_map == null) {
    		loadTable();
    	}
        // Each level is checked in turn, and the exception message starts with the key that was
        // missing.
        Map<Long, Map<Integer, Map<Integer, String>>> apidMap = _nastyMap.get(subtype);
        if (apidMap == null) {
        	throw new AuxException("No entry with subtype " + subtype + " sid " + sid +
        			" apid " + apid + " eventId " + eventId);
        }
        Map<Integer, Map<Integer, String>> sidMap = apidMap.get(apid);
        if (sidMap == null) {
        	throw new AuxException("No entry with apid " + apid + " sid " + sid +
        			" subtype " + subtype + " eventId " + eventId);
        }
        Map<Integer, String> eventMap = sidMap.get(sid);
        if (eventMap == null) {
        	throw new AuxException("No entry with sid " + sid + " apid " + apid +
        			" subtype " + subtype + " eventId " + eventId);
        }
        String description = eventMap.get(eventId);
        if (description == null) {
        	throw new AuxException("No entry with eventId " + eventId + " apid " + apid +
        			" subtype " + subtype + " sid " + sid);
        }
        return description;
    }

    static private void loadTable() throws IOException {
        BufferedReader inputStream;
        if (!Configuration.hasProperty("hcss.auxprocessors.pidtable")) {
            InputStream file = PidReader.class.getResourceAsStream("pid.dat");
            inputStream = new BufferedReader(new InputStreamReader(file));
        }
        else {
    		String fileName = Configuration.getFileProperty("hcss.auxprocessors.pidtable");
    		FileReader fileReader = new FileReader(new File(fileName));
    		inputStream = new BufferedReader(fileReader);
        }
		
		_map = new HashMap<EventKey, String>();
	    _nastyMap = new HashMap<Long, Map<Long, Map<Integer, Map<Integer, String>>>>();
		try {
		    String line;
			while ((line = inputStream.readLine()) != null) {
				// Keeps only lines whose first field is exactly "5"; headers, other packet types
				// and lines such as "50\t..." are skipped.
				if (line.length() > 1 && line.charAt(0)=='5' && line.charAt(1)=='\t') {
					// Columns: 0 type, 1 subtype, 2 apid, 3 event id, 4 sid, 6 description; column
					// 5 is not read. For example, "5\t1\t2\t3\t4\tx\tdesc" maps subtype 1, apid 2,
					// sid 4, event 3 to "desc". Fewer than seven fields or a non-numeric id throws
					// an unchecked exception out of the load.
					String[] tokens = line.split("\\t");
					long subtype = Long.parseLong(tokens[1]);
					long apid = Long.parseLong(tokens[2]);
					int eventId = Integer.parseInt(tokens[3]);
					int sid = Integer.parseInt(tokens[4]);
					String description = tokens[6];
					EventKey key = new EventKey(subtype,apid,sid,eventId);
					// When two rows share all four keys, the later row's description replaces the
					// earlier one in both maps.
					_map.put(key, description);
				
					// Missing intermediate maps are created level by level, so rows can arrive in
					// any order.
					if (_nastyMap.containsKey(subtype)) {
					    Map<Long, Map<Integer, Map<Integer, String>>> apidMap = _nastyMap.get(subtype);
					    if (apidMap.containsKey(apid)) {
		                    Map<Integer, Map<Integer, String>> sidMap = apidMap.get(apid);
		                    if (sidMap.containsKey(sid)) {
		                        Map<Integer, String> eventMap = sidMap.get(sid);
		                        eventMap.put(eventId, description);
		                    } else {
		                        Map<Integer, String> eventMap = new HashMap<Integer, String>();
		                        eventMap.put(eventId, description);
		                        sidMap.put(sid, eventMap);
		                    }
					    } else {
	                        Map<Integer, String> eventMap = new HashMap<Integer, String>();
	                        eventMap.put(eventId, description);
	                        Map<Integer, Map<Integer, String>> sidMap = new HashMap<Integer, Map<Integer, String>>();
	                        sidMap.put(sid, eventMap);
	                        apidMap.put(apid, sidMap);
					    }
					} else {
	                    Map<Integer, String> eventMap = new HashMap<Integer, String>();
	                    eventMap.put(eventId, description);
	                    Map<Integer, Map<Integer, String>> sidMap = new HashMap<Integer, Map<Integer, String>>();
	                    sidMap.put(sid, eventMap);
	                    Map<Long, Map<Integer, Map<Integer, String>>> apidMap = new HashMap<Long, Map<Integer, Map<Integer, String>>>();
	                    apidMap.put(apid, sidMap);
	                    _nastyMap.put(subtype, apidMap);
					}
	           }
		    }
		} finally {
			// Closes the reader whether or not parsing finished.
			inputStream.close();
		}
    }

	
}
