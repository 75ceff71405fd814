package alvolio.auxprocessors.ahf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An HSC file as PosProcessor writes it: '#' comment lines, then one command per line, in time
 * order: the 16-digit OBT, "HSCCOM" and the command text, separated by blanks.
 */
public class HscFile {
	private final List<HscCom> _commands = new ArrayList<HscCom>();
	private int _next = 0;

	public HscFile(File file) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\\s+", 3);
				if (fields.length < 2 || !fields[1].equals("HSCCOM")) {
					throw new IOException("Not an HSCCOM record in " + file + ": " + line);
				}
				_commands.add(new HscCom(Long.parseLong(fields[0]), fields.length > 2 ? fields[2] : ""));
			}
		}
	}

	/**
	 * The observation id in force at the OBT: applies the commands up to and including it. The
	 * OBTs asked for must not decrease.
	 */
	public long getObsid(long obt) {
		while (_next < _commands.size() && _commands.get(_next).getObt() <= obt) {
			_commands.get(_next++).apply();
		}
		return HscCom.getObsID();
	}
}
