package app;

import java.math.BigInteger;

/**
 * BigNumber.java
 * 大整数: the java.math.BigInteger subset RsaCipher uses (HexinMidlet.GetRsa builds the key with it).
 * CLDC has no java.math; the emulator runs on a full JRE, so every call is handed on to BigInteger.
 */
public final class BigNumber {
	private final BigInteger value;

	// signum 1 + unsigned big-endian magnitude
	public BigNumber(int signum, byte[] magnitude) {
		this.value = new BigInteger(signum, magnitude);
	}

	// two's-complement big-endian bytes
	public BigNumber(byte[] bytes) {
		this.value = new BigInteger(bytes);
	}

	private BigNumber(BigInteger value) {
		this.value = value;
	}

	public final int bitLength() {
		return this.value.bitLength();
	}

	public final BigNumber modPow(BigNumber exponent, BigNumber modulus) {
		return new BigNumber(this.value.modPow(exponent.value, modulus.value));
	}

	// two's-complement big-endian, with a leading 0 byte when the top bit is set
	public final byte[] toByteArray() {
		return this.value.toByteArray();
	}
}
