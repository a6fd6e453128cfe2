// Stand-in for the Hexin quote and trading server (test stub): the page-node tree it hands out at login.
package hexinstub;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The node tree of stubs/data/nodes.txt, one node a line:
 * {@code id | flags | order | name | text | children | key=value ...}.
 * Written as app.Element / BytesRecord records inside the "resource" block of the login reply.
 */
final class Nodes {
	/** Symbolic flag names usable in nodes.txt (values the client code tests). */
	static final Map<String, Integer> FLAGS = new HashMap<String, Integer>();
	static {
		FLAGS.put("MENU", 0x01800000); // menu category (SplashScreen's offline main node)
		FLAGS.put("GROUP", 0x018A0000); // Element.isKindTwo: expanded inline / cascading in TreeMenu
		FLAGS.put("KINDONE", 0x01840000); // Element.isKindOne
		FLAGS.put("CHART", 0x01000000); // flags & 0x3800000 == 0x1000000: a chart page (MainCanvas asks for it despite its children)
		FLAGS.put("DATA", 0x00800000); // flags & 0x3800000 == 0x800000: a BytesRecord (MainCanvas asks for it despite its children)
		FLAGS.put("INDEX", 0x00010000); // Element.isSpecial: index chart variant (no 换手)
		FLAGS.put("MINUTE", 0x00020000); // flags & 0x60000: 分时
		FLAGS.put("NAV", 0x00040000); // 净值
		FLAGS.put("CUMNAV", 0x00060000); // 累计净值
		FLAGS.put("CHARTCMD", 0x00050000); // (flags & 0xFF0000) == 0x50000: chart command item, code in low 16 bits
		FLAGS.put("RTDIALOG", 0x00200000); // realtime refresh through a dialog-type COMMAND
		FLAGS.put("LANDMINE", 0x04000000);
		FLAGS.put("SPECIAL", 0x08000000); // with a PGID_* in the low 16 bits: a page the client handles itself
		FLAGS.put("ENCRYPTED", 0x10000000); // HexinMidlet.GetCryptType
		String[] pg = { "EXIT", "CHOOSESERVER", "SAVEACCOUNT", "SAVECONFIG", "REALTIMESWITCH", "CHOOSENET", "TECHCONFIG",
				"CONN", "SETKEY", "RESTORE", "NET_WAP_PROXY", "NET_WAP", "NET_NET", "FULLSCREEN", "CONNECT", "CURPAGE", "LOGIN" };
		for (int i = 0; i < pg.length; i++) {
			FLAGS.put("PGID_" + pg[i], 0xFFE1 + i);
		}
	}

	static final class Node {
		int id, flags, order = -1, extra;
		String name = "", text = "";
		int[] children = new int[0];
		byte[] data;
		final Map<String, String> attr = new LinkedHashMap<String, String>();

		String kind() {
			return attr("kind", "text");
		}

		String attr(String k, String def) {
			String v = attr.get(k);
			return v == null ? def : v;
		}

		int intAttr(String k, int def) {
			String v = attr.get(k);
			return v == null ? def : Store.number(v, FLAGS);
		}

		boolean has(String k) {
			return attr.containsKey(k);
		}

		/** app.Element.create: the nodes that are BytesRecords and carry u16 len + bytes after the children. */
		boolean isDataNode() {
			switch (flags & 0x3800000) {
			case 0x0:
				return (flags & 0x200000) != 0;
			case 0x800000:
			case 0x2800000:
				return true;
			case 0x1800000:
				return (flags & 0x10000) == 0x10000;
			default:
				return false;
			}
		}

		Node copy() {
			Node n = new Node();
			n.id = id;
			n.flags = flags;
			n.order = order;
			n.extra = extra;
			n.name = name;
			n.text = text;
			n.children = children.clone();
			n.data = data == null ? null : data.clone();
			n.attr.putAll(attr);
			return n;
		}

		void write(Wire.Out o) {
			o.i32(flags).u16(order).u16(extra).str(name).str(text);
			o.u16(children.length);
			for (int c : children) {
				o.u16(c);
			}
			if (isDataNode()) {
				o.bytes16(data);
			}
		}

		public String toString() {
			return "#" + id + " " + name + " (" + kind() + ")";
		}
	}

	final List<Node> list = new ArrayList<Node>();
	final String version;

	Nodes(File f, String version) throws IOException {
		this.version = version;
		for (String line : Store.lines(f)) {
			String[] p = line.split("\\|", 7);
			if (p.length < 6) {
				throw new IOException(f + ": need id | flags | order | name | text | children [| attributes]: " + line);
			}
			Node n = new Node();
			n.id = Integer.parseInt(p[0].trim());
			if (n.id != list.size()) {
				throw new IOException(f + ": node ids must run 0,1,2.. in order; got " + n.id + " at position " + list.size());
			}
			n.flags = Store.number(p[1].trim(), FLAGS);
			n.order = p[2].trim().length() == 0 ? -1 : Integer.parseInt(p[2].trim());
			n.name = p[3].trim();
			n.text = p[4].trim();
			String ch = p[5].trim();
			if (ch.length() > 0) {
				String[] c = ch.split(",");
				n.children = new int[c.length];
				for (int i = 0; i < c.length; i++) {
					n.children[i] = Integer.parseInt(c[i].trim());
				}
			}
			if (p.length > 6) {
				for (String kv : p[6].trim().split("\\s+")) {
					int eq = kv.indexOf('=');
					if (eq > 0) {
						n.attr.put(kv.substring(0, eq), kv.substring(eq + 1));
					}
				}
			}
			if (n.has("extra")) {
				n.extra = n.intAttr("extra", 0);
			}
			if (n.has("data")) {
				n.data = Crypto.utf8(n.attr("data", ""));
			}
			list.add(n);
		}
		for (Node n : list) {
			for (int c : n.children) {
				if (c < 0 || c >= list.size()) {
					throw new IOException(f + ": node " + n.id + " names child " + c + " that does not exist");
				}
			}
		}
	}

	Node get(int id) {
		return id >= 0 && id < list.size() ? list.get(id) : null;
	}

	/** First node of a kind, or null. */
	Node byKind(String kind) {
		for (Node n : list) {
			if (n.kind().equals(kind)) {
				return n;
			}
		}
		return null;
	}

	/**
	 * The "resource" block (HexinMidlet.SaveNodes layout): string version, u16 n, n x u32 page ids
	 * (node i -> i), u16 nodeCount, the node records.
	 */
	byte[] resource() {
		Wire.Out o = new Wire.Out();
		o.str(version);
		o.u16(list.size());
		for (int i = 0; i < list.size(); i++) {
			o.i32(i);
		}
		o.u16(list.size());
		for (Node n : list) {
			n.write(o);
		}
		return o.bytes();
	}
}
