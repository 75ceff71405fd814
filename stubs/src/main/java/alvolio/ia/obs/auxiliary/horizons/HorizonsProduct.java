// Stand-in for the framework's Horizons product: one HorizonsDataset per ephemeris file under the
// file's name, with the start and end of the records and the creation date.
package alvolio.ia.obs.auxiliary.horizons;

import alvolio.ia.dataset.Product;

public class HorizonsProduct extends Product {

    private static final long serialVersionUID = 1L;
}
