import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import processing.core.PGraphicsJava2D;

/*
 The sketch runs as main joins it: setup(), draw() each frame, keyTyped() and serialEvent(). Its
 port is a real Serial on one end of a socat pty pair linked as COM1 in the working directory,
 where the FindAppUART.exe stand-in finds it; the test plays the board at the other end.
 */
public class TPL0401_GUITest {

	Process socat;
	InputStream fromGui;
	OutputStream toGui;
	TPL0401_GUI gui;
	List<String> shown = new ArrayList<String>(); // text drawn by the last frame

	@After
	public void stop() throws Exception {
		if (gui != null && gui.LaunchPad != null)
			gui.LaunchPad.stop();
		if (socat != null) {
			fromGui.close();
			toGui.close();
			socat.destroy();
			socat.waitFor();
		}
		Files.deleteIfExists(Paths.get("COM1"));
		Files.deleteIfExists(Paths.get("board"));
	}

	void startBoard() throws Exception {
		socat = new ProcessBuilder("socat", "pty,link=COM1,raw,echo=0", "pty,link=board,raw,echo=0").start();
		waitFor(() -> Files.exists(Paths.get("COM1")) && Files.exists(Paths.get("board")));
		fromGui = new FileInputStream("board");
		toGui = new FileOutputStream("board");
	}

	void startGui() {
		gui = new TPL0401_GUI();
		gui.g = graphics(new PGraphicsJava2D());
		gui.setup();
		// From here on, the text each frame draws is kept in shown.
		gui.g = graphics(new PGraphicsJava2D() {
			public void text(String str, float x, float y) {
				shown.add(str);
				super.text(str, x, y);
			}
		});
	}

	PGraphicsJava2D graphics(PGraphicsJava2D g) {
		g.setParent(gui);
		g.setPrimary(false);
		g.setSize(600, 600);
		return g;
	}

	/** Board and sketch started, the first frame's 60 read, both pots at 64. */
	void connect() throws Exception {
		startBoard();
		startGui();
		frame();
		assertEquals(60, read());
		send('e', 64, 'B', 64);
		waitFor(() -> gui.Adata == 64 && gui.Bdata == 64);
	}

	void frame() {
		shown.clear();
		gui.draw();
	}

	void click(int... at) {
		gui.mouseX = at[0];
		gui.mouseY = at[1];
		gui.mousePressed = true;
		frame();
		gui.mousePressed = false;
		frame();
	}

	void type(String keys) {
		for (char c : keys.toCharArray()) {
			gui.key = c;
			gui.keyTyped();
			frame();
		}
	}

	/** Chooses an input mode, checks the pot flag it sends, types the entry and Enter; returns the byte sent next. */
	int enter(int[] button, char potFlag, String entry) throws Exception {
		click(button);
		assertEquals(potFlag, read());
		type(entry + "\n");
		return read();
	}

	void send(int... bytes) throws Exception {
		for (int b : bytes)
			toGui.write(b);
		toGui.flush();
	}

	int read() throws Exception {
		waitFor(() -> available() > 0);
		return fromGui.read();
	}

	int available() {
		try {
			return fromGui.available();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	void assertNothingSent() throws Exception {
		Thread.sleep(300);
		assertEquals(0, fromGui.available());
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	// Button centres, from the positions setup() gives and the image sizes.
	static final int[] A = { 170, 90 }, B = { 390, 90 }, TAP = { 180, 142 }, RES = { 290, 178 }, PERCENT = { 441, 179 };

	@Test
	public void startWaitsForThePortThenSends60() throws Exception {
		startGui();
		assertEquals(600, gui.width);
		assertEquals(600, gui.height);
		frame();
		assertFalse(gui.LaunchPadComPortFound);
		Files.createSymbolicLink(Paths.get("COM1"), Paths.get("/dev/null")); // a port that fails to open
		frame();
		assertFalse(gui.LaunchPadComPortFound);
		Files.delete(Paths.get("COM1"));
		startBoard();
		frame(); // finds the port
		assertTrue(gui.LaunchPadComPortFound);
		frame();
		assertEquals(60, read());
	}

	@Test
	public void packetsFromTheBoardUpdateTheMainScreen() throws Exception {
		connect();
		send('e', 100);
		waitFor(() -> gui.Adata == 100);
		frame();
		assertTrue(shown.toString(), shown.containsAll(List.of("100", "01100100", "0x64", "7882\u2126", "78.12%")));
	}

	@Test
	public void switchingPotsSends60AndShowsThatPot() throws Exception {
		connect();
		click(B);
		assertEquals(60, read());
		send('B', 20);
		waitFor(() -> gui.Bdata == 20);
		frame();
		assertTrue(shown.toString(), shown.containsAll(List.of("20", "00010100", "0x14", "1632\u2126")));
		assertFalse(shown.toString(), shown.contains("50.00%"));
		click(PERCENT); // hidden for pot B
		assertNothingSent();

		click(A);
		assertEquals(60, read());
		frame();
		assertTrue(shown.toString(), shown.containsAll(List.of("64", "5070\u2126", "50.00%")));
	}

	@Test
	public void tapValueIsSentAfterThePotFlag() throws Exception {
		connect();
		assertEquals(100, enter(TAP, 'a', "100"));
		assertFalse(gui.tapMode);
	}

	@Test
	public void percentageIsScaledToTheWiper() throws Exception {
		connect();
		assertEquals(64, enter(PERCENT, 'a', "50"));
		assertEquals(16, enter(PERCENT, 'a', "12.5"));
		assertEquals(127, enter(PERCENT, 'a', "100"));
	}

	@Test
	public void resistanceIsScaledToTheWiperOfTheSelectedPot() throws Exception {
		connect();
		click(B);
		read();
		assertEquals(64, enter(RES, 'j', "5000"));
		assertEquals(127, enter(RES, 'j', "10000"));
	}

	@Test
	public void invalidEntriesSendNothingAndKeepTheMode() throws Exception {
		connect();
		assertInvalid(PERCENT, "101");
		assertInvalid(TAP, "128");
		assertInvalid(RES, "10001");
		assertInvalid(TAP, "1.2.3");
	}

	void assertInvalid(int[] button, String entry) throws Exception {
		click(button);
		read(); // the pot flag
		type(entry + "\n");
		assertTrue(entry, gui.invalidinput);
		assertNothingSent();
		gui.keyPressed = true; // any key
		frame();
		gui.keyPressed = false;
		assertFalse(entry, gui.invalidinput);
		type("0\n"); // the same input screen takes the next entry
		assertEquals(entry, 0, read());
	}

	@Test
	public void backspaceErasesAndAnEighthKeyIsIgnored() throws Exception {
		connect();
		assertEquals(12, enter(TAP, 'a', "12345678\b\b\b\b\b"));
	}

	@Test
	public void aButtonsEdgeCountsAsInsideIt() throws Exception {
		connect();
		click(230 + 1, 165 + 1); // just past tap's corner
		assertNothingSent();
		click(230, 165);
		assertEquals('a', read());
	}
}
