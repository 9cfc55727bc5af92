package logfile;

/**
 * Listener called when log file writing encounters an error.
 */
public interface ErrorListener {

    /**
     * Called once an error occurs with message describing the error
     * @param error Message describing error.
     */
    void onMessage(String error);
}
