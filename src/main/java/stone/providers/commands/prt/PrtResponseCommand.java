/*
 * Parses a PRT response into a length, an action and, only when the action is 0, a status, each
 * read as an integer from the response handed to the base class. An empty response leaves all
 * three null.
 */
package stone.providers.commands.prt;

import android.util.Log;

import stone.providers.commands.CommandResponseAbstract;
import stone.utils.GlobalInformations;

public class PrtResponseCommand extends CommandResponseAbstract {

    private Integer lengthToRead;
    private Integer printAction;
    private Integer printStatus;

    public PrtResponseCommand(String response) {
        super(response);

        try {
            if(left()==0)
                return;

            this.lengthToRead = readInt(3);
            this.printAction =  readInt(1);

            if(printAction==0) {
                this.printStatus = readInt(3);
            }
        } catch (Exception e) {
            if (GlobalInformations.getUserModel(). getUserCode() == 1908) {
                Log.e("Erro", "Error in GcrResponse constructor");
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return "PrtResponseCommand{" +
                "lengthToRead=" + lengthToRead +
                ", printAction=" + printAction +
                ", printStatus=" + printStatus +
                '}';
    }
}
