package alvolio.auxprocessors.util;

import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.ArrayData;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Int2d;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.Long2d;
import alvolio.ia.numeric.toolbox.basic.Reshape;

/**
 * Utilities for datasets.
 */
public class DatasetUtils {

    /**
     * Helper class. Do not access the constructor.
     */
    private DatasetUtils(){
    }


    /**
     * Append to column of Double2d
     *
     * @param data Destination of op
     * @param tmp add to this array
     * @param column set in column
     */
    public static void appendToColumnDouble2d(Double2d data, Double1d tmp, int column) {
        // Overwrites rows 0 to tmp.getSize()-1 of the given column rather than appending. data
        // needs at least that many rows, and rows beyond tmp's length keep their old values.
        for(int i=0; i < tmp.getSize(); i++) {
            data.set(i, column, tmp.get(i));
        }
    }

    /**
     * Append to column of Int2d
     *
     * @param data Destination of op
     * @param tmp add to this array
     * @param column set in column
     */
    public static void appendToColumnInt2d(Int2d data, Int1d tmp, int column) {
        // Same rule as the Double2d version: rows past tmp's length are left unchanged.
        for(int i=0; i < tmp.getSize(); i++) {
            data.set(i, column, tmp.get(i));
        }
    }

    /**
     * Pick a Double2d column into a Double1d array.
     *
     * @param data in Double2d...
     * @param column will be picked out
     * @return an Double1d array
     */
    public static Double1d  sliceDouble2d(Double2d data, int column) {
        // Indexed as arr[row][column], so the result has one entry per row and column must exist
        // in every row. A 3x2 array with column 1 gives the three second-column values.
        double[][]  arr = data.getArray();
        double [] newArray = new double[arr.length];
        for(int m=0; m<arr.length;m++){
            newArray[m] = arr[m][column];
        }
        return new Double1d(newArray);
    }

    /**
     * Pick a Long2d column into a Long1d array.
     *
     * @param data in Long2d...
     * @param column will be picked out
     * @return an Long1d array
     */
    public static Long1d  sliceLong2d(Long2d data, int column) {
        // Same row-by-row pick as sliceDouble2d, for long values.
        long[][]  arr = data.getArray();
        long [] newArray = new long[arr.length];
        for(int m=0; m<arr.length;m++){
            newArray[m] = arr[m][column];
        }
        return new Long1d(newArray);
    }



    /**
     * Reshape an Array
     *
     * @param table from which to grab the array
     * @param colName name of column in table to grab
     * @param dim1 of the new array
     * @param dim2 of the new array
     * @return a reshaped array
     */
    public static ArrayData reshapeColumn(TableDataset table, String colName, int dim1, int dim2){
        return getData(table, colName).apply(new Reshape(dim1, dim2));
    }

    /**
     * Get an array from a Table
     * @param dataset where to grab data from
     * @param columnName name of the column to grab data from
     * @return an array.
     */
    public static  ArrayData  getData(TableDataset  dataset, String columnName){
        return dataset.getColumn(columnName).getData();
    }

    /**
     * Get a value from an array in a dataset.
     *
     * @param dataset where to grab data from
     * @param columnName name of the column to grab data from
     * @param index the index of the data item to return
     * @return a value
     */
    public static double getDataItem(TableDataset dataset, String columnName, int index) {
        // The column's data must be a Double1d. Any other array type ends in a ClassCastException
        // here.
        return ((Double1d) getData(dataset, columnName)).get(index);
    }

    /**
     * Get a value from an array in a dataset.
     *
     * @param dataset where to grab data from
     * @param columnName name of the column to grab data from
     * @param index the index of the data item to return
     * @return a value
     */
    public static long getDataItemAsLong(TableDataset dataset, String columnName, int index) {
        // The column's data must be a Long1d, otherwise the cast throws ClassCastException.
        return ((Long1d) getData(dataset, columnName)).get(index);
    }

    /**
     * New Double2d
     *
     * @param dim1 first dimension
     * @param dim2 second dimension
     * @return a new Double2d
     */
    public static Double2d newDouble2d(int dim1, int dim2) {
       return new Double2d(dim1, dim2);
    }

    /**
     * New Long2d
     *
     * @param dim1 first dimension
     * @param dim2 second dimension
     * @return a new Long2d
     */
    public static Long2d  newLong2d(int dim1, int dim2) {
        return new Long2d(dim1, dim2);
    }

}
