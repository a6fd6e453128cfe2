package app;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

import hexinstub.Crypto;

/** The client's RSA (/pubkey.png + RsaCipher + BigNumber) and DES (Des) against the stub server's halves (JOBS §4). */
public class CryptoTest {
	private final Random random = new Random(7);

	@Test
	public void rsaRequestsDecryptWithTheServersPrivateKey() throws Exception {
		MeHost.init();
		HexinMidlet midlet = new HexinMidlet();
		Crypto server = new Crypto(new File("stubs/keys/rsa-private.txt"), "test");
		// every body length RsaCipher takes, many times: some ciphertexts have leading zero bytes (the short-result branch)
		for (int i = 0; i < 1500; i++) {
			int len = i % 54;
			byte[] buf = new byte[len + 3];
			random.nextBytes(buf);
			byte[] c = midlet.RSAPublicEncrypt(buf, 3, len);
			assertEquals(64, c.length);
			assertArrayEquals("length " + len, Arrays.copyOfRange(buf, 3, 3 + len), server.rsaDecrypt(c, 0, 64));
		}
		assertNull("a body over 53 bytes cannot go RSA", midlet.RSAPublicEncrypt(new byte[54], 0, 54));
	}

	@Test
	public void desBlocksMatchTheServersTripleDes() {
		byte[] key = new byte[16];
		random.nextBytes(key);
		byte[] plain = new byte[8 * 9];
		random.nextBytes(plain);
		Des des = new Des(key);
		byte[] data = plain.clone();
		des.crypt(data, 0, data.length, true);
		assertFalse(Arrays.equals(plain, data));
		Crypto.des(key, data, 0, data.length, false);
		assertArrayEquals(plain, data);
		Crypto.des(key, data, 0, data.length, true);
		des.crypt(data, 0, data.length, false);
		assertArrayEquals(plain, data);
		// a tail short of a block stays as it is (UserInfo's record is not padded)
		data = Arrays.copyOf(plain, 13);
		des.crypt(data, 0, 13, true);
		assertArrayEquals(Arrays.copyOfRange(plain, 8, 13), Arrays.copyOfRange(data, 8, 13));
		des.crypt(data, 0, 13, false);
		assertArrayEquals(Arrays.copyOf(plain, 13), data);
	}
}
