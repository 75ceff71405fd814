// Stand-in for the framework's array functions: what array.apply(function) computes, an array or a
// boxed scalar.
package alvolio.ia.numeric.toolbox;

import alvolio.ia.numeric.ArrayData;

public interface ArrayFunction {

    Object calc(ArrayData data);
}
