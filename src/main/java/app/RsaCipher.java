package app;

import java.math.BigInteger;
import java.util.Random;

public final class RsaCipher {
    private static final Random random = new Random();
    private BigInteger modulus;
    private BigInteger exponent;
    private boolean fixedLength;

    public final void init(boolean forEncryption, BigInteger key, BigInteger exp) {
        this.modulus = key;
        this.exponent = exp;
        this.fixedLength = true;
    }

    private int maxInputLength() {
        int bitLength = this.modulus.bitLength();
        return this.fixedLength ? (bitLength + 7) / 8 - 1 : (bitLength + 7) / 8;
    }

    private int maxOutputLength() {
        int bitLength = this.modulus.bitLength();
        return this.fixedLength ? (bitLength + 7) / 8 : (bitLength + 7) / 8 - 1;
    }

    public final byte[] encrypt(byte[] input, int offset, int length) {
        int inpLen = (offset + length);
        int inpOff = offset;
        byte[] paddedInput = new byte[256];
        length = inpLen - offset;
        if (length + 11 > 64) {
            return null;
        } else {
            paddedInput[0] = 0;
            paddedInput[1] = 2;

            byte[] bytes;
            int inLen;
            RsaCipher engine;
            for (inLen = 2; inLen < 64 - length - 1; paddedInput[inLen++] = (byte) (1 + random.nextInt(255))) {
                ;
            }

            paddedInput[inLen++] = 0;
            System.arraycopy(input, inpOff, paddedInput, inLen, length);
            inpLen = 64;
            offset = 0;
            bytes = paddedInput;
            engine = this;
            if (64 > this.maxInputLength() + 1) {
                return null;
            } else if (64 == this.maxInputLength() + 1 && (bytes[0] & 128) != 0) {
                return null;
            } else {
                byte[] block;
                if (64 != bytes.length) {
                    block = new byte[64];
                    System.arraycopy(bytes, 0, block, 0, 64);
                } else {
                    block = bytes;
                }

                BigInteger message = new BigInteger(1, block);
                byte[] resultBytes = message.modPow(engine.exponent, engine.modulus).toByteArray();
                if (engine.fixedLength) {
                    if (resultBytes[0] == 0 && resultBytes.length > engine.maxOutputLength()) {
                        bytes = new byte[resultBytes.length - 1];
                        System.arraycopy(resultBytes, 1, bytes, 0, bytes.length);
                        return bytes;
                    } else if (resultBytes.length < engine.maxOutputLength()) {
                        bytes = new byte[engine.maxOutputLength()];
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
