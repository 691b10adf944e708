/*
 * A Function that reports its parameter count at run time; SafeCast checks this count.
 */
package app.collections;

import core.Function;

public interface FunctionWithArity<R> extends Function<R> {
    int getArity();
}
