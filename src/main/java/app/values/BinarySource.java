/*
 * Value holder that combines a D and an E into a V and can create a matching Builder.
 */
package app.values;

import functions.BinaryFunction;

public interface BinarySource<D, E, V> extends ValueHolder<V>, BinaryFunction<D, E, V> {

  V combine(D first, E second);

  Builder<D, E, V> createBuilder();

  interface Builder<D, E, V> extends ValueAccessor, BinaryFunction<D, E, V> { }
}
