// Stand-in for the framework's selection: a list of array indices.
package alvolio.ia.numeric;

public class Selection implements IndexIterator {

    private final Int1d indices;

    public Selection(Int1d indices) {
        this.indices = indices.copy();
    }

    @Override
    public Int1d toInt1d() {
        return indices.copy();
    }
}
