package logfile;

/**
 * Interface for providing a roll over policy for file writer.
 */
public interface RollOverPolicy {

    /**
     * Returns true if a roll over is needed.
     */
    boolean shouldRollOver();

    /**
     * Performs roll over
     */
    void rollOver();
}
