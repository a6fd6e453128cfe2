// Stand-in for the Hexin quote and trading server (test stub): answers each request from the data files.
package hexinstub;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Turns one request into its reply, by request type (flags bits 16-19) and, for page requests, by the kind of
 * the node in nodes.txt. Every reply is computed from the data files, the request and the session.
 */
final class Handler {
	final File dir;
	final Map<String, String> cfg;
	final Market market;
	final Nodes nodes;
	final Crypto crypto;
	final Map<String, String[]> accounts = new LinkedHashMap<String, String[]>(); // name -> password, perms, cash
	final Map<String, Set<String>> granted = new HashMap<String, Set<String>>(); // subscriptions made while running
	final List<String[]> resFiles = new ArrayList<String[]>(); // name, version, options
	final Trading ctrl = new Trading(); // CTRL / CTRL_OK requests and kind=form pages
	private final Random random = new Random();

	Handler(File dir) throws IOException {
		this.dir = dir;
		cfg = Store.settings(new File(dir, "server.txt"));
		market = new Market(dir, Integer.parseInt(cfg("today", "20240329")));
		nodes = new Nodes(new File(dir, "nodes.txt"), cfg("resource.version", "stub-1"));
		String key = cfg("rsa.key", "../keys/rsa-private.txt");
		File kf = new File(key);
		if (!kf.isAbsolute()) {
			kf = new File(dir, key);
		}
		crypto = new Crypto(kf, cfg("passport.secret", "hexin-stub-secret"));
		for (String[] a : Store.rows(new File(dir, "accounts.txt"))) {
			accounts.put(a[0], new String[] { a[1], a.length > 2 ? a[2] : "-", a.length > 3 ? a[3] : "0" });
		}
		resFiles.addAll(Store.rows(new File(dir, "res/files.txt")));
	}

	String cfg(String key, String def) {
		String v = cfg.get(key);
		return v == null ? def : v;
	}

	boolean cfgOn(String key, boolean def) {
		String v = cfg.get(key);
		return v == null ? def : v.equals("yes") || v.equals("true") || v.equals("1");
	}

	// ------------------------------------------------------------------ dispatch

	List<Reply> handle(Session s, Request r) {
		s.lastUse = System.currentTimeMillis();
		List<Reply> out = new ArrayList<Reply>();
		try {
			if (r.type() == Request.LOGIN) {
				out.add(login(s, r));
				return out;
			}
			Reply early = decode(s, r);
			if (early != null) {
				out.add(early);
				return out;
			}
			switch (r.type()) {
			case Request.COMMAND:
			case Request.KEYDOWN:
			case Request.INITDATA:
				out.add(command(s, r));
				Nodes.Node g = node(s, r.cmd());
				if (r.type() == Request.COMMAND && g != null && g.has("gral") && r.param("page") == null) {
					out.add(gralBox(s, r, g)); // the box follows the page whose title gave its counts (HexinMidlet.processRealTitle)
				}
				break;
			case Request.HOTKEY:
				out.add(hotkey(s, r));
				break;
			case Request.REALTIME:
				out.add(realtime(s, r));
				break;
			case Request.SETVAR:
				out.add(setvar(s, r));
				break;
			case Request.TICKER:
				out.add(ticker(s, r));
				break;
			case Request.RES:
				out.add(res(s, r));
				break;
			case Request.CTRL:
			case Request.CTRL_OK: {
				Nodes.Node n = node(s, r.cmd());
				out.add(ctrl.handle(this, s, r, n != null && n.kind().equals("form") ? n : null));
				break;
			}
			default:
				out.add(text(r, Reply.TEXT | 0x20, Reply.PG_CURPAGE, "提示", "不支持的请求类型", "unsupported request type"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			out.clear();
			out.add(text(r, Reply.TEXT | 0x20, Reply.PG_CURPAGE, "系统提示", "服务器处理出错: " + e, "ERROR " + e));
		}
		return out;
	}

	Nodes.Node node(Session s, int id) {
		Nodes.Node n = s.dynamic.get(id);
		return n != null ? n : nodes.get(id);
	}

	// ------------------------------------------------------------------ crypto

	/** Decrypts the body and reads its parameter string; returns a reply when the request is answered here. */
	private Reply decode(Session s, Request r) {
		int c = r.cryptBits();
		if (c == Request.CRYPT_RSA) {
			r.crypt = "RSA";
			byte[] plain = crypto.rsaDecrypt(r.rawBody, 0, r.rawBody.length);
			if (plain == null) {
				Reply t = text(r, Reply.TEXT | 0x20, Reply.PG_CURPAGE, "系统提示", "加密请求无法解密", "RSA request not decryptable ("
						+ crypto.keyInfo + ")");
				t.mayEncrypt = false;
				return t;
			}
			r.body = plain;
			boolean prefixed = plain.length >= 2 && Wire.le16(plain, 0) == s.random && r.readParams(2);
			if (!prefixed && !r.readParams(0)) {
				r.note.append(" body-not-a-string");
			}
			r.note.append(prefixed ? " random-ok" : " no-random-prefix");
			if (s.desKey == null) {
				s.desKey = crypto.desKeyFor(s.passport != null ? s.passport : "session-" + s.id + "-" + s.started);
			}
			// HexinMidlet.SetDefDesKey: the XOR fold of the plaintext body; the client decrypts this reply with it
			Reply k = new Reply(r.seq, Reply.DES, r.cmd(), s.desKey.clone(), "DES session key " + Wire.hex(s.desKey).substring(0, 6)
					+ ".. under the RSA-derived key");
			k.forceKey = Wire.xorFold(plain, 0, plain.length, 16);
			return k;
		}
		if (c == Request.CRYPT_DES) {
			r.crypt = "DES";
			if (s.desKey == null || r.rawBody.length % 8 != 0) {
				return desReset(r, s.desKey == null ? "no DES key in this session" : "DES body not whole blocks");
			}
			byte[] b = r.rawBody.clone();
			Crypto.des(s.desKey, b, 0, b.length, false);
			r.body = b;
			boolean prefixed = b.length >= 6 && Wire.le16(b, 0) == (r.seq & 0xFFFF) && Wire.le16(b, 2) == s.random
					&& Wire.le16(b, 4) == r.cmd() && r.readParams(6);
			if (!prefixed && !r.readParams(0)) {
				return desReset(r, "DES body does not decode with the session key");
			}
			r.note.append(prefixed ? " random-ok" : " no-random-prefix");
			return null;
		}
		if (c != 0) {
			Reply t = text(r, Reply.TEXT | 0x20, Reply.PG_CURPAGE, "系统提示", "不支持的加密方式", "unsupported crypt bits 0x"
					+ Integer.toHexString(c));
			t.mayEncrypt = false;
			return t;
		}
		if (!r.readParams(0)) {
			// not a u16-counted string: take printable bytes as text
			String t = new String(r.body, Market.UTF8).trim();
			r.setParams(t);
			r.note.append(" body-as-utf8");
		}
		return null;
	}

	/** DATA_TYPE_DES without CRYPT_DES: the client drops its key (HexinMidlet.ClearDesKey) and uses RSA next time. */
	private Reply desReset(Request r, String why) {
		Reply d = new Reply(r.seq, Reply.DES, Reply.PG_NONE, new byte[16], "DES key reset: " + why);
		d.mayEncrypt = false;
		return d;
	}

	// ------------------------------------------------------------------ login

	private Reply login(Session s, Request r) {
		if (cfgOn("login.busy", false)) {
			// STATE_SERVER_BUSY: the client moves on to the next server of its address list
			Wire.Out o = new Wire.Out().u8(0x02).u16(0).u16(0).str("").u16(0).u8(0).u16(0);
			Reply rep = new Reply(r.seq, Reply.LOGIN, 0, o.bytes(), "LOGIN states=0x02 (server busy: next server)");
			rep.mayEncrypt = false;
			return rep;
		}
		Wire.In in = new Wire.In(r.rawBody, 0, r.rawBody.length);
		String info = in.remaining() >= 2 ? in.str() : "";
		byte[] pass = in.remaining() >= 2 ? in.bytes16() : new byte[0];
		r.setParams(info);
		String name = r.param("name");
		String fromPassport = crypto.accountOf(pass);
		String account = null;
		String refusal = null;
		if (name != null && name.length() > 0) {
			String[] a = accounts.get(name);
			if (a == null) {
				refusal = "账号" + name + "不存在,请检查后重新登录。";
			} else if (!a[0].equals(r.param("pwd"))) {
				refusal = "账号" + name + "的密码错误,请重新输入。";
			} else {
				account = name;
			}
		} else if (pass.length > 0) {
			if (fromPassport != null && (accounts.containsKey(fromPassport) || (fromPassport.startsWith("~") && cfgOn("guest", true)))) {
				account = fromPassport;
			} else {
				// STATE_INFO_UPDATE: the client logs in again with its full details
				Wire.Out o = new Wire.Out().u8(0x20).u16(0).u16(0).str("").u16(0).u8(0).u16(0);
				r.note.append(" passport-unknown");
				Reply rep = new Reply(r.seq, Reply.LOGIN, 0, o.bytes(), "LOGIN states=0x20 (passport unknown: log in again)");
				rep.mayEncrypt = false;
				return rep;
			}
		} else if (cfgOn("guest", true)) {
			String dev = r.param("imei");
			if (dev == null || dev.length() == 0) {
				dev = r.param("hexin_id");
			}
			if (dev == null || dev.length() == 0) {
				dev = Integer.toHexString(random.nextInt() & 0x7FFFFFFF);
			}
			account = "~guest-" + dev.replaceAll("[^0-9A-Za-z_-]", "");
		} else {
			refusal = "请输入账号和密码后登录。";
		}
		if (refusal != null) {
			// user invalid, delete passport; no node tree
			Wire.Out o = new Wire.Out().u8(0x08).u16(0).u16(0).str(refusal).u16(0).u8(0).u16(0);
			Reply rep = new Reply(r.seq, Reply.LOGIN, 0, o.bytes(), "LOGIN refused: " + refusal);
			rep.mayEncrypt = false;
			return rep;
		}
		s.account = account;
		s.passport = crypto.passportFor(account);
		s.random = 1 + random.nextInt(0xFFFE);
		s.desKey = crypto.desKeyFor(s.passport);
		s.perms.clear();
		String[] a = accounts.get(account);
		if (a != null && !a[1].equals("-")) {
			s.perms.addAll(Arrays.asList(a[1].split(",")));
		}
		synchronized (granted) {
			Set<String> g = granted.get(account);
			if (g != null) {
				s.perms.addAll(g);
			}
		}
		s.textCount = Math.max(100, r.intParam("TEXT_COUNT", Integer.parseInt(cfg("text.count", "1000"))));
		s.klineCount = Math.max(10, Math.abs(r.intParam("KLINE_COUNT", -Integer.parseInt(cfg("kline.count", "120")))));
		s.startMinute = Integer.parseInt(cfg("clock.start", "60"));
		s.minuteStep = Integer.parseInt(cfg("clock.step", "1"));
		s.ticks = 0;
		s.nodeCount = nodes.list.size();
		s.dynamic.clear();
		s.chart = null;
		byte[] config = nodes.resource();
		byte[] pp = Crypto.utf8(s.passport);
		// states 0x01: passport, no message, the node tree, no address list
		Wire.Out o = new Wire.Out();
		o.u8(0x01).u16(s.random).bytes16(pp).str("");
		o.u16(config.length).raw(config).u8(0);
		o.u16(0);
		String rv = r.param("ResourceVersion");
		Reply rep = new Reply(r.seq, Reply.LOGIN, 0, o.bytes(), "LOGIN ok " + (account.startsWith("~") ? "guest " : "account ") + account
				+ (name == null && pass.length > 0 ? " (by passport)" : "") + ", passport " + s.passport + ", random " + s.random
				+ ", node tree " + nodes.list.size() + " nodes/" + config.length + " bytes (client resource " + rv + ")");
		rep.mayEncrypt = false;
		return rep;
	}

	// ------------------------------------------------------------------ page requests

	private Reply command(Session s, Request r) {
		int id = r.cmd();
		Nodes.Node n = node(s, id);
		if (id == pageId("page.gral", "gralbox")) {
			n = nodes.byKind("gralbox");
		} else if (id == pageId("page.landmine", "minebox")) {
			n = nodes.byKind("minebox");
		}
		if (n == null) {
			return text(r, Reply.TEXT | 0x20, Reply.PG_CURPAGE, "提示", "页面" + id + "不存在", "no node " + id);
		}
		if (r.param("tech") != null) {
			return tech(s, r, n);
		}
		// the sample-data request after a permission packet names the page by its cmd= number
		String cmdNo = r.param("cmd");
		if (cmdNo != null && !n.kind().equals("subscribe") && !n.has("perm")) {
			Nodes.Node p = byAttr("cmd", cmdNo.trim());
			if (p != null) {
				n = p;
			}
		}
		if (n.has("perm") && !n.kind().equals("subscribe") && !s.perms.contains(n.attr("perm", ""))) {
			if (cmdNo != null) {
				Reply sample = page(s, r, n, true);
				sample.note = "sample data for " + n.name + ": " + sample.note;
				return sample;
			}
			String desc = n.name + "\r\ncmd=" + n.attr("cmd", "0") + "\r\n";
			String msg = n.attr("denied", "您尚未开通" + n.name + "权限,以下为示例数据。按确定键订购,按返回键取消。");
			Wire.Out o = new Wire.Out().str(desc).str(msg);
			Reply t = new Reply(r.seq, Reply.TEXT, n.id, o.bytes(), "permission packet for " + n + " (cmd=" + n.attr("cmd", "0")
					+ ", account lacks '" + n.attr("perm", "") + "')");
			t.mayEncrypt = false;
			return t;
		}
		return page(s, r, n, false);
	}

	/** Page id of an info-box packet: server.txt page.gral / page.landmine, else the id of the gralbox / minebox node. */
	private int pageId(String key, String kind) {
		String v = cfg.get(key);
		if (v != null) {
			return Integer.parseInt(v);
		}
		Nodes.Node n = nodes.byKind(kind);
		return n == null ? -1 : n.id;
	}

	private Nodes.Node byAttr(String key, String value) {
		for (Nodes.Node n : nodes.list) {
			if (value.equals(n.attr.get(key))) {
				return n;
			}
		}
		return null;
	}

	/** The session's current stock; an index chart node (flag 0x10000) with a stock chosen, or the reverse, takes its code= instead. */
	private Market.Stock stockFor(Session s, Nodes.Node n) {
		String code = s.stock;
		boolean chart = n.kind().equals("minute") || n.kind().equals("kline");
		boolean wantIndex = chart && (n.flags & 0x10000) != 0;
		if (code == null || !market.stocks.containsKey(code) || (chart && market.stock(code).index != wantIndex)) {
			code = n.attr("code", null);
			if (code == null || !market.stocks.containsKey(code)) {
				for (Market.Stock st : market.stocks.values()) {
					if (!chart || st.index == wantIndex) {
						code = st.code;
						break;
					}
				}
			}
			s.stock = code;
		}
		return market.stock(code);
	}

	/** The reply for opening node {@code n}. */
	private Reply page(Session s, Request r, Nodes.Node n, boolean sample) {
		String kind = n.kind();
		if (kind.equals("menu")) {
			return empty(r, n.id, "menu " + n + ": page switch only (children from the node tree)");
		}
		if (kind.equals("chartcmd")) {
			return empty(r, Reply.PG_CURPAGE, "chart command " + n + " is handled by the client");
		}
		if (kind.equals("special")) {
			return empty(r, n.id, "client-side page " + n + " (PGID 0x" + Integer.toHexString(n.flags & 0xFFFF) + ")");
		}
		if (kind.equals("dynmenu")) {
			return dynmenu(s, r, n);
		}
		if (kind.equals("text") || kind.equals("account")) {
			return textPage(s, r, n, false);
		}
		if (kind.equals("quotes")) {
			return quotes(s, r, n, false);
		}
		if (kind.equals("minute")) {
			return minute(s, r, n, stockFor(s, n), false);
		}
		if (kind.equals("kline")) {
			return kline(s, r, n, stockFor(s, n), r.intParam("period", n.intAttr("period", 5)), false);
		}
		if (kind.equals("period")) {
			int code = n.flags & 0xFFFF;
			Nodes.Node target = null;
			if (s.chart != null && !s.chart.minute) {
				target = node(s, s.chart.node);
			}
			if (target == null) {
				target = node(s, n.intAttr("target", 0));
			}
			return kline(s, r, target, stockFor(s, target), code - 0x100, false);
		}
		if (kind.equals("forecast")) {
			return file(r, n.id, 0, forecast(stockFor(s, n)), "forecast " + s.stock);
		}
		if (kind.equals("rating")) {
			return file(r, n.id, 0, rating(stockFor(s, n)), "rating " + s.stock);
		}
		if (kind.equals("finance")) {
			return file(r, n.id, 0, finance(stockFor(s, n), n.name), "finance " + s.stock);
		}
		if (kind.equals("trades")) {
			return trades(s, r, n, stockFor(s, n));
		}
		if (kind.equals("flow")) {
			Market.Stock st = stockFor(s, n);
			return file(r, n.id, 0, flow(s, st, n.name), "money flow " + st.code + " at minute " + s.minute());
		}
		if (kind.equals("l2five") || kind.equals("l2ten")) {
			Market.Stock st = stockFor(s, n);
			return file(r, n.id, 0, book(s, st, kind.equals("l2five") ? 5 : 10, n.name), n.name + " " + st.code + " at minute " + s.minute());
		}
		if (kind.equals("l2queue")) {
			Market.Stock st = stockFor(s, n);
			return file(r, n.id, 0, queue(s, st, n.name), "order queue " + st.code + " at minute " + s.minute());
		}
		if (kind.equals("dde")) {
			return file(r, n.id, 0, dde(s, n, sample), (sample ? "sample " : "") + "DDE table at minute " + s.minute());
		}
		if (kind.equals("gralbox")) {
			return gralBox(s, r, n);
		}
		if (kind.equals("minebox")) {
			return mineBox(s, r, n);
		}
		if (kind.equals("subscribe")) {
			return subscribe(s, r, n);
		}
		if (kind.equals("form")) {
			return ctrl.handle(this, s, r, n);
		}
		return text(r, Reply.TEXT | 0x20, Reply.PG_CURPAGE, "提示", n.name + ": 未知页面类型 " + kind, "unknown kind " + kind);
	}

	private Reply hotkey(Session s, Request r) {
		Nodes.Node n = node(s, r.cmd());
		if (n == null) {
			n = node(s, r.pageId);
		}
		String hk = r.param("hotkey");
		Nodes.Node target = null;
		if (n != null && n.has("hotkey")) {
			target = node(s, n.intAttr("hotkey", 0));
		} else if ("05".equals(hk)) {
			target = nodes.byKind("kline");
		} else if ("07".equals(hk)) {
			target = nodes.byKind("minute");
		}
		if (target == null) {
			return empty(r, Reply.PG_CURPAGE, "hotkey " + hk + ": nothing bound");
		}
		Reply rep = page(s, r, target, false);
		rep.note = "hotkey " + hk + " -> " + target + ": " + rep.note;
		return rep;
	}

	private Reply realtime(Session s, Request r) {
		int id = r.cmd() != 0 ? r.cmd() : r.pageId;
		Nodes.Node n = node(s, id);
		s.tick();
		if (n == null) {
			return empty(r, Reply.PG_CURPAGE, "realtime: no node " + id);
		}
		String kind = n.kind();
		Reply rep;
		if (kind.equals("quotes")) {
			rep = quotes(s, r, n, true);
		} else if (kind.equals("minute")) {
			rep = minute(s, r, n, stockFor(s, n), true);
		} else if (kind.equals("kline") || kind.equals("period")) {
			Nodes.Node k = kind.equals("kline") ? n : node(s, s.chart != null ? s.chart.node : n.intAttr("target", 0));
			rep = kline(s, r, k, stockFor(s, k), s.chart != null ? s.chart.period : k.intAttr("period", 5), true);
		} else if (kind.startsWith("l2") || kind.equals("trades") || kind.equals("flow")
				|| (kind.equals("dde") && s.perms.contains(n.attr("perm", "")))) {
			rep = page(s, r, n, false);
		} else if (kind.equals("text") && n.has("gral")) {
			rep = textPage(s, r, n, true);
		} else {
			rep = empty(r, Reply.PG_CURPAGE, "nothing moves on " + n);
		}
		rep.packageId = -1;	// real-time data (OnReceive: DATAID_REALTIME)
		rep.note = "minute " + s.minute() + ": " + rep.note;
		return rep;
	}

	private Reply setvar(Session s, Request r) {
		String kc = r.param("KLINE_COUNT");
		if (kc != null) {
			s.klineCount = Math.max(10, Math.abs(r.intParam("KLINE_COUNT", s.klineCount)));
		}
		return empty(r, Reply.PG_CURPAGE, "set " + r.paramsForLog() + " (K-line count now " + s.klineCount + ")");
	}

	// ------------------------------------------------------------------ replies

	Reply empty(Request r, int page, String note) {
		return new Reply(r.seq, Reply.FILE, page, null, note);
	}

	Reply text(Request r, int flags, int page, String title, String content, String note) {
		Wire.Out o = new Wire.Out().str(title).str(content);
		return new Reply(r.seq, flags, page, o.bytes(), note);
	}

	private Reply file(Request r, int page, int extraFlags, Table t, String note) {
		byte[] b = t.build();
		return new Reply(r.seq, Reply.FILE | extraFlags, page, b, note + " (" + (b[0] == 't' ? "tb" : "cv") + " " + t.rowCount()
				+ "x" + t.columns() + ")");
	}

	private static final String[] SUBTYPES = { "static", "dialog", "tip", "sms", "http", "tel" };

	/** TEXT reply: a paged text (0x100 has previous, 0x200 has next) of sub-type sub= (static/dialog/tip/sms/http/tel). */
	private Reply textPage(Session s, Request r, Nodes.Node n, boolean refresh) {
		String title = n.name;
		String body;
		if (n.kind().equals("account")) {
			String a = ctrl.account(s);
			body = (a == null ? "请先交易登录" : "账号: " + a + "\r\n可用资金: " + ctrl.cash(this, a) + "元") + "\r\n"
					+ "(本页节点标记为加密, 请求" + (r.crypt.length() > 0 ? "以" + r.crypt + "加密" : "未加密") + ")";
		} else if (n.has("gral")) {
			List<String[]> items = market.gralAt(s.minute());
			StringBuilder sb = new StringBuilder();
			for (int i = items.size() - 1; i >= 0; i--) {
				String[] g = items.get(i);
				sb.append(g[0].substring(0, 2)).append(':').append(g[0].substring(2)).append(' ').append(g[1]).append("\r\n");
			}
			body = sb.length() == 0 ? "暂无解盘信息" : sb.toString();
			// four CRLF-ended title lines: shown title, (unused), key=<count>, time=<stamp> (HexinMidlet.processRealTitle)
			String last = items.isEmpty() ? "0000" : items.get(items.size() - 1)[0];
			title = n.name + "\r\n" + "大盘" + "\r\nkey=" + items.size() + "\r\ntime=" + market.today + last + "\r\n";
		} else if (n.has("file")) {
			try {
				List<String> lines = new ArrayList<String>(Arrays.asList(Market.readText(new File(dir, n.attr("file", ""))).split("\r?\n")));
				while (!lines.isEmpty() && (lines.get(0).startsWith("#") || lines.get(0).trim().length() == 0)) {
					lines.remove(0);
				}
				title = lines.isEmpty() ? n.name : lines.remove(0).trim();
				StringBuilder sb = new StringBuilder();
				for (String l : lines) {
					sb.append(l).append("\r\n");
				}
				body = sb.toString().trim();
			} catch (IOException e) {
				body = "无法读取 " + n.attr("file", "") + ": " + e;
			}
		} else {
			body = n.attr("content", n.text).replace("\\n", "\r\n");
		}
		int sub = Arrays.asList(SUBTYPES).indexOf(n.attr("sub", "static"));
		int flags = Reply.TEXT | (Math.max(0, sub) << 4) | (n.has("showdlg") ? 0x08000000 : 0);
		List<String> pages = paginate(body, n.intAttr("pagesize", s.textCount));
		Integer cur = s.textPage.get(n.id);
		int page = refresh && cur != null ? cur : 0;
		if (r.param("page") != null) {
			page = r.intParam("page", 0);
		}
		page = Math.max(0, Math.min(page, pages.size() - 1));
		s.textPage.put(n.id, page);
		if (page > 0) {
			flags |= 0x100;
		}
		if (page < pages.size() - 1) {
			flags |= 0x200;
		}
		Reply t = text(r, flags, n.id, title, pages.get(page), "TEXT " + SUBTYPES[Math.max(0, sub)] + " '" + n.name + "' page "
				+ (page + 1) + "/" + pages.size() + " flags 0x" + Integer.toHexString(flags));
		t.invert = n.attr("crypt", "").equals("not");
		if (n.has("gral")) {
			t.note += " with 实时解盘 title";
		}
		return t;
	}

	/** Pages of at most {@code size} chars, cut after a line break where one falls in the second half. */
	static List<String> paginate(String body, int size) {
		List<String> pages = new ArrayList<String>();
		int i = 0;
		while (i < body.length()) {
			int end = Math.min(body.length(), i + size);
			if (end < body.length()) {
				int nl = body.lastIndexOf('\n', end - 1);
				if (nl > i + size / 2) {
					end = nl + 1;
				}
			}
			pages.add(body.substring(i, end));
			i = end;
		}
		if (pages.isEmpty()) {
			pages.add("");
		}
		return pages;
	}

	// ------------------------------------------------------------------ dynamic sub-menus

	/** MENU reply: the requested node again, now a menu, followed by the children made for it. */
	private Reply dynmenu(Session s, Request r, Nodes.Node n) {
		List<Nodes.Node> kids = new ArrayList<Nodes.Node>();
		String src = n.attr("source", "news");
		if (src.equals("news")) {
			File[] files = new File(dir, "news").listFiles();
			if (files != null) {
				Arrays.sort(files);
				for (File f : files) {
					if (!f.getName().endsWith(".txt") || f.getName().startsWith("_")) {
						continue;
					}
					Nodes.Node k = new Nodes.Node();
					try {
						String title = "";
						for (String l : Market.readText(f).split("\r?\n")) {
							if (!l.startsWith("#") && l.trim().length() > 0) {
								title = l.trim();
								break;
							}
						}
						k.name = title.length() > 12 ? title.substring(0, 12) : title;
					} catch (IOException e) {
						k.name = f.getName();
					}
					k.attr.put("kind", "text");
					k.attr.put("file", "news/" + f.getName());
					kids.add(k);
				}
			}
		} else if (src.equals("sectors")) {
			Set<String> seen = new HashSet<String>();
			for (Market.Stock st : market.stocks.values()) {
				if (st.index || st.sector.length() == 0 || !seen.add(st.sector)) {
					continue;
				}
				Nodes.Node k = new Nodes.Node();
				k.name = st.sector;
				k.attr.put("kind", "quotes");
				k.attr.put("stocks", "sector:" + st.sector);
				k.attr.put("open", n.attr("open", ""));
				k.attr.put("rows", n.attr("rows", "10"));
				kids.add(k);
			}
		}
		if (kids.isEmpty()) {
			return text(r, Reply.TEXT | 0x20, Reply.PG_CURPAGE, "提示", n.name + ": 暂无内容", "dynamic menu " + n + " has no entries");
		}
		Nodes.Node head = n.copy();
		head.flags = Nodes.FLAGS.get("MENU");
		head.attr.put("kind", "menu");
		head.children = new int[kids.size()];
		Wire.Out o = new Wire.Out().u16(1 + kids.size());
		int base = s.nodeCount;
		for (int i = 0; i < kids.size(); i++) {
			Nodes.Node k = kids.get(i);
			k.id = base + i;
			head.children[i] = k.id;
			s.dynamic.put(k.id, k);
		}
		head.write(o);
		for (Nodes.Node k : kids) {
			k.write(o);
		}
		s.nodeCount += kids.size();
		// the client puts the first record in place of the node its request header named
		head.id = r.pageId;
		s.dynamic.put(r.pageId, head);
		return new Reply(r.seq, Reply.MENU, n.id, o.bytes(), "MENU " + n + ": " + kids.size() + " entries as nodes " + base + ".."
				+ (base + kids.size() - 1) + (r.pageId != n.id ? " (replacing header page " + r.pageId + ")" : ""));
	}

	// ------------------------------------------------------------------ quotes lists

	private List<Market.Stock> select(String spec) {
		List<Market.Stock> out = new ArrayList<Market.Stock>();
		for (Market.Stock st : market.stocks.values()) {
			boolean ok;
			if (spec.equals("all")) {
				ok = true;
			} else if (spec.equals("stocks")) {
				ok = !st.index;
			} else if (spec.equals("index")) {
				ok = st.index;
			} else if (spec.startsWith("sector:")) {
				ok = st.sector.equals(spec.substring(7));
			} else {
				ok = Arrays.asList(spec.split(",")).contains(st.code);
			}
			if (ok) {
				out.add(st);
			}
		}
		return out;
	}

	private static final String[] LIST_COLUMNS = { "名称", "代码", "最新", "涨幅", "涨跌", "成交量", "金额", "最高", "最低", "今开", "昨收" };

	/** A quotes list ("tb"), paged by start= (flags 0x10 has previous, 0x20 has more); row= opens a stock. */
	private Reply quotes(Session s, Request r, Nodes.Node n, boolean realtime) {
		List<Market.Stock> list = select(n.attr("stocks", "all"));
		final int minute = s.minute();
		String sort = n.attr("sort", null);
		if (sort != null) {
			final int col = Arrays.asList(LIST_COLUMNS).indexOf(sort) >= 0 ? Arrays.asList(LIST_COLUMNS).indexOf(sort) : parseInt(sort, 3);
			final boolean desc = n.intAttr("desc", 1) != 0;
			Collections.sort(list, new Comparator<Market.Stock>() {
				public int compare(Market.Stock a, Market.Stock b) {
					int c = Long.compare(sortKey(a, col, minute), sortKey(b, col, minute));
					return desc ? -c : c;
				}
			});
		}
		String[] codes = new String[list.size()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = list.get(i).code;
		}
		// choosing a row opens the stock's chart page
		int row = r.intParam("row", -1);
		if (!realtime && row >= 0 && row < codes.length) {
			String chosen = codes[row];
			s.stock = chosen;
			Nodes.Node open = node(s, n.intAttr("open", -1));
			if (open == null) {
				open = nodes.byKind("minute");
			}
			Reply rep = page(s, r, open, false);
			rep.note = "row " + chosen + " of " + n.name + " -> " + open + ": " + rep.note;
			return rep;
		}
		int rows = Math.max(1, n.intAttr("rows", 10));
		Integer prev = s.listStart.get(n.id);
		int start = realtime && prev != null ? prev : 0;
		if (r.param("start") != null) {
			start = r.intParam("start", 0);
		}
		start = Math.max(0, Math.min(start, Math.max(0, codes.length - 1)));
		s.listStart.put(n.id, start);
		int end = Math.min(codes.length, start + rows);
		Table t = Table.tb(n.name);
		t.col(Table.STR, 4, 16, LIST_COLUMNS[0]).col(Table.STR, 55, 12, LIST_COLUMNS[1]).col(Table.PACKED, 10, 4, LIST_COLUMNS[2]);
		t.col(Table.PACKED, 264, 4, LIST_COLUMNS[3]).col(Table.PACKED, 265, 4, LIST_COLUMNS[4]).col(Table.PACKED, 13, 4, LIST_COLUMNS[5]);
		t.col(Table.INT, 19, 4, LIST_COLUMNS[6]).col(Table.PACKED, 8, 4, LIST_COLUMNS[7]).col(Table.PACKED, 9, 4, LIST_COLUMNS[8]);
		t.col(Table.PACKED, 7, 4, LIST_COLUMNS[9]).col(Table.PACKED, 6, 4, LIST_COLUMNS[10]);
		for (int i = start; i < end; i++) {
			Market.Stock st = list.get(i);
			Market.Quote q = market.quote(st, minute);
			int c = colour(q.last, q.prev);
			int dd = st.decimals;
			long scale = pow10(4 - dd);
			t.row().s(st.name, Table.PLAIN).s(st.code, Table.PLAIN).p(q.last / scale, dd, c).p(q.pct100(), 2, c | Table.UNIT_PERCENT);
			t.p(q.change() / scale, dd, c).p(q.volume / 100, 2, Table.UNIT_WANSHOU).n(q.amount / 10000, Table.UNIT_WAN);
			t.p(q.high / scale, dd, colour(q.high, q.prev)).p(q.low / scale, dd, colour(q.low, q.prev));
			t.p(q.open / scale, dd, colour(q.open, q.prev)).p(q.prev / scale, dd, Table.PLAIN);
		}
		t.startRow = start;
		t.totalRows = codes.length;
		t.meta(0x8200, r.intParam("offset", 0)); // the first scrolled column (ListControl.scrollColumn), as the client has it
		int flags = (start > 0 ? 0x10 : 0) | (end < codes.length ? 0x20 : 0);
		return file(r, n.id, flags, t, (realtime ? "refreshed " : "") + "quotes '" + n.name + "' rows " + start + ".." + (end - 1)
				+ " of " + codes.length + " flags 0x" + Integer.toHexString(flags));
	}

	private long sortKey(Market.Stock st, int col, int minute) {
		Market.Quote q = market.quote(st, minute);
		switch (col) {
		case 2:
			return q.last;
		case 3:
			return q.pct100();
		case 4:
			return q.change();
		case 5:
			return q.volume;
		case 6:
			return q.amount;
		case 7:
			return q.high;
		case 8:
			return q.low;
		case 9:
			return q.open;
		case 10:
			return q.prev;
		default:
			return Long.parseLong(st.code.replaceAll("[^0-9]", "0"));
		}
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static long pow10(int n) {
		long r = 1;
		for (int i = 0; i < n; i++) {
			r *= 10;
		}
		return r;
	}

	private static int colour(long v, long ref) {
		return v > ref ? Table.UP : v < ref ? Table.DOWN : Table.PLAIN;
	}

	// ------------------------------------------------------------------ charts

	/**
	 * 分时 ("cv"; the client reads packed cells x 10^4): ids 1 time HHMM, 10 price, 13 cumulative volume (lots),
	 * then for a stock 19 cumulative amount (hundreds of yuan, so that amount x 10^4 / volume is the average price
	 * x 10^4), for an index 40 领先 and 41 its change (the five columns IndicatorChart takes for an index), with
	 * tech=BBD (Level-2) 19, 0x80D0 大单卖出 (shares) and 0x80DF BBD, the day's 特大单 + 大单 net amount (yuan);
	 * trailer 4 name, 55 code, 6 previous close, 8 day high, 9 day low, 0x8002 sessions, 0x8004 data id, 0x8005 decimals.
	 */
	private Reply minute(Session s, Request r, Nodes.Node n, Market.Stock st, boolean realtime) {
		int c = Market.clamp(st, s.minute());
		Session.Chart ch = s.chart;
		int from = 0;
		int dataId;
		String how;
		int curId = r.intParam("curdataid", ch == null ? -1 : ch.dataId);
		if (realtime && cfgOn("realtime.partial", true) && ch != null && ch.minute && ch.node == n.id && st.code.equals(ch.code)
				&& curId == ch.dataId && c >= 1 && (c == ch.lastMinute || c == ch.lastMinute + 1)) {
			// two rows at their minute index: StockData.appendRows overwrites them (same last minute) or grows by one
			from = c - 1;
			dataId = ch.dataId;
			how = c == ch.lastMinute ? "update of the last minute" : "one new minute";
		} else {
			ch = new Session.Chart();
			ch.node = n.id;
			ch.code = st.code;
			ch.minute = true;
			ch.dataId = dataId = s.nextDataId();
			s.chart = ch;
			how = "full day";
		}
		ch.lastMinute = c;
		Market.Quote q = market.quote(st, c);
		boolean bbd = "BBD".equals(r.param("tech"));
		Table t = Table.cv();
		t.startRow = from;
		t.col(Table.INT, 1, 4, "time").col(Table.PACKED, 10, 4, "price").col(Table.PACKED, 13, 4, "volume");
		if (st.index) {
			t.col(Table.INT, 40, 4, "lead").col(Table.INT, 41, 4, "bars");
		} else {
			t.col(Table.PACKED, 19, 4, "amount");
		}
		if (bbd) {
			t.col(Table.PACKED, 0x80D0, 4, "big sell").col(Table.PACKED, 0x80DF, 4, "bbd");
		}
		int[] size = classes(st.minuteVolume, st.minutePrice, st.prevClose(), c + 1);
		long vol = 0;
		long amount = 0;
		long net = 0;
		long lastLead = 0;
		for (int i = 0; i <= c; i++) {
			long a = Market.amount(st, st.minutePrice[i], st.minuteVolume[i]);
			vol += st.minuteVolume[i];
			amount += a;
			net += size[i] % 4 < 2 ? (size[i] < 4 ? a : -a) : 0;
			long lead = st.index ? lead(st, i) : 0;
			if (i >= from) {
				t.row().cvn(st.minuteTime[i]).cvp(st.minutePrice[i], 4).cvp(vol, 0);
				if (st.index) {
					t.cvn(lead).cvn((lead - lastLead) * 100);
				} else {
					t.cvp(amount, 2);
				}
				if (bbd) {
					t.cvp(size[i] == 4 || size[i] == 5 ? st.minuteVolume[i] * 100 : 0, 0).cvp(net, 0);
				}
			}
			lastLead = lead;
		}
		t.text(4, st.name).text(55, st.code);
		t.metaPacked(6, q.prev, 4).metaPacked(8, q.high, 4).metaPacked(9, q.low, 4);
		t.metaList(0x8002, Market.SESSIONS).meta(0x8004, dataId).meta(0x8005, st.decimals);
		return file(r, n.id, 0, t, (realtime ? "refreshed " : "") + "分时 " + st.code + " " + how + " to " + q.time + " last "
				+ Market.fmt(q.last, st.decimals) + " id " + dataId);
	}

	/** 领先指标 of an index: the mean change of the quoted stocks, x 10^4 of the previous close. */
	private long lead(Market.Stock index, int minute) {
		long sum = 0;
		int k = 0;
		for (Market.Stock st : market.stocks.values()) {
			if (!st.index) {
				Market.Quote q = market.quote(st, minute);
				sum += q.prev == 0 ? 0 : (q.last - q.prev) * 10000 / q.prev;
				k++;
			}
		}
		return k == 0 ? 0 : sum / k;
	}

	/**
	 * K线 ("cv"; packed cells x 10^4 on the client): ids 1 date (YYYYMMDD, intraday MMDDHHMM), 7 open, 8 high, 9 low,
	 * 11 close, 13 volume (shares: the client shows it / 100 as 手), 407 tradable shares (换手); trailer 4, 55, 0x8001
	 * period, 0x8004 data id, 0x8005 decimals, ex-rights series (day/week/month) and 信息地雷 dates (day).
	 */
	private Reply kline(Session s, Request r, Nodes.Node n, Market.Stock st, int period, boolean realtime) {
		period = Math.max(0, Math.min(7, period));
		List<Market.Bar> bars = market.bars(st, period, s.minute());
		Session.Chart ch = s.chart;
		int curId = r.intParam("curdataid", ch == null ? -1 : ch.dataId);
		int first;
		int from;
		int dataId;
		String how;
		if (realtime && cfgOn("realtime.partial", true) && ch != null && !ch.minute && ch.node == n.id && st.code.equals(ch.code)
				&& ch.period == period && curId == ch.dataId && ch.rows > 1 && ch.first + ch.rows <= bars.size()
				&& ch.first + ch.rows + 1 >= bars.size()) {
			// the last two bars: StockData.mergeRows matches the first by date with the client's last two and
			// overwrites them (no new bar) or appends the second (one new bar)
			first = ch.first;
			from = bars.size() - 2;
			dataId = ch.dataId;
			how = "last " + (bars.size() - from) + " bar(s) from row " + (from - first);
		} else {
			first = Math.max(0, bars.size() - s.klineCount);
			from = first;
			ch = new Session.Chart();
			ch.node = n.id;
			ch.code = st.code;
			ch.period = period;
			ch.first = first;
			ch.dataId = dataId = s.nextDataId();
			s.chart = ch;
			how = (bars.size() - first) + " bars";
		}
		ch.rows = bars.size() - first;
		Table t = Table.cv();
		t.col(Table.INT, 1, 4, "date").col(Table.PACKED, 7, 4, "open").col(Table.PACKED, 8, 4, "high").col(Table.PACKED, 9, 4, "low");
		t.col(Table.PACKED, 11, 4, "close").col(Table.PACKED, 13, 4, "volume").col(Table.PACKED, 407, 4, "float");
		for (int i = from; i < bars.size(); i++) {
			Market.Bar b = bars.get(i);
			t.row().cvn(b.time).cvp(b.open, 4).cvp(b.high, 4).cvp(b.low, 4).cvp(b.close, 4).cvp(b.volume * 100, 0).cvp(st.floatLots * 100, 0);
		}
		// start row 0 in either case: StockData.mergeRows reads the reply's rows from index 0
		t.totalRows = bars.size() - first;
		t.text(4, st.name).text(55, st.code).meta(0x8001, period).meta(0x8004, dataId).meta(0x8005, st.decimals);
		if (period >= 5 && !st.rights.isEmpty()) {
			int k = st.rights.size();
			int[] dates = new int[k];
			long[][] a = new long[4][k];
			for (int i = 0; i < k; i++) {
				long[] e = st.rights.get(i); // date, cash, bonus, rights ratio, rights price
				dates[i] = (int) e[0];
				a[0][i] = e[4]; // 456 rights-issue price
				a[1][i] = e[1]; // 463 cash dividend
				a[2][i] = e[3]; // 455 rights ratio
				a[3][i] = e[2]; // 454 bonus ratio
			}
			t.rights(dates, a); // prices as they traded: the client shows them 前复权 unless 除权 (0x110) is chosen
		}
		if (period == 5 && !st.mines.isEmpty()) {
			List<String[]> mines = minesNewestFirst(st);
			int[] dates = new int[mines.size()];
			for (int i = 0; i < dates.length; i++) {
				dates[i] = Integer.parseInt(mines.get(i)[0]); // newest first (KLineCanvas.landmineIndex)
			}
			t.landmines(dates);
		}
		return file(r, n.id, 0, t, (realtime ? "refreshed " : "") + "K线 " + st.code + " " + Market.PERIODS[period] + " " + how + " id "
				+ dataId);
	}

	/**
	 * Level-2 sub-chart series for tech=NAME from the bars of the chart shown, in flow()'s classes by bar: a minute chart
	 * gets its table again with the BBD columns; a K-line chart the dates it shows (matched by date: StockData's
	 * "adjusted" ids) and, packed (x 10^4 on the client), BBD / ZLMM 特大单 and 大单 bought and sold (shares), DDJE the
	 * 特大单 + 大单 amount, ZJLX the amount bought and sold (yuan), JBCJ the trades, SHSL the trades of 中单 / 小单 bars.
	 */
	private Reply tech(Session s, Request r, Nodes.Node n) {
		String name = r.param("tech");
		Session.Chart ch = s.chart;
		Market.Stock st = stockFor(s, n);
		if (ch != null && ch.minute) {
			return minute(s, r, n, st, false);
		}
		String[] names = { "BBD", "ZLMM", "DDJE", "ZJLX", "JBCJ", "SHSL" };
		int[][] ids = { { 0x80C9, 0x80CF, 0x80CA, 0x80D0 }, { 0x8535, 0x8536, 0x853E, 0x8542 }, { 0x853C }, { 0x8564, 0x8566 },
				{ 0x835C }, { 0x80F0 } };
		int[][] fields = { { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 4 }, { 5, 6 }, { 7 }, { 8 } };
		int which = Arrays.asList(names).indexOf(name);
		Table t = Table.cv();
		t.col(Table.INT, 1, 4, "time");
		for (int id : ids[which]) {
			t.col(Table.PACKED, id, 4, Integer.toHexString(id));
		}
		List<Market.Bar> bars = market.bars(st, ch == null ? 5 : ch.period, s.minute());
		int first = ch == null ? Math.max(0, bars.size() - s.klineCount) : Math.min(ch.first, bars.size());
		long[] volume = new long[bars.size() - first];
		long[] close = new long[volume.length];
		for (int i = 0; i < volume.length; i++) {
			volume[i] = bars.get(first + i).volume;
			close[i] = bars.get(first + i).close;
		}
		int[] size = classes(volume, close, first > 0 ? bars.get(first - 1).close : bars.get(first).open, volume.length);
		for (int i = 0; i < volume.length; i++) {
			Market.Bar b = bars.get(first + i);
			int k = size[i];
			long shares = b.volume * 100;
			long[] f = { k == 0 ? shares : 0, k == 1 ? shares : 0, k == 4 ? shares : 0, k == 5 ? shares : 0, k % 4 < 2 ? b.amount : 0,
					k < 4 ? b.amount : 0, k >= 4 ? b.amount : 0, b.trades, k % 4 >= 2 ? b.trades : 0 };
			t.row().cvn(b.time);
			for (int j : fields[which]) {
				t.cvp(f[j], 0);
			}
		}
		t.text(4, st.name).text(55, st.code).meta(0x8004, ch == null ? 0 : ch.dataId);
		return file(r, ch == null ? n.id : ch.node, 0, t, "tech " + name + " " + st.code + " " + volume.length + " bars");
	}

	/**
	 * flow()'s classes of the first {@code count} points (minutes or bars): size by the point's volume against their
	 * average (特大单 >= 1.5 x, 大单 >= 1.2 x, 中单 >= 0.8 x, else 小单: 0..3), side by its price against the point
	 * before (up or flat: 买入, 0..3; else 卖出, 4..7).
	 */
	private static int[] classes(long[] volume, long[] price, long before, int count) {
		long total = 0;
		for (int i = 0; i < count; i++) {
			total += volume[i];
		}
		long avg = Math.max(1, total / Math.max(1, count));
		int[] c = new int[count];
		for (int i = 0; i < count; i++) {
			long v = volume[i] * 10;
			c[i] = (price[i] >= before ? 0 : 4) + (v >= avg * 15 ? 0 : v >= avg * 12 ? 1 : v >= avg * 8 ? 2 : 3);
			before = price[i];
		}
		return c;
	}

	// ------------------------------------------------------------------ forecast, rating, Level-2, DDE

	/** 业绩预测 (unnamed.ForecastChart): columns named year / mgsy; 0x8501 analysts, 0x8503 years, 0x8502 growth, 0x8504 subject. */
	private Table forecast(Market.Stock st) {
		Table t = Table.tb("业绩预测");
		t.col(Table.STR, 0x8510, 12, "year").col(Table.PACKED, 0x8511, 4, "mgsy");
		for (String[] e : st.eps) {
			long v = Market.price(e[1]) / 100;
			t.row().s(e[0], Table.PLAIN).p(v, 2, v >= 0 ? Table.UP : Table.DOWN);
		}
		t.meta(0x8501, parseInt(st.forecast.containsKey("analysts") ? st.forecast.get("analysts") : "0", 0));
		t.meta(0x8503, st.eps.size());
		t.text(0x8502, st.forecast.containsKey("growth") ? st.forecast.get("growth") : "--");
		t.text(0x8504, st.name);
		return t;
	}

	/** 机构评级 (unnamed.ForecastPanel): one row, columns named zhpj_old .. amount. */
	private Table rating(Market.Stock st) {
		Table t = Table.tb("机构评级");
		String[] keys = { "zhpj_old", "zhpj_new", "pre", "first_target", "second_target", "rise", "fall", "amount" };
		for (int i = 0; i < keys.length; i++) {
			t.col(i < 5 ? Table.PACKED : Table.INT, 0x8520 + i, 4, keys[i]);
		}
		if (!st.rating.isEmpty()) {
			t.row();
			for (int i = 0; i < keys.length; i++) {
				String v = st.rating.containsKey(keys[i]) ? st.rating.get(keys[i]) : "0";
				if (i < 5) {
					t.p(Market.price(v) / 100, 2, Table.PLAIN);
				} else {
					t.n(parseInt(v, 0), Table.PLAIN);
				}
			}
		}
		return t;
	}

	/** 财务数据 (unnamed.DualRowPanel by the node's layout): the stock's items of finance.txt, columns 项目, 数值. */
	private Table finance(Market.Stock st, String title) {
		Table t = Table.tb(title + " " + st.name);
		t.col(Table.STR, 0x8550, 12, "项目").col(Table.STR, 0x8551, 16, "数值");
		for (String[] f : st.finance) {
			t.row().s(f[0], Table.PLAIN).s(f[1], Table.PLAIN);
		}
		return t;
	}

	/**
	 * 成交明细 (a table by the node's layout): time and price of the minute bars up to the market minute, newest first
	 * (the paged layout's half-width pages hold two columns), rows= of them from the request's start=; flags 0x10 /
	 * 0x20 when rows come before / after.
	 */
	private Reply trades(Session s, Request r, Nodes.Node n, Market.Stock st) {
		int m = Market.clamp(st, s.minute());
		int start = Math.max(0, Math.min(r.intParam("start", 0), m));
		int end = Math.min(m + 1, start + Math.max(1, n.intAttr("rows", 20)));
		Table t = Table.tb(n.name + " " + st.name);
		t.col(Table.STR, 0x8552, 10, "时间").col(Table.PACKED, 10, 4, "价格");
		int dd = st.decimals;
		long scale = pow10(4 - dd);
		for (int i = start; i < end; i++) {
			int k = m - i;
			long p = st.minutePrice[k];
			String hhmm = String.format("%04d", st.minuteTime[k]);
			t.row().s(hhmm.substring(0, 2) + ":" + hhmm.substring(2), Table.PLAIN).p(p / scale, dd, colour(p, st.prevClose()));
		}
		t.startRow = start;
		t.totalRows = m + 1;
		int flags = (start > 0 ? 0x10 : 0) | (end < m + 1 ? 0x20 : 0);
		return file(r, n.id, flags, t, "trades " + st.code + " rows " + start + ".." + (end - 1) + " of " + (m + 1) + " flags 0x"
				+ Integer.toHexString(flags));
	}

	/**
	 * 资金流向 (ListControl's barMode by the node's layout; pieMode after the page key): the day's minute volumes up to
	 * the market minute in classes() by size (特大单, 大单, 中单, 小单) and side (买入, 卖出); columns 方向, 类别,
	 * 成交量 (lots), 占比 ("NN%").
	 */
	private Table flow(Session s, Market.Stock st, String title) {
		int m = Market.clamp(st, s.minute());
		int[] size = classes(st.minuteVolume, st.minutePrice, st.prevClose(), m + 1);
		long total = 0;
		long[] lots = new long[8];
		for (int i = 0; i <= m; i++) {
			total += st.minuteVolume[i];
			lots[size[i]] += st.minuteVolume[i];
		}
		String[] sizes = { "特大单", "大单", "中单", "小单" };
		Table t = Table.tb(title + " " + st.name);
		t.col(Table.STR, 0x8554, 4, "方向").col(Table.STR, 0x8555, 8, "类别").col(Table.INT, 0x8556, 4, "成交量");
		t.col(Table.STR, 0x8557, 8, "占比");
		for (int k = 0; k < 8; k++) {
			t.row().s(k < 4 ? "买入" : "卖出", Table.PLAIN).s(sizes[k % 4], k < 4 ? Table.UP : Table.DOWN).n(lots[k], Table.PLAIN);
			t.s(Math.round(lots[k] * 100.0 / Math.max(1, total)) + "%", Table.PLAIN);
		}
		return t;
	}

	/** 五档 / 十档: rows 卖N..卖一, 买一..买N; columns 档位, 价格 (moving with the market minute), 数量 (lots, level2.txt). */
	private Table book(Session s, Market.Stock st, int depth, String title) {
		int m = Market.clamp(st, s.minute());
		Market.Quote q = market.quote(st, m);
		Table t = Table.tb(title + " " + st.name);
		t.col(Table.STR, 0x8530, 8, "档位").col(Table.PACKED, 10, 4, "价格").col(Table.INT, 0x8531, 4, "数量");
		String[] cn = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
		int dd = st.decimals;
		long scale = pow10(4 - dd);
		for (int k = depth; k >= 1; k--) {
			long p = q.last + k * st.tick();
			t.row().s("卖" + cn[k - 1], Table.PLAIN).p(p / scale, dd, colour(p, q.prev)).n(st.askLots[k - 1], Table.PLAIN);
		}
		for (int k = 1; k <= depth; k++) {
			long p = q.last - (k - 1) * st.tick();
			t.row().s("买" + cn[k - 1], Table.PLAIN).p(p / scale, dd, colour(p, q.prev)).n(st.bidLots[k - 1], Table.PLAIN);
		}
		t.text(4, st.name).text(55, st.code);
		return t;
	}

	/**
	 * 买卖队列 (unnamed.TradeEntryView through Editor): rows of the buy-one queue then the sell-one queue; columns
	 * as unnamed.Editor.setInput finds them: time (id 1, HHMMSS: the market minute), price (10), volume (13, lots at that
	 * price), count (0x8C40, orders), order (0x8C41, this order's lots), flag (0x8C42: bit 0 = partly matched, 0x04 = sell side).
	 */
	private Table queue(Session s, Market.Stock st, String title) {
		int m = Market.clamp(st, s.minute());
		Market.Quote q = market.quote(st, m);
		Table t = Table.tb(title + " " + st.name);
		t.col(Table.INT, 1, 4, "time").col(Table.PACKED, 10, 4, "price").col(Table.INT, 13, 4, "volume");
		t.col(Table.INT, 0x8C40, 4, "count").col(Table.INT, 0x8C41, 4, "order").col(Table.INT, 0x8C42, 4, "flag");
		int dd = st.decimals;
		long scale = pow10(4 - dd);
		long[][] sides = { rotate(st.buyQueue, m), rotate(st.sellQueue, m) };
		long[] prices = { q.last, q.last + st.tick() };
		for (int side = 0; side < 2; side++) {
			long total = 0;
			for (long v : sides[side]) {
				total += v;
			}
			for (int i = 0; i < sides[side].length; i++) {
				int flag = (i == 0 ? 1 : 0) | (side == 1 ? 0x04 : 0);
				t.row().n(q.time * 100, Table.PLAIN).p(prices[side] / scale, dd, colour(prices[side], q.prev));
				t.n(total, Table.PLAIN).n(sides[side].length, Table.PLAIN).n(sides[side][i], Table.PLAIN).n(flag, Table.PLAIN);
			}
		}
		t.text(4, st.name).text(55, st.code);
		return t;
	}

	/** The queue as of the minute: the first orders are matched away as the market moves. */
	private static long[] rotate(long[] q, int minute) {
		if (q.length <= 1) {
			return q.clone();
		}
		int drop = minute % q.length;
		long[] r = new long[q.length];
		for (int i = 0; i < q.length; i++) {
			r[i] = q[(i + drop) % q.length];
		}
		return r;
	}

	/**
	 * DDE决策 (permission-limited page; sample data: the first two stocks only), per stock from the day's minute bars up
	 * to the market minute in classes(): DDX = 特大单 + 大单 bought less sold and DDY = 中单 + 小单 sold less bought, in %
	 * of the tradable lots (3 decimals); 单数差 = the trades of the minutes sold less those bought.
	 */
	private Table dde(Session s, Nodes.Node n, boolean sample) {
		Table t = Table.tb(n.name + (sample ? "(示例数据)" : ""));
		t.col(Table.STR, 4, 16, "名称").col(Table.STR, 55, 12, "代码").col(Table.PACKED, 0x8540 & 0x8FFF, 4, "DDX");
		t.col(Table.PACKED, 0x8541 & 0x8FFF, 4, "DDY").col(Table.INT, 0x8542 & 0x8FFF, 4, "单数差");
		int k = 0;
		for (Market.Stock st : market.stocks.values()) {
			if (st.index || (sample && k >= 2)) {
				continue;
			}
			int m = Market.clamp(st, s.minute());
			int[] size = classes(st.minuteVolume, st.minutePrice, st.prevClose(), m + 1);
			long big = 0;
			long small = 0;
			long orders = 0;
			for (int i = 0; i <= m; i++) {
				long sold = size[i] < 4 ? -1 : 1;
				big -= size[i] % 4 < 2 ? sold * st.minuteVolume[i] : 0;
				small += size[i] % 4 < 2 ? 0 : sold * st.minuteVolume[i];
				orders += sold * st.minuteTrades[i];
			}
			long ddx = big * 100000 / st.floatLots; // % x 1000
			long ddy = small * 100000 / st.floatLots;
			t.row().s(st.name, Table.PLAIN).s(st.code, Table.PLAIN).p(ddx, 3, colour(ddx, 0)).p(ddy, 3, colour(ddy, 0));
			t.n(orders, Table.PLAIN);
			k++;
		}
		return t;
	}

	// ------------------------------------------------------------------ info boxes, subscribe

	/** 实时解盘 box: page id = the gralbox node (the client's gralType); string (skipped) + string text. */
	private Reply gralBox(Session s, Request r, Nodes.Node n) {
		List<String[]> items = market.gralAt(s.minute());
		int i = r.intParam("index", items.size());
		String text;
		if (items.isEmpty()) {
			text = "暂无解盘信息";
		} else {
			i = Math.max(1, Math.min(i, items.size()));
			String[] g = items.get(i - 1);
			text = g[0].substring(0, 2) + ":" + g[0].substring(2) + " " + g[1];
		}
		Reply rep = new Reply(r.seq, Reply.TEXT, pageId("page.gral", "gralbox"), new Wire.Out().str("实时解盘")
				.str(text).bytes(), "实时解盘 item " + i + "/" + items.size());
		rep.mayEncrypt = false;
		return rep;
	}

	/**
	 * 信息地雷 box for the current stock: by index= (0-based into the K-line's mine dates, newest first, as
	 * KLineCanvas.landmineIndex counts them); string title + string text.
	 */
	private Reply mineBox(Session s, Request r, Nodes.Node n) {
		Market.Stock st = stockFor(s, n);
		List<String[]> mines = minesNewestFirst(st);
		int idx = r.intParam("index", 0);
		String[] hit = idx >= 0 && idx < mines.size() ? mines.get(idx) : null;
		String title = hit == null ? "信息地雷" : hit[1];
		String text = hit == null ? st.name + "在该日没有信息地雷" : hit[0] + " " + hit[1] + "\r\n" + hit[2];
		Reply rep = new Reply(r.seq, Reply.TEXT, pageId("page.landmine", "minebox"), new Wire.Out().str(title)
				.str(text).bytes(), "信息地雷 " + st.code + " " + (hit == null ? "none" : hit[0]) + " (" + mines.size() + " dates)");
		rep.mayEncrypt = false;
		return rep;
	}

	private static List<String[]> minesNewestFirst(Market.Stock st) {
		List<String[]> m = new ArrayList<String[]>(st.mines);
		Collections.sort(m, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return b[0].compareTo(a[0]);
			}
		});
		return m;
	}

	/** The subscribe page (CMD=<n>): grants the permission for the account and says so in a dialog. */
	private Reply subscribe(Session s, Request r, Nodes.Node n) {
		String perm = n.attr("perm", null);
		String cmd = r.param("CMD");
		if (perm == null && cmd != null) {
			Nodes.Node p = byAttr("cmd", cmd.trim());
			perm = p == null ? null : p.attr("perm", null);
		}
		if (perm == null) {
			return text(r, Reply.TEXT | 0x10, n.id, "订购", "没有可订购的服务", "subscribe: nothing to grant");
		}
		s.perms.add(perm);
		if (s.account != null) {
			synchronized (granted) {
				Set<String> g = granted.get(s.account);
				if (g == null) {
					g = new HashSet<String>();
					granted.put(s.account, g);
				}
				g.add(perm);
			}
		}
		return text(r, Reply.TEXT | 0x10, n.id, "订购成功", "已为" + (s.account == null ? "您" : s.account) + "开通" + perm
				+ "权限(模拟服务器)。返回后重新进入即可查看。", "subscribe: granted '" + perm + "' to " + s.account);
	}

	// ------------------------------------------------------------------ ticker, resources

	/**
	 * Ticker (packageId -4, never encrypted; app.Ticker.parse): i32 data id, u16 count, count x (string text, u32 colour
	 * 0xRRGGBB); nothing (dataSize 0) when the client already has this data id.
	 */
	private Reply ticker(Session s, Request r) {
		List<String[]> lines = market.tickerLines(s.minute());
		List<String[]> g = market.gralAt(s.minute());
		if (!g.isEmpty()) {
			lines.add(new String[] { "实时解盘: " + g.get(g.size() - 1)[1], "FFFF00" });
		}
		int id = 1;
		for (String[] l : lines) {
			id = 31 * id + l[0].hashCode();
		}
		id &= 0x7FFFFFFF;
		Reply rep;
		if (r.intParam("tickerdataid", -1) == id) {
			rep = new Reply(-4, Reply.FILE, Reply.PG_NONE, null, "ticker unchanged (id " + id + ")");
		} else {
			Wire.Out o = new Wire.Out().i32(id).u16(lines.size());
			for (String[] l : lines) {
				o.str(l[0]).i32(Integer.parseInt(l[1], 16));
			}
			rep = new Reply(-4, Reply.FILE, Reply.PG_NONE, o.bytes(), "ticker " + lines.size() + " lines, id " + id);
		}
		rep.mayEncrypt = false;
		return rep;
	}

	/**
	 * RES reply (packageId 0x7FFFFFFF): u8 count, then per file u8 kind: 3 = u16 name bytes + name (UTF-16LE),
	 * u16 version bytes + version, u32 length + content (UpdateManager.readUpdate); 1 = u16 numeric id + u16 length
	 * + content (an image record). Files whose version the client already has are left out; an empty list asks for all.
	 * RES_IMAGE=id,id,.. asks for image records by id (files named id.png).
	 */
	private Reply res(Session s, Request r) {
		String[] names = split(r.param("RES_FILE"));
		String[] vers = split(r.param("VER"));
		String[] images = split(r.param("RES_IMAGE")); // MainCanvas.requestImages: icon ids
		if (images.length > 0) {
			names = images;
			vers = new String[0];
		}
		List<String[]> send = new ArrayList<String[]>();
		StringBuilder skipped = new StringBuilder();
		for (String[] f : resFiles) {
			int asked = -1;
			for (int i = 0; i < names.length; i++) {
				if (base(names[i]).equals(base(f[0]))) {
					asked = i;
				}
			}
			if (names.length > 0 && asked < 0) {
				continue;
			}
			if (asked >= 0 && asked < vers.length && vers[asked].equals(f[1])) {
				skipped.append(' ').append(f[0]).append("@").append(f[1]);
				continue;
			}
			send.add(f);
		}
		Wire.Out o = new Wire.Out().u8(send.size());
		StringBuilder sent = new StringBuilder();
		for (String[] f : send) {
			byte[] content;
			try {
				content = java.nio.file.Files.readAllBytes(new File(dir, "res/" + f[0]).toPath());
			} catch (IOException e) {
				throw new IllegalStateException("res/" + f[0] + ": " + e);
			}
			if (f.length > 2 && f[2].contains("strip")) {
				StringBuilder kept = new StringBuilder();
				for (String l : new String(content, Market.UTF8).split("(?<=\n)")) {
					if (!l.startsWith("#")) {
						kept.append(l);
					}
				}
				content = kept.toString().getBytes(Market.UTF8);
			}
			if (f.length > 2 && f[2].contains("xor")) {
				content = content.clone();
				for (int i = 0; i < content.length; i += 2) {
					content[i] ^= 0x24; // NumberFormat.xorBytes: the form the client keeps the "address" record in
				}
			}
			String base = base(f[0]);
			if (base.matches("[0-9]+")) {
				o.u8(1).u16(Integer.parseInt(base)).u16(content.length).raw(content);
			} else {
				o.u8(3).u16(2 * f[0].length()).fixedChars(f[0], 2 * f[0].length());
				o.u16(2 * f[1].length()).fixedChars(f[1], 2 * f[1].length());
				o.i32(content.length).raw(content);
			}
			sent.append(' ').append(f[0]).append("@").append(f[1]);
		}
		Reply rep = new Reply(r.seq, Reply.RES, Reply.PG_NONE, o.bytes(), "RES " + send.size() + " file(s):" + sent
				+ (skipped.length() > 0 ? "; up to date:" + skipped : ""));
		rep.mayEncrypt = false;
		return rep;
	}

	/** A file name without its extension. */
	private static String base(String name) {
		return name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name;
	}

	private static String[] split(String list) {
		if (list == null) {
			return new String[0];
		}
		List<String> out = new ArrayList<String>();
		for (String p : list.split(",")) {
			if (p.trim().length() > 0) {
				out.add(p.trim());
			}
		}
		return out.toArray(new String[0]);
	}
}
