import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start class the host calls. It builds the one GameCanvas, which runs the game on its own
 * thread and calls back here to quit or to open a web page.
 */
public class FightMIDlet extends MIDlet {
    GameCanvas canvas;

    public void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.stopMusic();
        }
    }
}
