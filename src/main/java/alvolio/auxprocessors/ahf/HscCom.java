package alvolio.auxprocessors.ahf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HSCCOM record of an HSC file: the 16-digit OBT and the command text. A command naming an
 * observation id ("OBSID 1342180001" or "OBSID=1342180001" anywhere in the text) puts that id in
 * force when applied; it stays in force for later records until another id or clearObsID.
 */
public class HscCom {
	private static final Pattern OBSID = Pattern.compile("OBSID\\s*=?\\s*(\\d+)");

	private static long _obsId = 0;

	private final long _obt;
	private final String _command;

	public HscCom(long obt, String command) {
		_obt = obt;
		_command = command;
	}

	public long getObt() {
		return _obt;
	}

	public String getCommand() {
		return _command;
	}

	/** Puts the observation id of this command, if it names one, in force. */
	public void apply() {
		Matcher m = OBSID.matcher(_command);
		if (m.find()) {
			_obsId = Long.parseLong(m.group(1));
		}
	}

	/** The observation id in force, 0 before any command named one. */
	public static long getObsID() {
		return _obsId;
	}

	public static void clearObsID() {
		_obsId = 0;
	}
}
