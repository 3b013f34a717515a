package stone.exception;

/**
 * The Bluetooth device did not answer OPN as a pinpad does.
 */
public class IncompatibleDeviceException extends Exception {

    public IncompatibleDeviceException() {
        super("Incompatible device");
    }
}
