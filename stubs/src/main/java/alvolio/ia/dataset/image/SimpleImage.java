// Stand-in for the framework's simple image product: a 2d image of doubles, indexed
// [row][column].
package alvolio.ia.dataset.image;

import alvolio.ia.dataset.Product;
import alvolio.ia.numeric.Double2d;

public class SimpleImage extends Product {

    private static final long serialVersionUID = 1L;

    private final Double2d image;

    public SimpleImage(Double2d image) {
        this.image = image;
    }

    public Double2d getImageData() {
        return image;
    }
}
