/*
 * Parses a fixed-width text reply: the base constructor consumes the 3-character id and 3-digit
 * status, then this constructor reads the remaining fields in strict order, each read advancing
 * the shared position. Two fields vary in size, their width taken from the length read just before
 * them at two characters per counted unit. A read past the end or a non-numeric length stops
 * parsing and leaves the later fields at their defaults.
 */
package stone.providers.commands.fnc;

import android.util.Log;

import stone.providers.commands.CommandResponseAbstract;
import stone.utils.GlobalInformations;

public class FncResponseCommand extends CommandResponseAbstract {

    private int decision;
    private int emvDataLength;
    private String emvData;
    private int issuerScriptResultLength;
    private String issuerScriptResult;
    private int acquirerLength;

    public FncResponseCommand(String response){
        super(response);
        try {
            this.commandLength = readInt(3);
            this.decision = readInt(1);
            this.emvDataLength = readInt(3);

            // A length of 2 reads 4 characters; a zero length reads nothing and keeps the field
            // null, so the next read starts right at the 2-digit script length.
            if(emvDataLength > 0)
                this.emvData = readString(emvDataLength*2);
            else
                this.emvData = null;


            this.issuerScriptResultLength = readInt(2);
            if(issuerScriptResultLength > 0)
                this.issuerScriptResult = readString(issuerScriptResultLength*2);
            else
                this.issuerScriptResult = null;

            // Only the acquirer length is read here; no characters after it are consumed, so any
            // remaining text is left unread.
            this.acquirerLength = readInt(3);
        }catch(Exception e){
            // A reply that claims success but cannot be read fails with 999, as in
            // GocResponseCommand; an error status, which comes without a body, is kept.
            if(status == 0)
                status = 999;
            // Logging happens only for that one user code; for everyone else a failure shows only
            // through the status.
            if(GlobalInformations.getUserModel().getUserCode() == 1908){
                Log.e("Erro", "Error in FncResponse constructor");
                e.printStackTrace();
            }
        }

    }

    public int getDecision() {
        return decision;
    }

    public int getEmvDataLength() {
        return emvDataLength;
    }

    public String getEmvData() {
        return emvData;
    }

    public int getIssuerScriptResultLength() {
        return issuerScriptResultLength;
    }

    public String getIssuerScriptResult() {
        return issuerScriptResult;
    }

    public int getAcquirerLength() {
        return acquirerLength;
    }

    @Override
    public String toString() {
        return "FncResponseCommand{" +
                "decision=" + decision +
                ", emvDataLength=" + emvDataLength +
                ", emvData='" + emvData + '\'' +
                ", issuerScriptResultLength=" + issuerScriptResultLength +
                ", issuerScriptResult='" + issuerScriptResult + '\'' +
                ", acquirerLength=" + acquirerLength +
                '}';
    }
}
