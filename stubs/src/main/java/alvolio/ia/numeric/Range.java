// Stand-in for the framework's index range: the indices from start up to, not including, end.
package alvolio.ia.numeric;

public class Range {

    private final int start;
    private final int end;

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }
}
