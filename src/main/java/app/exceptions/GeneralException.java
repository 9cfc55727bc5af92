/*
 * Base checked exception whose public constructors pass the detail message through
 * Checks.requireNotEmpty before handing it to Exception.
 */
package app.exceptions;

import checks.Checks;

public class GeneralException extends Exception  {
    /**
     * Leaves the detail message null and is reachable only from subclasses.
     */
    @Deprecated
    protected GeneralException() {
    }

    public GeneralException(String message) {
        super(Checks.requireNotEmpty(message, "Detail message must not be empty"));
    }

    public GeneralException(String message, Throwable cause) {
        super(Checks.requireNotEmpty(message, "Detail message must not be empty"), cause);
    }
}
