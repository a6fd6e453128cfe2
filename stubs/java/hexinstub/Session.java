// Stand-in for the Hexin quote and trading server (test stub): what it remembers about one client connection.
package hexinstub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** One TCP connection, or one HTTP session id. */
final class Session {
	final int id;
	final String transport;
	final long started = System.currentTimeMillis();
	long lastUse = started;

	// login
	String account; // null until logged in; "~guest-..." for guests
	String passport;
	int random;
	byte[] desKey;
	final Set<String> perms = new HashSet<String>();
	int textCount = 1000;
	int klineCount = 120;

	// market clock: minute index into today's minute bars
	int startMinute;
	int ticks;
	int minuteStep = 1;

	// pages
	String stock; // current stock code
	final Map<Integer, Integer> listStart = new HashMap<Integer, Integer>();
	final Map<Integer, Integer> textPage = new HashMap<Integer, Integer>();
	final Map<Integer, Nodes.Node> dynamic = new HashMap<Integer, Nodes.Node>(); // ids >= static count, and replaced nodes
	int nodeCount;
	Chart chart; // the chart last sent
	int dataIds = 100;
	int httpRetries;

	/** The chart the client holds: what a partial real-time reply has to continue. */
	static final class Chart {
		int node;
		String code;
		boolean minute;
		int period;
		int dataId;
		int lastMinute; // minute chart: market minute of the last row
		int first; // K-line: index of the client's row 0 in the full bar list
		int rows; // K-line: rows the client holds
	}

	Session(int id, String transport) {
		this.id = id;
		this.transport = transport;
	}

	/** Market minute now: start + one step per real-time request. */
	int minute() {
		return startMinute + ticks * minuteStep;
	}

	void tick() {
		ticks++;
	}

	int nextDataId() {
		return ++dataIds;
	}

	String who() {
		return transport + (account == null ? "" : " " + account);
	}
}
