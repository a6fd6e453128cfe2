package app;

public final class StockData extends TableReader {
    private byte[] rawData = null;
    public long[][] rows = null;
    public long timeBase = 0L;
    public long period = 0L;
    public int decimals = 0;
    public String name = null;
    public String code = null;
    public String subtitle = null;
    public long volume = 0L;
    public int[] sessionTimes = null;
    public int sessionMinutes = 0;
    public long amount = 0L;
    public long[][] indicatorsA = null;
    public long[][] indicatorsB = null;
    public long open = 0L;
    public long close = 0L;
    public int tradeIndex = -1;
    public int offset = 0;
    private String title = null;
    private String[] columnNames = null;
    public String unit = null;
    public String note = null;
    public int scale = 0;
    public int mode = 0;
    public boolean adjusted = false;
    long[] sums = null;
    // decremented by KLineCanvas when compare data is merged; nothing reads it
    int refCount = 0;

    public static byte extraColumn = 5;

    public StockData() {
        reset();
    }

    public final synchronized void reset() {
        super.reset();
        this.rawData = null;
        this.timeBase = 0L;
        this.period = 0L;
        this.rows = null;
        this.name = null;
        this.code = null;
        this.volume = 0L;
        this.sessionTimes = null;
        this.sessionMinutes = 0;
        this.indicatorsA = null;
        this.indicatorsB = null;
        this.tradeIndex = -1;
        this.offset = 0;
        this.title = null;
        this.columnNames = null;
        this.adjusted = false;
    }

    public final String[] getColumnNames() {
        return this.columnNames;
    }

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
            if (this.rows == null || this.columnCount < 3) {
                this.rows = new long[endRow][Math.max(this.columnCount, 3)];
            } else {
                if (this.rows.length < endRow) {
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

    public final synchronized int parseTable(byte[] data, int offset) {
        int totalBytes = 0;
        int errType = 0;
        try {
            errType = 11;
            if ((data == null) || (offset >= data.length)) {
                return 0;
            }
            errType = 12;
            this.rawData = new byte[data.length - offset];
            System.arraycopy(data, offset, this.rawData, 0, this.rawData.length);
            errType = 13;

            if (!parseHeader()) {
                return 0;
            }
            errType = 14;

            ensureCapacity();

            errType = 15;

            if (this.kind == 1) {
                errType = 16;
                readTextCells(this.rawData, this.dataSize);
                int titleLength = PacketBuffer.readLittleEndian(this.trailer, 0, 2);
                this.title = PacketBuffer.readChars(this.trailer, 2, titleLength);
                int j = 2 + (titleLength << 1);
                String[] names = null;
                boolean missingName = false;

                if (this.title != null && j < this.trailer.length) {
                    int count = getColumnCount();
                    names = new String[count];
                    for (int m = 0; m < count; m++) {
                        int length = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                        j += 2;
                        if (length <= 0) {
                            missingName = true;
                        } else {
                            names[m] = PacketBuffer.readChars(this.trailer, j, length);
                            j += length << 1;
                        }
                    }
                }
                if (!missingName) {
                    this.columnNames = names;
                }

                if (this.trailer != null && j < this.trailer.length) {
                    int m = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                    j += 2;
                    String string = null;
                    if (m >= 0 && m <= 100) {
                        for (int m1 = 0; m1 < m; m1++) {
                            int tag = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                            j += 2;
                            switch (tag & 0x7000) {
                            case 0: {
                                int length = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                                j += 2;
                                try {
                                    string = PacketBuffer.readChars(this.trailer, j, length);
                                    j += length << 1;
                                } catch (Exception ignored) {
                                }
                                setText(string, tag & 0x8fff);
                                break;
                            }
                            case 8192: {
                                long n = PacketBuffer.readLittleEndian(this.trailer, j, 4);
                                j += 4;
                                setMeta(n, tag & 0x8fff);
                                break;
                            }
                            default:
                                break;
                            }
                        }
                    }
                }
            } else if (this.kind == 2) {
                errType = 17;
                int pos = this.dataSize;

                for (int i2 = 0; i2 < this.columnCount; i2++) {
                    switch (this.columnKinds[i2] & 0x8FFF) {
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
                        this.adjusted = true;
                        break;
                    default:
                        break;
                    }
                }

                for (int k = this.startRow; k < this.startRow + this.rowCount; k++) {
                    for (int i1 = 0; i1 < this.columnCount; i1++) {
                        int n;
                        switch (this.columnKinds[i1] & 0x7000) {
                        case 4096:
                            n = PacketBuffer.readLittleEndian(this.rawData, pos, this.columnWidths[i1]);
                            pos += this.columnWidths[i1];
                            setCell(NumberFormat.decodeFixed(n, 4), this.columnKinds[i1] & 0x8FFF, k);
                            break;
                        case 8192:
                            n = PacketBuffer.readLittleEndian(this.rawData, pos, this.columnWidths[i1]);
                            pos += this.columnWidths[i1];
                            setCell(n, this.columnKinds[i1] & 0x8FFF, k);
                            break;
                        case 12288:
                            n = PacketBuffer.readLittleEndian(this.rawData, pos, this.columnWidths[i1]);
                            pos += this.columnWidths[i1];
                            setCell(n, this.columnKinds[i1] & 0x8FFF, k);
                            break;
                        case 20480:
                            pos += this.columnWidths[i1];
                            break;
                        default:
                            break;
                        }
                    }
                }

                errType = 18;
                if (this.trailer != null) {
                    String string = null;
                    int j = 0;
                    int k = PacketBuffer.readLittleEndian(this.trailer, 0, 2);
                    j += 2;

                    for (int m = 0; m < k; m++) {
                        int tag = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                        j += 2;
                        switch (tag & 0x7000) {
                        case 0: {
                            int length = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                            j += 2;
                            try {
                                string = PacketBuffer.readChars(this.trailer, j, length);
                                j += length << 1;
                            } catch (Exception ignored) {
                            }
                            setText(string, tag & 0x8fff);
                            break;
                        }
                        case 4096: {
                            long n1 = PacketBuffer.readLittleEndian(this.trailer, j, 4);
                            j += 4;
                            setMeta(NumberFormat.decodeFixed((int) n1, 4), tag & 0x8fff);
                            break;
                        }
                        case 8192: {
                            long n1 = PacketBuffer.readLittleEndian(this.trailer, j, 4);
                            j += 4;
                            setMeta(n1, tag & 0x8fff);
                            break;
                        }
                        case 12288: {
                            long n1 = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                            j += 2;
                            setMeta(n1, tag & 0x8fff);
                            break;
                        }
                        case 20480:
                            j += 8;
                            break;
                        case 24576: {
                            int count = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                            j += 2;
                            byte[] values = new byte[count << 2];
                            System.arraycopy(this.trailer, j, values, 0, count << 2);
                            j += count << 2;
                            // session boundaries in seconds, stored as start/end pairs
                            if ((tag & 0x8fff) == 32770) {
                                this.sessionTimes = new int[count];
                                for (int i6 = 0; i6 < count; i6++) {
                                    this.sessionTimes[i6] = PacketBuffer.readLittleEndian(values, i6 << 2, 4) / 60;
                                }
                                int pairs = count / 2;
                                this.sessionMinutes = 0;
                                for (int i6 = 0; i6 < pairs; i6++) {
                                    this.sessionMinutes += this.sessionTimes[(i6 << 1) + 1] - this.sessionTimes[i6 << 1];
                                }
                            }
                            break;
                        }
                        case 28672: {
                            int n3 = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                            j += 2;
                            if (n3 > 0) {
                                int n4 = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                                j += 2;
                                int n6 = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                                j += 2;
                                if ((n4 == 1) && (n6 == 0)) {
                                    for (int ii = 0; ii < 2; ii++) {
                                        int i4 = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                                        j += 2;
                                        int i5 = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                                        j += 2;
                                        if (ii == 0) {
                                            this.indicatorsA = new long[i4][i5];
                                        } else {
                                            this.indicatorsB = new long[i4][i5];
                                        }
                                        for (int i2 = 0; i2 < i4; i2++) {
                                            int n = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                                            j += 2;
                                            int i1 = n & 0x7000;
                                            int i3 = n & 0x8fff;
                                            if (i1 == 4096) {
                                                for (int i6 = 0; i6 < i5; i6++) {
                                                    long n5 = PacketBuffer.readLittleEndian(this.trailer, j, 4);
                                                    j += 4;
                                                    setSeries(NumberFormat.decodeFixed((int) n5, 4), i3, i6, ii);
                                                }
                                            } else if ((i1 == 8192) && (i3 == 1)) {
                                                for (int i6 = 0; i6 < i5; i6++) {
                                                    long l = PacketBuffer.readLittleEndian(this.trailer, j, 4);
                                                    j += 4;
                                                    setSeries(l, i3, i6, ii);
                                                }
                                            }
                                        }
                                    }
                                }

                                if (((n4 == 5) || (n4 == 4)) && (n6 == 0)) {
                                    HexinMidlet.GetUI().seriesFormat = n4;
                                    int ii = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                                    j += 2;
                                    int i4 = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                                    j += 2;
                                    if (i4 > 0) {
                                        this.sums = new long[i4];
                                    }
                                    for (int i5 = 0; i5 < ii; i5++) {
                                        int n = PacketBuffer.readLittleEndian(this.trailer, j, 2);
                                        j += 2;
                                        int i1 = n & 0x7000;
                                        int i3 = n & 0x8fff;

                                        if ((i1 == 8192) && (i3 == 1)) {
                                            for (int i6 = 0; i6 < i4; i6++) {
                                                long n5 = PacketBuffer.readLittleEndian(this.trailer, j, 4);
                                                j += 4;
                                                this.sums[i6] = n5;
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

            totalBytes = this.rawData.length;
        } catch (Exception ex) {
            ex.printStackTrace();
            HexinMidlet.GetUI().showDialog(new StringBuffer().append("异常4").append(errType).toString(), new StringBuffer().append("数据处理出错,请退出程序重试！ ReadStockFile").append(ex.toString()).toString());
        }

        return totalBytes;
    }

    private boolean parseHeader() {
        boolean ok = false;
        int i = 0;
        int errType = 0;
        try {
            if (parseHeader(this.rawData, 0)) {
                errType = 2;
                i += 6;
                this.rowCount = PacketBuffer.readLittleEndian(this.rawData, 6, 4);
                i += 4;
                i += 4;
                this.startRow = PacketBuffer.readLittleEndian(this.rawData, 14, 4);
                i += 4;
                this.dataSize = (short) PacketBuffer.readLittleEndian(this.rawData, 18, 2);
                i += 2;
                this.blockSize = (short) PacketBuffer.readLittleEndian(this.rawData, 20, 2);
                i += 2;
                this.columnCount = (short) PacketBuffer.readLittleEndian(this.rawData, 22, 2);
                i += 2;
                if ((this.startRow == -1) && (this.kind != 1)) {
                    this.startRow = this.maxRow;
                }
                this.columnKinds = new char[this.columnCount];
                this.columnWidths = new int[this.columnCount];
                this.columnDecimals = new int[this.columnCount];
                errType = 3;
                for (int i1 = 0; i1 < this.columnCount; i1++) {
                    this.columnKinds[i1] = (char) PacketBuffer.readLittleEndian(this.rawData, i, 2);
                    i += 2;
                    this.columnWidths[i1] = PacketBuffer.readLittleEndian(this.rawData, i, 1);
                    i++;
                    this.columnDecimals[i1] = PacketBuffer.readLittleEndian(this.rawData, i, 1);
                    i++;
                }
                int i2 = this.dataSize - i;
                errType = 4;
                if (i2 > 0) {
                    this.trailer = new byte[i2];
                    System.arraycopy(this.rawData, i, this.trailer, 0, i2);
                } else {
                    this.trailer = null;
                }
                errType = 5;

                boolean bl = ((this.kind == 2) || (this.kind == 1)) && (this.majorVersion == 3) && (this.minorVersion == 0);

                if (bl) {
                    boolean unpacked = false;
                    int expectedSize = this.blockSize * this.rowCount;
                    int pos = this.dataSize;
                    // skip the packed length
                    pos += 4;
                    // unpacked length, big-endian
                    int outLength = 0;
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
                        byte[] array2 = new byte[this.dataSize + expectedSize + 4];
                        System.arraycopy(this.rawData, 0, array2, 0, this.dataSize);
                        int src = 0;
                        for (int col = 0; col < this.blockSize; col++) {
                            int dst = this.dataSize + col;
                            for (int ii = 0; ii < this.rowCount; ii++) {
                                array2[dst] = out[src++];
                                dst += this.blockSize;
                            }
                        }
                        this.rawData = array2;
                        unpacked = true;
                    }
                    ok = unpacked;
                } else {
                    ok = true;
                }
            } else {
                ok = false;
            }
        } catch (Exception ex) {
            HexinMidlet.GetUI().showDialog(new StringBuffer().append("异常").append(errType).toString(), new StringBuffer().append("数据处理出错,请退出程序重试！ BuildDataBaseInfo").append(ex.toString()).toString());
        }

        return ok;
    }

    public final char[] getSymbols() {
        return this.columnKinds;
    }

    private void setMeta(long value, int property) {
        switch (property) {
        case 6:
            this.volume = value;
            break;
        case 8:
            this.open = value;
            break;
        case 9:
            this.close = value;
            break;
        case 407:
            HexinMidlet.GetUI();
            break;
        case 32772:
            this.timeBase = value;
            break;
        case 32773:
            this.decimals = (int) value;
            break;
        case 32769:
            if (value < 0L) value = 5L;
            this.period = value;
            break;
        case 33280:
            this.offset = (int) value;
            break;
        case 33281:
            this.tradeIndex = (int) value;
            break;
        case 33540:
            break;
        case 33792:
            this.amount = value;
            break;
        case 34049:
            this.scale = (int) value;
            break;
        case 34051:
            this.mode = (int) value;
        }
    }

    private void setCell(long value, int id, int index) {
        switch (id) {
        case 13:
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
            if (this.columnCount <= extraColumn) {
                extraColumn = (byte) (this.columnCount - 1);
            }
            this.rows[index][extraColumn] = value;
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
            this.note = value;
            break;
        case 34052:
            this.unit = value;
            break;
        case 34053:
            this.subtitle = value;
            break;
        case 32771:
        }
    }

    private void setSeries(long value, int id, int index, int set) {
        switch (id) {
        case 1:
            if (set == 0) {
                this.indicatorsA[0][index] = value;
                break;
            }
            this.indicatorsB[0][index] = value;
            break;
        case 803:
            this.indicatorsB[2][index] = value;
            break;
        case 802:
            this.indicatorsB[1][index] = value;
            break;
        case 454:
            this.indicatorsA[4][index] = value;
            break;
        case 455:
            this.indicatorsA[3][index] = value;
            break;
        case 456:
            this.indicatorsA[1][index] = value;
            break;
        case 463:
            this.indicatorsA[2][index] = value;
        }
    }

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
            e.printStackTrace();
        }
        return gapSize;
    }

    public final int mergeRows(TableReader op1) {
        StockData src = (StockData) op1;
        int missingRows = 0;
        if ((src != null) && (src.rowCount != 0)) {
            if (src.rowCount == 2) {
                if (src.rows[0][1] == this.rows[(this.rowCount - 2)][1]) {
                    missingRows = 0;
                } else if (src.rows[0][1] == this.rows[(this.rowCount - 1)][1]) {
                    missingRows = 1;
                }
            } else {
                for (int i = 0; i < src.rowCount; i++) {
                    if (src.rows[i][1] > this.rows[(this.rowCount - 1)][1]) {
                        missingRows++;
                    }
                }
            }

            if (missingRows > 0) {
                // 与末尾重叠的行覆盖末尾, 其后的行追加
                int j = 0;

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
                for (int i = 0; i < src.rowCount; i++) {
                    System.arraycopy(src.rows[i], 0, this.rows[(this.rowCount - src.rowCount + i)], 0, this.columnCount);
                }
            }
            return missingRows;
        }
        return 0;
    }
}
