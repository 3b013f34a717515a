package stone.providers.commands;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import stone.providers.CommandReader;

/**
 * Frames a request as CommandReader reads it: SYN, the command text, ETB, then the CRC-16 of text
 * and ETB, high byte first. The frame is sent again when the pinpad answers NAK or stays silent,
 * up to three times.
 */
public class CommandWriter {

    static final int SYN = 0x16;
    static final int ETB = 0x17;
    static final int ACK = 0x06;
    static final int NAK = 0x15;
    static final int TRIES = 3;
    static final int ACK_TIMEOUT = 2000;

    InputStream inputStream;
    OutputStream outputStream;

    public CommandWriter(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    /**
     * Throws IllegalStateException when the pinpad acknowledges none of the tries or the link
     * fails.
     */
    public void writeRequest(CommandRequestAbstract request) {
        byte[] frame = frame(request.getCommand());
        try {
            for (int i = 0; i < TRIES; i++) {
                outputStream.write(frame);
                outputStream.flush();
                if (waitAck())
                    return;
            }
        } catch (IOException e) {
            throw new IllegalStateException("Pinpad link failed", e);
        }
        throw new IllegalStateException("Pinpad did not acknowledge " + request.getCommandId());
    }

    public static byte[] frame(String text) {
        byte[] data = text.getBytes();
        byte[] frame = new byte[data.length + 4];
        frame[0] = SYN;
        System.arraycopy(data, 0, frame, 1, data.length);
        frame[data.length + 1] = ETB;
        int crc = CommandReader.crc16(frame, 1, data.length + 1);
        frame[data.length + 2] = (byte) (crc >> 8);
        frame[data.length + 3] = (byte) crc;
        return frame;
    }

    private boolean waitAck() throws IOException {
        long to = System.currentTimeMillis() + ACK_TIMEOUT;
        while (System.currentTimeMillis() <= to) {
            if (inputStream.available() > 0) {
                int b = inputStream.read();
                if (b == ACK)
                    return true;
                if (b == NAK)
                    return false;
            } else {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return false;
    }
}
