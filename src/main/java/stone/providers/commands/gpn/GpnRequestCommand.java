/*
 * Serialises a GPN request through the inherited command builder. getCommand writes the id, opens
 * a block, appends each field at a fixed width, closes the block and returns the built text. The
 * setters and entreisList must be filled before the call, because getCommand reads every field
 * without checks.
 */
package stone.providers.commands.gpn;

import java.util.ArrayList;
import java.util.List;

import stone.providers.commands.CommandRequestAbstract;

/**
 * Asks for the PIN of a stripe card. Block: method(1), key index(2), working key(32), PAN length(2)
 * and PAN(19), the number of entries(1), then each entry: minimum(2), maximum(2), prompt(32).
 */
public class GpnRequestCommand extends CommandRequestAbstract {

    private Long method;
    private Long keydix;
    private String wkenc;
    private String pan;
    public List<GpnEntry> entreisList = new ArrayList<>();

    public GpnRequestCommand() {
        this.commandId = "GPN";
    }

    @Override
    public String getCommand() {
        addStringAtCommand(getCommandId());
        startCommandBlock();
        // An unset method or key index is null, so intValue throws NullPointerException here. The
        // same happens at pan.length() for an unset PAN.
        addIntAtCommand(method.intValue(), 1);
        addIntAtCommand(keydix.intValue(), 2);
        addStringAtCommandWithPaddingRight(wkenc, '0', 32);
        // The PAN's real length goes before it, so a 16-digit PAN writes 16 and is then padded
        // with three blanks to reach 19.
        addIntAtCommand(pan.length(), 2);
        addStringAtCommandWithPaddingRight(pan, ' ', 19);
        addIntAtCommand(entreisList.size(), 1);
        for (GpnEntry entry : entreisList) {
            addIntAtCommand(entry.getMinimum().intValue(), 2);
            addIntAtCommand(entry.getMaximum().intValue(), 2);
            addStringAtCommandWithPaddingRight(entry.getMessage(), ' ', 32);
        }
        stopCommandBlock();
        return command;
    }

    public void setMethod(Long method) {
        this.method = method;
    }

    public void setKeydix(Long keydix) {
        this.keydix = keydix;
    }

    public void setWkenc(String wkenc) {
        this.wkenc = wkenc;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }
}
