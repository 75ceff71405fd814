// Stand-in for the framework's telemetry query: a time window and a PUS service type.
package alvolio.access;

import alvolio.share.fltdyn.time.FineTime;

public class PacketAccess {

    private final FineTime startTime;
    private final FineTime endTime;
    private int type;

    public PacketAccess(FineTime startTime, FineTime endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public FineTime getStartTime() {
        return startTime;
    }

    public FineTime getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }
}
