package stone.providers.commands;

/**
 * Base for the text of a pinpad request: the command id, then fields of fixed width. A block
 * started with startCommandBlock gets its length, three digits, in front of it when it is stopped.
 */
public abstract class CommandRequestAbstract {

    protected String commandId;
    protected String command = "";
    private int blockStart;

    public String getCommandId() {
        return commandId;
    }

    /**
     * Lays the fields out on command and returns it.
     */
    public abstract String getCommand();

    public void addStringAtCommand(String value) {
        command += value;
    }

    /**
     * Zero-padded on the left to width digits.
     */
    public void addIntAtCommand(int value, int width) {
        command += String.format("%0" + width + "d", value);
    }

    /**
     * Padded on the right to width characters, or cut to width.
     */
    public void addStringAtCommandWithPaddingRight(String value, char padding, int width) {
        StringBuilder builder = new StringBuilder(value == null ? "" : value);
        while (builder.length() < width)
            builder.append(padding);
        command += builder.substring(0, width);
    }

    public void startCommandBlock() {
        blockStart = command.length();
    }

    public void stopCommandBlock() {
        command = command.substring(0, blockStart) + String.format("%03d", command.length() - blockStart)
                + command.substring(blockStart);
    }
}
