/*
 * Parses a short fixed-width reply: after the 6-character header come a 3-digit length, a
 * 16-character PIN block and a 20-character key serial number, 45 characters in all.
 */
package stone.providers.commands.gpn;

import android.util.Log;

import stone.providers.commands.CommandResponseAbstract;
import stone.utils.GlobalInformations;

public class GpnResponseCommand extends CommandResponseAbstract {

    private String pinBlk;
    private String keySerialNumber;

    public GpnResponseCommand(String response){
        super(response);
        try {
            this.commandLength = readInt(3);
            this.pinBlk = readString(16);
            // If fewer than 20 characters remain here, the serial number stays null; an overrun on
            // the PIN block leaves both fields null.
            this.keySerialNumber = readString(20);
        }catch(Exception e){
            // A reply that claims success but cannot be read fails with 999, as in
            // GocResponseCommand; an error status, which comes without a body, is kept.
            if(status == 0)
                status = 999;
            if(GlobalInformations.getUserModel().getUserCode() == 1908){
                Log.e("Erro", "Error in GcrResponse constructor");
                e.printStackTrace();
            }
        }
    }

    public String getPinBlk() {
        return pinBlk;
    }

    /**
     * The setters replace parsed values afterwards; nothing is re-read from the response text.
     */
    public void setPinBlk(String pinBlk) {
        this.pinBlk = pinBlk;
    }

    public String getKeySerialNumber() {
        return keySerialNumber;
    }

    public void setKeySerialNumber(String keySerialNumber) {
        this.keySerialNumber = keySerialNumber;
    }

    @Override
    public String toString() {
        return "GpnResponseCommand{" +
                "pinBlk='" + pinBlk + '\'' +
                ", keySerialNumber='" + keySerialNumber + '\'' +
                '}';
    }
}
