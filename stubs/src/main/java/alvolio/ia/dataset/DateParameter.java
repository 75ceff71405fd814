// Stand-in for the framework's DateParameter: a metadata parameter holding a FineTime.
package alvolio.ia.dataset;

import alvolio.share.fltdyn.time.FineTime;

public class DateParameter extends Parameter {

    private static final long serialVersionUID = 1L;

    public DateParameter(FineTime value) {
        this(value, null);
    }

    public DateParameter(FineTime value, String description) {
        super(value, description);
    }

    public FineTime getFineTime() {
        return (FineTime) getValue();
    }
}
