package stone.providers.commands.tle;

import stone.providers.commands.CommandResponseAbstract;

/**
 * Carries only the header: the id and the status.
 */
public class TleResponseCommand extends CommandResponseAbstract {

    public TleResponseCommand(String response) {
        super(response);
    }
}
