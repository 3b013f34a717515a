/*
 * Parses a reply about a file: after the header come a 3-digit length, a one-digit existence flag
 * and a 10-digit size. A header-only reply is accepted, and unlike the sibling parsers a failed
 * read leaves the header status untouched.
 */
package stone.providers.commands.lfc;

import android.util.Log;

import stone.providers.commands.CommandResponseAbstract;
import stone.utils.GlobalInformations;

public class LfcResponseCommand extends CommandResponseAbstract {

    private int lengthToRead;
    private boolean fileExists;
    private Long fileSize;

    /**
     * Extract data from response, separating attributes
     *
     * @param response Correct response received
     */
    public LfcResponseCommand(String response) {
        super(response);

        try {
            // With nothing after the header, the fields keep their defaults: length 0, fileExists
            // false and a null fileSize.
            if (this.left() == 0) return;
            this.lengthToRead = readInt(3);
            this.fileExists = readBoolean();
            // Ten digits can exceed the int range, hence the long read.
            this.fileSize = readLong(10);
        }catch(Exception e) {
            if (GlobalInformations.getUserModel().getUserCode() == 1908) {
                Log.e("Erro", "Error in GcrResponse constructor");
                e.printStackTrace();
            }
        }
    }

    public int getLengthToRead() {
        return this.lengthToRead;
    }

    public boolean isFileExists() {
        return this.fileExists;
    }

    public Long getFileSize() {
        return this.fileSize;
    }

    @Override
    public String toString() {
        return "LfcResponseCommand{" +
                "lengthToRead=" + this.lengthToRead +
                ", fileExists=" + this.fileExists +
                ", fileSize=" + this.fileSize +
                '}';
    }
}
