import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

/////////////////////////////////////////////////////////////
//////// プログラム概要
////////	スタート
////////	イベント処理
////////	次イベント処理
////////	終了
/////////////////////////////////////////////////////////////
public class AppletPanel extends moto {
	// タイム MAX
	final int TIMEJDG = 24;
	final int TIMEBAT = 16;
	final int TIMEMAX = 240;
	int dayTime = 0;// 時間
	int timeTime = 0;
	// 画面データ
	mapclass[] map = new mapclass[5];
	charclass cr;
	int shecount = 0;
	Image cg;
	Image imgcg[] = new Image[10];
	Image ttlcg;// タイトル
	final String strTITLE = "TITLE";// タイトル
	String s = "";
	String maes = "";
	// 画面データ
	int screenleft = 100;
	int screentop = 0;
	int width = 600;// アプリケーションの幅
	int screenwidth = width;// アプリケーションの幅
	int height = 500;// アプリケーションの高さ
	int screenheight = height;// アプリケーションの高さ
	// 読み込み側
	filereadme fr;
	int eveflag = 0;// イベントのフラグ
	final int TITLE = 3;// タイトル
	final int EVENT = 0;
	final int GAME = 1;
	final int BATTLE = 4;
	final int KEY = 2;
	final int p = 10;// 距離
	// スレッド
	int r = 0;
	int rmax = 100;
	Thread tr;
	boolean runflag = true;// 続行フラグ
	boolean goflag = false;// 続行フラグ
	boolean timeflag = false;// タイムフラグ
	// 描画データ
	Image imgbak;// バッファ
	Graphics gr;// 画面描画用
	MediaTracker tracker = new MediaTracker(this);// 画像の読み込みに使用
	int trindex = 0;// 画像の読み込みに使用
	int fontsize = 24;// フォントサイズ
	int line_max = 23;// 1行の最大桁数
	int fontxp = 5;// フォント座標X
	int fontyp = 5;// フォント座標Y
	// 設定データ
	int LEN = 10;// 描画する最大数

	// 色
	Color btbakcolor = new Color(198, 202, 212);
	Color btforecolor = new Color(57, 62, 75);
	Color bakcolor = new Color(218, 220, 226);
	Color forecolor = new Color(90, 98, 118);
	Color fontcolor = new Color(154, 160, 178);
	Color fontcolor2 = new Color(250, 250, 250);
	// ////////////////////////////////
	// タイピング用変数
	// ////////////////////////////////
	String label[] = new String[LEN];
	// ////////////////////////////////
	// 内部変数
	// ////////////////////////////////
	boolean clickflag = false;
	boolean skipflag = false;
	boolean loadflag = false;
	boolean paintflag = false;
	int skipcount = 0;
	long newtime = 0;
	long uptime = 0;
	long jdgtime = 0;
	Date newDate = new Date();
	Font stageFont;

	// 初期化メソッド()
	public void init() {
		sys("INIT");
		// The character and the maps register their images with the tracker in their constructors,
		// so they are built before anything checks loading.
		cr = new charclass(this);
		sys("INIT1");
		map[0] = new mapclass("0", 12, 18, this);
		// 0...喫茶店
		map[1] = new mapclass("1", -99, -99, this);
		// 1...自宅 未使用
		map[2] = new mapclass("2", 8, 12, this);
		// 2...銭湯
		map[3] = new mapclass("3", 18, 23, this);
		// 3...居酒屋
		map[4] = new mapclass("4", 0, 8, this);
		// 4...スーパー
		sys("INIT2");
		// gr must exist before setFont and allClear, which both draw into it.
		imgbak = createImage(width, height);
		gr = imgbak.getGraphics();
		((Graphics2D) gr).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		sys("INIT3");
		fr = new filereadme("txt/", ".txt");
		// stageFont must be set before the first setFont call, which derives from it.
		stageFont = createFont("font/mogihaPen.ttf");
		setFont(fontsize);
		// allClear ends in newTitle, so the state is already TITLE before the mouse listener and
		// the thread start.
		allClear();
		addMouseListener(this);
		start();
	}

	// ////////////////////////////////////////////////////////////
	// /////////////////////ENDClear処理///////////////////////
	// ////////////////////////////////////////////////////////////
	public void allClear() {
		// メイン画面クリア
		gr.setColor(bakcolor);
		gr.fillRect(0, 0, width, height);
		cr.setXY(width / 2, height / 2);
		for (int imx = 0; imx < map.length; imx++) {
			map[imx].allClear();
		}
		for (int imx = 0; imx < LEN; imx++) {
			label[imx] = "";
		}
		dayTime = 0;
		shecount = 0;
		newTitle();
	}

	// ////////////////////////////////////////////////////////////
	// /////////////////////ENDPAINT処理///////////////////////
	// ////////////////////////////////////////////////////////////
	// 画面描画組み込みメソッド
	public void paint(Graphics gra) {
		// While any tracked image is still loading, only the loading screen is drawn.
		if (timejdg()) {
			paintLoading();
		} else if (eveflag == GAME) {
			paintGame();
		} else if (eveflag == KEY) {
			paintKey();
		} else if (eveflag == TITLE) {
			paintTitle();
		} else if (eveflag == EVENT) {
			paintEvent();
		} else if (eveflag == BATTLE) {
			paintBattle();
		}
		gra.drawImage(imgbak, 0, 0, this);
	}

	public void update(Graphics g) {
		paint(g);
	}

	// 画面描画メソッド1
	public void paintLoading() {
		// 画像ロード待ち
		timeflag = true;
		setFont(30);
		gr.setColor(new Color(255, 255, 255));
		gr.fillRect(0, 0, width, height);
		gr.setColor(new Color(ran(255), 255, 0));
		gr.drawString("NOW LOADING", 0, height - 5);
	}

	// 画面描画メソッド
	public void paintBattle() {
	}

	// 画面描画メソッド
	public void paintTitle() {
		// タイトル画面
		setFont(fontsize);
		gr.setColor(new Color(255, 255, 255));
		gr.fillRect(0, 0, width, height);
		gr.setColor(new Color(ran(100), 255, 255));
		gr.drawString("ぱ　ん　つ", width / 2 + ran(5),
				((height / 2) + ran(5)));
	}

	// 画面描画メソッド
	public void paintKey() {
		setFont(fontsize);
		gr.setColor(new Color(ran(255), ran(255), 255));
		paintCenter("●　Click Me　●", height - fontsize);
	}

	// 画面描画メソッド
	public void paintEvent() {
		setFont(fontsize);
		// イベント時に使用
		paintflag = true;
		gr.drawImage(cg, 0, 0, this);
		// Rows are 29 px apart starting at y 30, so row 9 sits at 291. The six white copies offset
		// by 1 to 2 px under the blue text form an outline.
		for (int imx = 0; imx < LEN; imx++) {
			int x = 10;
			int y = ((imx * (fontsize + fontyp)) + 30);
			gr.setColor(new Color(255, 255, 255));
			gr.drawString(label[imx], x, y + 2);
			gr.drawString(label[imx], x + 1, y + 2);
			gr.drawString(label[imx], x + 2, y);
			gr.drawString(label[imx], x + 2, y + 1);
			gr.drawString(label[imx], x, y + 1);
			gr.drawString(label[imx], x + 1, y);
			gr.setColor(new Color(0, 0, 255));
			gr.drawString(label[imx], x, y);
		}
		// Clearing this lets plusStr, which waits on it, go on to the next line.
		paintflag = false;
	}

	// 画面描画メソッド
	// ゲーム中はこのメソッドになる
	public void paintGame() {
		setFont(fontsize);
		gr.setColor(bakcolor);
		gr.fillRect(0, 0, width, height);
		// プレイヤー描画
		gr.drawImage(cr.getIcon(), cr.getX(), cr.getY(), this);
		for (int imx = 0; imx < map.length; imx++) {
			gr.drawImage(map[imx].getImage(), map[imx].getX(), map[imx].getY(),
					map[imx].getWidth(), map[imx].getHeight(), this);
		}
		// 時間表示
		gr.setColor(new Color(0, 0, 0));
		gr.drawString(dayTime + "時", 10, fontsize + 10);
	}

	// 画面描画メソッド
	// 描画
	public void paintStr(String mes, int imx, int imy) {
		// Grid cell to pixels: column 3 gives 3 * (24 + 5) = 87.
		int px = imx * (fontsize + fontxp);
		int py = imy * (fontsize + fontyp);
		paintStrBak(mes, px, py, 1, fontcolor);
		paintStrBak(mes, px, py, 2, fontcolor);
		gr.setColor(forecolor);
		gr.drawString(mes, px, py);
	}

	// 文字列描画時に背景色
	// 文字にエッジかけて、よりゲームぽくに
	public void paintStrBak(String mes, int px, int py, int len, Color col) {
		gr.setColor(col);
		gr.drawString(mes, px - len, py);
		gr.drawString(mes, px + len, py);
		gr.drawString(mes, px, py - len);
		gr.drawString(mes, px, py + len);
	}

	// ////////////////////////////////////////////////////////////
	// /////////////////////////SET処理////////////////////////////
	// ////////////////////////////////////////////////////////////
	public void setFont(int i) {
		try {
			// Each call derives from the previous derived font; only the size changes.
			stageFont = stageFont.deriveFont((float) i);
			gr.setFont(stageFont);
		} catch (IllegalArgumentException ex) {
			sys("Font Error!\n" + ex);
		}
	}

	public void paintCenter(String mes, int py) {
		int strlength = mes.length();
		// Assumes every character is fontsize wide: 12 characters at 24 px give (600 - 288) / 2 =
		// 156.
		gr.drawString(mes, ((width - (fontsize * strlength)) / 2), py);
	}

	// ////////////////////////////////////////////////////////////
	// /////////////////////ACTION処理///////////////////////
	// ////////////////////////////////////////////////////////////

	public void mouseExited(MouseEvent mx) {
		if (mx.isPopupTrigger()) {
		}
	}

	public void mouseEntered(MouseEvent mx) {
		if (mx.isPopupTrigger()) {
		}
	}

	public void mouseClicked(MouseEvent mx) {
		if (mx.isPopupTrigger()) {
		}
	}

	// イベント処理用
	public void mousePressed(MouseEvent mx) {
		// Holding the button counts toward skipping in runClick; the release below cancels it.
		clickflag = true;
		if (mx.isPopupTrigger()) {
		}
	}

	public void mouseReleased(MouseEvent mx) {
		// Release clears skipping, so fast-forward lasts only while the button is held.
		clickflag = false;
		skipcount = 0;
		skipflag = false;
		if (mx.isPopupTrigger()) {
		}
		// Clicks act on release. In GAME the click sets the character's walk target.
		if (eveflag == KEY) {
			// イベント時に使用
			eveKey();
		} else if (eveflag == TITLE) {
			// イベント時に使用
			eveTitle();
		} else if (eveflag == EVENT) {
			// イベント時に使用
			eveEvent();
		} else if (eveflag == BATTLE) {
			// イベント時に使用
			eveBattle();
		} else {
			// イベント時に使用
			eveGame(mx);
		}
	}

	public void eveGame(MouseEvent mx) {
		cr.setP(mx.getX(), mx.getY());
	}

	// コンボ用
	public void itemStateChanged(ItemEvent ie) {
	}

	public void actionPerformed(ActionEvent e) {
		sys("eveflag:" + eveflag);
		if (eveflag == KEY) {
			// イベント時に使用
			eveKey(e.getSource());
		} else if (eveflag == TITLE) {
			// イベント時に使用
			eveTitle(e.getSource());
		} else if (eveflag == EVENT) {
			// イベント時に使用
			eveEvent(e.getSource());
		} else if (eveflag == BATTLE) {
			// イベント時に使用
			eveBattle(e.getSource());
		} else {
			// イベント時に使用
			eveGame(e.getSource());
		}
	}

	public void eveKey(Object jp) {
		eveKey();
	}

	public void eveTitle(Object jp) {
		eveTitle();
	}

	public void eveEvent(Object jp) {
	}

	public void eveGame(Object jp) {
		sys("Object : " + jp);
		repaint();
	}

	public void eveBattle(Object jp) {
	}

	public void eveKey() {
		eveflag = EVENT;
	}

	public void eveTitle() {
		newEvent("opn", "opn");
	}

	public void eveEvent() {
	}

	public void eveGame() {
	}

	public void eveBattle() {
	}

	// ////////////////////////////////////////////////////////////
	// /////////////////////SEE処理///////////////////////
	// ////////////////////////////////////////////////////////////

	public void seeGame() {
	}

	public void seeEvent() {
	}

	public void seeTitle() {
	}

	// ////////////////////////////////////////////////////////////
	// /////////////////////THREAD処理///////////////////////
	// ////////////////////////////////////////////////////////////

	public synchronized void gostart() {
		goflag = false;
		notify();
	}

	public void gostop() {
		goflag = true;
	}

	public void start() {
		tr = new Thread(this);
		tr.start();
	}

	public void stop() {
		runflag = false;
	}

	public boolean timejdg() {
		if (tracker.checkAll(true) == false) {
			return true;
		} else {
			return false;
		}
	}

	// スレッドクラス
	public synchronized void run() {
		while (runflag) {
			try {
				// 画像ロード中は実行しない
				while (timejdg()) {
					Thread.sleep(1);
					repaint();
				}
				switch (eveflag) {
				case EVENT:
					// スキップ対応はこちら
					runevent();
					break;
				case GAME:
					runGame();
					break;
				case KEY:
					runKey();
					break;
				case TITLE:
					runTitle();
					break;
				case BATTLE:
					runBattle();
					break;
				}
				// paintLoading set timeflag, so this single repaint replaces the loading screen
				// once loading is done.
				if (!timejdg() && timeflag) {
					timeflag = false;
					repaint();
				}
			} catch (InterruptedException e) {
			}
		}
	}

	// skip SET
	public void runClick(int c) {
		// skipcount grows once per pass while the button is held. At c passes skipping starts and
		// the state moves to EVENT; in KEY that is 30 passes of about 10 ms each.
		if (clickflag) {
			skipcount++;
			if (skipcount >= c) {
				clickflag = false;
				skipcount = 0;
				skipflag = true;
				// スキップをＯＮ
				eveKey();
			}
		}
	}

	public void runBattle() {
	}

	public void runTitle() {
	}

	public void runKey() {
		runClick(30);
		repaint();
		sleeptime(10);
	}

	/**
	 * Fills up to LEN rows per page. maes holds the pending line and s the one being shown.
	 */
	public synchronized void runevent() {
		runClick(3);
		for (int imx = 0; imx < LEN; imx++) {
			label[imx] = "";
		}
		for (int imx = 0; imx < LEN; imx++) {
			// initialize
			s = maes;
			// 行が長すぎる場合は分割
			if (s.length() > line_max) {
				// Long lines wrap: a 30-character line shows 23 now and carries 7 to the next row.
				maes = s.substring(line_max);
				s = s.substring(0, line_max);
			} else {
				maes = fr.readLine();
			}
			// Any line with ">" or "-" anywhere is read as a command, split on ">" into at most
			// five fields. Plain text must avoid both characters.
			if (s.indexOf(">") >= 0 || s.indexOf("-") >= 0) {
				String ss[] = { "", "", "", "", "" };
				StringTokenizer st = new StringTokenizer(s, ">");
				int nx = 0;
				while (st.hasMoreTokens() && nx < ss.length) {
					ss[nx] = st.nextToken();
					nx++;
				}
				if (ss[0].equals("ending")) {
					// Back to the title screen; allClear also resets the hour and the event
					// counter.
					allClear();
					// 終了はここ
					return;
				}
				if (ss[0].equals("-imgset")) {
					// イメージデータ生成
					sys("絵をダミーに格納");
					int gx = 0;
					// Each line up to the next "-imgset" names an image. Only the first 10 are
					// stored, each tracked under its slot number.
					while (maes.indexOf("-imgset") < 0) {
						if (maes.equals(fr.getEnd())) {
							break;
						}
						sys("Image:" + gx + "/" + maes);
						if (gx < imgcg.length) {
							imgcg[gx] = getImage("img/" + maes + ".gif");
							tracker.addImage(imgcg[gx], gx);
						}
						gx++;
						maes = fr.readLine();
					}
					// 閉じの"-imgset"と空行を読み飛ばす
					while (maes.indexOf("-imgset") >= 0 || maes.equals("")) {
						if (maes.equals(fr.getEnd())) {
							break;
						}
						sys("!Read:" + maes);
						maes = fr.readLine();
					}
					// The page ends here; the next pass continues with the line after the block.
					return;
				} else if (ss[0].indexOf("img") < 0) {
					// A first field without "img" is either "em" or the name of the next event
					// file.
					if (ss[0].equals("em")) {
						// イベントを強制的に終了させる
						repaint();
						endEvent();
						newGame();
						return;
					} else {
						// 別のイベントへ移る
						newEvent(ss[0], "");
						return;
					}
				} else {
					sys("○イメージロード：" + ss[1]);
					// The second field is a 1-based slot: "img>3" shows imgcg[2] and leaves this
					// row blank.
					int gx = Integer.parseInt(ss[1]) - 1;
					if (gx < imgcg.length && gx >= 0 && imgcg[gx] != null) {
						cg = imgcg[gx];
						continue;
					}
					sys("○イメージロードエラー！[" + gx + "]");
					sys("Image:" + imgcg[gx]);
					// On a bad slot the command text is printed and the pending line is replaced
					// by this message.
					maes = "Image Load Error!";
				}
			}
			// The reader returns "end" past the last line, so running out of lines also ends the
			// event and starts the game state.
			if (s.equals(fr.getEnd())) {
				repaint();
				endEvent();
				newGame();
				return;
			} else {
				// メインルーチン
				plusStr(imx);
				// A page stops before the end marker, a command line or a blank line. A blank line
				// is consumed, so it only separates pages.
				if (maes.equals(fr.getEnd()) || maes.indexOf(">") >= 0
						|| maes.length() <= 0) {
					// 1行&&改行まで済んだら終了
					if (maes.length() <= 0) {
						maes = fr.readLine();
					}
					sys(">>>>> next papa" + maes);
					break;
				}
			}
		}
		repaint();
		// Waits for a click unless skipping.
		newKey();
	}

	// 1行ずつ追加する
	synchronized void plusStr(int imx) {
		// Waits until paintEvent has drawn the row, then 10 ms more, unless skipping.
		label[imx] = s;
		paintflag = true;
		repaint();
		if (!skipflag) {
			while (paintflag) {
				sleeptime(1);
			}
			sleeptime(10);
		}
	}

	public void runGame() {
		sleeptime(10);
		// The hour advances every 100 passes; (dayTime % 24) + 1 turns 24 into 1 and 0 into 1.
		timeTime++;
		if (timeTime >= 100) {
			dayTime = ((dayTime % TIMEJDG) + 1);
			timeTime = 0;
		}
		cr.move();
		for (int imx = 0; imx < map.length; imx++) {
			// Maps are tried in order and the first hit wins. Event files are named by encounter
			// count ("0", "1", ...), not by map.
			if (map[imx].SheJdg(cr.getX(), cr.getY(), dayTime)) {
				newEvent(String.valueOf(shecount), String.valueOf(shecount));
				shecount++;
				return;
			}
		}
		repaint();
	}

	public void sleeptime() {
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
		}
	}

	// スケール用...sleeptime
	public synchronized void sleeptime(int i) {
		// Spins on the clock rather than sleeping, returning just over i ms later.
		newtime = System.currentTimeMillis();
		jdgtime = i + newtime;
		while (jdgtime >= newtime) {
			newtime = System.currentTimeMillis();
		}
		jdgtime = -1;
	}

	// ////////////////////////////////////////////////////////////
	// /////////////////////NEW処理///////////////////////
	// ////////////////////////////////////////////////////////////
	public void newEvent(String value, String img) {
		// file読み込み時に使用。
		sys("newEvent");
		sys(value + " open");
		// Skip state is reset so a held button does not carry into the new event.
		skipflag = false;// スキップ追加
		skipcount = 0;
		clickflag = false;
		seeEvent();
		fr.openFile(value);
		// An empty img keeps the current background.
		if (!img.equals("")) {
			cg = getImage("img/" + img + ".gif");
			sys("Image:" + "img/" + img + ".gif");
			addTr(cg);
		}
		eveflag = EVENT;
		s = "";
		// The first runevent pass shows this as a blank top row and pulls the file's first line
		// into maes.
		maes = "  ";
	}

	public void newKey() {
		sys("SKIPFLAG " + skipflag);
		if (skipflag) {
			sleeptime(10);
		} else {
			eveflag = KEY;
		}
	}

	public void newTitle() {
		eveflag = TITLE;
		seeTitle();
		repaint();
	}

	public void newEvent() {
	}

	public void newGame() {
		// ////////////////////////////////////
		// ゲーム開始時に呼ばれるメソッド
		// ////////////////////////////////////
		seeGame();
		for (int imx = 0; imx < map.length; imx++) {
			map[imx].allClear();
		}
		eveflag = GAME;
		repaint();
	}

	public void newBattle() {
	}

	public Image getImage(String fName) {
		/* class path */
		File f = new File(fName);
		sys("image read:" + fName + "(" + f.exists() + ")");
		if (!f.exists()) {
			sys(" file is none :" + fName);
			return null;
		} else {
			ClassLoader cl = this.getClass().getClassLoader();
			return new ImageIcon(cl.getResource(fName)).getImage();
		}
	}

	// ////////////////////////////////////////////////////////////
	// /////////////////////END処理///////////////////////
	// ////////////////////////////////////////////////////////////
	public void endKey() {
	}

	public void endTitle() {
	}

	public void endEvent() {
	}

	// ゲーム終了処理
	public void endGame() {
	}

	public void endBattle() {
	}

	// 追加する処理。
	public void addTr(Image cg) {
		// Ids count up from 0 in registration order; checkAll covers every id.
		tracker.addImage(cg, trindex++);
	}
}
