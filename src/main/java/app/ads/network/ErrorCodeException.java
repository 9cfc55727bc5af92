/*
 * Checked exception that carries an integer error code alongside its message, read back through
 * getErrorCode.
 */
package app.ads.network;

public final class ErrorCodeException extends Exception {
    private final int errorCode;

    public ErrorCodeException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
