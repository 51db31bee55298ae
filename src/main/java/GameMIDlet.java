/*
 * MIDlet entry point that loads settings and help text, builds the MainCanvas, and stores itself
 * in the static self so other classes can reach the canvas. Lifecycle calls resume, pause or stop
 * the canvas. wap stops the canvas and hands addMenuLink to the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameMIDlet extends MIDlet {
  public MainCanvas gameCanvas;
  public static GameMIDlet self;
  public Display disp;

  public GameMIDlet() {
    // Both resource files are read before the canvas is created.
    ResourceTools.loadSettings("/m.ps");
    ResourceTools.loadHelp("/mm.ps");

    self = this;
    this.disp = Display.getDisplay(this);
    this.gameCanvas = new MainCanvas();
  }

  protected final void startApp() {
    if (gameCanvas != null) {
      gameCanvas.resume();
      // Key state is cleared on every start.
      gameCanvas.keyStates = 0;
      gameCanvas.releasedKeys = 0;
      this.disp.setCurrent(gameCanvas);
    }
  }

  protected final void pauseApp() {
    if (gameCanvas != null) {
      this.gameCanvas.pause();
    }
  }

  protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    if (gameCanvas != null) {
      gameCanvas.stop();
      ResourceTools.sleep(2000);
      this.gameCanvas = null;
    }
    notifyDestroyed();
  }

  public final void wap() {
    try {
      if (ResourceTools.addMenuLink != null) {
        gameCanvas.stop();
        platformRequest(ResourceTools.addMenuLink);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
