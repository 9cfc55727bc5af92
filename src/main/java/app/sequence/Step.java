package app.sequence;

/**
 * The step that a SequenceCursor carries along; FixedStep holds one.
 */
public interface Step {
}
