package stone.providers.commands.opn;

import stone.providers.commands.CommandRequestAbstract;

/**
 * Opens the pinpad for use; its block is empty.
 */
public class OpnRequestCommand extends CommandRequestAbstract {

    public OpnRequestCommand() {
        this.commandId = "OPN";
    }

    @Override
    public String getCommand() {
        addStringAtCommand(getCommandId());
        startCommandBlock();
        stopCommandBlock();
        return command;
    }
}
