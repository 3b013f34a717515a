package stone.providers.commands.fnc;

import stone.providers.commands.CommandRequestAbstract;

/**
 * Ends a chip transaction with the gateway's answer. Block: communication status(1), authorisation
 * response code(2), issuer data as length in bytes(3) and hex, then the tags wanted, length(3) and
 * hex.
 */
public class FncRequestCommand extends CommandRequestAbstract {

    private String communicationStatus;
    private String authorizationResponseCode;
    private String issuerDataEmv;
    private String tags;

    public FncRequestCommand() {
        this.commandId = "FNC";
    }

    @Override
    public String getCommand() {
        addStringAtCommand(getCommandId());
        startCommandBlock();
        addStringAtCommandWithPaddingRight(communicationStatus, '0', 1);
        addStringAtCommandWithPaddingRight(authorizationResponseCode, ' ', 2);
        addIntAtCommand(issuerDataEmv.length() / 2, 3);
        addStringAtCommand(issuerDataEmv);
        addIntAtCommand(tags.length(), 3);
        addStringAtCommand(tags);
        stopCommandBlock();
        return command;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setIssuerDataEmv(String issuerDataEmv) {
        this.issuerDataEmv = issuerDataEmv;
    }

    public void setCommunicationStatus(String communicationStatus) {
        this.communicationStatus = communicationStatus;
    }

    public void setAuthorizationResponseCode(String authorizationResponseCode) {
        this.authorizationResponseCode = authorizationResponseCode;
    }
}
