package stone.providers.commands.lfi;

import stone.providers.commands.CommandResponseAbstract;

/**
 * Carries only the header: the id and the status.
 */
public class LfiResponseCommand extends CommandResponseAbstract {

    public LfiResponseCommand(String response) {
        super(response);
    }
}
