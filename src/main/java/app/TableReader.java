/*
 * Decodes one table block from a byte array into per-row cell arrays. parseTable reads a fixed
 * header and one descriptor per column, then fills either formatted text cells with colors (kind
 * 1, through readTextCells) or packed numbers as chars (kind 2, unpacked inline). ensureCapacity
 * runs between those steps, moving the row window and growing the arrays, so successive blocks
 * collect in the same arrays until reset empties them; reset and parseTable are both synchronized.
 */
package app;

public class TableReader {
    protected byte kind;
    protected short majorVersion;
    protected short minorVersion;
    protected int rowCount;
    protected int startRow;
    protected short dataSize;
    protected short blockSize;
    protected short columnCount;
    /**
     * Per-column descriptors of the last block: bits 12–14 of a kind select the cell encoding;
     * width counts bytes for text cells and bits for packed cells.
     */
    protected char[] columnKinds;
    protected int[] columnWidths;
    protected int[] columnDecimals;
    public String[][] cellText;
    public int[][] cellColors;
    public char[][] cellValues;
    /**
     * Row window covered by the parsed blocks; -2 after reset marks it empty.
     */
    public int minRow;
    public int maxRow;
    /**
     * Bytes between the end of the column descriptors and start+dataSize, or null when there are
     * none.
     */
    public byte[] trailer;
    /**
     * Indexed by bit position; parseTable ANDs one entry of each to keep a slice of a byte, and
     * columnMask uses lowMasks for a width's leftover bits.
     */
    private static final byte[] lowMasks = new byte[]{0, 1, 3, 7, 15, 31, 63, 127, -1};
    private static final byte[] highMasks = new byte[]{-1, -2, -4, -8, -16, -32, -64, -128, 0};

    public TableReader() {
        this.reset();
    }

    public final int getColumnCount() {
        return this.columnCount;
    }

    public final int getRowCount() {
        return this.rowCount;
    }

    public final int getStartRow() {
        return this.startRow;
    }

    /**
     * Two signature bytes pick kind 1 or 2; anything else sets kind 0 and fails. Then come a major
     * digit byte, a separator byte and a minor digit byte, and each digit less 48 must land in
     * 0–9. kind stays set even when the version part is rejected.
     */
    public final boolean parseHeader(byte[] data, int offset) {
        if (data[offset] == 116 && data[offset + 1] == 98) {
            this.kind = 1;
        } else {
            if (data[offset] != 99 || data[offset + 1] != 118) {
                this.kind = 0;
                return false;
            }

            this.kind = 2;
        }

        offset += 2;
        this.majorVersion = (short) (data[offset++] - 48);
        if (data[offset++] != 46) {
            return false;
        } else {
            this.minorVersion = (short) (data[offset] - 48);
            return this.majorVersion >= 0 && this.minorVersion >= 0 && this.majorVersion <= 9 && this.minorVersion <= 9;
        }
    }

    public final byte getKind() {
        return this.kind;
    }

    /**
     * Clears the cells and the row window but keeps the column descriptors, the counts and the
     * trailer.
     */
    public synchronized void reset() {
        this.cellText = null;
        this.cellColors = null;
        this.cellValues = null;
        this.minRow = -2;
        this.maxRow = -2;
        this.kind = 0;
    }

    /**
     * distance is how far the new block's end lies from minRow. If that exceeds the window span
     * plus rowCount, the window restarts at the new block; otherwise it widens to cover both.
     * After reset (-2, -2), a block at row 0 with 10 rows gives 12 > 0+10, so the window becomes
     * 0..10. A next block at row 10 with 10 rows gives 20, which is not above 10+10, so the window
     * widens to 0..20.
     */
    protected void ensureCapacity() {
        int endRow = this.startRow + this.rowCount;
        int distance = endRow > this.minRow ? endRow - this.minRow : this.minRow - endRow;
        if (distance > this.maxRow - this.minRow + this.rowCount) {
            this.minRow = this.startRow;
            this.maxRow = this.startRow + this.rowCount;
        } else {
            this.minRow = this.startRow <= this.minRow ? this.startRow : this.minRow;
            this.maxRow = endRow > this.maxRow ? endRow : this.maxRow;
        }

        // Arrays are indexed by absolute row up to endRow. When one is too short it is reallocated
        // with the existing rows copied in; arrays never shrink.
        if (this.kind == 1) {
            if (this.cellText != null && this.cellColors != null) {
                if (this.cellText.length < endRow) {
                    String[][] texts = new String[endRow][this.columnCount];
                    int[][] colors = new int[endRow][this.columnCount];

                    for (int row = 0; row < this.cellText.length; ++row) {
                        for (int col = 0; col < this.columnCount; ++col) {
                            texts[row][col] = this.cellText[row][col];
                            colors[row][col] = this.cellColors[row][col];
                        }
                    }

                    this.cellText = texts;
                    this.cellColors = colors;
                }
            } else {
                this.cellText = new String[endRow][this.columnCount];
                this.cellColors = new int[endRow][this.columnCount];
            }
        } else if (this.kind == 2) {
            if (this.cellValues == null) {
                this.cellValues = new char[endRow][this.columnCount];
            } else if (this.cellValues.length < endRow) {
                char[][] values = new char[endRow][this.columnCount];

                for (int row = 0; row < this.cellValues.length; ++row) {
                    for (int col = 0; col < this.columnCount; ++col) {
                        values[row][col] = this.cellValues[row][col];
                    }
                }

                this.cellValues = values;
            }
        }

    }

    /**
     * Returns 0 on every path; errors show only through the dialog in the catch. After the six
     * header bytes come little-endian fields: 4-byte row count, 4 bytes this code skips, 4-byte
     * start row, then 2-byte dataSize, blockSize and columnCount, so column descriptors begin 24
     * bytes after start.
     */
    public synchronized int parseTable(byte[] data, int offset) {
        int stage = 0;

        try {
            int start = offset;
            stage = 1;
            if (!this.parseHeader(data, offset)) {
                return 0;
            }

            offset += 6;
            stage = 2;
            this.rowCount = PacketBuffer.readLittleEndian(data, offset, 4);
            offset += 4;
            offset += 4;
            this.startRow = PacketBuffer.readLittleEndian(data, offset, 4);
            offset += 4;
            this.dataSize = (short) PacketBuffer.readLittleEndian(data, offset, 2);
            offset += 2;
            this.blockSize = (short) PacketBuffer.readLittleEndian(data, offset, 2);
            offset += 2;
            this.columnCount = (short) PacketBuffer.readLittleEndian(data, offset, 2);
            offset += 2;
            stage = 3;
            // For packed tables, a start row of -1 continues at maxRow, after the rows already
            // held.
            if (this.startRow == -1 && this.kind != 1) {
                this.startRow = this.maxRow;
            }

            this.columnKinds = new char[this.columnCount];
            this.columnWidths = new int[this.columnCount];
            this.columnDecimals = new int[this.columnCount];
            stage = 4;

            // Each descriptor takes four bytes: a 2-byte kind, a 1-byte width and a 1-byte
            // decimals count.
            for (int col = 0; col < this.columnCount; ++col) {
                this.columnKinds[col] = (char) PacketBuffer.readLittleEndian(data, offset, 2);
                offset += 2;
                this.columnWidths[col] = PacketBuffer.readLittleEndian(data, offset, 1);
                ++offset;
                this.columnDecimals[col] = PacketBuffer.readLittleEndian(data, offset, 1);
                ++offset;
            }

            stage = 5;
            // dataSize counts from start and marks where cell data begins; three columns end the
            // descriptors at start+36, so a dataSize of 40 leaves a 4-byte trailer.
            int trailerLength = start + this.dataSize - offset;
            if (trailerLength > 0) {
                this.trailer = new byte[trailerLength];
                System.arraycopy(data, offset, this.trailer, 0, trailerLength);
            } else {
                this.trailer = null;
            }

            stage = 6;
            this.ensureCapacity();
            stage = 7;
            if (this.kind == 1) {
                stage = 8;
                this.readTextCells(data, start + this.dataSize);
            } else if (this.kind == 2) {
                stage = 9;
                // cells are packed bit fields of columnWidths[col] bits each
                int byteOffset = start + this.dataSize;
                int bitOffset = 0;

                // The byte and bit offsets carry across columns and rows, so fields follow one
                // another with no byte alignment. Only columns whose kind bits equal 0x4000
                // consume bits; other columns leave their cell untouched.
                for (int row = this.startRow; row < this.startRow + this.rowCount; ++row) {
                    for (int col = 0; col < this.columnCount; ++col) {
                        switch (this.columnKinds[col] & 28672) {
                            case 16384: {
                                char[] rowValues = this.cellValues[row];
                                int bitsLeft = this.columnWidths[col];
                                int bitPos = bitOffset;
                                int byteIndex = byteOffset;
                                int value = 0;
                                int shift = 0;

                                // Bits come from the lowest unread position of each byte and fill
                                // value from its low end upward. For a 12-bit field at bitPos 0,
                                // the first pass takes 8 bits into bits 0–7, and the second takes
                                // 4 bits of the next byte and shifts them left by 8.
                                while (bitsLeft > 0) {
                                    int available = 8 - bitPos;
                                    int take = available < bitsLeft ? available : bitsLeft;
                                    int bits;
                                    // Adding 256 undoes the sign extension when the masked byte
                                    // keeps its top bit.
                                    if ((bits = data[byteIndex] & highMasks[bitPos] & lowMasks[bitPos + take]) < 0) {
                                        bits += 256;
                                    }

                                    if (bitPos > shift) {
                                        value += bits >> bitPos - shift;
                                    } else {
                                        value += bits << shift - bitPos;
                                    }

                                    bitsLeft -= take;
                                    shift += take;
                                    bitPos += take;
                                    if (bitPos >= 8) {
                                        bitPos = 0;
                                        ++byteIndex;
                                    }
                                }

                                // The char cast keeps only the low 16 bits of a wider field.
                                rowValues[col] = (char) value;
                                bitOffset += this.columnWidths[col];

                                // Moves whole bytes from the bit offset into byteOffset; after a
                                // 12-bit field at 0, bitOffset 12 becomes one byte plus bitOffset
                                // 4.
                                while (bitOffset >= 8) {
                                    bitOffset -= 8;
                                    ++byteOffset;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The stage number in the title shows which step threw, such as a read past the end of
            // data.
            HexinMidlet.GetUI().showDialog((new StringBuffer()).append("\u5f02\u5e38").append(stage).toString(), (new StringBuffer()).append("\u6570\u636e\u5904\u7406\u51fa\u9519,\u8bf7\u9000\u51fa\u7a0b\u5e8f\u91cd\u8bd5\uff01").append(e.toString()).toString());
        }

        return 0;
    }

    /**
     * Reads cells in row-then-column order into rows 0 to rowCount-1, whatever startRow is. Each
     * cell is a value laid out as its kind bits choose, then one flag byte: the low four bits are
     * the color and the high four pick a unit suffix.
     */
    protected final void readTextCells(byte[] data, int offset) {
        StringBuffer text = new StringBuffer();

        for (int row = 0; row < this.rowCount; ++row) {
            for (int col = 0; col < this.columnCount; ++col) {
                text.setLength(0);
                switch (this.columnKinds[col] & 28672) {
                    case 0: {
                        // Reads width/2 characters but advances by the full width in bytes.
                        String chars = PacketBuffer.readChars(data, offset, this.columnWidths[col] / 2);
                        offset += this.columnWidths[col];
                        // A null read stores "--" and its color and skips the unit handling.
                        if (chars != null) {
                            text.append(chars.trim());
                            break;
                        }

                        text.append("--");
                        this.cellText[row][col] = text.toString();
                        this.cellColors[row][col] = data[offset++] & 15;
                        continue;
                    }
                    case 4096: {
                        int value = PacketBuffer.readLittleEndian(data, offset, 4);
                        offset += 4;
                        // Integer.MIN_VALUE marks an empty value, shown as "--" with no suffix.
                        if (value == -2147483648) {
                            this.cellText[row][col] = "--";
                            this.cellColors[row][col] = data[offset++] & 15;
                            continue;
                        }

                        text = NumberFormat.formatFixed(value, text);
                        break;
                    }
                    case 8192: {
                        int value = PacketBuffer.readLittleEndian(data, offset, 4);
                        offset += 4;
                        text.append(value);
                        break;
                    }
                    case 12288: {
                        int value = PacketBuffer.readLittleEndian(data, offset, 2);
                        offset += 2;
                        text.append(value);
                        break;
                    }
                    // Other kinds read no value bytes, only the flag byte, so their text is empty.
                    default:
                        break;
                }

                byte flags = data[offset++];
                this.cellColors[row][col] = flags & 15;
                int unit;
                // With unit 64, a text of at least five characters that contains no character 46
                // is parsed, reformatted with formatDecimal(number, 4, 0) and relabeled as unit
                // 48. "123456" qualifies and "1234" does not. If parsing fails, as beyond int
                // range, the text is restored and the unit stays 64.
                if ((unit = flags & 240) == 64 && text.length() >= 5 && text.toString().indexOf(46) < 0) {
                    String original = text.toString();

                    try {
                        long number = Integer.parseInt(text.toString());
                        text.setLength(0);
                        text.append(NumberFormat.formatDecimal(number, 4, 0));
                        unit = 48;
                    } catch (Exception e) {
                        text.setLength(0);
                        text.append(original);
                    }
                }

                // Units 16, 32, 48 and 64 each append a suffix, 32 being '%'; any other unit adds
                // nothing.
                switch (unit) {
                    case 16:
                        text.append("\u4e07\u624b");
                        break;
                    case 32:
                        text.append('%');
                        break;
                    case 48:
                        text.append('\u4ebf');
                        break;
                    case 64:
                        text.append('\u4e07');
                }

                this.cellText[row][col] = text.toString();
            }
        }

    }

    /**
     * Builds a mask for the column's bit width: each full 8 bits shifts in 255, then the 0–7
     * leftover bits are filled from lowMasks. For width 12 the loop runs once to 255, and the
     * result is (255 << 4) plus lowMasks[4].
     */
    public final int columnMask(int column) {
        int mask = 0;
        int bits;

        for (bits = this.columnWidths[column]; bits >= 8; bits -= 8) {
            mask <<= 8;
            mask += 255;
        }

        return (mask << bits) + (char) lowMasks[bits];
    }
}
