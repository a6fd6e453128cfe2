// Stand-in for the Hexin quote and trading server (test stub): builds the "tb" and "cv" tables the client parses.
package hexinstub;

import java.util.ArrayList;
import java.util.List;

/**
 * One table in the layout of app.TableReader / app.StockData (version "1.0", never the packed "3.0"):
 * "tb"/"cv", '1', '.', '0', 0, i32 rowCount, i32 totalRows, i32 startRow, u16 dataSize, u16 blockSize,
 * u16 columnCount, columnCount x (u16 kind, u8 width, u8 decimals), trailer up to dataSize, then the cells.
 */
final class Table {
	static final int STR = 0x0000, PACKED = 0x1000, INT = 0x2000, SHORT = 0x3000;
	/** "tb" cell flag units (high nibble): appended by TableReader.readTextCells. */
	static final int UNIT_WANSHOU = 0x10, UNIT_PERCENT = 0x20, UNIT_YI = 0x30, UNIT_WAN = 0x40;
	/** "tb" cell flag colours (low nibble, TableReader.cellColors): 0 plain, 1 up (red), 2 down (green), 3 highlight. */
	static final int PLAIN = 0, UP = 1, DOWN = 2, MARK = 3;

	private final boolean text;
	private final List<int[]> cols = new ArrayList<int[]>(); // kind, width, decimals
	private final List<String> names = new ArrayList<String>();
	private final Wire.Out cells = new Wire.Out();
	private final Wire.Out items = new Wire.Out();
	private int itemCount;
	private int rows;
	int startRow;
	int totalRows = -1;
	String title = "";

	private Table(boolean text) {
		this.text = text;
	}

	/** A text table ("tb", kind 1): cells carry a flag byte; the trailer carries title, column names, items. */
	static Table tb(String title) {
		Table t = new Table(true);
		t.title = title;
		return t;
	}

	/** A numeric series table ("cv", kind 2): cells are bare little-endian values; the trailer carries items. */
	static Table cv() {
		return new Table(false);
	}

	Table col(int type, int id, int width, String name) {
		if ((id & 0x7000) != 0) {
			throw new IllegalArgumentException("field id " + Integer.toHexString(id) + " collides with the type bits");
		}
		cols.add(new int[] { type | id, width, 0 });
		names.add(name);
		return this;
	}

	int columns() {
		return cols.size();
	}

	/** Starts a row; then one cell call per column. */
	Table row() {
		rows++;
		return this;
	}

	int rowCount() {
		return rows;
	}

	/** "tb" string cell (UTF-16LE, padded with U+0000 to the column width) + flag. */
	Table s(String v, int flag) {
		cells.fixedChars(v, width());
		return flag(flag);
	}

	/** "tb" packed-decimal cell: {@code scaled} = value x 10^decimals. */
	Table p(long scaled, int decimals, int flag) {
		cells.le(Packed.encode(scaled, decimals), width());
		return flag(flag);
	}

	/** "tb" i32 / u16 cell. */
	Table n(long v, int flag) {
		cells.le(v, width());
		return flag(flag);
	}

	/** "cv" packed-decimal cell (no flag byte). */
	Table cvp(long scaled, int decimals) {
		return p(scaled, decimals, 0);
	}

	/** "cv" raw integer cell. */
	Table cvn(long v) {
		return n(v, 0);
	}

	private Table flag(int f) {
		if (text) {
			cells.u8(f);
		}
		return this;
	}

	private int cellIndex;

	private int width() {
		int[] c = cols.get(cellIndex % cols.size());
		cellIndex++;
		return c[1];
	}

	// ---- trailer items (StockData.setText / setMeta; "cv" also 0x1000, 0x3000, 0x6000, 0x7000)

	Table text(int id, String v) {
		items.u16(id).str(v);
		itemCount++;
		return this;
	}

	Table meta(int id, int v) {
		items.u16(INT | id).i32(v);
		itemCount++;
		return this;
	}

	Table metaPacked(int id, long scaled, int decimals) {
		if (text) {
			throw new IllegalStateException("tb trailers take strings and i32 only");
		}
		items.u16(PACKED | id).i32(Packed.encode(scaled, decimals));
		itemCount++;
		return this;
	}

	/** 0x6000 item: u16 count + count x i32 (id 0x8002: trading sessions, seconds after midnight, start/end pairs). */
	Table metaList(int id, int[] values) {
		items.u16(0x6000 | id).u16(values.length);
		for (int v : values) {
			items.i32(v);
		}
		itemCount++;
		return this;
	}

	/**
	 * 0x7000 item with n4 = 1: block A (ex-rights: ids 1 date, 456 rights-issue price, 463 cash dividend, 455 rights
	 * ratio, 454 bonus ratio; KLineCanvas.applyRights turns the prices before each date into 前复权 prices) and
	 * block B (ids 1 date, 802, 803: KLineCanvas.applyBackwardAdjust, applied on top by default; sent empty);
	 * prices and ratios as packed decimals (x10^4 on the client).
	 */
	Table rights(int[] dates, long[][] a4) {
		items.u16(0x7000).u16(1).u16(1).u16(0);
		int[] aIds = { 456, 463, 455, 454 };
		items.u16(5).u16(dates.length);
		items.u16(INT | 1);
		for (int d : dates) {
			items.i32(d);
		}
		for (int s = 0; s < 4; s++) {
			items.u16(PACKED | aIds[s]);
			for (int i = 0; i < dates.length; i++) {
				items.i32(Packed.encode(a4[s][i], 4));
			}
		}
		items.u16(3).u16(0).u16(INT | 1).u16(PACKED | 802).u16(PACKED | 803); // block B: three series of no points
		itemCount++;
		return this;
	}

	/** 0x7000 item with n4 = 4: the 信息地雷 dates (StockData.landmineDates). */
	Table landmines(int[] dates) {
		items.u16(0x7000).u16(1).u16(4).u16(0);
		items.u16(1).u16(dates.length);
		items.u16(INT | 1);
		for (int d : dates) {
			items.i32(d);
		}
		itemCount++;
		return this;
	}

	byte[] build() {
		if (cellIndex != rows * cols.size()) {
			throw new IllegalStateException("table has " + cellIndex + " cells for " + rows + " rows x " + cols.size() + " columns");
		}
		Wire.Out trailer = new Wire.Out();
		if (text) {
			trailer.str(title);
			if (title != null && title.length() > 0) {
				for (String n : names) {
					trailer.str(n == null || n.length() == 0 ? "-" : n);
				}
			}
		}
		trailer.u16(itemCount).raw(items.bytes());
		int block = 0;
		for (int[] c : cols) {
			block += c[1] + (text ? 1 : 0);
		}
		byte[] tr = trailer.bytes();
		int dataSize = 24 + 4 * cols.size() + tr.length;
		if (dataSize > 32767) {
			throw new IllegalStateException("table header and trailer exceed 32767 bytes");
		}
		Wire.Out o = new Wire.Out();
		o.raw((text ? "tb" : "cv").getBytes()).raw("1.0".getBytes()).u8(0);
		o.i32(rows).i32(totalRows < 0 ? startRow + rows : totalRows).i32(startRow);
		o.u16(dataSize).u16(block).u16(cols.size());
		for (int[] c : cols) {
			o.u16(c[0]).u8(c[1]).u8(c[2]);
		}
		o.raw(tr).raw(cells.bytes());
		return o.bytes();
	}

	/** Packed decimal of app.NumberFormat: bit31 E, bits28-30 e, bit27 sign, bits0-26 mantissa; value = M x 10^(E ? -e : e). */
	static final class Packed {
		private static final long MAX = (1L << 27) - 1;

		static int encode(long scaled, int decimals) {
			boolean neg = scaled < 0;
			long m = Math.abs(scaled);
			int e = decimals;
			while (e > 0 && m > MAX) { // drop precision
				m = (m + 5) / 10;
				e--;
			}
			int pos = 0;
			while (m > MAX && pos < 7) {
				m = (m + 5) / 10;
				pos++;
			}
			int r;
			if (e > 0) {
				r = 0x80000000 | (Math.min(e, 7) << 28) | (int) m;
			} else {
				r = (pos << 28) | (int) m;
			}
			if (neg && m != 0) {
				r |= 0x08000000;
			}
			return r;
		}
	}
}
