// Stand-in for the framework's storage manager: the storage of a name is the local pool in the
// folder <hcss.ia.pal.pool.dir>/<name> (by default under ~/.hcss/lstore).
package alvolio.ia.pal;

import alvolio.share.util.Configuration;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

public final class StorageManager {

    private static final StorageManager INSTANCE = new StorageManager();

    private StorageManager() {
    }

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public ProductStorage get(String name) throws IOException, GeneralSecurityException {
        String root = Configuration.getProperty("hcss.ia.pal.pool.dir",
            System.getProperty("user.home") + File.separator + ".hcss" + File.separator + "lstore");
        return new ProductStorage(new ProductPool(name, new File(root, name)));
    }
}
