// Stand-in for the framework's SIAM product: the aperture alignment matrices read from a SIAM file.
package alvolio.ia.obs.auxiliary.pointing;

import alvolio.ia.dataset.Product;
import alvolio.ia.dataset.StringParameter;
import alvolio.ia.obs.auxiliary.siam.SiamException;
import alvolio.ia.obs.auxiliary.siam.SiamSet;
import alvolio.share.fltdyn.math.Matrix3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A SIAM file holds '#' comment lines and one line per aperture: its name and the nine elements of
 * its 3x3 matrix, row by row, separated by blanks.
 */
public class SiamProduct extends Product {

    private static final long serialVersionUID = 1L;

    private final Map<String, SiamSet> sets = new LinkedHashMap<>();

    public SiamProduct(String path) throws SiamException, IOException {
        File file = new File(path);
        getMeta().set("fileName", new StringParameter(file.getName()));
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+");
                if (f.length != 10) {
                    throw new SiamException("Not an aperture line of 10 fields in " + path + ": " + line);
                }
                double[][] m = new double[3][3];
                for (int i = 0; i < 9; i++) {
                    m[i / 3][i % 3] = Double.parseDouble(f[i + 1]);
                }
                sets.put(f[0], new SiamSet(new Matrix3(m)));
            }
        }
    }

    public String getFileName() {
        return (String) getMeta().get("fileName").getValue();
    }

    /** The set of the aperture, or null if the file has none. */
    public SiamSet getSiamSet(String aperture) {
        return sets.get(aperture);
    }
}
