package app;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import hexinstub.Crypto;

/** The client's RSA (/pubkey.png + RsaCipher + java.math.BigInteger) against the stub server's private key. */
public class CryptoTest {
	@Test
	public void rsaRequestsDecryptWithTheServersPrivateKey() throws Exception {
		MeHost.init();
		HexinMidlet midlet = new HexinMidlet();
		Crypto server = new Crypto(new File("stubs/keys/rsa-private.txt"), "test");
		byte[] longest = new byte[53];
		Arrays.fill(longest, (byte) 0x5A);
		// an empty body, one byte, the longest body
		byte[][] bodies = { {}, { 33 }, longest };
		for (int i = 0; i < bodies.length; i++) {
			byte[] c = midlet.RSAPublicEncrypt(bodies[i], 0, bodies[i].length);
			assertEquals(64, c.length);
			assertArrayEquals(bodies[i], server.rsaDecrypt(c, 0, 64));
		}
		assertFalse("random padding: the same body encrypts differently each time",
				Arrays.equals(midlet.RSAPublicEncrypt(bodies[1], 0, 1), midlet.RSAPublicEncrypt(bodies[1], 0, 1)));
		byte[] c = null;	// a ciphertext that starts with a zero byte (the short-result branch): about one in 256
		for (int i = 0; i < 5000 && (c == null || c[0] != 0); i++) {
			c = midlet.RSAPublicEncrypt(bodies[1], 0, 1);
		}
		assertEquals(0, c[0]);
		assertArrayEquals(bodies[1], server.rsaDecrypt(c, 0, 64));
		assertNull("a body over 53 bytes cannot go RSA", midlet.RSAPublicEncrypt(new byte[54], 0, 54));
	}
}
