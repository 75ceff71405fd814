// Stand-in for the framework's ACMS telemetry product of an OD or observation.
package alvolio.ia.obs.auxiliary.acms;

import alvolio.ia.dataset.Product;

public class AcmsTelemetryProduct extends Product {

    private static final long serialVersionUID = 1L;
}
