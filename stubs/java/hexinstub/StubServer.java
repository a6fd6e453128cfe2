// Stand-in for the Hexin quote and trading server (test stub): TCP and HTTP/WAP front ends, logging.
package hexinstub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A small working replacement of the Hexin quote and trading server, for running and testing the MIDlet.
 *
 * <pre>
 *   java -cp target/test-classes hexinstub.StubServer [dataDir [tcpPort [httpPort]]]   (defaults stubs/data 9000 9080)
 * </pre>
 *
 * TCP speaks the FD FD FD FD framing of app.NetworkConnection; the HTTP port answers the POST variant (u32 session
 * id + packet + 8-byte trailer; replies u32 session id + packet, session id bit 0x80 clear = "post again") and also
 * serves as the WAP gateway (requests naming the real server in X-Online-Host). One log line per request on stdout.
 * In tests: {@code StubServer s = StubServer.start(new File("stubs/data"), 0, 0); ... s.getTcpPort() ... s.stop();}
 */
public final class StubServer {
	private final Handler handler;
	private final ServerSocket tcp;
	private final ServerSocket http;
	private final List<Socket> open = Collections.synchronizedList(new ArrayList<Socket>());
	private final Map<Integer, Session> httpSessions = new HashMap<Integer, Session>();
	private final Random random = new Random();
	private volatile boolean running = true;
	private volatile PrintStream log = System.out;
	private int sessionCounter;

	private StubServer(File dataDir, int tcpPort, int httpPort) throws IOException {
		handler = new Handler(dataDir);
		InetAddress bind = InetAddress.getByName(handler.cfg("bind", "127.0.0.1"));
		tcp = new ServerSocket(tcpPort, 50, bind);
		try {
			http = new ServerSocket(httpPort, 50, bind);
		} catch (IOException e) {
			tcp.close();
			throw e;
		}
		thread("hexinstub-tcp", new Runnable() {
			public void run() {
				acceptLoop(tcp, false);
			}
		});
		thread("hexinstub-http", new Runnable() {
			public void run() {
				acceptLoop(http, true);
			}
		});
	}

	/** Starts the server on the given ports (0 = a free port) with the data files of {@code dataDir}. */
	public static StubServer start(File dataDir, int tcpPort, int httpPort) throws IOException {
		StubServer s = new StubServer(dataDir, tcpPort, httpPort);
		s.log("hexin stub server: data " + dataDir + ", TCP " + s.tcp.getInetAddress().getHostAddress() + ":" + s.getTcpPort() + ", HTTP/WAP "
				+ s.getHttpPort() + "; " + s.handler.nodes.list.size() + " nodes (resource " + s.handler.nodes.version + "), "
				+ s.handler.market.stocks.size() + " stocks, " + s.handler.accounts.size() + " accounts; " + s.handler.crypto.keyInfo);
		return s;
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "stubs/data");
		int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 9000;
		int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 9080;
		start(dir, tcpPort, httpPort);
		// the accept threads are daemons: keep the JVM up until killed
		Object forever = new Object();
		synchronized (forever) {
			try {
				forever.wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public int getTcpPort() {
		return tcp.getLocalPort();
	}

	public int getHttpPort() {
		return http.getLocalPort();
	}

	/** Where the one-line-per-request log goes (stdout by default). */
	public void setLog(PrintStream out) {
		log = out == null ? System.out : out;
	}

	/** Changes one server.txt setting while running (tests: login.busy). */
	public void setting(String key, String value) {
		handler.cfg.put(key, value);
	}

	/** Closes both ports and every open connection. */
	public void stop() {
		running = false;
		closeQuietly(tcp);
		closeQuietly(http);
		synchronized (open) {
			for (Socket s : open) {
				closeQuietly(s);
			}
			open.clear();
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private synchronized int nextSessionNumber() {
		return ++sessionCounter;
	}

	private void acceptLoop(ServerSocket server, final boolean isHttp) {
		while (running) {
			final Socket c;
			try {
				c = server.accept();
			} catch (IOException e) {
				if (running) {
					log("accept failed: " + e);
				}
				return;
			}
			open.add(c);
			thread("hexinstub-conn", new Runnable() {
				public void run() {
					try {
						c.setTcpNoDelay(true);
						if (isHttp) {
							serveHttp(c);
						} else {
							serveTcp(c);
						}
					} catch (SocketException e) {
						// peer gone
					} catch (Exception e) {
						if (running) {
							log("connection error: " + e);
						}
					} finally {
						open.remove(c);
						closeQuietly(c);
					}
				}
			});
		}
	}

	// ------------------------------------------------------------------ TCP

	private void serveTcp(Socket c) throws IOException {
		int number = nextSessionNumber();
		Session s = new Session(number, "tcp#" + number);
		log("[" + s.transport + "] connected from " + c.getRemoteSocketAddress());
		InputStream in = c.getInputStream();
		OutputStream out = c.getOutputStream();
		while (running) {
			byte[] packet = Wire.readFrame(in);
			if (packet == null) {
				break;
			}
			if (packet.length == 4) {
				continue; // keep-alive
			}
			for (byte[] p : answer(s, packet, "")) {
				byte[] f = Wire.frame(p);
				synchronized (out) {
					out.write(f); // one write per frame: the client reads a frame body with a single read()
					out.flush();
				}
			}
		}
		log("[" + s.transport + "] closed");
	}

	/** Handles one request packet; returns the reply packets, logging one line. */
	private List<byte[]> answer(Session s, byte[] packet, String via) {
		List<byte[]> out = new ArrayList<byte[]>();
		Request r;
		try {
			r = new Request(packet);
		} catch (RuntimeException e) {
			log("[" + s.who() + "] bad packet (" + packet.length + " bytes): " + e.getMessage());
			return out;
		}
		List<Reply> replies;
		synchronized (s) {
			replies = handler.handle(s, r);
		}
		StringBuilder line = new StringBuilder();
		line.append('[').append(s.who()).append(via).append("] ").append(r.typeName());
		line.append(" page=").append(r.type() == Request.LOGIN || r.type() == Request.RES ? r.pageId : r.cmd());
		Nodes.Node n = handler.node(s, r.type() == Request.REALTIME && r.cmd() == 0 ? r.pageId : r.cmd());
		if (n != null && r.type() != Request.LOGIN && r.type() != Request.RES && r.type() != Request.SETVAR) {
			line.append(" '").append(n.name).append('\'');
		}
		line.append(" seq=").append(r.seq == Integer.MAX_VALUE ? "0x7FFFFFFF" : String.valueOf(r.seq));
		line.append(" flags=0x").append(Integer.toHexString(r.flags));
		if (r.crypt.length() > 0) {
			line.append(" ENCRYPTED(").append(r.crypt).append(')');
		}
		line.append(r.note);
		if (r.type() != Request.LOGIN && r.params.length() > 0) {
			line.append(" params=\"").append(r.paramsForLog()).append('"');
		}
		for (Reply rep : replies) {
			byte[] key = r.crypt.length() > 0 && rep.mayEncrypt ? s.desKey : null;
			byte[] p = rep.packet(key);
			out.add(p);
			line.append(" -> ").append(Reply.typeName(rep.flags)).append(" id=").append(rep.packageId).append(" page=").append(rep.pageId);
			line.append(": ").append(rep.note).append(" [").append(p.length).append(" bytes");
			if (rep.forceKey != null || key != null) {
				line.append(", DES-encrypted");
			} else if (rep.invert) {
				line.append(", NOT-encrypted");
			}
			line.append(']');
		}
		log(line.toString());
		return out;
	}

	void log(String s) {
		PrintStream p = log;
		synchronized (p) {
			p.println(s);
			p.flush();
		}
	}

	// ------------------------------------------------------------------ HTTP (and WAP gateway)

	private void serveHttp(Socket c) throws IOException {
		c.setSoTimeout(30000);
		InputStream in = c.getInputStream();
		String requestLine = line(in);
		if (requestLine == null || requestLine.length() == 0) {
			return;
		}
		Map<String, String> headers = new LinkedHashMap<String, String>();
		String h;
		while ((h = line(in)) != null && h.length() > 0) {
			int colon = h.indexOf(':');
			if (colon > 0) {
				headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
		}
		byte[] body = readBody(in, headers);
		String[] parts = requestLine.split(" ");
		String target = parts.length > 1 ? parts[1] : "/";
		String via = "";
		String onlineHost = headers.get("x-online-host");
		if (onlineHost != null) {
			via = " via WAP gateway for " + onlineHost;
		} else if (target.startsWith("http://")) {
			via = " via proxy for " + target;
		}
		OutputStream out = c.getOutputStream();
		int sid = Wire.le32(body, 0);
		int bodyLen = Wire.le32(body, 4 + 12);
		int packetLen = 16 + Math.max(0, bodyLen);
		boolean trailer = body.length == 4 + packetLen + 8;
		if (!trailer && body.length != 4 + packetLen) {
			packetLen = body.length - 4; // take what came
		}
		byte[] packet = new byte[packetLen];
		System.arraycopy(body, 4, packet, 0, Math.min(packetLen, body.length - 4));

		Session s;
		boolean fresh = false;
		synchronized (httpSessions) {
			expireHttpSessions();
			s = sid == 0 ? null : httpSessions.get(sid);
			if (s == null) {
				int id;
				do {
					id = (random.nextInt() & 0x7FFFFF00) | 0x80 | (nextSessionNumber() & 0x7F);
				} while (id == -1 || httpSessions.containsKey(id));
				s = new Session(id, "http#" + Integer.toHexString(id));
				httpSessions.put(id, s);
				fresh = true;
			}
		}
		if (fresh && sid != 0) {
			// unknown session (e.g. the server restarted): a new id with bit 0x80 makes the client log in again
			log("[" + s.transport + via + "] unknown session " + Integer.toHexString(sid) + ": new session, client logs in again");
			respond(out, new Wire.Out().i32(s.id).i32(0).bytes());
			return;
		}
		if (trailer) {
			// 8-byte trailer: u32 round trip, then the XOR fold (HexinMidlet.VerifyData) of the frame as the client built it
			byte[] frame = Wire.frame(packet);
			byte[] all = new byte[frame.length + 4];
			System.arraycopy(frame, 0, all, 0, frame.length);
			System.arraycopy(body, 4 + packetLen, all, frame.length, 4);
			byte[] fold = Wire.xorFold(all, 0, all.length, 4);
			boolean ok = true;
			for (int i = 0; i < 4; i++) {
				ok &= fold[i] == body[4 + packetLen + 4 + i];
			}
			if (!ok && s.httpRetries < 3) {
				s.httpRetries++;
				log("[" + s.transport + via + "] checksum mismatch: asking the client to post again (retry bit)");
				respond(out, new Wire.Out().i32(sid == 0 ? 0 : sid & ~0x80).i32(0).bytes());
				return;
			}
			if (!ok) {
				via += " (checksum mismatch ignored)";
			}
		}
		s.httpRetries = 0;
		List<byte[]> replies = answer(s, packet, via);
		byte[] p = replies.isEmpty() ? new byte[4] : replies.get(0);
		if (replies.size() > 1) {
			log("[" + s.transport + "] " + (replies.size() - 1) + " further reply packet(s) dropped: HTTP carries one per request");
		}
		respond(out, new Wire.Out().i32(s.id).raw(p).bytes());
	}

	private void expireHttpSessions() {
		long now = System.currentTimeMillis();
		for (Iterator<Session> it = httpSessions.values().iterator(); it.hasNext();) {
			if (now - it.next().lastUse > 30 * 60 * 1000L) {
				it.remove();
			}
		}
	}

	private static void respond(OutputStream out, byte[] body) throws IOException {
		String head = "HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(head.getBytes("ISO-8859-1"));
		b.write(body);
		out.write(b.toByteArray());
		out.flush();
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return c < 0 && sb.length() == 0 ? null : sb.toString();
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (headers.containsKey("content-length")) {
			int n = Integer.parseInt(headers.get("content-length"));
			byte[] data = new byte[n];
			Wire.readFully(in, data, 0, n);
			b.write(data);
		}
		return b.toByteArray();
	}
}
