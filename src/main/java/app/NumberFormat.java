/*
 * Converts between packed 32-bit numbers, fixed-point longs in ten-thousandths and display
 * strings, and also holds small parsing and drawing helpers. A packed int keeps a 27-bit magnitude
 * in bits 0–26, a negative flag in bit 27 and a 3-bit scale in bits 28–30. Bit 31 decides whether
 * that scale counts places after the point or trailing zeros. decodeFixed and parseFixed both
 * produce 1/10000 units, which formatDecimal prints when given scale 4. The remaining statics are
 * separate helpers for CRLF line reading, tag extraction, triangle arrows and a two-colour
 * gradient.
 */
package app;

import javax.microedition.lcdui.Graphics;

public final class NumberFormat {
    /**
     * Index n holds 10^n for n from 0 to 15; callers use scales and exponents as indices.
     */
    public static final long[] powersOfTen = new long[]{
        1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L, 100000000L, 1000000000L, 10000000000L, 100000000000L,
        1000000000000L, 10000000000000L, 100000000000000L, 1000000000000000L
    };

    private static boolean isNegative(int packed) {
        return (packed & 134217728) != 0;
    }

    /**
     * The result is in 1/10000 units: the signed magnitude is scaled by 10^(4+scale), or by
     * 10^(4-scale) when bit 31 is set. Example: magnitude 1234, scale 2, bit 31 set gives exponent
     * 2 and 123400, that is 12.34. A packed value of -1 decodes to 0.
     */
    public static long decodeFixed(int packed, int digits) {
        long value;
        if (packed == -1) {
            value = 0L;
        } else {
            value = (packed & 134217728) == 0 ? (packed & 134217727) : -(packed & 134217727);
            int exponent;
            if ((packed & -2147483648) == 0) {
                exponent = 4 + ((packed & 1879048192) >> 28);
            } else {
                exponent = 4 - ((packed & 1879048192) >> 28);
            }

            // Because scale is 0–7, exponent runs from -3 to 11. Zero takes the division branch
            // and divides by 1.
            if (exponent > 0) {
                value *= powersOfTen[exponent];
            } else {
                value /= powersOfTen[-exponent];
            }
        }

        return value;
    }

    /**
     * Clears and reuses the given buffer, or makes a new one, and returns it. Integer.MIN_VALUE
     * gives an empty buffer.
     */
    public static StringBuffer formatFixed(int packed, StringBuffer buffer) {
        if (buffer == null) {
            buffer = new StringBuffer();
        }

        buffer.setLength(0);
        if (packed == Integer.MIN_VALUE) {
            return buffer;
        } else {
            int scale = (packed & 1879048192) >> 28;
            int magnitude = packed & 134217727;
            boolean fractional = (packed & -2147483648) != 0;
            int pos;
            if (fractional) {
                int remaining;
                if (isNegative(packed)) {
                    buffer.append('-');
                }

                // Appends one leading zero for each power from 10^scale downward that exceeds
                // magnitude, so a value below 1 gets a zero before the point. For magnitude 5 and
                // scale 2 this appends "00".
                for (pos = scale; pos >= 0 && powersOfTen[pos] > magnitude; --pos) {
                    buffer.append('0');
                }

                // Appending magnitude*10 adds a spare last digit for the shift loop to overwrite.
                // For magnitude 1234 and scale 2 the buffer goes "12340", "12344", "12334" and
                // then "12.34"; for magnitude 5, "0050" ends as "0.05".
                buffer.append(magnitude * 10);
                pos = buffer.length() - 1;

                // Shift the last digits right to make room for the decimal point
                for (remaining = scale; remaining > 0; --remaining) {
                    buffer.setCharAt(pos, buffer.charAt(pos - 1));
                    --pos;
                }

                buffer.setCharAt(pos, '.');
            } else {
                // With bit 31 clear, scale counts trailing zeros, so magnitude 12 with scale 3
                // prints "12000".
                buffer.append(isNegative(packed) ? -magnitude : magnitude);

                for (pos = 0; pos < scale; ++pos) {
                    buffer.append('0');
                }
            }

            return buffer;
        }
    }

    /**
     * value counts units of 10^-scale and is printed rounded half up to decimals places. Example:
     * value 123456, scale 4, decimals 2 gives whole 12 and fraction 3456; adding 50 makes 3506,
     * printed as "12.35".
     */
    public static String formatDecimal(long value, int scale, int decimals) {
        String result = "";
        long whole = value / powersOfTen[scale];
        long fraction = value % powersOfTen[scale];
        // Java's % keeps the dividend's sign. Testing fraction as well catches values between -1
        // and 0, where whole is 0, so the minus sign is still emitted once.
        if (whole < 0L || fraction < 0L) {
            whole = 0L - whole;
            fraction = 0L - fraction;
            result = result + "-";
        }

        if (scale > decimals) {
            fraction += 5L * powersOfTen[scale - decimals - 1];
        }

        // Rounding carried into the whole part
        if (fraction >= powersOfTen[scale]) {
            // Example: 19999 at scale 4 with 2 decimals rounds the fraction to 10049, so whole
            // becomes 2, fraction becomes 49, and padFraction prints "00".
            ++whole;
            fraction -= powersOfTen[scale];
        }

        result = result + String.valueOf(whole);
        // With no decimals the point is left out, and padFraction returns an empty string.
        if (decimals != 0) {
            result = result + ".";
        }

        result = result + padFraction(fraction, scale, decimals);
        return result;
    }

    /**
     * Parses an optional leading minus, digits and at most one point into 1/10000 units: "12.5"
     * gives 125000 and "-3.2" gives -32000. Fraction digits past the fourth are dropped without
     * rounding. Null, empty text or any other character returns 0.
     */
    public static long parseFixed(String text) {
        if (text != null && text.length() != 0) {
            boolean invalid = false;

            int index;
            char ch;
            for (index = 0; index < text.length(); ++index) {
                ch = text.charAt(index);
                // A character passes if it is a digit, the first point in a text that is not just
                // ".", or a minus at index 0.
                if ((ch < '0' || ch > '9') && (ch != '.' || index == 0 && index == text.length() - 1 || text.indexOf('.') != index) && (ch != '-' || index != 0)) {
                    invalid = true;
                    break;
                }
            }

            if (invalid) {
                return 0L;
            } else {
                int sign = 1;
                if (text.charAt(0) == '-') {
                    sign = -1;
                    // The minus is stripped so parseWhole and the fraction see digits only. A lone
                    // "-" leaves empty text, which parses as 0.
                    text = text.substring(1);
                }

                int dotIndex;
                if ((dotIndex = text.indexOf(".")) < 0) {
                    return sign * parseWhole(text);
                } else {
                    long signValue = sign;
                    long wholePart = parseWhole(text.substring(0, dotIndex));
                    String fractionText;
                    long fractionPart;
                    if ((fractionText = text.substring(dotIndex + 1, text.length())) != null && fractionText.length() != 0) {
                        // Fraction is normalised to exactly four digits
                        StringBuffer digits = new StringBuffer(fractionText);

                        while (digits.length() < 4) {
                            digits.append("0");
                        }

                        while (4 < digits.length()) {
                            digits.deleteCharAt(digits.length() - 1);
                        }

                        fractionPart = Integer.parseInt(digits.toString());
                    } else {
                        fractionPart = 0L;
                    }

                    // The sign applies to the whole part and the fraction together.
                    return signValue * (wholePart + fractionPart);
                }
            }
        } else {
            return 0L;
        }
    }

    /**
     * Scales the whole part by 10000. Integer.parseInt throws NumberFormatException for a whole
     * part beyond int range.
     */
    private static long parseWhole(String text) {
        if (text != null && text.length() != 0) {
            int whole = Integer.parseInt(text);
            return 10000L * whole;
        } else {
            return 0L;
        }
    }

    /**
     * Pads fraction on the left with zeros to scale digits, pads it on the right to decimals
     * digits, then keeps the first decimals digits. Fraction 49 at scale 4 becomes "0049", and
     * with 2 decimals the result is "00".
     */
    private static String padFraction(long fraction, int scale, int decimals) {
        StringBuffer result = new StringBuffer();
        StringBuffer digits = new StringBuffer();
        digits.append(fraction);

        int i;
        for (i = 0; i < scale - digits.length(); ++i) {
            result.append("0");
        }

        result.append(fraction);

        for (i = result.length(); i < decimals; ++i) {
            result.append("0");
        }

        return result.toString().substring(0, decimals);
    }

    /**
     * Copies text from start up to the next CRLF into buffer, or up to end if none is found, and
     * returns the index just past the CRLF. The search is not bounded by end, and with no CRLF the
     * result is end+2.
     */
    public static final int readLine(StringBuffer buffer, String text, int start, int end) {
        buffer.setLength(0);
        int lineEnd;
        if ((lineEnd = text.indexOf("\r\n", start)) < 0) {
            lineEnd = end;
        }
        if (lineEnd > start) {
            buffer.append(text.substring(start, lineEnd));
        }

        return lineEnd + 2;
    }

    /**
     * Reads 2-byte units as chars until LF or CRLF and returns the position just past the
     * terminator, or the stop position if end comes first. A CR not followed by LF stays in the
     * line together with the char after it.
     */
    public static final int readLineBytes(StringBuffer buffer, byte[] bytes, int start, int end) {
        buffer.setLength(0);
        int pos = start;
        while (pos < end) {
            char ch = (char) PacketBuffer.readLittleEndian(bytes, pos, 2);
            pos += 2;
            switch (ch) {
                case '\n':
                    return pos;
                case '\r': {
                    char next = (char) PacketBuffer.readLittleEndian(bytes, pos, 2);
                    pos += 2;
                    if (next == '\n') {
                        return pos;
                    }
                    buffer.append('\r');
                    buffer.append(next);
                    continue;
                }
                default: {
                    buffer.append(ch);
                    continue;
                }
            }
        }

        return pos;
    }

    /**
     * Fills a triangle one vertical line per column, starting at the 1-pixel tip at (x, y) and
     * growing 2 pixels per column. For size 3 the columns are 1, 3 and 5 pixels tall; true grows
     * toward larger x and false toward smaller x.
     */
    public static final void drawLeftRightArrow(Graphics g, boolean right, int x, int y, int size) {
        int column;
        int span;
        if (right) {
            for (column = x; column < x + size; ++column) {
                span = 2 * (column - x) + 1;
                g.drawLine(column, y - span / 2, column, y + span / 2);
            }
        } else {
            for (column = x; column > x - size; --column) {
                // span is negative here, and integer division truncates toward zero (-1/2 is 0,
                // -3/2 is -1), so the heights are again 1, 3, 5.
                span = 2 * (column - x) - 1;
                g.drawLine(column, y - span / 2, column, y + span / 2);
            }
        }
    }

    /**
     * The same triangle turned on its side: horizontal rows widen from the tip at (x, y), downward
     * when down is true and upward otherwise.
     */
    public static final void drawUpDownArrow(Graphics g, boolean down, int x, int y, int size) {
        int row;
        int span;
        if (down) {
            for (row = y; row < y + size; ++row) {
                span = 2 * (row - y) + 1;
                g.drawLine(x - span / 2, row, x + span / 2, row);
            }
        } else {
            for (row = y; row > y - size; --row) {
                span = 2 * (row - y) - 1;
                g.drawLine(x - span / 2, row, x + span / 2, row);
            }
        }
    }

    /**
     * Draws one horizontal line per row, each width+1 pixels long, blending the two colours.
     * fromColor's weight falls from 80% at the top to 0 at 80% of the height, then rises again;
     * with height 10, row 0 is 80/20, row 8 is 0/100 and row 9 is 10/90.
     */
    public static void fillGradient(Graphics g, int x, int y, int width, int height, boolean vertical, int fromColor, int toColor, int flags) {
        int fromRed = fromColor >> 16 & 255;
        int fromGreen = fromColor >> 8 & 255;
        int fromBlue = fromColor & 255;
        int toRed = toColor >> 16 & 255;
        int toGreen = toColor >> 8 & 255;
        int toBlue = toColor & 255;

        for (int row = 0; row < height; ++row) {
            int fromWeight = Math.abs(80 - row * 100 / height);
            int toWeight = 100 - fromWeight;
            g.setColor((fromRed * fromWeight + toRed * toWeight) / 100, (fromGreen * fromWeight + toGreen * toWeight) / 100,
                    (fromBlue * fromWeight + toBlue * toWeight) / 100);
            g.drawLine(x, row + y, width + x, row + y);
        }
    }

    /**
     * XORs each even-index byte with 36 in place and returns the same array, leaving odd indices
     * unchanged. Null returns null, and applying it twice restores the input.
     */
    public static final byte[] xorBytes(byte[] bytes) {
        if (bytes != null) {
            int i = 0;

            while (i < bytes.length) {
                bytes[i] ^= 36;
                i += 2;
            }
        }

        return bytes;
    }

    /**
     * Throws StringIndexOutOfBoundsException when delimiter does not occur at or after start,
     * because indexOf then returns -1.
     */
    public static final String substringUntil(String text, int start, String delimiter) {
        int end = text.indexOf(delimiter, start);
        return text.substring(start, end);
    }

    /**
     * Returns the text between the first opening tag and the next closing tag; for "<a>1</a>" and
     * tag "a" that is "1". Returns null when either tag is missing or the content is empty.
     */
    public static final String extractTag(String text, String tag) {
        String openTag = "<" + tag + ">";
        String closeTag = "</" + tag + ">";
        int start = text.indexOf(openTag) + openTag.length();
        int end = text.indexOf(closeTag, start);
        // start below openTag.length() means the indexOf for the opening tag returned -1.
        return start >= openTag.length() && end >= 0 && end > start ? text.substring(start, end) : null;
    }

    /**
     * Like extractTag, but the search for the opening tag begins at index from.
     */
    public static final String extractTagFrom(String text, String tag, int from) {
        String openTag = "<" + tag + ">";
        String closeTag = "</" + tag + ">";
        int start = text.indexOf(openTag, from) + openTag.length();
        int end = text.indexOf(closeTag, start);
        return start >= openTag.length() && end >= 0 && end > start ? text.substring(start, end) : null;
    }
}
