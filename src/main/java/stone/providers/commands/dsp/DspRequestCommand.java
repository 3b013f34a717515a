package stone.providers.commands.dsp;

import stone.providers.commands.CommandRequestAbstract;

/**
 * Shows a message of up to 32 characters, two lines of 16, on the pinpad's display.
 */
public class DspRequestCommand extends CommandRequestAbstract {

    private String message;

    public DspRequestCommand() {
        this.commandId = "DSP";
    }

    public DspRequestCommand setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String getCommand() {
        addStringAtCommand(getCommandId());
        startCommandBlock();
        addStringAtCommandWithPaddingRight(message, ' ', 32);
        stopCommandBlock();
        return command;
    }
}
