// Stand-in for the framework's registry of mission database versions, a server not rebuilt here:
// one version, valid at all times, read from the MIB table folder set in hcss.mib.dir.
package alvolio.binstruct;

import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.util.Configuration;

import java.io.File;

public final class TmVersionRegistry {

    private static String loadedDir;
    private static TmVersion version;

    private TmVersionRegistry() {
    }

    /** Null when hcss.mib.dir is not set. */
    public static synchronized TmVersion getTmVersion(FineTime time) {
        if (!Configuration.hasProperty("hcss.mib.dir")) {
            return null;
        }
        String dir = Configuration.getProperty("hcss.mib.dir");
        if (!dir.equals(loadedDir)) {
            version = new TmVersion(new File(dir));
            loadedDir = dir;
        }
        return version;
    }
}
