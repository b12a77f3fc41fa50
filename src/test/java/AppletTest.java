/*
 * JUnit tests that open the game window the way main does, drive it by dispatching mouse presses
 * and releases on the event thread, and poll the panel's fields (eveflag, dayTime, shecount,
 * label, cg) until the expected state appears. Each test starts with start, which shows the window
 * and waits for timejdg to turn false, and ends with stop, which stops the panel and joins its
 * thread. Helpers set up shops by writing mapclass fields directly. Images are compared only by
 * the colour of their top-left pixel.
 */
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// applet を main と同じように起動して遊ぶ (ディスプレイが要る: xvfb-run)
// 作業ディレクトリは target/classes (pom.xml の surefire 設定)
public class AppletTest {
	applet frame;
	AppletPanel pane;

	@Before
	public void start() throws Exception {
		// 窓より先に MouseEvent を初期化する (窓の上でEDTが初めて作るとAWT-XAWTとデッドロックすることがある)
		MouseEvent.getMouseModifiersText(0);
		frame = new applet();
		frame.setVisible(true);
		// The cast assumes the panel is the first child of the content pane; any other layout
		// throws ClassCastException here.
		pane = (AppletPanel) frame.getContentPane().getComponent(0);
		waitFor(() -> !pane.timejdg());
	}

	@After
	public void stop() throws Exception {
		pane.stop();
		// Joining for at most 5 seconds keeps a thread that does not end from hanging teardown
		// before the window is disposed.
		pane.tr.join(5000);
		frame.dispose();
	}

	// ---- 起動
	@Test
	public void startOpensTheWindowOnTheTitle() {
		assertTrue(frame.isShowing());
		assertEquals(600, pane.getWidth());
		assertEquals(500, pane.getHeight());
		for (int icx = 0; icx < 8; icx++) {
			assertNotNull(pane.cr.getIcon(icx));
		}
		for (mapclass m : pane.map) {
			assertNotNull(m.getImage());
		}
		// Passing false only checks status without starting loads, so this proves every tracked
		// image had already finished loading.
		assertEquals(MediaTracker.COMPLETE, pane.tracker.statusAll(false));
		// canDisplayUpTo returns -1 only when the font can draw every character of the string.
		assertEquals(-1, pane.stageFont.canDisplayUpTo("ぱ　ん　つ"));
		assertEquals(pane.TITLE, pane.eveflag);
	}

	// 土台のパネル moto も init で動き出し、字の大きさを変えられる
	@Test(timeout = 10000)
	public void theBasePanelStartsWithItsFontSize() throws Exception {
		moto base = new moto();
		JFrame f = new JFrame();
		f.getContentPane().setPreferredSize(new Dimension(500, 500));
		f.getContentPane().add(base);
		f.pack();
		try {
			base.init();// applet と同じく見せる前に
			f.setVisible(true);
			assertEquals(base.TITLE, base.eveflag);
			base.setFont(30);
			assertEquals(30, base.gr.getFont().getSize());
		} finally {
			base.stop();
			f.dispose();
		}
	}

	// ---- イベント
	@Test
	public void theStoryPlaysPageByPageFromTheTitleToTheEnding() throws Exception {
		List<String> opn = script("opn");
		closeShops();
		click();// タイトル
		waitKey();
		assertEquals(opn.subList(0, 2), shown());
		assertEquals(rgb("img/opn.gif"), rgb(pane.cg));
		click();// -imgset と img>1
		waitKey();
		assertEquals(rgb("img/heya.gif"), rgb(pane.cg));
		String line = opn.get(8);// 23文字で分割
		assertEquals(Arrays.asList(line.substring(0, 23), line.substring(23)), shown());
		click();// img>2
		waitKey();
		assertEquals(rgb("img/tansu.gif"), rgb(pane.cg));
		click();// machi>
		waitKey();
		assertEquals(script("machi").subList(0, 3), shown());
		click();// em>
		waitFor(() -> pane.eveflag == pane.GAME);
		enterShop(1);// 最後のイベントは ending>
		clickThrough(pane.TITLE);
		assertEquals(0, pane.shecount);
		assertEquals(0, pane.dayTime);
	}

	@Test
	public void scriptMistakesDoNotStopTheGame() throws Exception {
		Path bad = Paths.get("txt/mistake.txt");
		// Written in Shift_JIS, the same charset script() reads, and deleted in finally so a
		// failed test leaves no stray file in txt.
		Files.write(bad, Arrays.asList("img>5", "", "nofile>"), Charset.forName("Shift_JIS"));
		try {
			// newEvent runs on the event thread and returns before waitKey starts polling.
			SwingUtilities.invokeAndWait(() -> pane.newEvent("mistake", ""));
			waitKey();
			click();// 読み込んでいない絵
			waitKey();
			assertTrue(shown().contains("Image Load Error!"));
			clickThrough(pane.GAME);// ないファイルへ飛ぶと町へ
			assertTrue(pane.tr.isAlive());
		} finally {
			Files.delete(bad);
		}
	}

	// ---- 町
	@Test
	public void walkingIntoAnOpenShopStartsTheNextEvent() throws Exception {
		toTown();
		charclass cr = pane.cr;
		mapclass cafe = pane.map[0], home = pane.map[1];
		pane.timeTime = 0;// 100回で1時間、24時の次は1時
		pane.dayTime = 24;
		// With timeTime reset to 0 the panel rolls the hour over, and 24 must become 1, not 25 or
		// 0.
		waitFor(() -> pane.dayTime != 24);
		assertEquals(1, pane.dayTime);

		pane.dayTime = 14;// 自宅は開かない
		home.x = cr.getX();
		home.y = cr.getY();
		Thread.sleep(300);
		assertEquals(pane.GAME, pane.eveflag);

		click(599, 499);// 画面の外へは出ない
		// The corner click must leave the character at 568,468, still inside the 600x500 panel.
		waitFor(() -> cr.getX() == 568 && cr.getY() == 468);
		pane.dayTime = 5;// 喫茶店は12時から
		cafe.x = 100;
		cafe.y = 100;
		cafe.pmin = cafe.pmax = 0;
		cafe.shemin = 12;
		cafe.shemax = 18;
		click(125, 125);
		waitFor(() -> {
			int x = cr.getX();
			// Checked on every poll: starting from 568, x moves in steps of 10, but 568 - 125 =
			// 443 is not a multiple of 10, so the last step is shorter and x == 125 is allowed on
			// its own.
			assertTrue((568 - x) % 10 == 0 || x == 125);// 10pxずつ
			return x == 125 && cr.getY() == 125;
		});
		assertEquals(1, cr.getIconIndex() / 2);// 左向き (2-3)
		Thread.sleep(300);
		assertEquals(pane.GAME, pane.eveflag);
		assertEquals(0, pane.shecount);

		// Hour 14 falls within the cafe's 12 to 18, so the shop opens under the character,
		// shecount goes from 0 to 1, and script "0" plays.
		pane.dayTime = 14;
		waitKey();
		assertEquals(1, pane.shecount);
		assertEquals(script("0").subList(0, 2), shown());
		assertEquals(rgb("img/0.gif"), rgb(pane.cg));
		clickThrough(pane.GAME);// ファイルの終わりで町へ、店は置き直し
		assertTrue(cafe.x != 100 || cafe.y != 100);
	}

	@Test
	public void holdingTheMouseSkipsTextUntilReleased() throws Exception {
		toTown();
		enterShop(0);
		waitKey();
		closeShops();
		mouse(MouseEvent.MOUSE_PRESSED, 10, 10);
		waitFor(() -> pane.eveflag == pane.GAME);// クリックなしで最後まで
		assertTrue(pane.skipflag);
		mouse(MouseEvent.MOUSE_RELEASED, 10, 10);
		assertFalse(pane.skipflag);
	}

	// ---- 手伝い
	void closeShops() {
		for (mapclass m : pane.map) {
			// Both bounds are set to -99, which none of the dayTime values these tests use can
			// reach.
			m.shemin = m.shemax = -99;
		}
	}

	void toTown() throws Exception {
		closeShops();
		clickThrough(pane.GAME);
	}

	// 人の立っている所に開いた店を置く
	void enterShop(int n) {
		// Always reuses map[0]. Its 0 to 99 range covers every hour, and n selects the event
		// through shecount.
		mapclass shop = pane.map[0];
		pane.shecount = n;
		shop.x = pane.cr.getX();
		shop.y = pane.cr.getY();
		shop.pmin = shop.pmax = 0;
		shop.shemin = 0;
		shop.shemax = 99;
	}

	void clickThrough(int eveflag) throws Exception {
		while (pane.eveflag != eveflag) {
			// A TITLE screen is clicked past like a KEY wait unless TITLE is itself the target
			// state.
			waitFor(() -> pane.eveflag == pane.KEY || pane.eveflag == pane.TITLE || pane.eveflag == eveflag);
			if (pane.eveflag != eveflag) {
				click();
			}
		}
	}

	void waitKey() throws Exception {
		waitFor(() -> pane.eveflag == pane.KEY);
	}

	void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// Fails the test with "timed out" once 10 seconds pass without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	void click() throws Exception {
		click(300, 250);
	}

	void click(int x, int y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	void mouse(int id, int x, int y) throws Exception {
		// Each event has no modifiers, button 1, click count 1 and no popup. invokeAndWait makes
		// the panel's listeners finish before this method returns.
		SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(new MouseEvent(pane, id,
				System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	List<String> shown() {
		// Blank labels are dropped so the list holds only the lines of text on screen.
		return Arrays.stream(pane.label).filter(l -> !l.isBlank()).collect(Collectors.toList());
	}

	List<String> script(String name) throws Exception {
		return Files.readAllLines(Paths.get("txt/" + name + ".txt"), Charset.forName("Shift_JIS"));
	}

	int rgb(String file) throws Exception {
		return rgb(ImageIO.read(new File(file)));
	}

	int rgb(Image img) {
		// Drawing into a 1x1 RGB buffer keeps only pixel 0,0, so two images that share that corner
		// colour compare as equal.
		BufferedImage b = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		b.getGraphics().drawImage(img, 0, 0, null);
		return b.getRGB(0, 0);
	}
}
