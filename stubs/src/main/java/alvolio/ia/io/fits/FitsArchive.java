// Stand-in for the framework's FITS reader: loads the primary 2d image of a FITS file as a
// SimpleImage, read through nom-tam-fits.
package alvolio.ia.io.fits;

import alvolio.ia.dataset.Product;
import alvolio.ia.dataset.image.SimpleImage;
import alvolio.ia.numeric.Double2d;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.util.ArrayFuncs;

import java.io.File;
import java.io.IOException;

public class FitsArchive {

    public Product load(File file) throws IOException {
        try (Fits fits = new Fits(file)) {
            Object kernel = fits.readHDU().getKernel();
            if (!(kernel instanceof Object[]) || ArrayFuncs.getDimensions(kernel).length != 2) {
                throw new IOException("No 2d image in " + file);
            }
            return new SimpleImage(new Double2d((double[][]) ArrayFuncs.convertArray(kernel, double.class)));
        } catch (FitsException e) {
            throw new IOException("Cannot read FITS file " + file, e);
        }
    }
}
