// Stand-in for the framework's reshape function: a 1d array of rows x columns elements to a 2d
// array of the same element type, filled row by row.
package alvolio.ia.numeric.toolbox.basic;

import alvolio.ia.numeric.AbstractArray2d;
import alvolio.ia.numeric.ArrayData;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Int2d;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.Long2d;

public class Reshape {

    private final int rows;
    private final int columns;

    public Reshape(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public ArrayData calc(ArrayData data) {
        if (data.getDimensions().length != 1 || data.getSize() != rows * columns) {
            throw new IllegalArgumentException("Cannot reshape " + data.getSize() + " elements to " + rows + "x" + columns);
        }
        AbstractArray2d result;
        if (data instanceof Double1d) {
            result = new Double2d(rows, columns);
        } else if (data instanceof Long1d) {
            result = new Long2d(rows, columns);
        } else if (data instanceof Int1d) {
            result = new Int2d(rows, columns);
        } else {
            throw new IllegalArgumentException("Cannot reshape " + data.getClass().getSimpleName());
        }
        for (int i = 0; i < data.getSize(); i++) {
            ArrayData row = (ArrayData) result.getObjectAt(i / columns);
            row.setObjectAt(i % columns, data.getObjectAt(i));
            result.setObjectAt(i / columns, row);
        }
        return result;
    }
}
