/*
 * Returns start times ratio to the power index, computed as a double and truncated to long; start
 * 3, ratio 2 and index 4 give 48.
 */
package app.sequence;

public class GeometricSequence implements Sequence {

  private final long start;
  private final int ratio;

  public GeometricSequence(long start, int ratio) {
    this.start = start;
    this.ratio = ratio;
  }

  @Override
  public long valueAt(int index) {
    return (long) (start * Math.pow(ratio, index));
  }
}
