// Stand-in for the Hexin quote and trading server (test stub): one request as HexinMidlet.GetRequestStream builds it.
package hexinstub;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request packet: u16 16, i32 sequence (0x7FFFFFFF for RES), u32 flags (crypt bits 28-31, 0x08000000,
 * request type bits 16-19, command / page id bits 0-15), u16 target page id, u32 body length, body.
 */
final class Request {
	static final int COMMAND = 0x10000, HOTKEY = 0x20000, KEYDOWN = 0x30000, CTRL = 0x40000, CTRL_OK = 0x50000,
			REALTIME = 0x60000, LOGIN = 0x70000, RES = 0x80000, SETVAR = 0x90000, TICKER = 0xC0000, INITDATA = 0;
	static final int CRYPT_DES = 0x10000000, CRYPT_RSA = 0x20000000;

	final int seq, flags, pageId;
	/** Body as sent (possibly encrypted). */
	final byte[] rawBody;
	/** Body after decryption and with the random-data prefix (HexinMidlet.WriteRandomData) removed. */
	byte[] body;
	String params = "";
	final Map<String, String> p = new LinkedHashMap<String, String>();
	/** "", "DES", "RSA": how the request came. */
	String crypt = "";
	/** Extra words for the log line (e.g. how the body was decoded). */
	final StringBuilder note = new StringBuilder();

	Request(byte[] packet) {
		if (packet.length < 16) {
			throw new IllegalArgumentException("packet of " + packet.length + " bytes is shorter than its 16-byte header");
		}
		int off = Wire.le16(packet, 0);
		if (off < 16 || off > packet.length) {
			off = 16;
		}
		seq = Wire.le32(packet, 2);
		flags = Wire.le32(packet, 6);
		pageId = Wire.le16(packet, 10);
		int len = Wire.le32(packet, 12);
		if (len < 0 || off + len > packet.length) {
			len = packet.length - off;
		}
		rawBody = new byte[len];
		System.arraycopy(packet, off, rawBody, 0, len);
		body = rawBody;
	}

	int type() {
		return flags & 0x000F0000;
	}

	/** Command / page id in the low 16 bits of the flags. */
	int cmd() {
		return flags & 0xFFFF;
	}

	int cryptBits() {
		return flags & 0xF0000000;
	}

	String typeName() {
		switch (type()) {
		case COMMAND:
			return "COMMAND";
		case HOTKEY:
			return "HOTKEY";
		case KEYDOWN:
			return "KEYDOWN";
		case CTRL:
			return "CTRL";
		case CTRL_OK:
			return "CTRL_OK";
		case REALTIME:
			return "REALTIME";
		case LOGIN:
			return "LOGIN";
		case RES:
			return "RES";
		case SETVAR:
			return "SETVAR";
		case TICKER:
			return "TICKER";
		case INITDATA:
			return "INITDATA";
		default:
			return "TYPE_" + Integer.toHexString(type() >>> 16);
		}
	}

	/**
	 * Reads the parameter string (u16 chars + UTF-16LE) at {@code off} of the body. Returns false when the body
	 * does not hold one there (then params stay empty).
	 */
	boolean readParams(int off) {
		if (body.length - off < 2) {
			return body.length - off >= 0 && allZero(off);
		}
		int n = Wire.le16(body, off);
		if (off + 2 + 2 * n > body.length || !allZero(off + 2 + 2 * n)) {
			return false;
		}
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			sb.append((char) Wire.le16(body, off + 2 + 2 * i));
		}
		setParams(sb.toString());
		return true;
	}

	/** Bytes after a parameter string may only be the zero padding of the DES blocks. */
	private boolean allZero(int from) {
		for (int i = from; i < body.length; i++) {
			if (body[i] != 0) {
				return false;
			}
		}
		return true;
	}

	/** key=value lines split at CR/LF or "||"; keys kept as sent and also lower-cased. */
	void setParams(String s) {
		params = s;
		p.clear();
		for (String part : s.split("\r\n|\n|\r|\\|\\|")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				String k = part.substring(0, eq).trim();
				String v = part.substring(eq + 1).trim();
				p.put(k, v);
				if (!p.containsKey(k.toLowerCase())) {
					p.put(k.toLowerCase(), v);
				}
			}
		}
	}

	String param(String key) {
		String v = p.get(key);
		return v == null ? p.get(key.toLowerCase()) : v;
	}

	int intParam(String key, int def) {
		String v = param(key);
		if (v == null) {
			return def;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	String paramsForLog() {
		String s = params.replace("\r\n", "\\r\\n").replace("\n", "\\n");
		return s.length() > 160 ? s.substring(0, 160) + "..." : s;
	}
}
