/*
 * GeneralException subtype with only a message-taking constructor.
 */
package app.exceptions;

public class ResourceException extends GeneralException {
    public ResourceException(String message) {
        super(message);
    }

}
