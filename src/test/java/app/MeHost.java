package app;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/** Test helper: MicroEmulator's device in-process (no X server), as org.microemu.app.Headless sets it up. */
public final class MeHost {
	public static final Map<String, String> APP_PROPERTIES = new HashMap<String, String>();
	private static NoUiDisplayComponent display;
	/** The URLs the MIDlet handed to the platform (tel:, sms:, http:), in order. */
	public static final java.util.List<String> platformRequests = new java.util.Vector<String>();

	static {
		APP_PROPERTIES.put("hexin_id", "1");
		APP_PROPERTIES.put("HexinInfo", "J2ME");
	}

	/** Sets the emulator up once per JVM, with memory RMS. */
	public static synchronized void init() {
		if (display != null) return;
		display = new NoUiDisplayComponent();
		EmulatorContext ctx = new EmulatorContext() {
			final InputMethod im = new J2SEInputMethod();
			final DeviceDisplay dd = new J2SEDeviceDisplay(this);
			final FontManager fm = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return im; }
			public DeviceDisplay getDeviceDisplay() { return dd; }
			public FontManager getDeviceFontManager() { return fm; }
			public InputStream getResourceAsStream(String name) { return MeHost.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { platformRequests.add(url); return false; }
		};
		Common emu = new Common(ctx) {
			public String getAppProperty(String key) {
				String v = APP_PROPERTIES.get(key);
				return v != null ? v : super.getAppProperty(key);
			}
		};
		emu.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
	}

	/** A fresh, empty record store set (a first start). */
	public static void clearRecords() {
		org.microemu.util.MemoryRecordStoreManager m = (MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager();
		m.deleteStores();
	}

	public static void start(MIDlet m) throws Exception {
		MIDletBridge.getMIDletAccess(m).startApp();
		flush(m);
	}

	/** Waits until the event thread has run what is queued (setCurrent, then the paint it queues). */
	public static void flush(MIDlet m) throws InterruptedException {
		for (int i = 0; i < 2; i++) {
			final CountDownLatch latch = new CountDownLatch(1);
			Display.getDisplay(m).callSerially(new Runnable() { public void run() { latch.countDown(); } });
			latch.await(5, TimeUnit.SECONDS);
		}
	}

	public static DisplayAccess access(MIDlet m) {
		return MIDletBridge.getMIDletAccess(m).getDisplayAccess();
	}

	public static void key(MIDlet m, int keyCode) throws InterruptedException {
		access(m).keyPressed(keyCode);
		access(m).keyReleased(keyCode);
		flush(m);
	}

	/** Chooses the command labelled label on the current screen (a Form's soft key). */
	public static void command(MIDlet m, String label) throws Exception {
		javax.microedition.lcdui.Displayable d = access(m).getCurrent();
		java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (java.util.Vector<?>) commands.invoke(d))
			if (label.equals(((javax.microedition.lcdui.Command) c).getLabel()))
				access(m).commandAction((javax.microedition.lcdui.Command) c, d);
		flush(m);
	}

	/** The frame the emulator last drew. */
	public static BufferedImage screen() {
		return (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
	}

	/** Polls until cond holds or the time is up; returns the last value. */
	public static boolean waitFor(Condition cond, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!cond.holds()) {
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(50);
		}
		return true;
	}

	public interface Condition { boolean holds() throws Exception; }

	private MeHost() {}
}
