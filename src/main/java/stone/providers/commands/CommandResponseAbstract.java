package stone.providers.commands;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base for fixed-width text responses read left to right by a cursor. Each read advances the
 * position by the length it consumes, so read order must follow the response layout exactly.
 */
public class CommandResponseAbstract {
    protected String response;
    protected String id;
    protected Integer status;
    protected int position;
    protected int commandLength;


    public CommandResponseAbstract(String response){
        this.response = response;
        this.position = 0;
        // The first three characters are the id and the next three the status, so subclasses start
        // reading at position 6.
        this.id = readString(3);
        this.status = readInt(3);
    }

    public int getCommandLength() {
        return commandLength;
    }

    public String getResponse() {
        return response;
    }

    public String getId() { return id; }

    public Integer getStatus() {
        return status;
    }

    public String readString(int length){
        // substring throws when fewer than length characters remain; the cursor moves only after a
        // successful read.
        String result = response.substring(position, position+length);
        goToIndex(length);
        return result;
    }

    private void goToIndex(int length){
        this.position = this.position + length;
    }

    public int left(){
        // Characters not yet consumed; 0 once the whole response has been read.
        return this.response.length() - this.position;
    }

    /**
     * It wraps around the {@link java.text.SimpleDateFormat#SimpleDateFormat(String)} method and
     * the {@link java.text.SimpleDateFormat#parse(String)} method. A ParseException is caught
     * and results in a null value.
     * @param length Number of characters to read from the response
     * @param format Format of the string
     * @return Parsed Date, or null if parsing failed
     */
    public Date readDateTime(int length, String format){
        Date value = null;
        try {
            // The characters are consumed even when parsing fails and null is returned.
            value = new SimpleDateFormat(format).parse(readString(length));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }

    public long readLong(int length){
        String s = readString(length);
        return Long.parseLong(s);
    }

    public int readInt(int length) {
        String s = readString(length);
        return Integer.parseInt(s);
    }

    public boolean readBoolean() {
        String s = readString(1);
        // Any digit other than 0 reads as true; a non-digit throws NumberFormatException.
        return Integer.parseInt(s) != 0;
    }


    @Override
    public String toString() {
        return "CommandResponseAbstract{" +
                "response='" + response + '\'' +
                ", id='" + id + '\'' +
                ", status=" + status +
                '}';
    }

    public boolean sucessInRequest(){
        return this.getStatus() == 0;
    }

}
