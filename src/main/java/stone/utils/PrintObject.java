package stone.utils;

/**
 * One line for the pinpad's printer: its text, font size and alignment, each a single digit.
 */
public class PrintObject {

    private String message;
    private Integer size;
    private Integer align;

    public PrintObject(String message, int size, int align) {
        this.message = message;
        this.size = size;
        this.align = align;
    }

    public String getMessage() {
        return message;
    }

    public Integer getSize() {
        return size;
    }

    public Integer getAlign() {
        return align;
    }
}
