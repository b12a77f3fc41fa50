/*
 * Runs a panel-based text adventure engine that draws each mode into an off-screen image and lets
 * a background thread advance the story. eveflag selects which paint, mouse, button and run
 * handlers act, and it moves between the TITLE, KEY and EVENT modes. init must run first, because
 * it builds the back buffer, font and file reader and then starts the thread. In EVENT mode
 * runevent pulls lines through fr, shows up to LEN of them and then waits in KEY mode for a click.
 * Holding the mouse down in KEY mode sets skipflag, which shortens the delays.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import javax.swing.JPanel;

public class moto extends JPanel implements ItemListener,Runnable,
ActionListener,MouseListener{
	//定数
	final int STRMAX=300,STRMIN=-300;
	final String strTITLE="TITLE";
	//変数
	String s="",maes="";//表示する行と次の行
	int width=500,height=500;//描画サイズ
	filereadme fr;//テキスト読み込み
	int eveflag;//現在のモード
	//モード番号
	final int TITLE=3;
	final int EVENT=0;
	final int GAME=1;
	final int BATTLE=4;
	final int KEY=2;

	final int p=10;
	Button evebt=new Button("●");
	/**
	 * r counts run-loop passes and wraps to 0 at rmax, so it stays within 0–99.
	 */
	int r,rmax=100;//ループカウンタ
	Thread tr;
	boolean runflag=true,goflag=false;
	Image imgbak; //裏画面
	Graphics gr;//裏画面のGraphics

	MediaTracker tracker=new MediaTracker(this);
	//フォント
	int fontsize=24;
	Font stageFont;
	int fontxp=5,fontyp=5;//文字間隔
	int LEN=10;//表示行数
	Color bakcolor=new Color(255,255,255);
	Color forecolor=new Color(61,109,62);
	Color fontcolor=new Color(255,255,255);
	int[] strtes=new int[5];//パラメータ

	String[] label=new String[LEN];//表示行
	//フラグ
	boolean clickflag=false;//押し続けているか
	boolean skipflag=false;//スキップするかのフラグ
	boolean loadflag=false;
	/**
	 * plusStr sets this and waits, and paintEvent clears it once the new line is drawn.
	 */
	boolean paintflag=false;//行の描画中
	int skipcount=0;//スキップするかのカウンター

	/**
	 * The order matters here: size is read before createImage, gr must exist before setFont and
	 * allClear draw on it, and the thread starts last so run sees every field set.
	 */
	public void init(){
		add(evebt);
		evebt.addActionListener(this);
		evebt.setBackground(new Color(200,200,255));
		evebt.setForeground(new Color(0,0,255));
		width=getWidth();
		height=getHeight();
		imgbak=this.createImage(width,height);//裏画面作成
		gr=imgbak.getGraphics();
		fr=new filereadme("txt/",".txt");
		stageFont=createFont("font/mogihaPen.ttf");
		setFont(fontsize);
         	allClear();
		addMouseListener(this);
		start();
	}

	/**
	 * Units are 10 px, so bx=5, by=3, xp=2, yp=4 gives a 50×30 button at (20,40).
	 */
	public void setPos(Button b,int bx,int by,int xp,int yp){
		//位置とサイズは10単位
		b.setSize(bx*10,by*10);
		b.setLocation(xp*10,yp*10);
	}

	public void setPos(List b,int bx,int by,int xp,int yp){
		//位置とサイズは10単位
		b.setSize(bx*10,by*10);
		b.setLocation(xp*10,yp*10);
	}

	/**
	 * Renders the current mode into imgbak, then copies it in one drawImage, so the screen never
	 * shows a half-drawn frame.
	 */
	public void paint(Graphics g){
		if(eveflag==GAME){
			paintGame();
		}else
		if(eveflag==KEY){
			paintKey();
		}else
		if(eveflag==TITLE){
			paintTitle();
		}else
		if(eveflag==EVENT){
			paintEvent();
		}else
		if(eveflag==BATTLE){
			paintBattle();
		}
		g.drawImage(imgbak,0,0,this);
	}

	/**
	 * Skips the default clear-before-paint, which would flash the background.
	 */
	public void update(Graphics g){
		paint(g);
	}
	public void paintLoad(Graphics sg){
		sg.setFont(new Font("TimesRoman", Font.ITALIC, 10));
		sg.setColor(new Color(ran(255),255, 0));
		sg.drawString("NOW LOADING", 0, height - 5);
   }


	public void paintBattle(){
	}

	/**
	 * The buffer is not cleared first, so each call adds strings in random colours and places.
	 * Each x starts at 10 plus 15 plus a random offset, and the offsets keep adding up.
	 */
	public void paintTitle(){
		int xp=10;
		gr.setColor(new Color(ran(255),ran(255),ran(255)));
		gr.drawString("TITLE",xp+=15+ran(width),ran(height));
		gr.drawString("From MOMO By NANA",xp+=15+ran(width),ran(height));
		gr.drawString("http://site.example/",xp+=15+ran(width),ran(height));
	}

	public void paintKey(){
		// The baseline sits one font size above the bottom edge.
		int yp=height-fontsize;
		gr.setColor(new Color(ran(255),ran(255),255));
		paintCenter("●Click Me●",yp);
	}

	/**
	 * Row i sits at y = i*(24+5)+30, so rows fall at 30, 59, 88 and so on. White copies one pixel
	 * down and right sit under the blue text as an outline.
	 */
	public void paintEvent(){
		paintflag=true;
		gr.setColor(new Color(255,240,230));
		gr.fillRect(0,0,width,height);
		for(int i=0;i<LEN;i++){
			int xp=10;
			int yp=i*(fontsize+fontyp)+30;
			gr.setColor(new Color(255,255,255));
			gr.drawString(label[i],xp,yp+1);
			gr.drawString(label[i],xp+1,yp);
			gr.setColor(new Color(0,0,255));
			gr.drawString(label[i],xp,yp);
		}
		paintflag=false;
	}

	public void paintGame(){
		gr.setColor(bakcolor);
		gr.fillRect(0,0,width,height);
	}

	/**
	 * Takes grid coordinates, so xp=2 maps to 2*(24+5)=58 px. The outline is fontcolor drawn 1 and
	 * 2 px out in four directions, with forecolor on top.
	 */
	public void paintStr(String s,int xp,int yp){//縁取り文字
		xp*=(fontsize+fontxp);
		yp*=(fontsize+fontyp);
		paintStrBak(s,xp,yp,1,fontcolor);
		paintStrBak(s,xp,yp,2,fontcolor);
		gr.setColor(forecolor);
		gr.drawString(s,xp,yp);
	}

	public void paintStrBak(String s,int xp,int yp,int h,Color col){
		gr.setColor(col);
		gr.drawString(s,xp-h,yp);
		gr.drawString(s,xp+h,yp);
		gr.drawString(s,xp,yp-h);
		gr.drawString(s,xp,yp+h);
	}

	/**
	 * Only IllegalArgumentException is caught, so this needs stageFont and gr to be non-null.
	 */
	public void setFont(int size){
		try{
			stageFont = stageFont.deriveFont((float)size);
			gr.setFont(stageFont);
		}catch(IllegalArgumentException e){
			sys("Font Error!\n"+e);
		}
	}

	/**
	 * The path resolves relative to this class. On an IO or format error the font stays null and
	 * is returned as null.
	 */
	public Font createFont(String filename){
		Font font = null;
		//リソースから読み込む
		try {
			InputStream is = getClass().getResourceAsStream(filename);
			font = Font.createFont(Font.TRUETYPE_FONT,is);
			font = font.deriveFont(24.0F);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FontFormatException e) {
			e.printStackTrace();
		}
		return font;
	}

	/**
	 * Width is guessed as fontsize per character, so "●Click Me●" (10 chars) gives 240 and
	 * x=(500-240)/2=130.
	 */
	public void paintCenter(String s,int yp){
		int len=s.length();
		int fw=fontsize*len;
		gr.drawString(s,(width-fw)/2,yp);
	}

	public void mouseExited(MouseEvent e){
		if(!e.isPopupTrigger()){
		}
	}

	public void mouseEntered(MouseEvent e){
		if(!e.isPopupTrigger()){
		}
	}

	public void mouseClicked(MouseEvent e){
		if(!e.isPopupTrigger()){
		}
	}

	public void mousePressed(MouseEvent e){
		clickflag=true;
		if(!e.isPopupTrigger()){
		}
	}

	/**
	 * Releasing the mouse ends any hold-to-skip, then dispatches by mode: TITLE opens "opn", and
	 * KEY goes back to EVENT.
	 */
	public void mouseReleased(MouseEvent e){
		clickflag=false;
		skipcount=0;
		skipflag=false;
		if(!e.isPopupTrigger()){
		}
		if(eveflag==KEY){
			eveKey();
		}else
		if(eveflag==TITLE){
			eveTitle();
		}else
		if(eveflag==EVENT){
			eveEvent();
		}else
		if(eveflag==BATTLE){
			eveBattle();
		}else{
			eveGame();
		}
	}

	public void itemStateChanged(ItemEvent e){
	}

	/**
	 * Handles evebt. The KEY and TITLE branches reach the same actions as a mouse release.
	 */
	public void actionPerformed(ActionEvent e){
		sys("eveflag:"+eveflag);
		if(eveflag==KEY){
			eveKey(e.getSource());
		}else
		if(eveflag==TITLE){
			eveTitle(e.getSource());
		}else
		if(eveflag==EVENT){
			eveEvent(e.getSource());
		}else
		if(eveflag==BATTLE){
			eveBattle(e.getSource());
		}else{
			eveGame(e.getSource());
		}
	}

	//----イベント処理

	public void eveKey(Object s){
					eveKey();
	}

	public void eveTitle(Object s){
					eveTitle();
	}

	public void eveEvent(Object s){
	}

	public void eveGame(Object s){
	}

	public void eveBattle(Object s){
	}

	public void eveKey(){
		eveflag=EVENT;
	}

	public void eveTitle(){
		newEvent("opn");
	}

	public void eveEvent(){
	}

	public void eveGame(){
	}

	public void eveBattle(){
	}

	//----パラメータ
	public int strChange(int inf,int str){
		sys("[strtes] "+inf+"/"+str);
		strtes[inf]+=str;
		if(strtes[inf]>=STRMAX){
			strtes[inf]=STRMAX;
		}else
		if(strtes[inf]<=STRMIN){
			strtes[inf]=STRMIN;
		}
		return strtes[inf];
	}

	public void strClear(){
		for(int s=0;s<strtes.length;s++){
			strtes[s]=0;
		}
	}

	/**
	 * Because of <=, ties go to the later index, so all zeros returns 4.
	 */
	public int strMax(){
		int max=0;
		for(int my=1;my<strtes.length;my++){
			if(strtes[max]<=strtes[my]){
				max=my;
			}
		}
		return max;
	}

	//----Thread
	public synchronized void gostart(){
		goflag=false;
		notify();
        }

	public void gostop(){
		goflag=true;
	}

	public void start(){
		tr=new Thread(this);
		tr.start();
	}

	public void stop(){
		runflag=false;
	}

	public boolean timejdg(){
		// checkAll(true) also starts loading any tracked images.
		return !tracker.checkAll(true);//読み込み中ならtrue
	}

	/**
	 * Holds the panel's monitor for the whole loop, so synchronized methods called from other
	 * threads wait until runflag ends it.
	 */
	public synchronized void run(){
		while(runflag){
			while(timejdg()){
               			try{
					Thread.sleep(10);
				}catch (InterruptedException e){
                    			System.out.println("ERROR!:"+e);
				}
				repaint();
    			}
			r++;
			if(r>=rmax){
         			r=0;
			}
			if(eveflag==EVENT){
				runevent();
			}else
			if(eveflag==TITLE){
				runTitle();
			}else
			if(eveflag==BATTLE){
				runBattle();
			}else
			if(eveflag==KEY){
				runKey();
			}else
			if(eveflag==GAME){
				runGame();
			}
		}
	}

	public void runBattle(){
	}

	public void runTitle(){
	}

	/**
	 * With the 10 ms sleep, about 30 passes (roughly 300 ms of holding) trigger skip mode and
	 * resume the text.
	 */
	public void runKey(){
		if(clickflag){
			skipcount++;
			sys("SKIP:"+skipcount);
			if(skipcount>=30){
				//押し続けたらスキップ
				clickflag=false;
				skipcount=0;
				skipflag=true;
				sys("スキップします♪");
				eveKey();
			}
		}
		repaint();
		sleeptime(10);
	}

	public void check(String m){
	}

	/**
	 * Each call fills one page. A line with ">" is split into up to five tokens: "-ending" returns
	 * to the title, and any other first token opens that file. The end marker stops the event.
	 */
	public synchronized void runevent(){
		for(int i=0;i<LEN;i++){
			label[i]="";
		}
		//">"を含む行はコマンド、それ以外は表示行
		for(int i=0;i<LEN;i++){
            		s=maes;
			maes=fr.readLine();
			if(s.indexOf(">")>=0){
				String[]arg={"","","","",""};
				StringTokenizer st=new StringTokenizer(s,">");
				int a=0;
				while(st.hasMoreTokens()&&a<arg.length){
					arg[a]=st.nextToken();
					a++;
				}
				if(arg[0].equals("-ending")){
					endEvent();
					allClear();
					return;
				}
				newEvent(arg[0]);//新しいイベント
				return;
			}else
			if(s.equals(fr.getEnd())){
				repaint();
				endEvent();
				return;
            		}else{
	    			plusStr(i);
				// The page continues only while the look-ahead line is non-empty, not the end
				// marker and not a command. A blank line ends the page and is read past, so "a",
				// "b", "", "c" shows a and b, and c starts the next page.
				if(!maes.equals(fr.getEnd())&&(maes.indexOf(">")<0)&&maes.length()>0){
				}else{
					if(maes.length()<=0){
						maes=fr.readLine();
					}
           			break;
				}
			}
		}
		repaint();
		sys("SKIPFLAG "+skipflag);
		// While skipping, the loop goes straight to the next page. Otherwise KEY mode waits for a
		// click.
		if(skipflag){
			sleeptime(10);
		}else{
			eveflag=KEY;//クリック待ち
		}
	}

	/**
	 * Runs on the loop thread and polls until paintEvent has drawn the new row. It then pauses 30
	 * ms, or 3 ms when skipping, so the lines appear one by one.
	 */
	synchronized void plusStr(int i){
		sys("追加："+s);
		label[i]=s;
		paintflag=true;
		repaint();
		while(paintflag){
			sleeptime(1);
		}

		if(skipflag){
			sleeptime(3);
		}else{
			sleeptime(30);
		}
		sys("ADD OK!");
	}

	public void runGame(){
	}

	void sleeptime(int n){
		try{
			Thread.sleep(n);
		}catch(InterruptedException e){
			sys("Time Error!\n"+e);
		}
	}

	/**
	 * maes is primed with two spaces, so the first pass shows them as a blank-looking first row
	 * before the file's lines.
	 */
	public void newEvent(String name){
		sys("newEvent");
		sys(name+" open");
		skipflag=false;
		skipcount=0;
		clickflag=false;
		fr.openFile(name);
		eveflag=EVENT;
		s="";//メッセージバッファの初期化
		maes="  ";
	}

	public void newKey(){
		eveflag=EVENT;
	}

	public void newTitle(){
		newEvent("opn");
	}

	public void newEvent(){
	}

	public void newGame(){
	}

	public void newBattle(){
	}

	public void endKey(){
	}

	public void endTitle(){
	}
	public void endEvent(){
	}

	public void endGame(){
	}

	public void endBattle(){
	}

	/**
	 * Wipes the buffer and parameters and returns to TITLE. init relies on this to set the
	 * starting mode.
	 */
	synchronized void allClear(){
            	gr.setColor(bakcolor);
            	gr.fillRect(0,0,width,height);
		strClear();
		eveflag=TITLE;
	}


	static String moji="あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわをんアイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワヲン";

	/**
	 * n of zero or less returns "".
	 */
	public String getMoji(int n){
		//ランダムな文字をn文字
		String ret="";
		for(int i=0;i<n;i++){
			ret=ret.concat(getM(ran(moji.length())));
		}
		return ret;
	}

	public String getMoji(){
		return getM(ran(moji.length()));
	}

	/**
	 * Only the upper end falls back to index 0. A negative n makes substring throw.
	 */
	public String getM(int n){
		//範囲外なら先頭の文字
		int start=n;
		if(n>=moji.length()){start=0;}
		int end=start+1;
		return moji.substring(start,end);
	}

	/**
	 * For example, n=255 yields 0–254.
	 */
	int ran(int n){//ランダム0～n-1
		return (int)(Math.random()*n);
	}

	void sys(String s){
		System.out.println("[main]"+s);
	}

	public int par(String m){
		// Throws NumberFormatException on text that isn't an integer.
		return Integer.parseInt(m);
	}

	public String str(int i){
		return String.valueOf(i);
	}

}
