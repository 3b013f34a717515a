package stone.providers.commands.tli;

import stone.providers.commands.CommandResponseAbstract;

/**
 * Carries only the header: the id and the status.
 */
public class TliResponseCommand extends CommandResponseAbstract {

    public TliResponseCommand(String response) {
        super(response);
    }
}
