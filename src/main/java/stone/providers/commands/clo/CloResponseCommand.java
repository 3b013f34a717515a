package stone.providers.commands.clo;

import stone.providers.commands.CommandResponseAbstract;

/**
 * Carries only the header: the id and the status.
 */
public class CloResponseCommand extends CommandResponseAbstract {

    public CloResponseCommand(String response) {
        super(response);
    }
}
