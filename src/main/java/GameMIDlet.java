/*
 * Boots the game: the constructor stores itself in the static instance, shows a GameScreen canvas
 * and starts a thread whose run drives that screen's loop, while destroyApp stops the screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable{
    private GameScreen game;

    public static GameMIDlet instance;
    public GameMIDlet(){
        GameMIDlet.instance = this;
        game = new GameScreen(); //create the canvas
        Display.getDisplay(this).setCurrent(game); //switch to the canvas
        startThread();
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean arg0) {
        game.stop();
    }

    private void startThread(){
        new Thread(this).start();
    }

    public void run(){
        // The MIDlet destroys itself only when the loop returns true.
        if(game.runLoop())
            notifyDestroyed();
    }
}
