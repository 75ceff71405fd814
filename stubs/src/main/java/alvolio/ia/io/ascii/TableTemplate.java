// Stand-in for the framework's ASCII table template: the names, types ("Double", "Integer",
// "Long", "String") and units of the columns of a text table.
package alvolio.ia.io.ascii;

public class TableTemplate {

    private final int columns;
    private String[] names;
    private String[] types;
    private String[] units;

    public TableTemplate(int columns) {
        this.columns = columns;
    }

    public int getColumnCount() {
        return columns;
    }

    public String[] getNames() {
        return names;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public String[] getTypes() {
        return types;
    }

    public void setTypes(String[] types) {
        this.types = types;
    }

    public String[] getUnits() {
        return units;
    }

    public void setUnits(String[] units) {
        this.units = units;
    }
}
