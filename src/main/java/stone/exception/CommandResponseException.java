/*
 * A checked exception that carries only the message it is given.
 */
package stone.exception;

public class CommandResponseException extends Exception {

    public CommandResponseException(String message) {
        super(message);
    }
}
