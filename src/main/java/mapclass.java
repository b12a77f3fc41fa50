/*
 * Places an image rectangle at a random spot and tests whether a point falls inside it during a
 * window of days. allClear picks the position and a day offset, and SheJdg checks both.
 */
import java.awt.Image;

class mapclass {
	// mapclassを使用して描画
	Image img = null;
	int width = 100;// 画像の大きさ幅
	int height = 100;
	int appwidth = 600;// 画面の大きさ幅
	int appheight = 500;
	int x = 0;
	int y = 0;
	int pmax = 1;
	int pmin = 1;
	int shemax = 0;
	int shemin = 0;
	AppletPanel app = null;

	// コンストラクタ
	mapclass() {
		// do not use!
	}

	mapclass(String imgname, int shemin, int shemax, AppletPanel app) {
		this.app = app;
		img = this.app.getImage("icon/" + imgname + ".gif");
		this.app.addTr(img);
		this.shemax = shemax;
		this.shemin = shemin;
		// Subtracting the image size keeps a random position wholly on screen.
		appwidth = this.app.width - width;
		appheight = this.app.height - height;
	}

	public void allClear() {
		x = ran(appwidth);
		y = ran(appheight);
		// ran(5)-2 gives -2 to 2, and both bounds share it; e.g. shemin=3, shemax=5 and an offset
		// of -1 accept days 2 to 4.
		pmax = ran(5) - 2;
		pmin = pmax;
	}

	// 座標が範囲内で、時間がshemin-shemaxの間ならtrue
	public boolean SheJdg(int x, int y, int day) {
		if (x >= this.x && x <= this.x + width && y >= this.y
				&& y <= this.y + height) {
			sys(day + "\t" + (pmin + shemin) + "|" + (day >= (pmin + shemin))
					+ "\t" + (pmax + shemax) + "|" + (day <= (pmax + shemax)));
			if (day >= (pmin + shemin) && day <= (pmax + shemax)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public int getX() {
		// ran(2)-1 is -1 or 0, so the returned value jitters by one pixel on each call.
		return x + (ran(2) - 1);
	}

	public int getY() {
		return y + (ran(2) - 1);
	}

	public int getWidth() {
		return width + (ran(2) - 1);
	}

	public int getHeight() {
		return height + (ran(2) - 1);
	}

	public Image getImage() {
		return img;
	}

	public int ran(int i) {
		return (int) (Math.random() * (i));
	}

	public void sys(String st) {
		System.out.println(st);
	}
}
