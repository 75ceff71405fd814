// Stand-in for the framework's pointing array: a fixed number of pointings.
package alvolio.ia.obs.auxiliary.pointing;

public class PointingArray {

    private final Pointing[] pointings;

    public PointingArray(int size) {
        pointings = new Pointing[size];
    }

    public void addPointing(int index, Pointing pointing) {
        pointings[index] = pointing;
    }

    public Pointing getPointing(int index) {
        return pointings[index];
    }

    public int getSize() {
        return pointings.length;
    }
}
