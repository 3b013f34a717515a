package stone.providers.commands.gin;

import stone.providers.commands.opn.OpnRequestCommand;

/**
 * Asks the pinpad for its name, model and serial number; like OPN, its block is empty.
 */
public class GinRequestCommand extends OpnRequestCommand {

    public GinRequestCommand() {
        this.commandId = "GIN";
    }
}
