/*
 * Reads a device information reply made of fixed-width text fields after the shared 6-character
 * header: a 3-digit length, then seven padded fields of 20, 19, 1, 20, 4, 16 and 20 characters.
 * Each field is trimmed, so surrounding padding spaces are dropped and an all-space field becomes
 * empty.
 */
package stone.providers.commands.gin;

import android.util.Log;

import stone.providers.commands.CommandResponseAbstract;
import stone.utils.GlobalInformations;

public class GinResponseCommand extends CommandResponseAbstract {

    String name;
    String model;
    String ctlssup;
    String sover;
    String specver;
    String manver;
    String serialNumber;

    public GinResponseCommand(String response){
        super(response);
        try {
            // The body after this length is 100 characters, so a reply shorter than 109 characters
            // in all throws at the first field that overruns and leaves that field and the ones
            // after it null.
            this.commandLength = readInt(3);
            this.name = readString(20).trim();
            this.model = readString(19).trim();
            this.ctlssup = readString(1).trim();
            this.sover = readString(20).trim();
            this.specver = readString(4).trim();
            this.manver = readString(16).trim();
            this.serialNumber = readString(20).trim();
        }catch(Exception e){
            // A reply that claims success but cannot be read fails with 999, as in
            // GocResponseCommand; an error status, which comes without a body, is kept.
            if(status == 0)
                status = 999;
            // The stack trace is printed only for that one user code; for others the failure shows
            // only through the status.
            if(GlobalInformations.getUserModel().getUserCode() == 1908){
                Log.e("Erro", "Error in GcrResponse constructor");
                e.printStackTrace();
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getCtlssup() {
        return ctlssup;
    }

    public String getSover() {
        return sover;
    }

    public String getSpecver() {
        return specver;
    }

    public String getManver() {
        return manver;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String toString() {
        return "GinResponseCommand{" +
                "commandLength=" + commandLength +
                ", name='" + name + '\'' +
                ", model='" + model + '\'' +
                ", ctlssup='" + ctlssup + '\'' +
                ", sover='" + sover + '\'' +
                ", specver='" + specver + '\'' +
                ", manver='" + manver + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                '}';
    }
}
