/*
 * Value holder that also serves as a no-argument function through get.
 */
package app.values;

import functions.NullaryFunction;

public interface ValueSource<V> extends ValueHolder<V>, NullaryFunction<V> {

  V get();
}
