/*
 * Immutable position in a Sequence. value reads the element at the current index, advance returns
 * a new cursor one index further, and reset returns one at index 0. The original cursor is never
 * changed.
 */
package app.sequence;

public class SequenceCursor {

  private final int index;
  private final Sequence sequence;
  private final Step step;

  public SequenceCursor(int index, Sequence sequence, Step step) {
    this.index = index;
    this.sequence = sequence;
    this.step = step;
  }

  public SequenceCursor(Sequence sequence, Step step) {
    this(0, sequence, step);
  }

  public long value() {
    return sequence.valueAt(index);
  }

  public SequenceCursor reset() {
    return new SequenceCursor(sequence, step);
  }

  public SequenceCursor advance() {
    return new SequenceCursor(index + 1, sequence, step);
  }
}
