// Stand-in for the framework's reference to a stored product: its URN, and the product loaded on
// demand.
package alvolio.ia.pal;

import alvolio.ia.dataset.Product;

import java.io.IOException;

public class ProductRef {

    private final String urn;
    private final ProductPool pool;

    public ProductRef(String urn, ProductPool pool) {
        this.urn = urn;
        this.pool = pool;
    }

    public String getUrn() {
        return urn;
    }

    public Product getProduct() throws IOException {
        return pool.load(urn);
    }
}
