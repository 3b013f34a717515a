package stone.providers.commands.dsp;

import stone.providers.commands.CommandResponseAbstract;

/**
 * Carries only the header: the id and the status.
 */
public class DspResponseCommand extends CommandResponseAbstract {

    public DspResponseCommand(String response) {
        super(response);
    }
}
