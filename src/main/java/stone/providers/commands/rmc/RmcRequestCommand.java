package stone.providers.commands.rmc;

import stone.providers.commands.dsp.DspRequestCommand;

/**
 * Asks for the card to be removed, showing the message meanwhile; laid out as DSP.
 */
public class RmcRequestCommand extends DspRequestCommand {

    public RmcRequestCommand() {
        this.commandId = "RMC";
    }
}
