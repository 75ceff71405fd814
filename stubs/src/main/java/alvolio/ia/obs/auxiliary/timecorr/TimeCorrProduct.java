// Stand-in for the framework's time correlation product: the time couples (UTC and on-board time)
// and the line UTC = gradient * OBT + offset fitted through them.
package alvolio.ia.obs.auxiliary.timecorr;

import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.Product;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.Long1d;
import alvolio.share.fltdyn.time.FineTime;

import org.apache.commons.math3.stat.regression.SimpleRegression;

public class TimeCorrProduct extends Product {

    private static final long serialVersionUID = 1L;

    public TimeCorrProduct() {
        TableDataset table = new TableDataset();
        table.addColumn("scet", new Column(new Long1d(), "us", "UTC of the time couple, microseconds since 1958"));
        table.addColumn("ctr", new Column(new Long1d(), "us", "On-board time of the time couple"));
        set("TimeCouples", table);
    }

    /** Couples are added in time order. */
    public void addTimeCouple(FineTime scet, long ctr) {
        column(0).append(scet.microsecondsSince1958());
        column(1).append(ctr);
    }

    /**
     * The coefficients for a UTC time (microseconds since 1958): utc requested, scet and ctr of the
     * reference couple (the last at or before utc, else the first), corScet (the fit at ctr),
     * gradient, offset, numTimeCouples and validAccuracy (2 when utc lies within the couples, else 1).
     * The line is fitted through all couples, times in microseconds.
     */
    public String[] getCoeffsForUtc(long utc) {
        Long1d scet = column(0);
        Long1d ctr = column(1);
        SimpleRegression fit = new SimpleRegression();
        int ref = 0;
        for (int row = 0; row < scet.getSize(); row++) {
            fit.addData(ctr.get(row), scet.get(row));
            if (scet.get(row) <= utc) {
                ref = row;
            }
        }
        boolean within = scet.get(0) <= utc && utc <= scet.get(scet.getSize() - 1);
        return new String[] {Long.toString(utc), Long.toString(scet.get(ref)), Long.toString(ctr.get(ref)),
            Long.toString(Math.round(fit.getSlope() * ctr.get(ref) + fit.getIntercept())),
            Double.toString(fit.getSlope()), Double.toString(fit.getIntercept()),
            Long.toString(fit.getN()), within ? "2" : "1"};
    }

    private Long1d column(int index) {
        return (Long1d) ((TableDataset) get("TimeCouples")).getColumn(index).getData();
    }
}
