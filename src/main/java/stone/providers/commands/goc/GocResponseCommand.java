/*
 * Decodes a fixed-width reply carrying a decision, PIN-related flags, a 16-character PIN block, a
 * 20-character key serial number and a variable-length EMV field. Fields are read in order from
 * the shared position left after the 6-character header. Any failure, such as text that is too
 * short or a non-digit where a number or flag is expected, abandons the rest and forces the status
 * to 999.
 */
package stone.providers.commands.goc;

import android.util.Log;

import stone.providers.commands.CommandResponseAbstract;
import stone.utils.GlobalInformations;

public class GocResponseCommand extends CommandResponseAbstract {
    private int decision;
    private boolean signature;
    private boolean pinOffline;
    private int errorsPinOffline;
    private boolean pinBlocked;
    private boolean pinOnline;
    private String pinBlk;
    private String keySerialNumber;
    private int emvDataLength;
    private String emvData;
    private int acquirerLength;

    public GocResponseCommand(String response){
        super(response);
        try {
            this.commandLength = readInt(3);
            this.decision = readInt(1);
            // Each flag is one digit: 0 gives false and any other digit true, while a letter or
            // space throws and ends parsing.
            this.signature = readBoolean();
            this.pinOffline = readBoolean();
            this.errorsPinOffline = readInt(1);
            this.pinBlocked = readBoolean();
            this.pinOnline = readBoolean();
            // These two fields are kept untrimmed, exactly as their 36 characters appear in the
            // reply.
            this.pinBlk = readString(16);
            this.keySerialNumber = readString(20);
            this.emvDataLength = readInt(3);
            // With a length of 3, six characters are read; the fixed part before this point spans
            // 48 characters after the header, so the EMV data starts at index 54.
            if(emvDataLength > 0)
                this.emvData = readString(emvDataLength*2);
            else
                this.emvData = null;

            // Fields read before a failure keep their values, so getters may return partial data
            // even when the status is 999.
            this.acquirerLength = readInt(3);
        }catch(Exception e){
            // A parse failure replaces the header status with 999, so sucessInRequest returns
            // false.
            status = 999;
            if(GlobalInformations.getUserModel().getUserCode() == 1908){
                Log.e("Erro", "Error in GocResponse constructor");
                e.printStackTrace();
            }
        }
    }

    public int getDecision() {
        return decision;
    }

    public boolean isSignature() {
        return signature;
    }

    public boolean isPinOffline() {
        return pinOffline;
    }

    public int getErrorsPinOffline() {
        return errorsPinOffline;
    }

    public boolean isPinBlocked() {
        return pinBlocked;
    }

    public boolean isPinOnline() {
        return pinOnline;
    }

    public String getPinBlk() {
        return pinBlk;
    }

    public String getKeySerialNumber() {
        return keySerialNumber;
    }

    public int getEmvDataLength() {
        return emvDataLength;
    }

    public String getEmvData() {
        return emvData;
    }

    public int getAcquirerLength() {
        return acquirerLength;
    }

    @Override
    public String toString() {
        return "GocResponseCommand{" +
                "decision=" + decision +
                ", signature=" + signature +
                ", pinOffline=" + pinOffline +
                ", errorsPinOffline=" + errorsPinOffline +
                ", pinBlocked=" + pinBlocked +
                ", pinOnline=" + pinOnline +
                ", pinBlk='" + pinBlk + '\'' +
                ", keySerialNumber='" + keySerialNumber + '\'' +
                ", emvDataLength=" + emvDataLength +
                ", emvData='" + emvData + '\'' +
                ", acquirerLength=" + acquirerLength +
                '}';
    }
}
