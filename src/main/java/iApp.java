/*
 * Entry point of the application. The first startApp creates a GameCanvas with this MIDlet and
 * calls launch; later starts only show the stored game canvas again. Static fields give other
 * classes the display, game canvas, instance and the screen size they use for layout. destroyApp
 * stops and closes the shared sound player.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class iApp extends MIDlet {

	public static GameCanvas game;
	public static Display display;

	public static iApp instance;
	public static int screenWidth=240;
	public static int screenHeight=320;

	public void startApp() throws MIDletStateChangeException {
		// launchCount tells a first start from a resume after pause.
		if (launchCount == 0) {
			(new GameCanvas(this)).launch();
			launchCount++;
		} else {
			showGame();
		}


	}

	public void pauseApp() {
	}
	public void destroyApp(boolean unconditional)
	{
			if( GameCanvas.sound != null )
			{
					try {
						GameCanvas.sound.stop();
					} catch (MediaException ex) {
					}
					GameCanvas.sound.close();
					GameCanvas.sound = null;
			}
		
	}
	public static int launchCount = 0;

	public static void showAlert( String title, String text, Image i, AlertType type ){
                        Alert alert = new Alert( title, text, i, type );
                        display.setCurrent(alert);
        }

	
	/**
	 * instance must be set, by initDisplay, before quit is called.
	 */
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;

	}
	/**
	 * Must run before showGame or showAlert, which use display.
	 */
	public void initDisplay() {
		instance = this;
		game = new GameCanvas();
		display = Display.getDisplay(this);
	}
	public void showGame() throws MIDletStateChangeException {
		display.setCurrent(game);

	}

	public void init() {
		initDisplay();
	}
	
	public void resume() throws MIDletStateChangeException {
		showGame();
	}

}
