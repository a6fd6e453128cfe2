/*
 * Encrypts one short message with a raw RSA public-key operation after PKCS#1 v1.5 type-2 padding
 * into a 64-byte block. init must be called first to set the modulus and exponent. encrypt returns
 * a ciphertext exactly as long as the modulus in bytes, or null when the input or the key size
 * does not fit.
 */
package app;

import java.math.BigInteger;
import java.util.Random;

public final class RsaCipher {
    private static final Random random = new Random();
    private BigInteger modulus;
    private BigInteger exponent;
    private boolean fixedLength;

    /**
     * Each call sets fixedLength to true, so encrypt always normalises the output length.
     */
    public final void init(boolean forEncryption, BigInteger modulus, BigInteger exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
        this.fixedLength = true;
    }

    /**
     * The modulus byte length rounded up, minus one in fixed-length mode; a 512-bit modulus gives
     * 63.
     */
    private int maxInputLength() {
        int bitLength = this.modulus.bitLength();
        return this.fixedLength ? (bitLength + 7) / 8 - 1 : (bitLength + 7) / 8;
    }

    private int maxOutputLength() {
        int bitLength = this.modulus.bitLength();
        return this.fixedLength ? (bitLength + 7) / 8 : (bitLength + 7) / 8 - 1;
    }

    /**
     * The payload may be at most 53 bytes (64 minus 11 bytes of padding), and longer input returns
     * null.
     */
    public final byte[] encrypt(byte[] input, int offset, int length) {
        byte[] paddedInput = new byte[256];
        if (length + 11 > 64) {
            return null;
        } else {
            paddedInput[0] = 0;
            paddedInput[1] = 2;

            byte[] bytes;
            int pos;
            // Fills positions 2 through 64-length-2 with random bytes from 1 to 255, so the
            // padding has no zero bytes. For length 20 that is positions 2–42, with the zero
            // separator at 43 and the payload at 44–63.
            for (pos = 2; pos < 64 - length - 1; paddedInput[pos++] = (byte) (1 + random.nextInt(255))) {
                ;
            }

            paddedInput[pos++] = 0;
            System.arraycopy(input, offset, paddedInput, pos, length);
            bytes = paddedInput;
            // The modulus must be at least 64 bytes long, or encrypt returns null.
            if (64 > this.maxInputLength() + 1) {
                return null;
            } else if (64 == this.maxInputLength() + 1 && (bytes[0] & 128) != 0) {
                return null;
            } else {
                byte[] block;
                // Only the first 64 bytes of the 256-byte buffer form the block.
                if (64 != bytes.length) {
                    block = new byte[64];
                    System.arraycopy(bytes, 0, block, 0, 64);
                } else {
                    block = bytes;
                }

                BigInteger message = new BigInteger(1, block);
                byte[] resultBytes = message.modPow(this.exponent, this.modulus).toByteArray();
                if (this.fixedLength) {
                    // toByteArray may add a leading sign byte or drop leading zero bytes. For a
                    // 512-bit modulus, a 65-byte result loses its leading 0 and a 62-byte result
                    // is left-padded with zeros to 64.
                    if (resultBytes[0] == 0 && resultBytes.length > this.maxOutputLength()) {
                        bytes = new byte[resultBytes.length - 1];
                        System.arraycopy(resultBytes, 1, bytes, 0, bytes.length);
                        return bytes;
                    } else if (resultBytes.length < this.maxOutputLength()) {
                        bytes = new byte[this.maxOutputLength()];
                        System.arraycopy(resultBytes, 0, bytes, bytes.length - resultBytes.length, resultBytes.length);
                        return bytes;
                    } else {
                        return resultBytes;
                    }
                } else if (resultBytes[0] == 0) {
                    bytes = new byte[resultBytes.length - 1];
                    System.arraycopy(resultBytes, 1, bytes, 0, bytes.length);
                    return bytes;
                } else {
                    return resultBytes;
                }
            }
        }
    }
}
