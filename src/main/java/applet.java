/*
 * Starts the program: main builds a fixed 600x500 window, centers it, then adds an AppletPanel and
 * calls its init so the panel runs inside the frame.
 */
import java.awt.Dimension;

import javax.swing.JFrame;

////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
///////////// APPLETのメインメソッド用
/////////////
////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////
public class applet extends JFrame {
 public static void main(String args[]) {
  new applet().setVisible(true);
 }
 applet() {
  setTitle("ぱんつ");
  setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  getContentPane().setPreferredSize( new Dimension(600, 500));
  setResizable(false);
  // pack runs before the panel is added, so the frame size comes from the 600x500 preferred size
  // set above.
  pack();
  setLocationRelativeTo(null);
  AppletPanel pane = new AppletPanel();
  getContentPane().add(pane);
  pane.setVisible(true);
  pane.init();
 }
}
