/*
 * MIDlet that builds the main canvas and starts its thread while being constructed, then shows
 * that canvas when the application first starts.
 */
package CELSIUS;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class CELSIUS_2 extends MIDlet {
  // objects
  public Display display;
  public MainCanvas mainScreen;

  // 1 = created, 2 = started, 0 = destroyed
  public byte state = 1;

  public CELSIUS_2() {
    display = Display.getDisplay(this);
    if (state == 1) {
      mainScreen = new MainCanvas(this);
      mainScreen.initScreen();
      new Thread(mainScreen).start();
    }
  }

  public final void startApp() {
    // Only the first start switches the display; a later startApp call finds state at 2 and does
    // nothing.
    if (state == 1) {
      display.setCurrent(mainScreen);
      state = 2;
    }
  }

  public final void pauseApp() {
  }

  public final void destroyApp(boolean unconditional) {
    state = 0;
  }
}
