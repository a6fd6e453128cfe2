// Stand-in for the Hexin quote and trading server (test stub): the server half of the client's RSA / DES crypto.
package hexinstub;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * RSA: the client (HexinMidlet.GetRsa + RsaCipher) pads the body as 00 02 (random nonzero bytes) 00 data to 64 bytes and sends
 * m^65537 mod n, the modulus read from /pubkey.png at offset 194; the private half is read here from
 * stubs/keys/rsa-private.txt. DES: the client's app.Des is two-key triple DES (K1 K2 K1), ECB, no padding.
 */
public final class Crypto {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private BigInteger n;
	private BigInteger d;
	private final byte[] secret;
	final String keyInfo;

	public Crypto(File keyFile, String secret) {
		this.secret = secret.getBytes(UTF8);
		String info;
		try {
			if (keyFile != null && keyFile.isFile()) {
				load(keyFile);
				info = "RSA private key " + n.bitLength() + " bit from " + keyFile;
			} else {
				info = "no RSA private key (" + keyFile + " missing): RSA requests cannot be decrypted";
			}
		} catch (Exception e) {
			n = null;
			d = null;
			info = "RSA private key " + keyFile + " unreadable: " + e;
		}
		keyInfo = info;
	}

	boolean hasRsa() {
		return n != null && d != null;
	}

	/** Reads the private key: key=value lines modulus=HEX and privateExponent=HEX; '#' starts a comment line. */
	private void load(File f) throws Exception {
		for (String line : new String(Files.readAllBytes(f.toPath()), UTF8).split("\r?\n")) {
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq < 0) {
				continue;
			}
			String k = line.substring(0, eq).trim();
			BigInteger v = new BigInteger(line.substring(eq + 1).trim(), 16);
			if (k.equals("modulus")) {
				n = v;
			} else if (k.equals("privateExponent")) {
				d = v;
			}
		}
		if (n == null || d == null) {
			throw new IOException("no modulus / private exponent found");
		}
	}

	/** Undoes RsaCipher.encrypt: c^d mod n, 64 bytes, strip 00 02 padding up to the first 00. Null if it does not fit. */
	public byte[] rsaDecrypt(byte[] c, int off, int len) {
		if (!hasRsa() || len <= 0) {
			return null;
		}
		byte[] cb = new byte[len];
		System.arraycopy(c, off, cb, 0, len);
		byte[] m = new BigInteger(1, cb).modPow(d, n).toByteArray();
		int size = (n.bitLength() + 7) / 8;
		byte[] block = new byte[size];
		if (m.length > size) {
			System.arraycopy(m, m.length - size, block, 0, size);
		} else {
			System.arraycopy(m, 0, block, size - m.length, m.length);
		}
		if (block[0] != 0 || block[1] != 2) {
			return null;
		}
		int i = 2;
		while (i < size && block[i] != 0) {
			i++;
		}
		if (i >= size) {
			return null;
		}
		byte[] plain = new byte[size - i - 1];
		System.arraycopy(block, i + 1, plain, 0, plain.length);
		return plain;
	}

	/** Two-key triple DES, ECB, no padding, in place over {@code len} bytes (a multiple of 8). */
	public static void des(byte[] key16, byte[] data, int off, int len, boolean encrypt) {
		if (len % 8 != 0) {
			throw new IllegalArgumentException("DES length " + len + " is not a multiple of 8");
		}
		try {
			byte[] k = new byte[24];
			System.arraycopy(key16, 0, k, 0, 16);
			System.arraycopy(key16, 0, k, 16, 8);
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
			byte[] out = c.doFinal(data, off, len);
			System.arraycopy(out, 0, data, off, len);
		} catch (Exception e) {
			throw new IllegalStateException("DESede unavailable: " + e, e);
		}
	}

	/** HMAC-SHA1 of {@code text} under the server secret (passports and per-passport DES keys). */
	byte[] mac(String text) {
		try {
			Mac m = Mac.getInstance("HmacSHA1");
			m.init(new SecretKeySpec(secret, "HmacSHA1"));
			return m.doFinal(text.getBytes(UTF8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Passport handed out at login: "HXP1:" + account + ":" + 16 hex chars of HMAC; verifiable without server state. */
	String passportFor(String account) {
		return "HXP1:" + account + ":" + Wire.hex(mac("passport:" + account)).substring(0, 16);
	}

	/** Account of a passport this server (with the same secret) issued, or null. */
	String accountOf(byte[] passport) {
		if (passport == null || passport.length == 0) {
			return null;
		}
		String p = new String(passport, UTF8);
		if (!p.startsWith("HXP1:")) {
			return null;
		}
		int c = p.lastIndexOf(':');
		if (c <= 5) {
			return null;
		}
		String account = p.substring(5, c);
		return passportFor(account).equals(p) ? account : null;
	}

	/**
	 * The DES session key handed to a passport holder: derived from the passport and the server secret, so it
	 * survives server restarts as the client's copy in RMS "DesKey" does.
	 */
	byte[] desKeyFor(String passport) {
		byte[] h = mac("des:" + passport);
		byte[] k = new byte[16];
		System.arraycopy(h, 0, k, 0, 16);
		return k;
	}

	static byte[] utf8(String s) {
		return s.getBytes(UTF8);
	}
}
