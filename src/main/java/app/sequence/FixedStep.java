/*
 * Step implementation that holds one fixed int step size.
 */
package app.sequence;

public class FixedStep implements Step {

  private final int step;

  public FixedStep(int step) {
    this.step = step;
  }


}
