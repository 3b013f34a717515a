package stone.providers.commands.opn;

import stone.providers.commands.CommandResponseAbstract;

/**
 * Carries only the header: the id and the status.
 */
public class OpnResponseCommand extends CommandResponseAbstract {

    public OpnResponseCommand(String response) {
        super(response);
    }
}
