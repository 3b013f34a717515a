/*
 * Reads the app's bytes from the Robolectric socket's output sink on its own daemon thread,
 * polling every 2 ms, and writes its replies into the socket's input feeder. A frame is SYN, then
 * the text with a trailing ETB, then a big-endian CRC-16 (polynomial 0x1021, starting at 0) taken
 * over the text and the ETB; bytes that come before a SYN are dropped. After an ACK, answer picks
 * the reply from the first three characters of the text without its ETB, and sendFrame wraps that
 * reply in the same framing. The card, the display text, the shown, printed and commands lists,
 * and the incompatible flag are shared with the caller's thread, and each GOC call steps the
 * transaction counter used in its tags.
 */
package stone.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for a Bluetooth pinpad (a device, not rebuilt): it plays the remote end of the RFCOMM
 * socket that Robolectric gives the library, on one long-lived thread. It ACKs each good frame,
 * NAKs one with a bad CRC, and answers OPN, GIN, DSP, RMC, CLO, PRT, GCR, GOC, GPN and FNC in the
 * layout the library's response classes read, from the card the caller inserts.
 */
public class PinpadStub extends Thread {

    static final int SYN = 0x16, ETB = 0x17, ACK = 0x06, NAK = 0x15;
    static final String UUID_SPP = "00001101-0000-1000-8000-00805f9b34fb";

    /** A card: stripe data, chip or not, and the PIN its holder types. */
    public static class Card {
        public String pan, holderName, expiry, serviceCode, pin, applicationLabel = "CREDITO";
        public boolean chip;
        public int recidx = 1, acqidx = 16;

        public Card(String pan, String holderName, String expiry, String serviceCode, boolean chip, String pin) {
            this.pan = pan;
            this.holderName = holderName;
            this.expiry = expiry;
            this.serviceCode = serviceCode;
            this.chip = chip;
            this.pin = pin;
        }

        String track2() {
            return pan + "=" + expiry + serviceCode + "0000000000";
        }
    }

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final String name, model, serial;
    public volatile boolean incompatible;
    public volatile Card card;
    public volatile String display = "";
    public final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> printed = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private int atc;

    /**
     * Takes the socket that the device at this address hands out and answers on it.
     */
    public static PinpadStub attach(String macAddress, String name, String model, String serial) throws IOException {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress)
                .createRfcommSocketToServiceRecord(UUID.fromString(UUID_SPP));
        PinpadStub stub = new PinpadStub(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), name, model, serial);
        stub.start();
        return stub;
    }

    PinpadStub(InputStream fromApp, OutputStream toApp, String name, String model, String serial) {
        super("pinpad-stub");
        setDaemon(true);
        this.fromApp = fromApp;
        this.toApp = toApp;
        this.name = name;
        this.model = model;
        this.serial = serial;
    }

    @Override
    public void run() {
        ByteArrayOutputStream frame = null;
        int crcBytes = -1, crc = 0;
        while (!isInterrupted()) {
            int b = next();
            if (b < 0)
                return;
            if (crcBytes >= 0) {
                crc = (crc << 8) | b;
                if (++crcBytes < 2)
                    continue;
                byte[] data = frame.toByteArray();
                crcBytes = -1;
                frame = null;
                if (crc16(data) != crc) {
                    send(NAK);
                    continue;
                }
                send(ACK);
                String command = new String(data, 0, data.length - 1);
                commands.add(command.substring(0, 3));
                String answer = incompatible ? "CLO000" : answer(command);
                sendFrame(answer);
            } else if (frame != null) {
                frame.write(b);
                if (b == ETB) {
                    crcBytes = 0;
                    crc = 0;
                }
            } else if (b == SYN) {
                frame = new ByteArrayOutputStream();
            }
        }
    }

    /** The next byte from the app; waits through pipe errors, which a writer thread's end gives. */
    private int next() {
        while (!isInterrupted()) {
            try {
                if (fromApp.available() > 0)
                    return fromApp.read();
            } catch (IOException ignored) {
                // the app's last writer thread ended; a new one takes the pipe over
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return -1;
            }
        }
        return -1;
    }

    private void send(int b) {
        try {
            toApp.write(b);
            toApp.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendFrame(String text) {
        byte[] data = (text + (char) ETB).getBytes();
        int crc = crc16(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SYN);
        out.write(data, 0, data.length);
        out.write(crc >> 8);
        out.write(crc & 0xFF);
        try {
            toApp.write(out.toByteArray());
            toApp.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static int crc16(byte[] data) {
        int crc = 0;
        for (byte d : data) {
            crc ^= (d & 0xFF) << 8;
            for (int i = 0; i < 8; i++)
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        return crc;
    }

    /** The answer's text: id, status, then the block with its length in front. */
    String answer(String command) {
        String id = command.substring(0, 3);
        String block = command.length() > 6 ? command.substring(6) : "";
        switch (id) {
            case "OPN":
            case "CLO":
                return id + "000";
            case "DSP":
            case "RMC":
                display = block.trim();
                shown.add(display);
                return id + "000";
            case "GIN":
                return "GIN000" + withLength(pad(name, 20) + pad(model, 19) + "0" + pad("1.0", 20) + pad("1.08", 4)
                        + pad("STUB", 16) + pad(serial, 20));
            case "PRT":
                return print(block);
            case "GCR":
                return cardRead();
            case "GOC":
                return goOnChip(block);
            case "GPN":
                return getPin(block);
            case "FNC":
                return finishChip(block);
            default:
                return id + "010";
        }
    }

    private String print(String block) {
        int action = block.charAt(0) - '0';
        if (action == 2) {
            int length = Integer.parseInt(block.substring(3, 6));
            printed.add(block.substring(6, 6 + length));
        } else if (action == 4) {
            printed.add("<step " + Integer.parseInt(block.substring(1, 5)) + ">");
        }
        return "PRT000" + (action == 0 ? withLength("0000") : withLength(String.valueOf(action)));
    }

    private String cardRead() {
        Card c = card;
        if (c == null)
            return "GCR012";
        String track1 = "B" + c.pan + "^" + c.holderName + "^" + c.expiry + c.serviceCode + "0000000000";
        String track2 = c.track2();
        String body = (c.chip ? "03" : "00") + "0" + "01" + two(c.acqidx) + two(c.recidx)
                + two(track1.length()) + pad(track1, 76) + two(track2.length()) + pad(track2, 37)
                + "000" + pad("", 104) + two(c.pan.length()) + pad(c.pan, 19) + "01" + pad(c.applicationLabel, 16)
                + c.serviceCode + pad(c.holderName, 26) + c.expiry + "01" + pad("", 29) + "076" + "000";
        return "GCR000" + withLength(body);
    }

    /**
     * Shows the first PIN prompt line when the card asks for a PIN, and answers with the tags
     * asked for; 9F26 is the cryptogram over amount, ATC and card.
     */
    private String goOnChip(String block) {
        Card c = card;
        String amount = block.substring(0, 12);
        int tagsAt = 12 + 12 + 1 + 1 + 1 + 2 + 32 + 1 + 8 + 2 + 8 + 2 + 2 + 1 + 16 + 16;
        int tagsLength = Integer.parseInt(block.substring(tagsAt, tagsAt + 3));
        String tags = block.substring(tagsAt + 3, tagsAt + 3 + tagsLength);
        atc++;
        String atcHex = String.format("%04X", atc);
        StringBuilder tlv = new StringBuilder();
        for (int i = 0; i < tags.length(); ) {
            String tag = tags.substring(i, i + 2);
            i += 2;
            if ((Integer.parseInt(tag, 16) & 0x1F) == 0x1F) {
                tag += tags.substring(i, i + 2);
                i += 2;
            }
            String value = tagValue(tag, c, amount, atcHex);
            if (value != null)
                tlv.append(tag).append(String.format("%02X", value.length() / 2)).append(value);
        }
        boolean pinOnline = c.pin != null;
        if (pinOnline)
            shown.add(display = block.substring(tagsAt - 32, tagsAt - 16).trim());
        String pinBlock = pinOnline ? pinBlock(c.pin, c.pan) : pad("", 16);
        String body = "2" + "0" + "0" + "0" + "0" + (pinOnline ? "1" : "0") + pinBlock + keySerial()
                + String.format("%03d", tlv.length() / 2) + tlv + "000";
        return "GOC000" + withLength(body);
    }

    private String tagValue(String tag, Card c, String amount, String atcHex) {
        switch (tag) {
            case "5F2A": return "0986";
            case "82": return "5800";
            case "95": return "0000000000";
            case "9A": return new SimpleDateFormat("yyMMdd").format(new Date());
            case "9C": return "00";
            case "9F02": return amount;
            case "9F10": return "0110A00000000000";
            case "9F1A": return "0076";
            case "9F26": return cryptogram(c.pan, amount + atcHex);
            case "9F27": return "80";
            case "9F34": return c.pin != null ? "420300" : "1F0302";
            case "9F36": return atcHex;
            case "9F33": return "E0F0C8";
            case "9F37": return cryptogram("un", atcHex).substring(0, 8);
            case "9F1E": return String.format("%16s", serial).replace(' ', '0').substring(0, 16);
            default: return null;
        }
    }

    private String getPin(String block) {
        Card c = card;
        if (c == null || c.pin == null)
            return "GPN013";
        return "GPN000" + withLength(pinBlock(c.pin, c.pan) + keySerial());
    }

    /** Approves when the gateway's response code is 00 or 10, else declines as the network did. */
    private String finishChip(String block) {
        String responseCode = block.substring(1, 3);
        String decision = responseCode.equals("00") || responseCode.equals("10") ? "0" : "2";
        return "FNC000" + withLength(decision + "000" + "00" + "000");
    }

    /** ISO 9564 format 0: the PIN field XOR the PAN's 12 rightmost digits before the check digit. */
    static String pinBlock(String pin, String pan) {
        String pinField = ("0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16);
        String panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
        StringBuilder block = new StringBuilder();
        for (int i = 0; i < 16; i++)
            block.append(Integer.toHexString(Character.digit(pinField.charAt(i), 16) ^ Character.digit(panField.charAt(i), 16)).toUpperCase());
        return block.toString();
    }

    private String keySerial() {
        return pad(("FFFF" + serial + "00000000000000000000"), 20);
    }

    /**
     * The 9F26 and 9F37 values come from this HMAC-SHA256, keyed by the SHA-256 of a string and
     * cut to its first 8 bytes as 16 hex digits. A real EMV card computes its application
     * cryptogram with its own DES or AES keys, so these values only have the right length and
     * change with their input.
     */
    public static String cryptogram(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes()), "HmacSHA256"));
            byte[] out = mac.doFinal(data.getBytes());
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++)
                hex.append(String.format("%02X", out[i]));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String withLength(String body) {
        return String.format("%03d", body.length()) + body;
    }

    private static String two(int value) {
        return String.format("%02d", value);
    }

    private static String pad(String value, int width) {
        return String.format("%-" + width + "s", value).substring(0, width);
    }
}
