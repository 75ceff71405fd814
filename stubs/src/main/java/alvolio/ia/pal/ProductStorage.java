// Stand-in for the framework's product storage: saves to and loads from its writable pool.
package alvolio.ia.pal;

import alvolio.ia.dataset.Product;

import java.io.IOException;

public class ProductStorage {

    private final ProductPool pool;

    public ProductStorage(ProductPool pool) {
        this.pool = pool;
    }

    public ProductPool getWritablePool() {
        return pool;
    }

    public ProductRef save(Product product) throws IOException {
        return new ProductRef(pool.save(product), pool);
    }

    public ProductRef save(Product product, String tag) throws IOException {
        ProductRef ref = save(product);
        pool.setTag(tag, ref.getUrn());
        return ref;
    }

    public void setTag(String tag, String urn) throws IOException {
        pool.setTag(tag, urn);
    }

    public String getUrnFromTag(String tag) throws IOException {
        return pool.getUrnFromTag(tag);
    }

    public ProductRef load(String urn) {
        return new ProductRef(urn, pool);
    }
}
