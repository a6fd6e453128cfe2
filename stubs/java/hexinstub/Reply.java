// Stand-in for the Hexin quote and trading server (test stub): one reply packet before framing.
package hexinstub;

/**
 * Reply packet (HexinMidlet.OnReceive): packageId (request sequence, -1 realtime, -2 notice, -4 ticker,
 * 0x7FFFFFFF resource), flags (crypt bits, 0x08000000 dialog, 0x00100000 append, 0x300/0xF0 sub-types,
 * 0x0F data type), page id to show, data.
 */
final class Reply {
	static final int FILE = 0, TEXT = 1, MENU = 2, CTRL = 3, DES = 4, CONFIG = 5, LOGIN = 6, RES = 7;
	static final int CRYPT_DES = 0x10000000, CRYPT_NOT = 0x30000000;
	static final int PG_CURPAGE = 65520, PG_NONE = 65535;

	int packageId;
	int flags;
	int pageId;
	byte[] data = new byte[0];
	/** What the log line says about it. */
	String note;
	/** May be DES-encrypted when the request was (info boxes, permission packets, ticker, RES, LOGIN never are). */
	boolean mayEncrypt = true;
	/** Send with CRYPT_NOT (bytes inverted). */
	boolean invert;
	/** Encrypt with this key regardless of the session (the DES key hand-out under the RSA-derived key). */
	byte[] forceKey;

	Reply(int packageId, int flags, int pageId, byte[] data, String note) {
		this.packageId = packageId;
		this.flags = flags;
		this.pageId = pageId;
		this.data = data == null ? new byte[0] : data;
		this.note = note;
	}

	/** Packet bytes; DES-encrypted under {@code key} when given (data zero-padded to whole 8-byte blocks). */
	byte[] packet(byte[] key) {
		byte[] d = data;
		int f = flags;
		if (forceKey != null) {
			key = forceKey;
		}
		if (key != null && d.length > 0) {
			int n = (d.length + 7) / 8 * 8;
			byte[] e = new byte[n];
			System.arraycopy(d, 0, e, 0, d.length);
			Crypto.des(key, e, 0, n, true);
			d = e;
			f = (f & 0x0FFFFFFF) | CRYPT_DES;
		} else if (invert) {
			byte[] e = new byte[d.length];
			for (int i = 0; i < d.length; i++) {
				e[i] = (byte) ~d[i];
			}
			d = e;
			f = (f & 0x0FFFFFFF) | CRYPT_NOT;
		}
		return Wire.packet(packageId, f, pageId, d, d.length);
	}

	static String typeName(int flags) {
		String[] t = { "FILE", "TEXT", "MENU", "CTRL", "DES", "CONFIG", "LOGIN", "RES" };
		int k = flags & 15;
		return k < t.length ? t[k] : "TYPE" + k;
	}
}
