// Stand-in for the framework's pool of the science archive. The archive is a server and is not
// rebuilt here: no storage hands this pool out, and its archive calls fail.
package alvolio.ia.pal.pool.hsa;

import alvolio.ia.pal.ProductPool;

import java.io.File;
import java.io.IOException;

public class HsaProductPool extends ProductPool {

    public HsaProductPool(String name, File dir) {
        super(name, dir);
    }

    public void requestCommonIngestion(String urn, String creator) throws IOException {
        throw new IOException("No archive to ingest " + urn + " into");
    }

    public void disconnect() {
    }
}
