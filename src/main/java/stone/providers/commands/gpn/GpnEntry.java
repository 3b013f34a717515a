package stone.providers.commands.gpn;

/**
 * One PIN entry asked by GPN: the least and most digits, and the prompt shown meanwhile.
 */
public class GpnEntry {

    private Long minimum;
    private Long maximum;
    private String message;

    public GpnEntry(Long minimum, Long maximum, String message) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.message = message;
    }

    public Long getMinimum() {
        return minimum;
    }

    public Long getMaximum() {
        return maximum;
    }

    public String getMessage() {
        return message;
    }
}
