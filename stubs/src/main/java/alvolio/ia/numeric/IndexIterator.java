// Stand-in for the framework's index iterator: the indices chosen along one array dimension.
package alvolio.ia.numeric;

public interface IndexIterator {

    Int1d toInt1d();
}
