// Stand-in for the framework's table column: its data, unit and description.
package alvolio.ia.dataset;

import alvolio.ia.numeric.ArrayData;

import java.io.Serializable;

public class Column implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayData data;
    private final String unit;
    private final String description;

    public Column(ArrayData data) {
        this(data, null, null);
    }

    public Column(ArrayData data, String unit, String description) {
        this.data = data;
        this.unit = unit;
        this.description = description;
    }

    public ArrayData getData() {
        return data;
    }

    public void setData(ArrayData data) {
        this.data = data;
    }

    public String getUnit() {
        return unit;
    }

    public String getDescription() {
        return description;
    }

    public Column copy() {
        return new Column(data.copy(), unit, description);
    }
}
