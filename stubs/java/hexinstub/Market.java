// Stand-in for the Hexin quote and trading server (test stub): the market data read from stubs/data.
package hexinstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stocks (stocks.txt), their daily bars (daily/CODE.txt), today's minute bars (minute/CODE.txt), ex-rights
 * events (rights.txt), forecasts and ratings (forecast.txt), 财务数据 (finance.txt), Level-2 books (level2.txt), 信息地雷 (landmine.txt),
 * 实时解盘 items (gral.txt) and ticker lines (ticker.txt). Prices are held as value x 10^4 (the client's scale),
 * volumes in lots (手, 100 shares), amounts in yuan, trades (笔数) as counted.
 */
final class Market {
	static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Trading sessions in seconds after midnight (start/end pairs, the end minute not included, as KLineCanvas
	 * prints end - 1): 09:30-11:30 and 13:01-15:00, 121 + 120 minutes = one minute bar each.
	 */
	static final int[] SESSIONS = { 34200, 41460, 46860, 54060 };
	static final String[] PERIODS = { "1分", "5分", "15分", "30分", "60分", "日", "周", "月" };
	static final int[] PERIOD_MINUTES = { 1, 5, 15, 30, 60 };

	final Map<String, Stock> stocks = new LinkedHashMap<String, Stock>();
	final List<String[]> gral = new ArrayList<String[]>(); // HHMM, text
	final List<String> ticker = new ArrayList<String>();
	final int today;

	static final class Bar {
		int time; // YYYYMMDD, or MMDDHHMM for intraday periods
		long open, high, low, close, volume, amount, trades;
	}

	static final class Quote {
		int time; // HHMM
		long last, prev, open, high, low, volume, amount, trades;

		long change() {
			return last - prev;
		}

		/** Change in percent x 100 (two decimals). */
		long pct100() {
			return prev == 0 ? 0 : Math.round((last - prev) * 10000.0 / prev);
		}
	}

	static final class Stock {
		String code, name, sector;
		boolean index;
		int decimals = 2;
		long floatLots;
		final List<Bar> daily = new ArrayList<Bar>();
		int[] minuteTime = new int[0];
		long[] minutePrice = new long[0];
		long[] minuteVolume = new long[0];
		long[] minuteTrades = new long[0];
		final List<long[]> rights = new ArrayList<long[]>(); // date, cash, bonus, rights ratio, rights price (x10^4)
		final List<String[]> mines = new ArrayList<String[]>(); // date, title, text
		final List<String[]> eps = new ArrayList<String[]>(); // year, eps
		final Map<String, String> forecast = new LinkedHashMap<String, String>();
		final Map<String, String> rating = new LinkedHashMap<String, String>();
		final List<String[]> finance = new ArrayList<String[]>(); // item, value (财务数据)
		long[] bidLots = new long[10], askLots = new long[10];
		long[] buyQueue = new long[0], sellQueue = new long[0];

		int lastMinute() {
			return minutePrice.length - 1;
		}

		long prevClose() {
			return daily.isEmpty() ? minutePrice[0] : daily.get(daily.size() - 1).close;
		}

		/** The price step: one unit of the last shown decimal. */
		long tick() {
			return Handler.pow10(4 - decimals);
		}
	}

	Market(File dir, int today) throws IOException {
		this.today = today;
		for (String[] f : Store.rows(new File(dir, "stocks.txt"))) {
			Stock s = new Stock();
			s.code = f[0];
			s.name = f[1];
			s.index = "index".equals(f[2]);
			s.decimals = Integer.parseInt(f[3]);
			s.floatLots = Long.parseLong(f[4]);
			s.sector = f.length > 5 ? f[5] : "";
			stocks.put(s.code, s);
			for (String[] d : Store.rows(new File(dir, "daily/" + s.code + ".txt"))) {
				Bar b = new Bar();
				b.time = Integer.parseInt(d[0]);
				b.open = price(d[1]);
				b.high = price(d[2]);
				b.low = price(d[3]);
				b.close = price(d[4]);
				b.volume = Long.parseLong(d[5]);
				b.amount = amount(s, (b.open + b.high + b.low + b.close) / 4, b.volume);
				b.trades = d.length > 6 ? Long.parseLong(d[6]) : 0;
				s.daily.add(b);
			}
			List<String[]> m = Store.rows(new File(dir, "minute/" + s.code + ".txt"));
			s.minuteTime = new int[m.size()];
			s.minutePrice = new long[m.size()];
			s.minuteVolume = new long[m.size()];
			s.minuteTrades = new long[m.size()];
			for (int i = 0; i < m.size(); i++) {
				s.minuteTime[i] = Integer.parseInt(m.get(i)[0]);
				s.minutePrice[i] = price(m.get(i)[1]);
				s.minuteVolume[i] = Long.parseLong(m.get(i)[2]);
				s.minuteTrades[i] = m.get(i).length > 3 ? Long.parseLong(m.get(i)[3]) : 0;
			}
			if (m.isEmpty()) {
				throw new IOException("no minute bars for " + s.code);
			}
		}
		for (String[] f : Store.rows(new File(dir, "rights.txt"))) {
			Stock s = stock(f[0]);
			s.rights.add(new long[] { Integer.parseInt(f[1]), price(f[2]), price(f[3]), price(f[4]), price(f[5]) });
		}
		for (String[] f : Store.rows(new File(dir, "forecast.txt"))) {
			Stock s = stock(f[0]);
			if (f[1].equals("eps")) {
				s.eps.add(new String[] { f[2], f[3] });
			} else {
				Map<String, String> into = f[1].equals("rating") ? s.rating : s.forecast;
				for (int i = 2; i < f.length; i++) {
					int eq = f[i].indexOf('=');
					into.put(f[i].substring(0, eq), f[i].substring(eq + 1));
				}
			}
		}
		for (String[] f : Store.rows(new File(dir, "finance.txt"))) {
			stock(f[0]).finance.add(new String[] { f[1], f[2] });
		}
		for (String[] f : Store.rows(new File(dir, "level2.txt"))) {
			Stock s = stock(f[0]);
			long[] v = new long[f.length - 2];
			for (int i = 2; i < f.length; i++) {
				v[i - 2] = Long.parseLong(f[i]);
			}
			if (f[1].equals("bid")) {
				s.bidLots = v;
			} else if (f[1].equals("ask")) {
				s.askLots = v;
			} else if (f[1].equals("buyqueue")) {
				s.buyQueue = v;
			} else if (f[1].equals("sellqueue")) {
				s.sellQueue = v;
			}
		}
		for (String[] f : Store.split(new File(dir, "landmine.txt"), "\\|", 4)) {
			stock(f[0].trim()).mines.add(new String[] { f[1].trim(), f[2].trim(), f[3].trim() });
		}
		for (String[] f : Store.split(new File(dir, "gral.txt"), "\\|", 2)) {
			gral.add(new String[] { f[0].trim(), f[1].trim() });
		}
		for (String line : Store.lines(new File(dir, "ticker.txt"))) {
			ticker.add(line);
		}
	}

	Stock stock(String code) {
		Stock s = stocks.get(code);
		if (s == null) {
			throw new IllegalArgumentException("unknown stock " + code);
		}
		return s;
	}

	/** Yuan traded: lots x 100 shares x price; an index's "price" is points, so its amount takes 10 yuan a share. */
	static long amount(Stock s, long price4, long lots) {
		return s.index ? lots * 1000 : price4 * lots / 100;
	}

	/** "12.34" -> 123400 (x10^4). */
	static long price(String s) {
		return new java.math.BigDecimal(s.trim()).movePointRight(4).setScale(0, java.math.BigDecimal.ROUND_HALF_UP).longValue();
	}

	/** Minute index 0..last clamped. */
	static int clamp(Stock s, int minute) {
		return Math.max(0, Math.min(minute, s.lastMinute()));
	}

	Quote quote(Stock s, int minute) {
		int m = clamp(s, minute);
		Quote q = new Quote();
		q.time = s.minuteTime[m];
		q.prev = s.prevClose();
		q.open = s.minutePrice[0];
		q.high = q.low = q.open;
		for (int i = 0; i <= m; i++) {
			long p = s.minutePrice[i];
			q.high = Math.max(q.high, p);
			q.low = Math.min(q.low, p);
			q.volume += s.minuteVolume[i];
			q.amount += amount(s, p, s.minuteVolume[i]);
			q.trades += s.minuteTrades[i];
		}
		q.last = s.minutePrice[m];
		return q;
	}

	/** Today's bar up to {@code minute}. */
	Bar todayBar(Stock s, int minute) {
		Quote q = quote(s, minute);
		Bar b = new Bar();
		b.time = today;
		b.open = q.open;
		b.high = q.high;
		b.low = q.low;
		b.close = q.last;
		b.volume = q.volume;
		b.amount = q.amount;
		b.trades = q.trades;
		return b;
	}

	/** Bars of period index 0..7 (1, 5, 15, 30, 60 minutes, day, week, month) up to the market minute. */
	List<Bar> bars(Stock s, int period, int minute) {
		int m = clamp(s, minute);
		List<Bar> out = new ArrayList<Bar>();
		if (period < 5) {
			int size = PERIOD_MINUTES[Math.max(0, period)];
			Bar cur = null;
			int key = -1;
			for (int i = 0; i <= m; i++) {
				// 09:30 (minute 0) joins the first bar; then a bar per {@code size} minutes, stamped with its last minute
				int k = i == 0 ? 0 : (i - 1) / size;
				long p = s.minutePrice[i];
				if (cur == null || k != key) {
					cur = new Bar();
					cur.open = cur.high = cur.low = p;
					out.add(cur);
					key = k;
				}
				cur.high = Math.max(cur.high, p);
				cur.low = Math.min(cur.low, p);
				cur.close = p;
				cur.volume += s.minuteVolume[i];
				cur.amount += amount(s, p, s.minuteVolume[i]);
				cur.trades += s.minuteTrades[i];
				cur.time = (today % 10000) * 10000 + s.minuteTime[i];
			}
			return out;
		}
		List<Bar> days = new ArrayList<Bar>(s.daily);
		days.add(todayBar(s, m));
		if (period == 5) {
			return days;
		}
		Bar cur = null;
		int key = -1;
		for (Bar d : days) {
			int k = period == 6 ? weekKey(d.time) : d.time / 100;
			if (cur == null || k != key) {
				cur = new Bar();
				cur.open = d.open;
				cur.high = d.high;
				cur.low = d.low;
				out.add(cur);
				key = k;
			}
			cur.high = Math.max(cur.high, d.high);
			cur.low = Math.min(cur.low, d.low);
			cur.close = d.close;
			cur.volume += d.volume;
			cur.amount += d.amount;
			cur.trades += d.trades;
			cur.time = d.time;
		}
		return out;
	}

	private static int weekKey(int yyyymmdd) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(yyyymmdd / 10000, yyyymmdd / 100 % 100 - 1, yyyymmdd % 100);
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setMinimalDaysInFirstWeek(4);
		return c.get(Calendar.YEAR) * 100 + c.get(Calendar.WEEK_OF_YEAR);
	}

	/** 实时解盘 items published by the market time of the minute index. */
	List<String[]> gralAt(int minute) {
		int hhmm = quote(stocks.values().iterator().next(), minute).time;
		List<String[]> r = new ArrayList<String[]>();
		for (String[] g : gral) {
			if (Integer.parseInt(g[0]) <= hhmm) {
				r.add(g);
			}
		}
		return r;
	}

	/**
	 * Ticker lines with {CODE.name|price|change|pct} filled in at the market minute, each with its colour
	 * (hex RRGGBB: red when the first stock named is up, green when down, white otherwise; yellow for plain text).
	 */
	List<String[]> tickerLines(int minute) {
		List<String[]> r = new ArrayList<String[]>();
		for (String t : ticker) {
			StringBuilder sb = new StringBuilder();
			String colour = "FFFF00";
			int i = 0;
			while (i < t.length()) {
				int open = t.indexOf('{', i);
				int close = open < 0 ? -1 : t.indexOf('}', open);
				if (open < 0 || close < 0) {
					sb.append(t.substring(i));
					break;
				}
				sb.append(t, i, open);
				String ref = t.substring(open + 1, close);
				sb.append(field(ref, minute));
				if (colour.equals("FFFF00") && ref.indexOf('.') > 0 && stocks.containsKey(ref.substring(0, ref.indexOf('.')))) {
					long ch = quote(stocks.get(ref.substring(0, ref.indexOf('.'))), minute).change();
					colour = ch > 0 ? "FF0000" : ch < 0 ? "00C000" : "FFFFFF";
				}
				i = close + 1;
			}
			r.add(new String[] { sb.toString(), colour });
		}
		return r;
	}

	private String field(String ref, int minute) {
		int dot = ref.indexOf('.');
		Stock s = stocks.get(ref.substring(0, dot));
		if (s == null) {
			return "--";
		}
		String f = ref.substring(dot + 1);
		Quote q = quote(s, minute);
		if (f.equals("name")) {
			return s.name;
		}
		if (f.equals("price")) {
			return fmt(q.last, s.decimals);
		}
		if (f.equals("change")) {
			return (q.change() > 0 ? "+" : "") + fmt(q.change(), s.decimals);
		}
		if (f.equals("pct")) {
			return (q.pct100() > 0 ? "+" : "") + fmt(q.pct100() * 100, 2) + "%";
		}
		return "--";
	}

	/** Value x10^4 printed with {@code dec} decimals. */
	static String fmt(long v4, int dec) {
		return new java.math.BigDecimal(v4).movePointLeft(4).setScale(dec, java.math.BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	static String readText(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), UTF8);
	}
}
