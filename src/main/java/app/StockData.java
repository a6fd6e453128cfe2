/*
 * Decodes one binary table packet into a grid of long values and a set of metadata fields that are
 * held on this object. parseTable copies the packet and calls parseHeader, which reads the header
 * and column table and splits off the trailer. For format 3.0 it also decodes the
 * run-length-packed cells and lays them out again row by row. ensureCapacity then sizes rows. For
 * kind 1 the cells are read as text, while for kind 2 each numeric cell is routed by setCell into
 * a fixed slot, and trailer items go through setText, setMeta and setSeries. appendRows and
 * mergeRows combine another decoded instance's rows into this grid, and the cursor fields (kind,
 * rowCount, startRow, minRow, maxRow, columnCount, trailer) come from TableReader.
 */
package app;

public final class StockData extends TableReader {
    /**
     * Private copy of the packet from the caller's offset onward; parseHeader may swap it for the
     * rebuilt, unpacked buffer.
     */
    private byte[] rawData = null;
    /**
     * Indexed by absolute row number (startRow plus offset), not by position within one packet, so
     * its length reaches startRow + rowCount; setCell decides which column slot each field id
     * lands in.
     */
    public long[][] rows = null;
    public long dataId = 0L;
    public long period = 0L;
    public int decimals = 0;
    public String name = null;
    public String code = null;
    public String subtitle = null;
    public long prevClose = 0L;
    public int[] sessionTimes = null;
    public int sessionMinutes = 0;
    public long amount = 0L;
    /**
     * Filled from the first and second block of a trailer series item respectively, one inner
     * array per series, sized by the counts in that item.
     */
    public long[][] forwardRights = null;
    public long[][] backwardRights = null;
    public long high = 0L;
    public long low = 0L;
    /**
     * -1 means no row is selected; otherwise set from a trailer item in setMeta.
     */
    public int selectedRow = -1;
    public int scrollColumn = 0;
    private String title = null;
    private String[] columnNames = null;
    public String forecastSubject = null;
    public String growthRate = null;
    public int analystCount = 0;
    public int forecastYears = 0;
    public boolean compareSeries = false;
    /**
     * Allocated only when a series item of kind 4 or 5 reports at least one point, so it stays
     * null otherwise.
     */
    long[] landmineDates = null;
    // decremented by KLineCanvas when compare data is merged; nothing reads it
    int refCount = 0;

    /**
     * Static, so it is shared by every instance; setCell lowers it for a narrow table and the
     * lowered value then holds for all later parses.
     */
    public static byte amountColumn = 5;

    public StockData() {
        reset();
    }

    /**
     * Synchronized with parseTable so a reset cannot interleave with a parse. It leaves high, low,
     * decimals, amount, subtitle, growthRate, analystCount, forecastYears and landmineDates as
     * they are, so those keep earlier values until a new packet overwrites them.
     */
    public final synchronized void reset() {
        super.reset();
        this.rawData = null;
        this.dataId = 0L;
        this.period = 0L;
        this.rows = null;
        this.name = null;
        this.code = null;
        this.prevClose = 0L;
        this.sessionTimes = null;
        this.sessionMinutes = 0;
        this.forwardRights = null;
        this.backwardRights = null;
        this.selectedRow = -1;
        this.scrollColumn = 0;
        this.title = null;
        this.columnNames = null;
        this.compareSeries = false;
    }

    /**
     * Stays null until a kind-1 packet supplies a name for every column; the array returned is the
     * field itself.
     */
    public final String[] getColumnNames() {
        return this.columnNames;
    }

    /**
     * For kind 2, keeps a window minRow..maxRow of rows held so far and grows rows to cover the
     * new block. Example: window 0..100, startRow 100, rowCount 20 gives endRow 120 and gap 120,
     * which is not above 100 + 20, so the window widens to 0..120. A block starting far beyond the
     * window replaces it with startRow..startRow+rowCount.
     */
    protected final void ensureCapacity() {
        if (this.kind == 2) {
            int endRow = this.startRow + this.rowCount;
            int gapAfter;
            if ((gapAfter = endRow > this.minRow ? endRow - this.minRow : this.minRow - endRow) <=
                    this.maxRow - this.minRow + this.rowCount) {
                this.minRow = this.startRow <= this.minRow ? this.startRow : this.minRow;
                this.maxRow = endRow > this.maxRow ? endRow : this.maxRow;
            } else {
                this.minRow = this.startRow;
                this.maxRow = this.startRow + this.rowCount;
            }
            // With no grid yet, or fewer than three columns, a fresh grid of at least three
            // columns is made and any earlier rows are dropped.
            if (this.rows == null || this.columnCount < 3) {
                this.rows = new long[endRow][Math.max(this.columnCount, 3)];
            } else {
                if (this.rows.length < endRow) {
                    // Grows the grid to endRow rows, copying each old row up to columnCount
                    // values; rows never shrink here.
                    long grown[][] = new long[endRow][this.columnCount];
                    for (int j = 0; j < this.rows.length; j++) {
                        for (int k = 0; k < this.rows[j].length && k < this.columnCount; k++) {
                            grown[j][k] = this.rows[j][k];
                        }
                    }
                    this.rows = grown;
                }
            }
        } else {
            super.ensureCapacity();
        }
    }

    /**
     * Returns the length of rawData once decoding is done, which after unpacking is the rebuilt
     * buffer and not the input length. It returns 0 for null input, an offset past the end, a
     * rejected header, or any exception. The stage value is shown in the error dialog to say which
     * step failed.
     */
    public final synchronized int parseTable(byte[] data, int offset) {
        int totalBytes = 0;
        int stage = 0;
        try {
            stage = 11;
            if ((data == null) || (offset >= data.length)) {
                return 0;
            }
            stage = 12;
            this.rawData = new byte[data.length - offset];
            System.arraycopy(data, offset, this.rawData, 0, this.rawData.length);
            stage = 13;

            if (!parseHeader()) {
                return 0;
            }
            stage = 14;

            // Must run after parseHeader, because it uses the kind, startRow, rowCount and
            // columnCount that the header has just set.
            ensureCapacity();

            stage = 15;

            if (this.kind == 1) {
                stage = 16;
                // Kind-1 cells are read by the superclass starting right after the header, at
                // dataSize.
                readTextCells(this.rawData, this.dataSize);
                // The trailer starts with a two-byte title length counted in characters; each
                // character takes two bytes, hence the shift by one when advancing.
                int titleLength = PacketBuffer.readLittleEndian(this.trailer, 0, 2);
                this.title = PacketBuffer.readChars(this.trailer, 2, titleLength);
                int trailerPos = 2 + (titleLength << 1);
                String[] names = null;
                boolean missingName = false;

                // After the title, one length-prefixed name per column follows. A zero or negative
                // length marks that column as unnamed and moves no further.
                if (this.title != null && trailerPos < this.trailer.length) {
                    int count = getColumnCount();
                    names = new String[count];
                    for (int col = 0; col < count; col++) {
                        int length = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                        trailerPos += 2;
                        if (length <= 0) {
                            missingName = true;
                        } else {
                            names[col] = PacketBuffer.readChars(this.trailer, trailerPos, length);
                            trailerPos += length << 1;
                        }
                    }
                }
                // The names are kept only when every column had one; otherwise the names from an
                // earlier packet stay in place.
                if (!missingName) {
                    this.columnNames = names;
                }

                if (this.trailer != null && trailerPos < this.trailer.length) {
                    int itemCount = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                    trailerPos += 2;
                    String text = null;
                    // A count outside 0..100 skips the item list entirely. In each tag, the bits
                    // under 0x7000 give the value type and the bits under 0x8fff give the field
                    // id.
                    if (itemCount >= 0 && itemCount <= 100) {
                        for (int item = 0; item < itemCount; item++) {
                            int tag = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                            trailerPos += 2;
                            switch (tag & 0x7000) {
                            case 0: {
                                int length = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                                trailerPos += 2;
                                try {
                                    text = PacketBuffer.readChars(this.trailer, trailerPos, length);
                                    trailerPos += length << 1;
                                } catch (Exception ignored) {
                                }
                                // Only text (type 0) and four-byte integer (type 8192) items are
                                // read in this list.
                                setText(text, tag & 0x8fff);
                                break;
                            }
                            case 8192: {
                                long value = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 4);
                                trailerPos += 4;
                                setMeta(value, tag & 0x8fff);
                                break;
                            }
                            default:
                                break;
                            }
                        }
                    }
                }
            } else if (this.kind == 2) {
                stage = 17;
                int pos = this.dataSize;

                // A single column whose id is in this list is enough to mark the whole table as a
                // comparison series.
                for (int col = 0; col < this.columnCount; col++) {
                    switch (this.columnKinds[col] & 0x8FFF) {
                    case 32969:
                    case 32970:
                    case 32975:
                    case 32976:
                    case 32991:
                    case 33007:
                    case 33008:
                    case 33009:
                    case 33628:
                    case 34101:
                    case 34102:
                    case 34108:
                    case 34109:
                    case 34110:
                    case 34111:
                    case 34112:
                    case 34113:
                    case 34114:
                    case 34115:
                    case 34148:
                    case 34149:
                    case 34150:
                    case 34151:
                        this.compareSeries = true;
                        break;
                    default:
                        break;
                    }
                }

                // Cells are stored row-major, each taking columnWidths[col] little-endian bytes.
                // Type 4096 is passed through NumberFormat.decodeFixed with 4, types 8192 and
                // 12288 are stored as read, and type 20480 is stepped over without storing.
                for (int row = this.startRow; row < this.startRow + this.rowCount; row++) {
                    for (int col = 0; col < this.columnCount; col++) {
                        int value;
                        switch (this.columnKinds[col] & 0x7000) {
                        case 4096:
                            value = PacketBuffer.readLittleEndian(this.rawData, pos, this.columnWidths[col]);
                            pos += this.columnWidths[col];
                            setCell(NumberFormat.decodeFixed(value, 4), this.columnKinds[col] & 0x8FFF, row);
                            break;
                        case 8192:
                            value = PacketBuffer.readLittleEndian(this.rawData, pos, this.columnWidths[col]);
                            pos += this.columnWidths[col];
                            setCell(value, this.columnKinds[col] & 0x8FFF, row);
                            break;
                        case 12288:
                            value = PacketBuffer.readLittleEndian(this.rawData, pos, this.columnWidths[col]);
                            pos += this.columnWidths[col];
                            setCell(value, this.columnKinds[col] & 0x8FFF, row);
                            break;
                        case 20480:
                            pos += this.columnWidths[col];
                            break;
                        default:
                            break;
                        }
                    }
                }

                stage = 18;
                // The kind-2 trailer is a two-byte item count followed by tagged items, using the
                // same type/id split of the tag as the cells.
                if (this.trailer != null) {
                    String text = null;
                    int trailerPos = 0;
                    int itemCount = PacketBuffer.readLittleEndian(this.trailer, 0, 2);
                    trailerPos += 2;

                    for (int item = 0; item < itemCount; item++) {
                        int tag = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                        trailerPos += 2;
                        switch (tag & 0x7000) {
                        case 0: {
                            int length = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                            trailerPos += 2;
                            try {
                                text = PacketBuffer.readChars(this.trailer, trailerPos, length);
                                trailerPos += length << 1;
                            } catch (Exception ignored) {
                            }
                            setText(text, tag & 0x8fff);
                            break;
                        }
                        case 4096: {
                            long value = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 4);
                            trailerPos += 4;
                            setMeta(NumberFormat.decodeFixed((int) value, 4), tag & 0x8fff);
                            break;
                        }
                        case 8192: {
                            long value = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 4);
                            trailerPos += 4;
                            setMeta(value, tag & 0x8fff);
                            break;
                        }
                        // Unlike the other integer items, type 12288 takes only two bytes here.
                        case 12288: {
                            long value = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                            trailerPos += 2;
                            setMeta(value, tag & 0x8fff);
                            break;
                        }
                        // Items of type 20480 take eight bytes and are skipped.
                        case 20480:
                            trailerPos += 8;
                            break;
                        case 24576: {
                            // Array items are a two-byte count of four-byte values, and the whole
                            // array is stepped over even when its id is not used.
                            int count = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                            trailerPos += 2;
                            byte[] values = new byte[count << 2];
                            System.arraycopy(this.trailer, trailerPos, values, 0, count << 2);
                            trailerPos += count << 2;
                            // session boundaries in seconds, stored as start/end pairs
                            if ((tag & 0x8fff) == 32770) {
                                this.sessionTimes = new int[count];
                                for (int i = 0; i < count; i++) {
                                    // Seconds are divided by 60 to give minutes. Example: 34200,
                                    // 41400, 46800, 54000 become 570, 690, 780, 900, and the pairs
                                    // sum to (690-570)+(900-780) = 240 session minutes. With an
                                    // odd count, the last value has no partner and is left out of
                                    // the sum.
                                    this.sessionTimes[i] = PacketBuffer.readLittleEndian(values, i << 2, 4) / 60;
                                }
                                int pairs = count / 2;
                                this.sessionMinutes = 0;
                                for (int i = 0; i < pairs; i++) {
                                    this.sessionMinutes += this.sessionTimes[(i << 1) + 1] - this.sessionTimes[i << 1];
                                }
                            }
                            break;
                        }
                        case 28672: {
                            // Only the first block header is read, whatever blockCount says. Kind
                            // 1 with flags 0 holds two blocks, forward then backward, and each one
                            // gives a series count, a point count and then the series.
                            int blockCount = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                            trailerPos += 2;
                            if (blockCount > 0) {
                                int blockKind = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                                trailerPos += 2;
                                int blockFlags = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                                trailerPos += 2;
                                if ((blockKind == 1) && (blockFlags == 0)) {
                                    for (int block = 0; block < 2; block++) {
                                        int seriesCount = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                                        trailerPos += 2;
                                        int points = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                                        trailerPos += 2;
                                        if (block == 0) {
                                            // The arrays are sized by seriesCount, so setSeries
                                            // can only fill a slot whose row exists. Example: id
                                            // 454 writes row 4, which needs at least five series,
                                            // or the outer catch reports the failure and 0 is
                                            // returned.
                                            this.forwardRights = new long[seriesCount][points];
                                        } else {
                                            this.backwardRights = new long[seriesCount][points];
                                        }
                                        for (int series = 0; series < seriesCount; series++) {
                                            int seriesKind = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                                            trailerPos += 2;
                                            int type = seriesKind & 0x7000;
                                            int id = seriesKind & 0x8fff;
                                            // Type-4096 series are fixed-point decoded; type 8192
                                            // is taken only for id 1, and series of any other type
                                            // are not read.
                                            if (type == 4096) {
                                                for (int point = 0; point < points; point++) {
                                                    long value = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 4);
                                                    trailerPos += 4;
                                                    setSeries(NumberFormat.decodeFixed((int) value, 4), id, point, block);
                                                }
                                            } else if ((type == 8192) && (id == 1)) {
                                                for (int point = 0; point < points; point++) {
                                                    long value = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 4);
                                                    trailerPos += 4;
                                                    setSeries(value, id, point, block);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Kinds 4 and 5 set the format on the shared UI object and store
                                // the point values of the type-8192, id-1 series into
                                // landmineDates.
                                if (((blockKind == 5) || (blockKind == 4)) && (blockFlags == 0)) {
                                    HexinMidlet.GetUI().seriesFormat = blockKind;
                                    int seriesCount = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                                    trailerPos += 2;
                                    int points = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                                    trailerPos += 2;
                                    if (points > 0) {
                                        this.landmineDates = new long[points];
                                    }
                                    for (int series = 0; series < seriesCount; series++) {
                                        int seriesKind = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 2);
                                        trailerPos += 2;
                                        int type = seriesKind & 0x7000;
                                        int id = seriesKind & 0x8fff;

                                        if ((type == 8192) && (id == 1)) {
                                            for (int point = 0; point < points; point++) {
                                                long value = PacketBuffer.readLittleEndian(this.trailer, trailerPos, 4);
                                                trailerPos += 4;
                                                this.landmineDates[point] = value;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                        }
                    }
                }
            }

            // Reached only when every step succeeded, so a failure at any stage leaves totalBytes
            // at 0.
            totalBytes = this.rawData.length;
        } catch (Exception ex) {
            ex.printStackTrace();
            HexinMidlet.GetUI().showDialog(new StringBuffer().append("异常4").append(stage).toString(), new StringBuffer().append("数据处理出错,请退出程序重试！ ReadStockFile").append(ex.toString()).toString());
        }

        return totalBytes;
    }

    /**
     * Returns true only when the superclass accepts the first bytes of the packet and, for packed
     * data, when unpacking produces exactly blockSize * rowCount bytes. Reading here starts at
     * byte 6, so bytes 0 to 5 are left to the superclass.
     */
    private boolean parseHeader() {
        boolean ok = false;
        int headerPos = 0;
        int stage = 0;
        try {
            if (parseHeader(this.rawData, 0)) {
                stage = 2;
                headerPos += 6;
                // Header layout: rowCount at 6 (4 bytes), four ignored bytes at 10, startRow at 14
                // (4), dataSize at 18 (2), blockSize at 20 (2), columnCount at 22 (2), then the
                // column table at 24.
                this.rowCount = PacketBuffer.readLittleEndian(this.rawData, 6, 4);
                headerPos += 4;
                headerPos += 4;
                this.startRow = PacketBuffer.readLittleEndian(this.rawData, 14, 4);
                headerPos += 4;
                this.dataSize = (short) PacketBuffer.readLittleEndian(this.rawData, 18, 2);
                headerPos += 2;
                this.blockSize = (short) PacketBuffer.readLittleEndian(this.rawData, 20, 2);
                headerPos += 2;
                this.columnCount = (short) PacketBuffer.readLittleEndian(this.rawData, 22, 2);
                headerPos += 2;
                // For tables other than kind 1, a start row of -1 means the block goes just after
                // the highest row held so far.
                if ((this.startRow == -1) && (this.kind != 1)) {
                    this.startRow = this.maxRow;
                }
                this.columnKinds = new char[this.columnCount];
                this.columnWidths = new int[this.columnCount];
                this.columnDecimals = new int[this.columnCount];
                stage = 3;
                // Each column entry is four bytes: a two-byte kind code, then one byte each for
                // width and decimals.
                for (int col = 0; col < this.columnCount; col++) {
                    this.columnKinds[col] = (char) PacketBuffer.readLittleEndian(this.rawData, headerPos, 2);
                    headerPos += 2;
                    this.columnWidths[col] = PacketBuffer.readLittleEndian(this.rawData, headerPos, 1);
                    headerPos++;
                    this.columnDecimals[col] = PacketBuffer.readLittleEndian(this.rawData, headerPos, 1);
                    headerPos++;
                }
                // Whatever lies between the column table and dataSize is the trailer. Example:
                // three columns end the table at 24 + 12 = 36, so with dataSize 50 the trailer is
                // 14 bytes.
                int trailerLength = this.dataSize - headerPos;
                stage = 4;
                if (trailerLength > 0) {
                    this.trailer = new byte[trailerLength];
                    System.arraycopy(this.rawData, headerPos, this.trailer, 0, trailerLength);
                } else {
                    this.trailer = null;
                }
                stage = 5;

                // Only kinds 1 and 2 at format version 3.0 carry packed cells; every other header
                // is accepted as it is.
                boolean packed = ((this.kind == 2) || (this.kind == 1)) && (this.majorVersion == 3) && (this.minorVersion == 0);

                if (packed) {
                    boolean unpacked = false;
                    int expectedSize = this.blockSize * this.rowCount;
                    int pos = this.dataSize;
                    // skip the packed length
                    pos += 4;
                    // unpacked length, big-endian
                    int outLength = 0;
                    // Builds a big-endian value from four bytes; adding 256 to a negative byte
                    // reads it as unsigned. Example: 00 00 01 2C gives 300.
                    for (int k = pos; k < pos + 4; k++) {
                        int value = outLength << 8;
                        if (this.rawData[k] < 0) {
                            value += 256;
                        }
                        outLength = value + this.rawData[k];
                    }
                    pos += 4;
                    byte[] out = new byte[outLength + 1];
                    byte[] in = this.rawData;

                    // bit-flag driven run-length decoding: each flag bit chooses between
                    // fresh bytes and repeats of the last byte
                    int outPos = 0;
                    // Flag bits are read from the most significant end, and doubling the byte
                    // shifts the next bit up. Once eight bits are used, the next flag byte is
                    // taken from the same input stream between data bytes. The first data byte is
                    // always copied as a literal.
                    byte flags = in[pos++];
                    byte bitsLeft = 8;
                    outPos++;
                    byte last;
                    out[0] = last = in[pos++];
                    int bit;
                    while (outPos < outLength) {
                        bit = flags & 0x80;
                        flags += flags;
                        if (--bitsLeft == 0) {
                            flags = in[pos++];
                            bitsLeft = 8;
                        }
                        // A leading 0 bit copies two literal bytes, and the second one becomes the
                        // byte that repeats.
                        if (bit == 0) {
                            out[outPos++] = in[pos++];
                            out[outPos++] = last = in[pos++];
                            continue;
                        }
                        bit = flags & 0x80;
                        flags += flags;
                        if (--bitsLeft == 0) {
                            flags = in[pos++];
                            bitsLeft = 8;
                        }
                        // After a leading 1 bit, a 0 bit emits a new literal followed by one
                        // repeat, while a 1 bit emits one repeat of the current byte. Example:
                        // bits 1,1,0 give one copy of last and end the token; bits 1,0,0 give a
                        // new literal and one copy of it.
                        if (bit == 0) {
                            out[outPos++] = last = in[pos++];
                        }
                        out[outPos++] = last;
                        bit = flags & 0x80;
                        flags += flags;
                        if (--bitsLeft == 0) {
                            flags = in[pos++];
                            bitsLeft = 8;
                        }
                        // Each further 1 bit lengthens the run by more copies of last, in steps of
                        // one, two, three or four; a 0 at a decision point ends the token.
                        if (bit == 0) {
                            continue;
                        }
                        out[outPos++] = last;
                        bit = flags & 0x80;
                        flags += flags;
                        if (--bitsLeft == 0) {
                            flags = in[pos++];
                            bitsLeft = 8;
                        }
                        if (bit == 0) {
                            bit = flags & 0x80;
                            flags += flags;
                            if (--bitsLeft == 0) {
                                flags = in[pos++];
                                bitsLeft = 8;
                            }
                            if (bit != 0) {
                                out[outPos++] = last;
                            }
                            continue;
                        }
                        out[outPos++] = last;
                        out[outPos++] = last;
                        bit = flags & 0x80;
                        flags += flags;
                        if (--bitsLeft == 0) {
                            flags = in[pos++];
                            bitsLeft = 8;
                        }
                        if (bit == 0) {
                            continue;
                        }
                        out[outPos++] = last;
                        bit = flags & 0x80;
                        flags += flags;
                        if (--bitsLeft == 0) {
                            flags = in[pos++];
                            bitsLeft = 8;
                        }
                        if (bit != 0) {
                            out[outPos++] = last;
                            out[outPos++] = last;
                            out[outPos++] = last;
                            out[outPos++] = last;
                            bit = flags & 0x80;
                            flags += flags;
                            if (--bitsLeft == 0) {
                                flags = in[pos++];
                                bitsLeft = 8;
                            }
                            if (bit != 0) {
                                bit = flags & 0x80;
                                flags += flags;
                                if (--bitsLeft == 0) {
                                    flags = in[pos++];
                                    bitsLeft = 8;
                                }
                                if (bit != 0) {
                                    out[outPos++] = last;
                                    out[outPos++] = last;
                                    out[outPos++] = last;
                                    // long run: one or two length bytes, repeated while the length is at its maximum
                                    int run;
                                    do {
                                        // A byte up to 127 is the run length itself. A larger byte
                                        // drops its top bit and combines with the next byte into a
                                        // 15-bit length, so 0x81 0x00 gives 256 copies. A run of
                                        // exactly 32767 is followed by another length.
                                        run = in[pos++] & 0xFF;
                                        if (run > 127) {
                                            run = ((run - 128) << 8) + (in[pos++] & 0xFF);
                                        }
                                        for (int n = run; n != 0; n--) {
                                            out[outPos++] = last;
                                        }
                                    } while (run == 32767);
                                } else {
                                    out[outPos++] = last;
                                    out[outPos++] = last;
                                }
                            } else {
                                bit = flags & 0x80;
                                flags += flags;
                                if (--bitsLeft == 0) {
                                    flags = in[pos++];
                                    bitsLeft = 8;
                                }
                                if (bit != 0) {
                                    out[outPos++] = last;
                                }
                            }
                        } else {
                            bit = flags & 0x80;
                            flags += flags;
                            if (--bitsLeft == 0) {
                                flags = in[pos++];
                                bitsLeft = 8;
                            }
                            if (bit != 0) {
                                bit = flags & 0x80;
                                flags += flags;
                                if (--bitsLeft == 0) {
                                    flags = in[pos++];
                                    bitsLeft = 8;
                                }
                                if (bit != 0) {
                                    out[outPos++] = last;
                                    out[outPos++] = last;
                                    out[outPos++] = last;
                                } else {
                                    out[outPos++] = last;
                                    out[outPos++] = last;
                                }
                            } else {
                                bit = flags & 0x80;
                                flags += flags;
                                if (--bitsLeft == 0) {
                                    flags = in[pos++];
                                    bitsLeft = 8;
                                }
                                if (bit != 0) {
                                    out[outPos++] = last;
                                }
                            }
                        }
                    }

                    // the unpacked cells are stored column by column; lay them out row by row again
                    if (outLength == expectedSize) {
                        byte[] laidOut = new byte[this.dataSize + expectedSize + 4];
                        System.arraycopy(this.rawData, 0, laidOut, 0, this.dataSize);
                        int src = 0;
                        for (int col = 0; col < this.blockSize; col++) {
                            int dst = this.dataSize + col;
                            for (int row = 0; row < this.rowCount; row++) {
                                laidOut[dst] = out[src++];
                                dst += this.blockSize;
                            }
                        }
                        this.rawData = laidOut;
                        unpacked = true;
                    }
                    // A length that does not match blockSize * rowCount leaves rawData packed and
                    // rejects the packet.
                    ok = unpacked;
                } else {
                    ok = true;
                }
            } else {
                ok = false;
            }
        } catch (Exception ex) {
            // On any exception the dialog shows the stage reached and false is returned, because
            // ok is only set once every step has completed.
            HexinMidlet.GetUI().showDialog(new StringBuffer().append("异常").append(stage).toString(), new StringBuffer().append("数据处理出错,请退出程序重试！ BuildDataBaseInfo").append(ex.toString()).toString());
        }

        return ok;
    }

    /**
     * Returns the column kind codes read from the header, as the field itself.
     */
    public final char[] getSymbols() {
        return this.columnKinds;
    }

    /**
     * Stores a trailer value into the field picked by its id; unknown ids are ignored. A negative
     * period is replaced by 5.
     */
    private void setMeta(long value, int property) {
        switch (property) {
        case 6:
            this.prevClose = value;
            break;
        case 8:
            this.high = value;
            break;
        case 9:
            this.low = value;
            break;
        case 407:
            HexinMidlet.GetUI();
            break;
        case 32772:
            this.dataId = value;
            break;
        case 32773:
            this.decimals = (int) value;
            break;
        case 32769:
            if (value < 0L) value = 5L;
            this.period = value;
            break;
        case 33280:
            this.scrollColumn = (int) value;
            break;
        case 33281:
            this.selectedRow = (int) value;
            break;
        case 33540:
            break;
        case 33792:
            this.amount = value;
            break;
        case 34049:
            this.analystCount = (int) value;
            break;
        case 34051:
            this.forecastYears = (int) value;
        }
    }

    /**
     * Writes a decoded cell into a fixed column slot of row index, chosen by field id; several ids
     * share a slot, so when more than one is present the later column in the packet wins. The
     * target column must fit in the row width set by ensureCapacity.
     */
    private void setCell(long value, int id, int index) {
        switch (id) {
        case 13:
            // Negative values for this id are clamped to 0.
            this.rows[index][0] = (value > 0L ? value : 0L);
            break;
        case 1:
        case 32770:
            this.rows[index][1] = value;
            break;
        case 10:
            this.rows[index][2] = value;
            break;
        case 40:
            this.rows[index][3] = value;
            break;
        case 41:
            this.rows[index][4] = value;
            break;
        case 32991:
            this.rows[index][5] = value;
            break;
        case 18:
            this.rows[index][7] = value;
            break;
        case 7: case 11: case 8: case 9:
            // For these ids, a zero or negative value after the first row is replaced by the
            // previous row's column 2. Example: value 0 at row 5 with rows[4][2] = 1234 stores
            // 1234. Row 0 keeps its value as read.
            if ((index > 0) && (value <= 0L)) value = this.rows[(index - 1)][2];
            switch (id) {
            case 7:
                this.rows[index][5] = value;
                break;
            case 8:
                this.rows[index][3] = value;
                break;
            case 9:
                this.rows[index][4] = value;
                break;
            case 11:
                this.rows[index][2] = value;
            }
            break;
        case 19:
            // If the table has no column at amountColumn, the static index drops to the last
            // column, e.g. from 5 to 4 for a five-column table, and stays there for every later
            // table.
            if (this.columnCount <= amountColumn) {
                amountColumn = (byte) (this.columnCount - 1);
            }
            this.rows[index][amountColumn] = value;
            break;
        case 407:
            this.rows[index][6] = value;
            break;
        case 33303:
            this.rows[index][0] = value;
            break;
        case 33306:
            this.rows[index][0] = value;
            break;
        case 33309:
            this.rows[index][2] = value;
            break;
        case 33312:
            this.rows[index][2] = value;
            break;
        case 33315:
            this.rows[index][4] = value;
            break;
        case 33318:
            this.rows[index][3] = value;
            break;
        case 33321:
            this.rows[index][2] = value;
            break;
        case 33324:
            this.rows[index][0] = value;
            break;
        case 33328:
            this.rows[index][0] = value;
            break;
        case 33329:
            this.rows[index][2] = value;
            break;
        case 1468:
        case 1469:
            this.rows[index][0] = value;
            break;
        case 33007:
            this.rows[index][4] = value;
            break;
        case 33079:
            this.rows[index][0] = value;
            break;
        case 33080:
            this.rows[index][2] = value;
            break;
        case 33432:
            this.rows[index][0] = value;
            break;
        case 33433:
            this.rows[index][0] = value;
            break;
        case 35889:
            this.rows[index][0] = value;
            break;
        case 32969:
        case 33008:
        case 33009:
        case 33628:
        case 34101:
        case 34108:
        case 34109:
        case 34148:
            this.rows[index][0] = value;
            break;
        case 32975:
        case 34102:
        case 34112:
        case 34113:
        case 34150:
            this.rows[index][2] = value;
            break;
        case 32970:
        case 34110:
        case 34111:
        case 34149:
            this.rows[index][3] = value;
            break;
        case 32976:
        case 34114:
        case 34115:
        case 34151:
            this.rows[index][4] = value;
        }
    }

    /**
     * Maps a trailer text item to a field by id. One id sets the caption of the UI's current view,
     * only when such a view exists; ids not listed are ignored.
     */
    private void setText(String value, int property) {
        switch (property) {
        case 4:
            this.name = value;
            break;
        case 55:
            this.code = value;
            break;
        case 33025:
            if (HexinMidlet.GetUI().currentView != null)
                HexinMidlet.GetUI().currentView.caption = value;
            break;
        case 33024:
            if (HexinMidlet.GetUI().currentView != null) {
                HexinMidlet.GetUI();
            }
            break;
        case 34050:
            this.growthRate = value;
            break;
        case 34052:
            this.forecastSubject = value;
            break;
        case 34053:
            this.subtitle = value;
            break;
        case 32771:
        }
    }

    /**
     * Id 1 goes to row 0 of the forward or backward array according to block; each other id always
     * writes a fixed row of one particular array, whichever block it came from.
     */
    private void setSeries(long value, int id, int index, int block) {
        switch (id) {
        case 1:
            if (block == 0) {
                this.forwardRights[0][index] = value;
                break;
            }
            this.backwardRights[0][index] = value;
            break;
        case 803:
            this.backwardRights[2][index] = value;
            break;
        case 802:
            this.backwardRights[1][index] = value;
            break;
        case 454:
            this.forwardRights[4][index] = value;
            break;
        case 455:
            this.forwardRights[3][index] = value;
            break;
        case 456:
            this.forwardRights[1][index] = value;
            break;
        case 463:
            this.forwardRights[2][index] = value;
        }
    }

    /**
     * Copies appendCount rows of another decoded table, starting at startIndex, into this grid.
     * When the range ends exactly at rowCount, the rows are overwritten in place and 1 is
     * returned. When it reaches past rowCount, a new grid of startIndex + appendCount rows is
     * built, keeping this grid's rows before startIndex, and appendCount is returned. Otherwise
     * nothing changes and 0 is returned.
     */
    public final int appendRows(TableReader data, int startIndex, int appendCount) {
        StockData src = (StockData) data;
        int gapSize = 0;
        try {
            if (startIndex + appendCount == this.rowCount) {
                for (int i = 0; i < appendCount; i++) {
                    System.arraycopy(src.rows[(startIndex + i)], 0, this.rows[(startIndex + i)], 0, src.columnCount);
                }
                gapSize = 1;
            } else {
                if (startIndex + appendCount > this.rowCount) {
                    // Example: rowCount 100, startIndex 98, appendCount 5 builds 103 rows, taking
                    // 0..97 from this grid and 98..102 from src at the same indices. The width
                    // follows src.columnCount.
                    long newRows[][] = new long[startIndex + appendCount][src.columnCount];
                    for (int i = 0; i < startIndex + appendCount; i++) {
                        if (i < startIndex) {
                            System.arraycopy(this.rows[i], 0, newRows[i], 0, src.columnCount);
                        } else {
                            System.arraycopy(src.rows[i], 0, newRows[i], 0, src.columnCount);
                        }
                    }
                    this.rows = newRows;
                    this.rowCount = (startIndex + appendCount);
                    gapSize = appendCount;
                }
            }
        } catch (Exception e) {
            // An exception is only printed; the value returned is whatever gapSize held when it
            // was thrown.
            e.printStackTrace();
        }
        return gapSize;
    }

    /**
     * Merges newer rows by comparing column 1 of the update's rows with the tail of this grid, and
     * returns the number of rows added (0 for a null or empty update). The two-row case looks at
     * the second-to-last row, so it needs at least two rows here.
     */
    public final int mergeRows(TableReader update) {
        StockData src = (StockData) update;
        int missingRows = 0;
        if ((src != null) && (src.rowCount != 0)) {
            // A two-row update is matched by its first row: if it equals the second-to-last row,
            // nothing is added; if it equals the last row, one row is added; with no match, 0 rows
            // are added.
            if (src.rowCount == 2) {
                if (src.rows[0][1] == this.rows[(this.rowCount - 2)][1]) {
                    missingRows = 0;
                } else if (src.rows[0][1] == this.rows[(this.rowCount - 1)][1]) {
                    missingRows = 1;
                }
            } else {
                // Otherwise every update row whose column 1 is greater than this grid's last row
                // counts as new, and the update's newest rows are taken to be its last ones.
                for (int i = 0; i < src.rowCount; i++) {
                    if (src.rows[i][1] > this.rows[(this.rowCount - 1)][1]) {
                        missingRows++;
                    }
                }
            }

            if (missingRows > 0) {
                // 与末尾重叠的行覆盖末尾, 其后的行追加
                int j = 0;

                // Example: 100 rows ending at 930 and an update of 929, 930, 931 gives one new
                // row. The merged grid has 101 rows, with 0..97 kept and 98..100 taken from the
                // update in order.
                long mergedRows[][] = new long[this.rowCount + missingRows][this.columnCount];

                for (int i = 0; i < this.rowCount + missingRows; i++) {
                    if (i < this.rowCount + missingRows - src.rowCount) {
                        System.arraycopy(this.rows[i], 0, mergedRows[i], 0, this.columnCount);
                    } else {
                        System.arraycopy(src.rows[j++], 0, mergedRows[i], 0, this.columnCount);
                    }
                }

                this.rows = mergedRows;
                this.rowCount += missingRows;
            } else {
                // With nothing new, the update's rows overwrite the same number of rows at the end
                // of this grid, and rowCount is unchanged.
                for (int i = 0; i < src.rowCount; i++) {
                    System.arraycopy(src.rows[i], 0, this.rows[(this.rowCount - src.rowCount + i)], 0, this.columnCount);
                }
            }
            return missingRows;
        }
        return 0;
    }
}
