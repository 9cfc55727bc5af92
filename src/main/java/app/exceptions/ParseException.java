/*
 * Checked GeneralException subtype built from a detail message alone.
 */
package app.exceptions;

public class ParseException extends GeneralException{



    public ParseException(String message) {
        super(message);
    }
}
