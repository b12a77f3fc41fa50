/*
 * Holds one moving sprite. charClear loads eight icons from icon/c0.gif to icon/c7.gif, and setXY
 * or setP set the position and the target. Each move call steps toward the target, keeps the
 * sprite inside the panel's width and height, and picks the icon frame that getIcon returns.
 */
import java.awt.Image;

class charclass {
	// charclassを使用して描画
	int x = 0;// 画面座標
	int y = 0;
	int xp = 0;// 移動先座標
	int yp = 0;
	int np = 10;// 移動速度
	int height = 32;
	int width = 32;
	int iconcount = 1;
	int iconbase = 0;
	int iconindex = iconbase;
	Image[] icon = new Image[8];
	AppletPanel app = null;

	// コンストラクタ
	charclass(AppletPanel app) {
		charClear(app);
	}

	public void charClear(AppletPanel app) {
		this.app = app;
		for (int icx = 0; icx < icon.length; icx++) {
			icon[icx] = this.app.getImage("icon/c" + icx + ".gif");
			sys("ICON[" + icx + "]|||" + "icon/c" + icx + ".gif");
			this.app.addTr(icon[icx]);
		}
	}

	public void setClear() {
		// クリア
		xp = 0;
		yp = 0;
		x = 0;
		y = 0;
	}

	public void setClear(int x, int y) {
		setXY(x, y);
	}

	public void setPClear(int xp, int yp) {
		this.xp = xp;
		this.yp = yp;
		this.x = 0;
		this.y = 0;
	}

	public void setP(int xp, int yp) {
		this.xp = xp;
		this.yp = yp;
	}

	public void setXY(int x, int y) {
		this.x = x;
		this.y = y;
		this.xp = this.x;
		this.yp = this.y;
	}

	public void move() {
		int dx = 0;
		int dy = 0;
		// Within np of the target the axis snaps onto it; e.g. x=0, xp=25, np=10 moves to 10, then
		// 20, then snaps to 25.
		if (x <= (xp + np) && x >= (xp - np)) {
			x = xp;
		} else if (x > xp) {
			iconbase = 2;
			dx--;
		} else if (x < xp) {
			iconbase = 4;
			dx++;
		}
		// The y checks run after x, so a vertical step sets iconbase last and overrides the
		// horizontal direction.
		if (y <= (yp + np) && y >= (yp - np)) {
			y = yp;
		} else if (y > yp) {
			iconbase = 6;
			dy--;
		} else if (y < yp) {
			iconbase = 0;
			dy++;
		}
		x += (dx * np);
		y += (dy * np);
		if (x < 0) {
			x = 0;
		} else if (x > (app.width - width)) {
			x = app.width - width;
		}
		if (y < 0) {
			y = 0;
		} else if (y > (app.height - height)) {
			y = app.height - height;
		}
		// iconcount alternates between 1 and 2, so iconindex toggles between iconbase and
		// iconbase+1; with bases 0, 2, 4 and 6 it stays within the eight icons.
		iconcount = (iconcount % 2) + 1;
		iconindex = iconbase + iconcount - 1;
	}

	public Image getIcon() {
		return this.icon[iconindex];
	}

	public Image getIcon(int i) {
		return this.icon[i];
	}

	public int getIconIndex() {
		return this.iconindex;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getXP() {
		return xp;
	}

	public int getYP() {
		return yp;
	}

	public int getXX() {
		return x + width;
	}

	public int getYY() {
		return y + height;
	}

	void sys(String st) {
		System.out.println("[c]" + st);
	}
}
