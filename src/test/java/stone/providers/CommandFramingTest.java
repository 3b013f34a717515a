/*
 * Checks the pinpad link's byte framing over in-memory streams instead of Bluetooth. The tests
 * cover a request read back and acknowledged, a corrupted checksum that gets no ACK, a NAK that
 * makes the writer send again, notification frames that are skipped, and the character layout of
 * PRT commands. Before each test the global session is replaced with one holding a new User.
 */
package stone.providers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import stone.application.SessionApplication;
import stone.providers.commands.CommandWriter;
import stone.providers.commands.dsp.DspRequestCommand;
import stone.providers.commands.dsp.DspResponseCommand;
import stone.providers.commands.fnc.FncResponseCommand;
import stone.providers.commands.opn.OpnRequestCommand;
import stone.providers.commands.opn.OpnResponseCommand;
import stone.providers.commands.prt.PrintAction;
import stone.providers.commands.prt.PrtRequestCommand;
import stone.user.User;
import stone.utils.GlobalInformations;
import stone.utils.PrintObject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The frame CommandWriter writes and CommandReader reads: SYN, text, ETB, CRC-16, then ACK.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandFramingTest {

    @Before
    public void session() {
        GlobalInformations.sessionApplication = new SessionApplication(null);
        GlobalInformations.sessionApplication.setUserModel(new User());
    }

    @Test
    public void writtenRequestIsReadBackAndAcknowledged() throws Exception {
        // Two pipes cross the ends: whatever the app writes arrives at the pinpad side, and
        // whatever the pinpad side writes, such as the ACK, arrives at the app.
        PipedInputStream pinpadIn = new PipedInputStream(4096);
        PipedOutputStream appOut = new PipedOutputStream(pinpadIn);
        PipedInputStream appIn = new PipedInputStream(4096);
        PipedOutputStream pinpadOut = new PipedOutputStream(appIn);
        final Object[] read = new Object[1];
        // The reader runs on its own thread because the writer blocks waiting for an ACK that only
        // the reader sends.
        Thread pinpad = new Thread(() -> read[0] = new CommandReader(null, pinpadIn, pinpadOut).getResponse());
        pinpad.start();

        new CommandWriter(appIn, appOut).writeRequest(new DspRequestCommand().setMessage("PAGAMENTO"));
        // The join is bounded to 5 seconds, so a lost frame fails the assertions instead of
        // hanging the test.
        pinpad.join(5000);

        // The reader parses the request text it received with the response layout, so this checks
        // that the id and the first number after it came through intact.
        DspResponseCommand command = (DspResponseCommand) read[0];
        assertEquals("DSP", command.getId());
        assertEquals(32, command.getStatus().intValue());
        // Nothing is left unread on the app side, meaning the writer consumed the reader's ACK.
        assertEquals(0, appIn.available());
    }

    @Test
    public void frameWithBadCrcIsNotAcknowledged() {
        byte[] frame = CommandWriter.frame("OPN000");
        // Flipping the low bit of the last byte corrupts the CRC-16 that ends the frame.
        frame[frame.length - 1] ^= 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertNull(new CommandReader(null, new ByteArrayInputStream(frame), out).getResponse());
        // The reader answers a bad CRC with nothing at all, neither ACK nor NAK, and returns null.
        assertEquals(0, out.size());
    }

    @Test
    public void unreadableReplyThatClaimsSuccessFails() {
        // The status is 000, but the block's length field says 12 while only 2 characters follow.
        // The reply must not count as a success just because its status does.
        assertFalse(new FncResponseCommand("FNC000" + "012" + "0" + "0").sucessInRequest());
    }

    @Test
    public void writerSendsAgainAfterNakAndFailsWithoutAck() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The input holds a NAK (0x15) and then an ACK (0x06), so the writer sends the frame once,
        // gets the NAK, sends it again and stops at the ACK.
        new CommandWriter(new ByteArrayInputStream(new byte[]{0x15, 0x06}), out).writeRequest(new OpnRequestCommand());
        byte[] frame = CommandWriter.frame("OPN000");
        // Two full frames mean the resend repeats the whole frame, not just part of it.
        assertEquals(2 * frame.length, out.size());
        try {
            // With no ACK ever arriving, the writer throws IllegalStateException, and its message
            // names the command id.
            new CommandWriter(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream()).writeRequest(new OpnRequestCommand());
            fail("no ACK passed");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("OPN"));
        }
    }

    @Test
    public void notificationFramesAreSkipped() {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        // The frame is built twice here, once for its bytes and once for its length; an NTM
        // notification comes first, then the OPN reply.
        frames.write(CommandWriter.frame("NTM000INSIRA O CARTAO"), 0, CommandWriter.frame("NTM000INSIRA O CARTAO").length);
        frames.write(CommandWriter.frame("OPN000"), 0, CommandWriter.frame("OPN000").length);
        ByteArrayOutputStream acks = new ByteArrayOutputStream();

        Object response = new CommandReader(null, new ByteArrayInputStream(frames.toByteArray()), acks).getResponse();

        assertTrue(response instanceof OpnResponseCommand);
        // Each frame is acknowledged, the skipped notification included, so two ACKs go out before
        // the OPN response is returned.
        assertArrayEquals(new byte[]{0x06, 0x06}, acks.toByteArray());
    }

    @Test
    public void printCommandLayout() {
        // Block "212003Ola": action 2, size 1, align 2, text length 003 and the text. The accent
        // is dropped from "Olá", and 009 counts these nine characters.
        assertEquals("PRT009212003Ola", new PrtRequestCommand(PrintAction.Print, new PrintObject("Olá", 1, 2)).getCommand());
        // The "º" is dropped, leaving "N1" of length 002, with alignment 0; the block "210002N1"
        // is 8 characters long.
        assertEquals("PRT008210002N1", new PrtRequestCommand(PrintAction.Print, new PrintObject("Nº1", 1, 0)).getCommand());
        PrtRequestCommand step = new PrtRequestCommand(PrintAction.Step, null);
        step.setSteps(3);
        // A step block is the action digit 4 and the step count on four digits, "40003", 5
        // characters long.
        assertEquals("PRT00540003", step.getCommand());
        // Begin sends only its action digit, so the block is "0" and the length is 001.
        assertEquals("PRT0010", new PrtRequestCommand(PrintAction.Begin, null).getCommand());
    }
}
