/*
 * Builds the text of a PRT print command from a print action and, optionally, the size, alignment
 * and message of a PrintObject. getCommand writes the command id and opens a block. It then writes
 * the action's value and the fields that action needs, and closes the block, building up the
 * inherited command field through the helpers of CommandRequestAbstract. The step count must come
 * from setSteps, while the horizontal position comes from setHorizontal or a default.
 */
package stone.providers.commands.prt;

import java.text.Normalizer;
import java.util.EmptyStackException;

import stone.providers.commands.CommandRequestAbstract;
import stone.utils.PrintObject;
import stone.utils.Utilities;

public class PrtRequestCommand extends CommandRequestAbstract {

    /**
     * Package-private; chooses which fields getCommand writes after the action value.
     */
    PrintAction printAction ;
    private String message;
    private Integer size;
    private Integer alignment;
    private Integer horizontal;
    private Integer steps;
    private Integer qrCode;
    private Utilities utilities;

    public PrtRequestCommand(PrintAction printAction, PrintObject printObject) {
        this.commandId = "PRT";

        this.printAction = printAction;

        // With a null printObject, size, alignment and message stay null. That only suits Begin,
        // End and Step, because the other actions normalize the message and Normalizer rejects
        // null.
        if(printObject != null) {
            this.size = printObject.getSize();
            this.alignment = printObject.getAlign();
            this.message = printObject.getMessage();
        }
    }

    @Override
    public String getCommand() {

        addStringAtCommand(getCommandId());
        startCommandBlock();

        addIntAtCommand(printAction.getValue(), 1);

        // Begin and End carry only the action value.
        switch (printAction){
            case Begin:
            case End:
                break;
            case Print:
                addIntAtCommand(size, 1);
                addIntAtCommand(alignment, 1);
                // The length is counted after normalizing, so it matches the text sent even when
                // characters with no ASCII base are dropped.
                addIntAtCommand(normalizeString(message).length(), 3);
                addStringAtCommand(normalizeString(message));
                break;
            case PrintImage:
                addIntAtCommand(getHorizontal(), 4);

                // As with Print, the length comes from the normalized text, but PrintImage writes
                // the horizontal position in place of size and alignment.
                addIntAtCommand(normalizeString(message).length(), 3);
                addStringAtCommand(normalizeString(message));

                break;
            case Step:
                addIntAtCommand(getSteps(), 4);
                break;
            case PrintQrCode:
                // Three fixed values are written first. The length field then holds the unpadded
                // normalized length, while the text itself goes through the right-padding call
                // with a space and 512.
                addIntAtCommand(8, 2);
                addIntAtCommand(2, 1);
                addIntAtCommand(55, 4);

                addIntAtCommand(normalizeString(message).length(), 3);
                addStringAtCommandWithPaddingRight(normalizeString(message), ' ', 512);
                break;
            default:
                // Any action not listed above throws EmptyStackException instead of producing a
                // command.
                throw new EmptyStackException();
        }

        stopCommandBlock();
        return command;
    }


    /**
     * Returns 50 until setHorizontal is called.
     */
    public int getHorizontal() {
        if(horizontal == null)
            return 50;
        return horizontal;
    }

    public void setHorizontal(int horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * Step reads this, and steps has no default, so setSteps must be called before getCommand.
     */
    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getQrCode() {
        return qrCode;
    }

    public void setQrCode(int qrCode) {
        this.qrCode = qrCode;
    }

    @Override
    public String toString() {
        return "PrtRequestCommand{" +
                "printAction=" + printAction +
                ", message='" + message + '\'' +
                ", size=" + size +
                ", alignment=" + alignment +
                ", horizontal=" + horizontal +
                ", steps=" + steps +
                ", qrCode=" + qrCode +
                '}';
    }

    /**
     * Decomposes accented letters into a base letter plus combining marks and then deletes every
     * non-ASCII character, so "ação" becomes "acao" with length 4.
     */
    public static String normalizeString(String stringToNormalize){
        return Normalizer.normalize(stringToNormalize, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }
}
