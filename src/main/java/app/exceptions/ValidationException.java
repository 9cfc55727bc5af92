/*
 * Checked GeneralException subtype that accepts only a detail message.
 */
package app.exceptions;

public class ValidationException extends GeneralException{
    public ValidationException(String message) {
        super(message);
    }
}
