package stone.providers.commands.tlr;

import stone.providers.commands.CommandResponseAbstract;

/**
 * Carries only the header: the id and the status.
 */
public class TlrResponseCommand extends CommandResponseAbstract {

    public TlrResponseCommand(String response) {
        super(response);
    }
}
