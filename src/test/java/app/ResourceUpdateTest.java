package app;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Resource files (UpdateManager): RES replies after login go to their records and are in place at the next start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResourceUpdateTest extends AppHarness {
	/**
	 * Returns null when the record does not exist.
	 */
	static String record(String name) throws Exception {
		byte[] data = PacketBuffer.readRecords(name);
		return data == null ? null : new String(data, "UTF-8");
	}

	/**
	 * Clearing the singleton makes the next getInstance read the "filelist" record again.
	 */
	static void newUpdateManager() throws Exception {	// as a new VM has it: read from the "filelist" record
		java.lang.reflect.Field f = UpdateManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void a_serverFilesAreWrittenAfterLoginAndInPlaceAtTheNextStart() throws Exception {
		assertNotNull("logged in", ui);
		assertTrue(MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() { return UpdateManager.getInstance().isDone(); }
		}, 15000));
		assertTrue(record("logoinfo").indexOf("<splashtip>欢迎使用示例证券移动版(模拟服务器更新)</splashtip>") >= 0);
		assertTrue(record("style").indexOf("<title>") >= 0);
		// The "address" record is stored xor'ed, so it is passed through xorBytes before its text
		// is read.
		assertTrue(new String(NumberFormat.xorBytes(PacketBuffer.readRecords("address")), "UTF-8").startsWith("addcount=3"));
		assertNotNull(PacketBuffer.readRecords("201"));	// an image record
		// The new files take effect only at the next start, so the marquee is still the bundled
		// one.
		assertFalse("bundled texts until the next start", "模拟服务器: 行情每分钟更新,仅供测试".equals(AppConfig.marquee));

		// The RES replies rewrote "address" to port 9000, so the stub's ports are written back
		// before the restart.
		AppHarness.writeAddress(AppHarness.server.getTcpPort(), AppHarness.server.getHttpPort());	// the stub's list names 9000
		midlet = AppHarness.restart(midlet);
		assertNotNull("logged in again", ui = AppHarness.loggedIn(midlet));
		assertEquals("模拟服务器: 行情每分钟更新,仅供测试", AppConfig.marquee);	// splash texts (logoinfo)
		assertEquals(0x3A5BA0, AppConfig.theme.getTitleBgColor());	// skin (style)
		assertEquals("the file list read back names what it has", "RES_FILE=address.txt,notice.txt,logoinfo.txt,style.txt,\nVER=2,1,2,1,",
				UpdateManager.getInstance().buildVersionInfo("all"));
	}

	/** A RES file entry: u16 name bytes + UTF-16 name, u16 + version, u32 length + content. */
	static byte[] entry(String name, String version, byte[] content) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] texts = { name, version };
		for (int t = 0; t < 2; t++) {
			// Each text is written with its length in bytes. For example, "help.txt" with version
			// "7" and content "abc" gives 2+16, 2+2 and 4+3, so 29 bytes.
			PacketBuffer.writeInt(out, texts[t].length() * 2, 2);
			for (int i = 0; i < texts[t].length(); i++)
				PacketBuffer.writeInt(out, texts[t].charAt(i), 2);
		}
		PacketBuffer.writeInt(out, content.length, 4);
		out.write(content);
		return out.toByteArray();
	}

	/** A RES file entry: record and list entry. */
	@Test
	public void c_fileListIsWrittenAndReadBack() throws Exception {
		UpdateManager.getInstance().readUpdate(new ByteArrayInputStream(entry("help.txt", "7", new byte[] { 'a', 'b', 'c' })));
		assertEquals("abc", record("help"));

		newUpdateManager();
		String all = UpdateManager.getInstance().buildVersionInfo("all");
		assertTrue(all, all.startsWith("RES_FILE=address.txt,notice.txt,logoinfo.txt,style.txt,help.txt,\nVER=2,1,2,1,7,"));
		// Asking for "address" always reports version 0, whatever version is stored.
		assertEquals("the address file again, whatever its version", "RES_FILE=address.txt,\nVER=0,",
				UpdateManager.getInstance().buildVersionInfo("address"));
	}

	/** A login with the main screen up (重新连接) leaves the files to the 59 s timer: it asks again until both replies came. */
	@Test
	public void b_reloginAsksAgainOnTheTimer() throws Exception {
		assertTrue("the start's round", MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() { return UpdateManager.getInstance().isDone(); }
		}, 15000));
		AppHarness.writeAddress(AppHarness.server.getTcpPort(), AppHarness.server.getHttpPort());
		AppConfig.reloadAddresses();
		midlet.getDisplay().callSerially(new Runnable() {
			public void run() { ui.gotoPage((char) HexinMidlet.PGID_CONN, false); }
		});
		assertTrue("a new round after the login", MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() { return !UpdateManager.getInstance().isDone(); }
		}, 15000));
		// Up to 8 rounds of the file timer at 300 ms instead of 59 s, each with one second to get
		// its reply.
		for (int i = 0; i < 8 && !UpdateManager.getInstance().isDone(); i++) {	// the timer, without its 59 s
			HexinMidlet.setTimer(HexinMidlet.TIMER_FILEUPDATE, 300);
			Thread.sleep(1000);
		}
		assertTrue("address, then all", UpdateManager.getInstance().isDone());
		AppHarness.settle();	// the last reply's files are written after it counts
	}

	/** A file over one record store (32 KB), come in segments, then a shorter version of it: each read back as written. */
	@Test
	public void d_longFileInSegmentsThenAShorterOne() throws Exception {
		int[] lengths = { 70000, 40000 };
		for (int n = 0; n < lengths.length; n++) {
			byte[] content = new byte[lengths[n]];
			for (int i = 0; i < content.length; i++)
				content[i] = (byte) ('0' + (i + n) % 10);
			// 70000 bytes spans more than one 32 KB record store, and inPieces feeds the entry in
			// segments.
			UpdateManager.getInstance().readUpdate(AppHarness.inPieces(entry("long.txt", String.valueOf(n + 1), content)));
			assertArrayEquals(content, PacketBuffer.readRecords("long"));
		}
	}
}
