/*
 * Holds the top-level game state (a state byte, level, lives and score) along with references to
 * the map, monster, effect, item and marker layers, the player, menu and battle. save writes
 * level, lives and score, then has each part write itself in a fixed order; load reads the same
 * sequence back. runLoop repaints at most once per 100 ms until stop sets the volatile flag. paint
 * draws nothing here.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import app.graphics.UiUtil;

public class GameCanvas extends Canvas {
    public final static boolean USE_FULLSCREEN = true;
    public final int screenWidth = 176;
    public final int screenHeight = 204;
    public final int hudTop = 156;
    public final int hudBottom = 166;
    public static final byte STATE_TITLE = 0;
    public static final byte STATE_LOADING = 1;
    public static final byte STATE_GAME = 3;
    public static final byte STATE_OVER = 5;
    public static final byte STATE_PAUSE = 7;
    public static final byte STATE_SAVE = 8;
    public static final byte STATE_HELP = 9;
    public static final byte STATE_SHOP = 10;
    public static final byte STATE_WIN = 11;
    /**
     * Holds one of the STATE_ constants. The constructor sets STATE_TITLE, setPaused sets
     * STATE_LOADING and enterGame sets STATE_GAME.
     */
    public byte state;
    public int level;
    public int lives;
    public int score;
    public boolean active = true;
    public MapView mapView;
    public EffectLayer effectLayer;
    public ObjectLayer monsters;
    public Items items;
    public MarkerLayer markers;
    public Runner player;
    public MenuScreen menuScreen;
    public CardBattle battle;
    public final Font font = UiUtil.instance.defaultFont;
    public int frameTicks;
    public boolean frozen;
    public boolean paused;
    /**
     * Volatile so that a write from another thread, such as stop, is seen by the loop in runLoop
     * without locking.
     */
    public volatile boolean repaintEnabled = true;
    public volatile boolean stopped = false;

    public GameCanvas() {

        setFullScreenMode(USE_FULLSCREEN);

        this.state = STATE_TITLE;
    }

    /**
     * Unpausing starts a fresh run with 3 lives, score 0 and level 0. Both paths go to the loading
     * screen.
     */
    public void setPaused(boolean b) {
        paused = b;
        if (!paused) {
            lives = 3;
            score = 0;
            level = 0;
        }

        state = STATE_LOADING;
    }

    /**
     * Fixed order: level, lives, score, then each part in turn. load must read in exactly this
     * order, or every later field shifts.
     */
    public void save(DataOutputStream out) {
        // A failure writing these three ints is only printed, and the part saves below still run.
        try {
            out.writeInt(level);
            out.writeInt(lives);
            out.writeInt(score);
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.save(out);
        mapView.save(out);
        monsters.save(out);
        effectLayer.save(out);
        items.save(out);
        markers.save(out);
    }

    public void load(DataInputStream in) {
        try {
            level = in.readInt();
            lives = in.readInt();
            score = in.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each part must read back exactly the bytes its save call wrote, in the same order as
        // save.
        player.load(in);
        mapView.load(in);
        monsters.loadItems(in);
        effectLayer.loadEffects(in);
        items.load(in);
        markers.loadMarkers(in);
    }

    public final void enterGame() {


        state = STATE_GAME;

    }

    public boolean runLoop() {
        while (!stopped) {
            // While repaintEnabled is false no frame is drawn, and the loop goes straight back to
            // checking both flags.
            if (!repaintEnabled) {
                continue;
            }


            long timeout = 100;
            long startTime = System.currentTimeMillis();
            // serviceRepaints blocks until the pending paint has run, so duration covers the whole
            // frame. A 30 ms frame then sleeps 70 ms, and a 120 ms frame does not sleep at all.
            repaint();
            serviceRepaints();
            long duration = System.currentTimeMillis() - startTime;
            if (duration < timeout) {
                sleepQuietly(timeout - duration);
            }
        }
        return stopped;
    }

    /**
     * An interrupt ends the wait early; it is printed and not passed on.
     */
    private static void sleepQuietly(long duration) {
        try {
            Thread.sleep(duration);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public final void stop() {
        stopped = true;
    }

    public void paint(Graphics g) {}


}
