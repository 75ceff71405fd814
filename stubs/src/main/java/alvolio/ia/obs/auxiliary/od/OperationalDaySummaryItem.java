// Stand-in for the framework's operational day: its number, start and end.
package alvolio.ia.obs.auxiliary.od;

import alvolio.share.fltdyn.time.FineTime;

public class OperationalDaySummaryItem {

    private final int odNumber;
    private final FineTime startTime;
    private final FineTime endTime;

    public OperationalDaySummaryItem(int odNumber, FineTime startTime, FineTime endTime) {
        this.odNumber = odNumber;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getOdNumber() {
        return odNumber;
    }

    public FineTime getStartTime() {
        return startTime;
    }

    public FineTime getEndTime() {
        return endTime;
    }
}
