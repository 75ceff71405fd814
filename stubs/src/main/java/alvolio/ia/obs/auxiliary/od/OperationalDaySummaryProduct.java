// Stand-in for the framework's OD summary product: one table row per operational day, with its
// number and its start and end in microseconds since 1958.
package alvolio.ia.obs.auxiliary.od;

import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.dataset.Product;
import alvolio.share.fltdyn.time.FineTime;

public class OperationalDaySummaryProduct extends Product {

    private static final long serialVersionUID = 1L;

    public OperationalDaySummaryProduct() {
        TableDataset table = new TableDataset();
        table.addColumn("odNumber", new Column(new Long1d()));
        table.addColumn("startTime", new Column(new Long1d(), "us", "OD start, microseconds since 1958"));
        table.addColumn("endTime", new Column(new Long1d(), "us", "OD end, microseconds since 1958"));
        set("OperationalDaySummary", table);
    }

    public TableDataset getDataset() {
        return (TableDataset) get("OperationalDaySummary");
    }

    public void addItem(OperationalDaySummaryItem item) {
        getDataset().addRow(new Object[] {(long) item.getOdNumber(),
            item.getStartTime().microsecondsSince1958(), item.getEndTime().microsecondsSince1958()});
    }

    /** The OD whose start is at or before the time and whose end is after it; -1 if none. */
    public long getOperationalDayNumber(FineTime time) {
        for (int row = 0; row < getDataset().getRowCount(); row++) {
            if (column(1).get(row) <= time.microsecondsSince1958() && time.microsecondsSince1958() < column(2).get(row)) {
                return column(0).get(row);
            }
        }
        return -1;
    }

    /** The item of the OD, or null if the product does not hold it. */
    public OperationalDaySummaryItem getOperationalDayItemForOdNumber(long odNumber) {
        for (int row = 0; row < getDataset().getRowCount(); row++) {
            if (column(0).get(row) == odNumber) {
                return new OperationalDaySummaryItem((int) odNumber, new FineTime(column(1).get(row)),
                    new FineTime(column(2).get(row)));
            }
        }
        return null;
    }

    public Long1d getOperationalDayNumbers() {
        return column(0).copy();
    }

    private Long1d column(int index) {
        return (Long1d) getDataset().getColumn(index).getData();
    }
}
