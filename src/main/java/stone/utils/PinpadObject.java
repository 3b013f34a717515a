/*
 * Keeps the name, MAC address and print support given by the caller, plus a manufacturer and
 * connect time that are set later. The connection tests expect the name to become model and serial
 * joined by a dash, and print support to follow the model whatever the caller passed.
 */
package stone.utils;

/**
 * A Bluetooth pinpad: the device the caller chose, then what the connection learnt of it.
 */
public class PinpadObject {

    private String name;
    /**
     * The MAC address has no setter, so it stays as given and identifies the device across
     * renames.
     */
    private String macAddress;
    private boolean printSupport;
    /**
     * The manufacturer is null, and timeToConnect is zero, until someone sets them.
     */
    private String manufacter;
    private long timeToConnect;

    public PinpadObject(String name, String macAddress, boolean printSupport) {
        this.name = name;
        this.macAddress = macAddress;
        this.printSupport = printSupport;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public boolean isPrintSupport() {
        return printSupport;
    }

    public void setPrintSupport(boolean printSupport) {
        this.printSupport = printSupport;
    }

    public String getManufacter() {
        return manufacter;
    }

    public void setManufacter(String manufacter) {
        this.manufacter = manufacter;
    }

    public long getTimeToConnect() {
        return timeToConnect;
    }

    public void setTimeToConnect(long timeToConnect) {
        this.timeToConnect = timeToConnect;
    }
}
