// Stand-in for the framework's table: named columns of equal length, in insertion order.
package alvolio.ia.dataset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class TableDataset extends Dataset {

    private static final long serialVersionUID = 1L;

    private final Map<String, Column> columns = new LinkedHashMap<>();

    public void addColumn(String name, Column column) {
        columns.put(name, column);
    }

    /** Replaces the named column, or adds it. */
    public void setColumn(String name, Column column) {
        columns.put(name, column);
    }

    public Column getColumn(String name) {
        Column column = columns.get(name);
        if (column == null) {
            throw new IllegalArgumentException("No column " + name);
        }
        return column;
    }

    public Column getColumn(int index) {
        return columns.get(getColumnName(index));
    }

    public String getColumnName(int index) {
        return new ArrayList<>(columns.keySet()).get(index);
    }

    public int getColumnCount() {
        return columns.size();
    }

    public int getRowCount() {
        return columns.isEmpty() ? 0 : columns.values().iterator().next().getData().getSize();
    }

    /** The cell, boxed, or for a 2d column the row's 1d array. */
    public Object getValueAt(int row, int column) {
        return getColumn(column).getData().getObjectAt(row);
    }

    public void setValueAt(Object value, int row, int column) {
        getColumn(column).getData().setObjectAt(row, value);
    }

    /** Appends one value to each column, in column order. */
    public void addRow(Object[] row) {
        if (row.length != columns.size()) {
            throw new IllegalArgumentException("Row of " + row.length + " values for " + columns.size() + " columns");
        }
        int i = 0;
        for (Column column : columns.values()) {
            column.getData().appendObject(row[i++]);
        }
    }

    public java.util.List<String> getColumnNames() {
        return new ArrayList<>(columns.keySet());
    }
}
