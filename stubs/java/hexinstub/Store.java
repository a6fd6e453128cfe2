// Stand-in for the Hexin quote and trading server (test stub): reads its plain-text data files.
package hexinstub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Plain-text data files: UTF-8, one record a line, '#' at the start of a line makes it a comment. */
final class Store {
	private Store() {
	}

	/** Non-blank, non-comment lines, trimmed. A missing file gives no lines. */
	static List<String> lines(File f) throws IOException {
		List<String> out = new ArrayList<String>();
		if (!f.isFile()) {
			return out;
		}
		for (String line : new String(Files.readAllBytes(f.toPath()), Market.UTF8).split("\r?\n")) {
			String t = line.trim();
			if (t.length() == 0 || t.startsWith("#")) {
				continue;
			}
			if (t.charAt(0) == '\uFEFF') {
				t = t.substring(1);
			}
			out.add(t);
		}
		return out;
	}

	/** Lines split at runs of blanks. */
	static List<String[]> rows(File f) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String l : lines(f)) {
			out.add(l.split("\\s+"));
		}
		return out;
	}

	/** Lines split at {@code regex} into at most {@code limit} fields; lines with fewer fields are an error. */
	static List<String[]> split(File f, String regex, int limit) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String l : lines(f)) {
			String[] p = l.split(regex, limit);
			if (p.length < limit) {
				throw new IOException(f + ": expected " + limit + " fields in: " + l);
			}
			out.add(p);
		}
		return out;
	}

	/** key=value lines; text after " #" is a comment. */
	static Map<String, String> settings(File f) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String l : lines(f)) {
			int c = l.indexOf(" #");
			if (c >= 0) {
				l = l.substring(0, c);
			}
			int eq = l.indexOf('=');
			if (eq > 0) {
				m.put(l.substring(0, eq).trim(), l.substring(eq + 1).trim());
			}
		}
		return m;
	}

	/** "0x1F" / "31" / names, joined with '+' (or '|' outside '|'-separated files), looked up in {@code names}. */
	static int number(String v, Map<String, Integer> names) {
		int r = 0;
		for (String part : v.split("[+|]")) {
			part = part.trim();
			if (part.length() == 0) {
				continue;
			}
			Integer n = names == null ? null : names.get(part.toUpperCase());
			if (n != null) {
				r |= n.intValue();
			} else if (part.startsWith("0x") || part.startsWith("0X")) {
				r |= (int) Long.parseLong(part.substring(2), 16);
			} else {
				r |= Integer.parseInt(part);
			}
		}
		return r;
	}
}
