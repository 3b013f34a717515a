package stone.exception;

/**
 * Neither Wi-Fi nor mobile is connected, or the connection test failed.
 */
public class ConnectionNotFoundException extends Exception {

    public ConnectionNotFoundException() {
        super("Connection not found");
    }
}
