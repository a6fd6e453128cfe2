package app;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Des.java
 * 数据加密: the block cipher of the DES-flagged packets (HexinMidlet, PacketBuffer) and of the
 * "userinfo" record (UserInfo): two-key triple DES, keys K1 = key[0..8), K2 = key[8..16),
 * encrypt-decrypt-encrypt with K1,K2,K1, ECB, no padding.
 * crypt() works in place on whole 8-byte blocks; a tail shorter than 8 bytes is left as it is
 * (PacketBuffer.send pads packet bodies to a multiple of 8 first).
 * CLDC has no cipher; the emulator runs on a full JRE, so javax.crypto (DESede) does the work.
 */
public final class Des {
	private byte[] key;
	private SecretKeySpec secretKey;

	// only the first 16 bytes of the key are used
	public Des(byte[] key) {
		this.setKey(key);
	}

	// the 16-byte key, or null when none was set
	public final byte[] getKey() {
		return this.key;
	}

	public final void setKey(byte[] key) {
		if (key == null || key.length < 16) {
			this.key = null;
			this.secretKey = null;
			return;
		}
		this.key = new byte[16];
		System.arraycopy(key, 0, this.key, 0, 16);
		byte[] material = new byte[24];  // K1 K2 K1
		System.arraycopy(this.key, 0, material, 0, 16);
		System.arraycopy(this.key, 0, material, 16, 8);
		this.secretKey = new SecretKeySpec(material, "DESede");
	}

	public final void crypt(byte[] data, int offset, int length, boolean encrypt) {
		if (length > data.length - offset) {
			length = data.length - offset;
		}
		length &= ~7;
		if (this.secretKey == null || length <= 0) {
			return;
		}
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, this.secretKey);
			cipher.doFinal(data, offset, length, data, offset);
		} catch (Exception e) {
		}
	}
}
