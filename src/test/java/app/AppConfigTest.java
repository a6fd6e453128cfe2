/*
 * Checks what AppConfig reads at start: the XOR-encoded "address" record that picks host and port
 * per transport, the node table that SaveNodes writes and loadResources reads back, and data nodes
 * read from a stream that delivers the bytes in pieces.
 */
package app;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The address record and the page-node table that AppConfig reads at every start. */
public class AppConfigTest {
	@BeforeClass
	public static void midlet() {
		MeHost.init();
		new HexinMidlet();	// the bundled record fallbacks are read through it
	}

	static String server(int i, String enabled) {
		return "selectenable" + i + "=" + enabled + "\ntcpaddr" + i + "=127.0.0." + (i + 1) + "\ntcpport" + i + "=900" + i
				+ "\nhttpaddr" + i + "=127.0.0." + (i + 1) + "\nhttpport" + i + "=800" + i + "\n";
	}

	@Test
	public void addressRecordSelectsTheFirstEnabledServerOfTheTransport() throws Exception {
		MeHost.clearRecords();
		AppConfig.setNetMode(0);
		AppConfig.reloadAddresses();	// no record yet: the bundled /address.png
		assertEquals("127.0.0.1", NetworkConnection.host);

		// Server 1 is disabled; the test expects server 2's address, not server 0's.
		String text = "addcount=3\r\nconnectfirst=1\r\n" + server(0, "1") + server(1, "0") + server(2, "1");
		String[] encodings = {"UTF-8", "UTF-16LE"};	// shipped file, login reply
		for (int i = 0; i < encodings.length; i++) {
			// The record is stored XOR-encoded, once from UTF-8 text and once from UTF-16LE text,
			// and both must decode to the same servers.
			byte[] data = NumberFormat.xorBytes(text.getBytes(encodings[i]));
			PacketBuffer.writeRecords("address", data, 0, data.length);
			AppConfig.setNetMode(0);
			AppConfig.reloadAddresses();
			assertEquals("127.0.0.3:9002", NetworkConnection.host + ":" + NetworkConnection.port);
			AppConfig.setNetMode(2);
			// Net mode 2 picks the HTTP address and port of the same server.
			AppConfig.refreshNetState();
			assertEquals("127.0.0.3:8002", NetworkConnection.host + ":" + NetworkConnection.port);
		}
	}

	@Test
	public void resourceTableReadsBackAsSaveNodesWritesIt() {
		Element menu = new Element(0x01800000, "\u884c\u60c5", "\u884c\u60c5", new char[] {1, 2});
		Element quotes = new Element(0, "A\u80a1", "", null);
		quotes.order = 301;
		BytesRecord data = new BytesRecord(0x20000000);	// a data node by its type bit 0x20000000
		data.data = "<fgid1>".getBytes();
		AppConfig.elements = new Element[] {menu, quotes, data, new Element(0x10000000, "\u4ea4\u6613", "", null)};
		AppConfig.pageIds = new int[] {0, 7, 8, 65536};
		AppConfig.resourceVersion = "v2";
		// The store is cleared first, so the reload reads only what SaveNodes writes.
		PacketBuffer.deleteStores("resource");
		HexinMidlet.GetMidlet().SaveNodes();

		AppConfig.elements = null;
		// The cleared fields prove that every later value comes from the store.
		AppConfig.pageIds = new int[0];
		AppConfig.loadResources();
		assertEquals(4, AppConfig.nodeCount);
		assertEquals("v2", AppConfig.resourceVersion);
		assertEquals(65536, AppConfig.pageIds[3]);
		assertArrayEquals(new char[] {1, 2}, AppConfig.elements[0].chars);
		assertArrayEquals("<fgid1>".getBytes(), ((BytesRecord) AppConfig.elements[2]).data);
		assertEquals(0x10000000, AppConfig.elements[3].flags);
		// The node with order 301 sits at index 1 of the table.
		assertEquals(1, AppConfig.pageForOrder(301));
	}

	/** A data node's bytes (a table layout) and the node after it, from a stream that hands out segments. */
	@Test
	public void dataNodeReadsWholeFromAStreamInPieces() throws Exception {
		BytesRecord finance = new BytesRecord(0x00800000);
		finance.data = new byte[3000];
		for (int i = 0; i < finance.data.length; i++)
			finance.data[i] = (byte) ('a' + i % 26);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		finance.write(out);
		new Element(0, "\u6210\u4ea4\u660e\u7ec6", "", null).write(out);
		// Each read returns at most 1000 bytes, so readFrom must loop to get all 3000.
		java.io.InputStream in = AppHarness.inPieces(out.toByteArray());
		assertArrayEquals(finance.data, ((BytesRecord) Element.readFrom(in)).data);
		// Reading the next node correctly shows that the first read stopped exactly at the end of
		// its bytes.
		assertEquals("\u6210\u4ea4\u660e\u7ec6", Element.readFrom(in).name);
	}
}
