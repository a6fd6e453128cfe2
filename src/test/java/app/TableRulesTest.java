/*
 * The tests hand-build little-endian tables with Out, run them through StockData.parseTable, and
 * check what comes out: cell text, colours, row slots and trailer values. They also check how
 * NumberFormat formats and scales the packed constants below. Finally, series() builds StockData
 * objects directly so the two merge paths can be tested without any parsing.
 */
package app;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The rules the tables and charts rest on: a "tb" text table and a "cv" series table read by StockData,
 * the packed decimals in them, and the merge of a real-time reply into the data shown
 * (minute charts by row index, K-lines by date).
 */
public class TableRulesTest {
	/**
	 * As packedDecimals asserts, each constant formats to the number in its name, and decodeFixed
	 * with 4 scales it by ten thousand; for example, N12_34 becomes 123400.
	 */
	static final int N12_34 = 0xA00004D2, N_1_5 = 0x9800000F, N1500000 = 0x5000000F, N0_05 = 0xA0000005;

	/** Little-endian writer for hand-made tables. */
	static final class Out extends ByteArrayOutputStream {
		/**
		 * Writes the low bytes of v, lowest first, so n(0x1234, 2) emits 34 then 12.
		 */
		Out n(long v, int bytes) {
			for (int i = 0; i < bytes; i++)
				write((int) (v >> (8 * i)));
			return this;
		}

		/**
		 * Always writes width/2 UTF-16 units: a shorter string is padded with zero chars and a
		 * longer one is cut, so "浦发" at width 8 gives two chars and two zeros.
		 */
		Out chars(String s, int width) {
			for (int i = 0; i < width / 2; i++)
				n(i < s.length() ? s.charAt(i) : 0, 2);
			return this;
		}

		/**
		 * A u16 count of chars followed by the chars themselves, two bytes each.
		 */
		Out str(String s) {
			return n(s.length(), 2).chars(s, 2 * s.length());
		}

		/** Header and column table; the trailer follows up to dataSize. */
		static Out table(String kind, int rows, int startRow, int trailer, int[] columns) {
			// The fixed part totals 24 bytes: 2 + 3 + 1 + 4 + 4 + 4, then three u16 fields. The
			// size field adds 4 bytes for each (id, width) pair in columns, plus the trailer.
			Out o = new Out();
			o.write(kind.getBytes(), 0, 2);
			o.write("1.0".getBytes(), 0, 3);
			o.n(0, 1).n(rows, 4).n(rows, 4).n(startRow, 4);
			o.n(24 + 2 * columns.length + trailer, 2).n(0, 2).n(columns.length / 2, 2);
			for (int i = 0; i < columns.length; i += 2)
				o.n(columns[i], 2).n(columns[i + 1], 1).n(0, 1);
			return o;
		}
	}

	@Test
	public void textTableCellsNamesAndItems() {
		Out trailer = new Out().str("T").str("名称").str("最新").str("量");
		trailer.n(2, 2).n(0x2000 | 0x8201, 2).n(1, 4).n(55, 2).str("600000");
		Out t = Out.table("tb", 2, 0, trailer.size(), new int[] { 4, 8, 0x1000 | 10, 4, 0x2000 | 13, 4 });
		t.write(trailer.toByteArray(), 0, trailer.size());
		// Each cell is followed by one attribute byte; the values used here produce the colour
		// indexes and units asserted below.
		t.chars("浦发", 8).n(0, 1).n(N12_34, 4).n(0x21, 1).n(123456, 4).n(0x40, 1);
		// A cell of 0x80000000 is shown as "--".
		t.chars("平安", 8).n(0, 1).n(0x80000000L, 4).n(0x02, 1).n(7, 4).n(0x10, 1);
		StockData data = new StockData();
		data.parseTable(t.toByteArray(), 0);

		assertEquals(1, data.getKind());
		assertArrayEquals(new String[] { "浦发", "12.34%", "12亿" }, data.cellText[0]);	// 万 with 5+ digits -> 亿
		assertArrayEquals(new String[] { "平安", "--", "7万手" }, data.cellText[1]);
		assertEquals(1, data.cellColors[0][1]);	// colour index: up
		assertEquals(2, data.cellColors[1][1]);	// down
		assertArrayEquals(new String[] { "名称", "最新", "量" }, data.getColumnNames());
		assertEquals(1, data.selectedRow);
		assertEquals("600000", data.code);
	}

	@Test
	public void seriesTableSlotsAndTrailer() {
		Out trailer = new Out().n(3, 2);
		trailer.n(0x1000 | 6, 2).n(N12_34, 4);
		// The 0x8002 item is a count of 4 followed by four u32 values, from which StockData
		// derives sessionMinutes, asserted as 241.
		trailer.n(0x6000 | 0x8002, 2).n(4, 2).n(34200, 4).n(41460, 4).n(46860, 4).n(54060, 4);
		trailer.n(0x2000 | 0x8004, 2).n(77, 4);
		Out t = Out.table("cv", 2, 0, trailer.size(), new int[] { 0x2000 | 1, 4, 0x1000 | 10, 4, 0x2000 | 13, 4 });
		t.write(trailer.toByteArray(), 0, trailer.size());
		t.n(930, 4).n(N12_34, 4).n(100, 4);
		// A negative volume cell is stored as 0 in the row.
		t.n(931, 4).n(N_1_5, 4).n(-5, 4);
		StockData data = new StockData();
		data.parseTable(t.toByteArray(), 0);

		assertEquals(2, data.getKind());
		// Rows are stored in slot order (volume, time, price), not in the table's column order.
		assertArrayEquals(new long[] { 100, 930, 123400 }, data.rows[0]);	// slots: volume, time, price x10^4
		assertArrayEquals(new long[] { 0, 931, -15000 }, data.rows[1]);	// a negative volume is 0
		assertEquals(123400, data.prevClose);	// id 6: the previous close
		assertEquals(241, data.sessionMinutes);
		assertEquals(77, data.dataId);
	}

	@Test
	public void packedDecimals() {
		assertEquals("12.34", NumberFormat.formatFixed(N12_34, null).toString());
		assertEquals("-1.5", NumberFormat.formatFixed(N_1_5, null).toString());
		assertEquals("1500000", NumberFormat.formatFixed(N1500000, null).toString());
		assertEquals("0.05", NumberFormat.formatFixed(N0_05, null).toString());
		assertEquals(123400, NumberFormat.decodeFixed(N12_34, 4));
		assertEquals(-15000, NumberFormat.decodeFixed(N_1_5, 4));
		assertEquals(15000000000L, NumberFormat.decodeFixed(N1500000, 4));
		assertEquals(0, NumberFormat.decodeFixed(-1, 4));
	}

	/**
	 * The given rows are copied in from index startRow, leaving earlier entries null, like a reply
	 * that starts partway through the data; rowCount counts only the given rows.
	 */
	static StockData series(int startRow, long[][] rows) {
		StockData data = new StockData();
		data.rows = new long[startRow + rows.length][];
		System.arraycopy(rows, 0, data.rows, startRow, rows.length);
		data.rowCount = rows.length;
		data.columnCount = 3;
		return data;
	}

	@Test
	public void minuteRowsMergeByIndex() {
		StockData shown = series(0, new long[][] { { 1, 930, 10 }, { 2, 931, 11 }, { 3, 932, 12 } });
		// With start 1 and count 2, the reply's rows overwrite shown rows 1 and 2, so the count
		// stays at 3.
		shown.appendRows(series(1, new long[][] { { 2, 931, 21 }, { 4, 932, 22 } }), 1, 2);	// the last minute again
		assertEquals(3, shown.getRowCount());
		assertArrayEquals(new long[] { 4, 932, 22 }, shown.rows[2]);
		// The reply's second row lands one past the shown end, so the count grows to 4.
		shown.appendRows(series(2, new long[][] { { 4, 932, 22 }, { 5, 933, 23 } }), 2, 2);	// one new minute
		assertEquals(4, shown.getRowCount());
		assertArrayEquals(new long[] { 1, 930, 10 }, shown.rows[0]);
		assertArrayEquals(new long[] { 5, 933, 23 }, shown.rows[3]);
	}

	@Test
	public void kLineRowsMergeByDate() {
		StockData shown = series(0, new long[][] { { 1, 20240327, 10 }, { 2, 20240328, 11 }, { 3, 20240329, 12 } });
		// The reply's first row matches the shown second-to-last row by its date slot, so the rows
		// from there on are overwritten.
		shown.mergeRows(series(0, new long[][] { { 2, 20240328, 11 }, { 5, 20240329, 15 } }));	// today moved on
		assertEquals(3, shown.getRowCount());
		assertArrayEquals(new long[] { 5, 20240329, 15 }, shown.rows[2]);
		shown.mergeRows(series(0, new long[][] { { 5, 20240329, 15 }, { 1, 20240401, 16 } }));	// a new day
		assertEquals(4, shown.getRowCount());
		assertArrayEquals(new long[] { 1, 20240401, 16 }, shown.rows[3]);
	}
}
