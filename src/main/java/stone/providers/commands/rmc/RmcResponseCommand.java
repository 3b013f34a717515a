package stone.providers.commands.rmc;

import stone.providers.commands.CommandResponseAbstract;

/**
 * Carries only the header: the id and the status.
 */
public class RmcResponseCommand extends CommandResponseAbstract {

    public RmcResponseCommand(String response) {
        super(response);
    }
}
