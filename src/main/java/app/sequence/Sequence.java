/*
 * Maps an index to a long value, with the rule set by each implementation.
 */
package app.sequence;

public interface Sequence {

  long valueAt(int index);
}
