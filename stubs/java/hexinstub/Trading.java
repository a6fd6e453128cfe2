// Stand-in for the Hexin quote and trading server (test stub): the trading forms (login, buy/sell order, order list).
package hexinstub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The form nodes (kind=form, form=login|buy|sell|orders) and their CTRL / CTRL_OK requests.
 *
 * CTRL reply (app.MainCanvas.processControls): string title, u16 row count, then per row u32 flags, u16 state,
 * string "label\nvalue\nunit\n". Flags: 0x1... static text, 0x2... edit, 0x3... button; edits: low byte max length,
 * 0x100 digits only, 0x200 '#' types a point, 0x400 password, 0x800 the client asks again as it is typed. State 0:
 * shown only.
 *
 * Requests carry "ctrlid=ROW" (a button, or the focused row when the left soft key sends CTRL_OK) or "editid=ROW"
 * (a lookup as a code is typed), and "ROW=value" for every edit. Accounts: accounts.txt (name, password).
 */
final class Trading {
	static final int STATIC = 0x18000000, EDIT = 0x28000000, BUTTON = 0x38000000;
	static final int DIGITS = 0x100, POINT = 0x200, PASSWORD = 0x400, LOOKUP = 0x800;

	// rows the requests' values are read by
	private static final int LOGIN_NAME = 1, LOGIN_PASSWORD = 2;
	private static final int ORDER_CODE = 1, ORDER_NAME = 2, ORDER_PRICE = 3, ORDER_LOTS = 4;

	/** Trading account logged in on each client session. */
	private final Map<Session, String> logins = new WeakHashMap<Session, String>();
	/** Form node a session asked for before it logged in. */
	private final Map<Session, Nodes.Node> targets = new WeakHashMap<Session, Nodes.Node>();
	/** Accepted orders by account: number, code, name, side, price, shares, state. */
	private final Map<String, List<String[]>> orders = new HashMap<String, List<String[]>>();
	private int orderCount;

	/** node: the form node, or null for a CTRL request whose page is no form; never returns null. */
	synchronized Reply handle(Handler server, Session s, Request r, Nodes.Node node) {
		if (node == null) {
			return server.text(r, Reply.TEXT | 0x20, Reply.PG_CURPAGE, "提示", "该页面没有表单", "CTRL for page " + r.cmd()
					+ ", which is no form");
		}
		String form = node.attr("form", "");
		String account = logins.get(s);
		boolean submit = r.type() == Request.CTRL_OK || (r.type() == Request.CTRL && r.param("ctrlid") != null);
		if (form.equals("login")) {
			return submit ? login(server, s, r, node) : loginForm(r, node, "login form");
		}
		if (account == null) {
			targets.put(s, node);
			Nodes.Node login = byForm(server, "login");
			return loginForm(r, login, "login form first (asked for " + node.name + ")");
		}
		if (form.equals("orders")) {
			return orderList(server, r, node, account);
		}
		boolean buy = form.equals("buy");
		if (r.param("editid") != null) {
			return lookup(server, s, r, node, buy);
		}
		if (submit) {
			return order(server, s, r, node, account, buy);
		}
		return orderForm(r, node, buy, account, "", "", "", "", "form");
	}

	// ------------------------------------------------------------------ login

	private Reply loginForm(Request r, Nodes.Node node, String note) {
		Form f = new Form(r, node.id, "交易登录");
		f.row(STATIC, 0, "请输入交易账号和密码", "", "");
		f.row(EDIT | 16, 1, "账号:", "", "");
		f.row(EDIT | DIGITS | PASSWORD | 8, 1, "密码:", "", "");
		f.row(BUTTON, 1, "登录", "", "");
		return f.reply(note);
	}

	private Reply login(Handler server, Session s, Request r, Nodes.Node node) {
		String name = value(r, LOGIN_NAME);
		String password = value(r, LOGIN_PASSWORD);
		String refusal = null;
		String[] a = server.accounts.get(name);
		if (name.length() == 0) {
			refusal = "请输入交易账号";
		} else if (password.length() == 0) {
			refusal = "请输入交易密码";
		} else if (a == null || !a[0].equals(password)) {
			refusal = "交易账号或密码错误";
		}
		if (refusal != null) {
			return server.text(r, Reply.TEXT | 0x10, Reply.PG_CURPAGE, "登录失败", refusal, "trading login refused: " + refusal);
		}
		logins.put(s, name);
		Nodes.Node target = targets.remove(s);
		if (target == null) {
			target = byForm(server, "buy");
		}
		if (target.attr("form", "").equals("orders")) {
			Reply list = orderList(server, r, target, name);
			list.note = "trading login " + name + ", then " + list.note;
			return list;
		}
		return orderForm(r, target, target.attr("form", "").equals("buy"), name, "", "", "", "", "trading login " + name + ", then");
	}

	// ------------------------------------------------------------------ orders

	private Reply orderForm(Request r, Nodes.Node node, boolean buy, String account, String code, String name, String price,
			String lots, String note) {
		Form f = new Form(r, node.id, buy ? "委托买入" : "委托卖出");
		f.row(STATIC, 0, "账号: " + account, "", "");
		f.row(EDIT | DIGITS | LOOKUP | 6, 1, "代码:", code, "");
		f.row(EDIT | 16, 0, "名称:", name, "");
		f.row(EDIT | DIGITS | POINT | 8, 1, "价格:", price, "元");
		f.row(EDIT | DIGITS | 7, 1, "数量:", lots, "股");
		f.row(BUTTON, 1, buy ? "买入" : "卖出", "", "");
		return f.reply(note + " " + (buy ? "buy" : "sell") + " form" + (code.length() > 0 ? " " + code + " " + name + " " + price : ""));
	}

	/** A code typed: its name and price, once it names a stock. */
	private Reply lookup(Handler server, Session s, Request r, Nodes.Node node, boolean buy) {
		String code = value(r, ORDER_CODE);
		String price = value(r, ORDER_PRICE);
		Market.Stock st = stock(server, code);
		String name = "";
		if (st != null) {
			name = st.name;
			price = Market.fmt(server.market.quote(st, s.minute()).last, st.decimals);
		}
		return orderForm(r, node, buy, logins.get(s), code, name, price, value(r, ORDER_LOTS), "lookup '" + code + "':");
	}

	private Reply order(Handler server, Session s, Request r, Nodes.Node node, String account, boolean buy) {
		String code = value(r, ORDER_CODE);
		String price = value(r, ORDER_PRICE);
		String lots = value(r, ORDER_LOTS);
		Market.Stock st = stock(server, code);
		String refusal = null;
		if (code.length() == 0) {
			refusal = "请输入证券代码";
		} else if (st == null) {
			refusal = "证券代码 " + code + " 不存在";
		} else if (price.length() == 0) {
			refusal = "请输入委托价格";
		} else if (lots.length() == 0) {
			refusal = "请输入委托数量";
		} else if (!positive(price)) {
			refusal = "委托价格 " + price + " 无效";
		} else if (!positive(lots) || Long.parseLong(lots) % 100 != 0) {
			refusal = "委托数量须为100股的整数倍";
		} else if (buy && cost(price, lots).compareTo(cash(server, account)) > 0) {
			refusal = "可用资金不足, 可用 " + cash(server, account) + "元";
		} else if (!buy && Long.parseLong(lots) > held(account, st.code)) {
			refusal = "可卖数量不足, 可卖 " + held(account, st.code) + "股";
		}
		if (refusal != null) {
			return server.text(r, Reply.TEXT | 0x10, Reply.PG_CURPAGE, "委托失败", refusal, "order refused: " + refusal);
		}
		String number = String.valueOf(++orderCount);
		String side = buy ? "买入" : "卖出";
		String[] o = { number, st.code, st.name, side, Market.fmt(Market.price(price), st.decimals), lots, "已报" };
		List<String[]> list = orders.get(account);
		if (list == null) {
			list = new ArrayList<String[]>();
			orders.put(account, list);
		}
		list.add(o);
		String text = "委托已受理, 合同号 " + number + "\r\n" + side + " " + st.name + "(" + st.code + ")\r\n价格 " + o[4] + "元 数量 "
				+ lots + "股";
		return server.text(r, Reply.TEXT | 0x10, Reply.PG_CURPAGE, "委托成功", text, "order " + number + " accepted: " + account + " "
				+ side + " " + st.code + " " + lots + " @ " + o[4]);
	}

	/** The trading account logged in on the session, or null. */
	synchronized String account(Session s) {
		return logins.get(s);
	}

	/** The account's cash (accounts.txt) less what its buy orders take. */
	synchronized BigDecimal cash(Handler server, String account) {
		BigDecimal c = new BigDecimal(server.accounts.get(account)[2]);
		for (String[] o : list(account)) {
			if (o[3].equals("买入")) {
				c = c.subtract(cost(o[4], o[5]));
			}
		}
		return c;
	}

	/** Shares of the stock the account's buy orders bought less what its sell orders sell. */
	private long held(String account, String code) {
		long n = 0;
		for (String[] o : list(account)) {
			if (o[1].equals(code)) {
				n += (o[3].equals("买入") ? 1 : -1) * Long.parseLong(o[5]);
			}
		}
		return n;
	}

	private List<String[]> list(String account) {
		List<String[]> l = orders.get(account);
		return l == null ? new ArrayList<String[]>() : l;
	}

	private static BigDecimal cost(String price, String shares) {
		return new BigDecimal(price).multiply(new BigDecimal(shares)).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/** The account's accepted orders, latest first, as a "tb" table. */
	private Reply orderList(Handler server, Request r, Nodes.Node node, String account) {
		List<String[]> list = orders.get(account);
		if (list == null || list.isEmpty()) {
			return server.text(r, Reply.TEXT, node.id, node.name, "账号 " + account + " 今日没有委托", "order list of " + account
					+ ": none");
		}
		Table t = Table.tb(node.name);
		t.col(Table.STR, 0x8601, 8, "合同号").col(Table.STR, 0x8602, 12, "代码").col(Table.STR, 0x8603, 16, "名称");
		t.col(Table.STR, 0x8604, 4, "方向").col(Table.PACKED, 0x8605, 4, "价格").col(Table.INT, 0x8606, 4, "数量");
		t.col(Table.STR, 0x8607, 4, "状态");
		for (int i = list.size() - 1; i >= 0; i--) {
			String[] o = list.get(i);
			int colour = o[3].equals("买入") ? Table.UP : Table.DOWN;
			t.row().s(o[0], Table.PLAIN).s(o[1], Table.PLAIN).s(o[2], Table.PLAIN).s(o[3], colour);
			t.p(Market.price(o[4]) / 100, 2, Table.PLAIN).n(Long.parseLong(o[5]), Table.PLAIN).s(o[6], Table.PLAIN);
		}
		byte[] b = t.build();
		return new Reply(r.seq, Reply.FILE, node.id, b, "order list of " + account + ": " + list.size() + " order(s)");
	}

	// ------------------------------------------------------------------ helpers

	private static String value(Request r, int row) {
		String v = r.param(String.valueOf(row));
		return v == null ? "" : v.trim();
	}

	private static Market.Stock stock(Handler server, String code) {
		Market.Stock st = server.market.stocks.get(code);
		return st == null || st.index ? null : st;
	}

	private static boolean positive(String number) {
		try {
			return new java.math.BigDecimal(number).signum() > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static Nodes.Node byForm(Handler server, String form) {
		for (Nodes.Node n : server.nodes.list) {
			if (n.kind().equals("form") && n.attr("form", "").equals(form)) {
				return n;
			}
		}
		throw new IllegalStateException("nodes.txt has no kind=form form=" + form + " node");
	}

	/** A CTRL reply being written. */
	private static final class Form {
		private final Wire.Out rows = new Wire.Out();
		private final Request r;
		private final int page;
		private final String title;
		private int count;

		Form(Request r, int page, String title) {
			this.r = r;
			this.page = page;
			this.title = title;
		}

		Form row(int flags, int state, String label, String value, String unit) {
			rows.i32(flags).u16(state).str(label + "\n" + value + "\n" + unit + "\n");
			count++;
			return this;
		}

		Reply reply(String note) {
			byte[] data = new Wire.Out().str(title).u16(count).raw(rows.bytes()).bytes();
			return new Reply(r.seq, Reply.CTRL, page, data, "CTRL " + note + " (" + count + " rows)");
		}
	}
}
