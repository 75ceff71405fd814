// Stand-in for the framework's calibration table context: one calibration table product per
// mission configuration.
package alvolio.ia.obs.auxiliary.calibration;

import alvolio.ia.dataset.Product;

public class CalibrationTableContext extends Product {

    private static final long serialVersionUID = 1L;

    /** Replaces the product of the same mission configuration. */
    public void setCalibrationTableProduct(CalibrationTableProduct product) {
        set(product.getMissionConfiguration(), product);
    }
}
