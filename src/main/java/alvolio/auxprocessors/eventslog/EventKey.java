/*
 * Value key of subtype, apid, sid and event id for one event-description table entry; two keys are
 * equal only when all four fields match, and `hashCode` mixes the same four fields so equal keys
 * hash alike.
 */
package alvolio.auxprocessors.eventslog;

class EventKey 
{
  long _subtype;
  long _apid;
  int _sid;
  int _eventId;
  
  EventKey(long subtype, long apid, int sid, int eventId) {
    _subtype = subtype;
    _apid = apid;
    _sid = sid;
    _eventId = eventId;
  }

  public boolean equals(Object other)
  {
    boolean result = false;
    if (!(other instanceof EventKey)) {
      return false;
    }
    EventKey key = (EventKey) other;
    System.out.println("Compare this " + this.toString() + " to " + key.toString());
    if (key._subtype == _subtype &&
        key._apid    == _apid &&
        key._sid     == _sid &&
        key._eventId == _eventId) {
      result = true;
    }
    return result;
  }
  
  public int hashCode()
  {
    int seed = 17;
    int increment = 37;
    int result;
    result = seed;
    // Casting the long fields keeps only their low 32 bits. For subtype 1, apid 2, sid 3, eventId
    // 4 the result is 17*37+1=630, then 23312, then 862547, then 31914243.
    result = increment * result + (int) _subtype;
    result = increment * result + (int) _apid;
    result = increment * result + _sid;
    result = increment * result + _eventId;
    return result;
  }
  
  public String toString() {
    return "_subtype="+_subtype+" _apid="+_apid+" _sid="+_sid+" _eventId="+_eventId;
  }
    
}
