import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Runs CinderellaCanvas on its own thread, started from the constructor, so the loop is already going
 * before startApp first shows the canvas.
 */
public class Main extends MIDlet {
    private Display display;
    private CinderellaCanvas canvas;
    private Thread worker;

    public Main() {
        display = Display.getDisplay(this);
        canvas = new CinderellaCanvas(this, display);
        worker = new Thread(canvas);
        worker.start();
    }

    protected void startApp() {
        display.setCurrent(canvas);
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    protected void pauseApp() {
    }
}
