package stone.providers.commands.prt;

/**
 * The PRT command's action, sent as one digit.
 */
public enum PrintAction {
    Begin(0),
    End(1),
    Print(2),
    PrintImage(3),
    Step(4),
    PrintQrCode(5);

    private final int value;

    PrintAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
