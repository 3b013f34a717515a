package stone.providers.commands.lfr;

import stone.providers.commands.CommandResponseAbstract;

/**
 * Carries only the header: the id and the status.
 */
public class LfrResponseCommand extends CommandResponseAbstract {

    public LfrResponseCommand(String response) {
        super(response);
    }
}
