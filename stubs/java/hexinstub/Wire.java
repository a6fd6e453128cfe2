// Stand-in for the Hexin quote and trading server (test stub): byte-level helpers for its wire format.
package hexinstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Little-endian integers, UTF-16LE strings with a u16 char count, and the FD FD FD FD framing,
 * as app.PacketBuffer, app.NetworkConnection and app.HexinMidlet write and read them.
 */
final class Wire {
	private Wire() {
	}

	/** Growing little-endian writer (PacketBuffer.writeInt / writeString / writeBytes). */
	static final class Out {
		private final ByteArrayOutputStream buf = new ByteArrayOutputStream(256);

		Out u8(int v) {
			buf.write(v & 0xFF);
			return this;
		}

		Out u16(int v) {
			buf.write(v & 0xFF);
			buf.write((v >> 8) & 0xFF);
			return this;
		}

		Out i32(int v) {
			u16(v);
			u16(v >>> 16);
			return this;
		}

		/** u16 char count + chars UTF-16LE; null and "" both give count 0 (read back as null). */
		Out str(String s) {
			if (s == null) {
				s = "";
			}
			u16(s.length());
			for (int i = 0; i < s.length(); i++) {
				u16(s.charAt(i));
			}
			return this;
		}

		/** Chars only, padded with U+0000 to {@code bytes} bytes (a "tb" text cell). */
		Out fixedChars(String s, int bytes) {
			int n = bytes / 2;
			for (int i = 0; i < n; i++) {
				u16(s != null && i < s.length() ? s.charAt(i) : 0);
			}
			if ((bytes & 1) != 0) {
				u8(0);
			}
			return this;
		}

		/** u16 byte count + bytes. */
		Out bytes16(byte[] b) {
			int n = b == null ? 0 : b.length;
			u16(n);
			if (n > 0) {
				buf.write(b, 0, n);
			}
			return this;
		}

		Out raw(byte[] b) {
			if (b != null) {
				buf.write(b, 0, b.length);
			}
			return this;
		}

		/** Little-endian value of {@code width} bytes (1..4). */
		Out le(long v, int width) {
			for (int i = 0; i < width; i++) {
				buf.write((int) (v >> (8 * i)) & 0xFF);
			}
			return this;
		}

		int size() {
			return buf.size();
		}

		byte[] bytes() {
			return buf.toByteArray();
		}
	}

	/** Little-endian reader over a byte range. */
	static final class In {
		final byte[] b;
		int pos;
		final int end;

		In(byte[] b, int pos, int end) {
			this.b = b;
			this.pos = pos;
			this.end = Math.min(end, b.length);
		}

		int remaining() {
			return end - pos;
		}

		int u8() {
			need(1);
			return b[pos++] & 0xFF;
		}

		int u16() {
			need(2);
			int v = (b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8);
			pos += 2;
			return v;
		}

		int i32() {
			int lo = u16();
			return lo | (u16() << 16);
		}

		/** u16 char count + UTF-16LE chars; count 0 gives "". */
		String str() {
			int n = u16();
			need(2 * n);
			StringBuilder sb = new StringBuilder(n);
			for (int i = 0; i < n; i++) {
				sb.append((char) ((b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8)));
				pos += 2;
			}
			return sb.toString();
		}

		byte[] bytes16() {
			int n = u16();
			need(n);
			byte[] r = new byte[n];
			System.arraycopy(b, pos, r, 0, n);
			pos += n;
			return r;
		}

		private void need(int n) {
			if (pos + n > end) {
				throw new IllegalArgumentException("packet too short: need " + n + " at " + pos + ", end " + end);
			}
		}
	}

	static int le32(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
	}

	static int le16(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
	}

	/**
	 * A reply packet: u16 16 (header length = data offset), i32 packageId, u32 flags, u16 page id,
	 * u32 dataSize, data (HexinMidlet.OnReceive).
	 */
	static byte[] packet(int packageId, int flags, int pageId, byte[] data, int dataSize) {
		Out o = new Out();
		o.u16(16).i32(packageId).i32(flags).u16(pageId).i32(dataSize);
		o.raw(data);
		return o.bytes();
	}

	/** Frame: FD FD FD FD, length of the packet as 8 lowercase hex chars (zero-padded), 00, packet. */
	static byte[] frame(byte[] packet) {
		byte[] f = new byte[13 + packet.length];
		f[0] = f[1] = f[2] = f[3] = (byte) 0xFD;
		String hex = Integer.toHexString(packet.length);
		for (int i = 4; i < 12; i++) {
			f[i] = '0';
		}
		byte[] h = hex.getBytes();
		System.arraycopy(h, 0, f, 12 - h.length, h.length);
		f[12] = 0;
		System.arraycopy(packet, 0, f, 13, packet.length);
		return f;
	}

	/**
	 * Reads one frame from the stream the way NetworkConnection does: resyncs on four 0xFD, reads 9 bytes
	 * (8 hex length chars, trailing 00 bytes trimmed, then one ignored byte) and the packet. Returns null at EOF.
	 */
	static byte[] readFrame(InputStream in) throws IOException {
		int marks = 0;
		while (marks < 4) {
			int c = in.read();
			if (c < 0) {
				return null;
			}
			marks = (c == 0xFD) ? marks + 1 : 0;
		}
		byte[] h = new byte[9];
		readFully(in, h, 0, 9);
		int len = 8;
		while (len > 1 && (h[len - 1] == 0 || h[len - 1] == ' ')) {
			len--;
		}
		int n = Integer.parseInt(new String(h, 0, len, "ISO-8859-1").trim(), 16);
		if (n < 0 || n > 16 * 1024 * 1024) {
			throw new IOException("bad frame length " + n);
		}
		byte[] p = new byte[n];
		readFully(in, p, 0, n);
		return p;
	}

	static void readFully(InputStream in, byte[] b, int off, int n) throws IOException {
		while (n > 0) {
			int r = in.read(b, off, n);
			if (r < 0) {
				throw new IOException("connection closed inside a frame");
			}
			off += r;
			n -= r;
		}
	}

	/** XOR fold of {@code data[off..off+len)} into {@code size} bytes (HexinMidlet.VerifyData / SetDefDesKey). */
	static byte[] xorFold(byte[] data, int off, int len, int size) {
		byte[] r = new byte[size];
		for (int i = 0; i < len; i++) {
			r[i % size] ^= data[off + i];
		}
		return r;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(Character.forDigit((b[i] >> 4) & 15, 16)).append(Character.forDigit(b[i] & 15, 16));
		}
		return sb.toString();
	}
}
