/*
 * Reads framed text replies from a byte stream and turns them into typed response commands. A
 * frame is found by discarding bytes up to SYN, collecting bytes through ETB, then reading two CRC
 * bytes that must match crc16 over the collected bytes. When they match, ACK is written and the
 * text before ETB becomes the message. getResponse repeats this past any "NTM" messages and picks
 * a response class from the first three characters. Every read polls the input stream against a
 * deadline instead of blocking, and abort uses the same output stream to send CAN.
 */
package stone.providers;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import stone.providers.commands.CommandResponseAbstract;
import stone.providers.commands.clo.CloResponseCommand;
import stone.providers.commands.dsp.DspResponseCommand;
import stone.providers.commands.fnc.FncResponseCommand;
import stone.providers.commands.gin.GinResponseCommand;
import stone.providers.commands.goc.GocResponseCommand;
import stone.providers.commands.gpn.GpnResponseCommand;
import stone.providers.commands.lfc.LfcResponseCommand;
import stone.providers.commands.lfi.LfiResponseCommand;
import stone.providers.commands.lfr.LfrResponseCommand;
import stone.providers.commands.opn.OpnResponseCommand;
import stone.providers.commands.prt.PrtResponseCommand;
import stone.providers.commands.rmc.RmcResponseCommand;
import stone.providers.commands.tle.TleResponseCommand;
import stone.providers.commands.tli.TliResponseCommand;
import stone.providers.commands.tlr.TlrResponseCommand;
import stone.user.UserModel;
import stone.utils.GlobalInformations;

public class CommandReader
{

	private static final String TAG = "CommandReader";

	// region ATTRIBUTES
	private static  ArrayList<Byte> byteListDebug = new ArrayList<Byte>();

	// SYNC BYTES
	static final int SYN = 0x16;
	/**
	 * ETB ends the data part and is included in the CRC input and the collected frame.
	 */
	static final int ETB = 0x17;
	/**
	 * Written back only after a frame passes the CRC check.
	 */
	static final int ACK = 0x06;
	/**
	 * Sent by abort, which then expects EOT within one second.
	 */
	static final int CAN = 0x18;
	static final int EOT = 0x04;
	UserModel userModel;
	/**
	 * Milliseconds per second. read waits 30 seconds each for SYN and ETB and one second for each
	 * CRC byte.
	 */
	static int SECOND = 1 * 1000;

	InputStream inputStream;

	OutputStream outputStream;


	private String stringByteDebug;



	Context context;

	//endregion

	// region CONSTRUCTOR
	public CommandReader(Context context, InputStream inputStream, OutputStream outputStream) {
		this.context = context;
		this.inputStream = inputStream;
		this.outputStream = outputStream;
		userModel = GlobalInformations.getUserModel();
	}
	// endregion

	// region PUBLIC METHODS
	public CommandResponseAbstract getResponse()
	{
		String response;

		String CMD_ID;
		CommandResponseAbstract toReturn = null;

		// "NTM" messages are consumed and skipped, so the loop keeps reading until another ID
		// arrives or a read fails.
		do {
			response = read();
			// A response shorter than three characters, including the empty string read() returns
			// on any failure, returns null like an unknown ID.
			if (response.length() < 3)
				return null;
			CMD_ID = response.substring(0, 3);
		} while (CMD_ID.equals("NTM"));

		// The switch upper-cases the ID, so lower-case IDs also match; an unlisted ID leaves
		// toReturn null.
		switch (CMD_ID.toUpperCase())
		{
			case "OPN":
				toReturn = new OpnResponseCommand(response);
				break;
			case "DSP":
				toReturn = new DspResponseCommand(response);
				break;
			case "GIN":
				toReturn = new GinResponseCommand(response);
				break;
			case "GCR":
				toReturn = new GcrResponseCommand(response);
				break;
			case "TLI":
				toReturn = new TliResponseCommand(response);
				break;
			case "TLR":
				toReturn = new TlrResponseCommand(response);
				break;
			case "TLE":
				toReturn = new TleResponseCommand(response);
				break;
			case "GOC":
				toReturn = new GocResponseCommand(response);
				break;
			case "GPN":
				toReturn = new GpnResponseCommand(response);
				break;
			case "FNC":
				toReturn = new FncResponseCommand(response);
				break;
			case "RMC":
				toReturn = new RmcResponseCommand(response);
				break;
			case "CLO":
				toReturn = new CloResponseCommand(response);
				break;
			case "PRT":
				toReturn = new PrtResponseCommand(response);
				break;
			case "LFC":
				toReturn = new LfcResponseCommand(response);
				break;
			case "LFI":
				toReturn = new LfiResponseCommand(response);
				break;
			case "LFR":
				toReturn = new LfrResponseCommand(response);
				break;
		}

		return toReturn;
	}

	// endregion

	// region PRIVATE METHODS
	private String read()
	{
		// Starts empty, so every failure path below returns "" and getResponse turns that into
		// null.
		String message = new String();

		try {
			// SKIP ALL UNTIL SYN
			if (!skipUntil(SYN, 30*SECOND))
				throw new IOException("Timeout");

			//READ UNTIL BUFFER UNTIL ETB
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			// The buffer ends up holding every byte after SYN, up to and including ETB.
			if (!readUntil(ETB, 30*SECOND, frame))
				throw new IOException("Incomplete frame");

			//READ BYTES AFTER BUFFER AND AFTER ETB - CRC
			int cr1 = get(SECOND);
			if (cr1 < 0)
				throw new IOException("Incomplete frame");

			int cr2 = get(SECOND);
			if (cr2 < 0)
				throw new IOException("Incomplete frame");

			//CALCULATE CRC

			byte[] frameData = frame.toByteArray();
			// The two bytes are combined big-endian: cr1 = 0x12 and cr2 = 0x34 give 0x1234, which
			// must equal the CRC of the data plus ETB.
			if (crc16(frameData, 0, frameData.length) != (cr1 << 8) + cr2)
				throw new IOException("CRC check fail");

			//  SEND ACK
			put (ACK);

			// MESSAGE LOADED - FRAME WITHOUT ETB
			message = new String(frameData, 0, frameData.length-1);


			logIfDeveloper(message);


			// return string
			return message;

		} catch (Exception ex){
			ex.printStackTrace();
		}

		return message;
	}

	boolean skipUntil(int b, int timeoutMs) throws IOException
	{
		return readUntil(b, timeoutMs, null);
	}

	boolean readUntil(int b, int timeoutMs, ByteArrayOutputStream seen) throws IOException
	{
		// The deadline is checked only between get calls, and each get may wait the full
		// timeoutMs, so one call can run up to about twice timeoutMs.
		long to = System.currentTimeMillis() + timeoutMs;

		while (System.currentTimeMillis() <= to)
		{
			int r = get(timeoutMs);

			// A negative value means get timed out; the loop checks the deadline again rather than
			// failing.
			if (r < 0)
				continue;

			if (seen != null)
				seen.write(r);

			// The matched byte is written to seen before returning, which is why frames end with
			// ETB.
			if (r == b)
				return true;
		}

		return false;
	}

	void put(int b) throws IOException {
		outputStream.write(b);
	}

	/**
	 * Bitwise CRC-16 with polynomial 0x1021 and initial value 0. Each byte is moved into the high
	 * byte and run through eight shift rounds. Sign-extended bits from negative bytes sit above
	 * bit 15, never reach the tested bit, and are masked off at the end.
	 */
	public static int crc16(byte[] buffer, int offset, int len) {
		int crc = 0;
		for (int j = 0; j < len; j++) {
			int word = buffer[offset + j] * 256;
			for (int i = 0; i < 8; i++, word <<= 1) {
				crc = ((crc ^ word) & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return (crc & 0xFFFF);
	}

	/**
	 * Polls available() every millisecond until the deadline and reads only when a byte is
	 * waiting, returning -1 on timeout.
	 */
	int get(int timeoutMs) throws IOException {
		int r = -1;
		long to = System.currentTimeMillis() + timeoutMs;

		while (System.currentTimeMillis() <= to) {
			if (inputStream.available() > 0)
				return inputStream.read();
			else{
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {

				}
			}
		}
		return r;
	}

	public void abort() throws IOException {
		put(CAN);
		// Either a timeout (-1) or any byte other than EOT raises IOException.
		if (get(SECOND) != EOT)
			throw new IOException("Invalid response for PP_Abort");
	}


	private void logIfDeveloper(String toLog) {

		// Frame text is logged verbosely only when the user code is 1908.
		if (userModel.getUserCode() == 1908) {
			Log.v(TAG, toLog);
		}

	}
	// endregion


}
