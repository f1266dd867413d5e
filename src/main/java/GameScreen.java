/*
 * Runs the game's screen as a state machine driven by paint, with every frame both advancing logic
 * and drawing. The title, loading, play, life-loss, win, fail, cutscene and pass states each
 * choose what to draw and when to move on, often by counting frames in frameTicks or animFrame.
 * While playing, checkTriggers tests the player's position against each level's exits and warps,
 * and a level change sends the screen back through the step-by-step loading state. Keys go to the
 * menu, the dialog overlay or the player depending on state and on the inherited frozen flag,
 * which showDialog sets. save and load add four of this class's fields after the superclass data,
 * in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.graphics.UiUtil;
import app.records.ScoreStore;
import app.sound.SoundPlayer;

/**
 * Reads and writes the inherited fields state, level, lives, score, frameTicks, frozen and paused,
 * and the player and layer objects, through super.
 */
public class GameScreen extends GameCanvas
{
  /**
   * paint and checkTriggers use these two codes alongside the states 7, 8, 9 and 10, which appear
   * only as bare numbers.
   */
  public static final byte STATE_CUTSCENE = 12, STATE_PASS = 13;
  /**
   * Drawn on top of the scene in any state whose frozen flag is set; showDialog chooses its scene.
   */
  public DialogScene overlay;
  /**
   * Each picture is loaded on first use; the win and fail pictures are set back to null when their
   * screen ends, so a later visit loads them again.
   */
  private Image winImage;
  private Image passImage;
  private Image failImage;
  private Image angelImage;
  public Image logoImage;
  private SoundPlayer soundPlayer;
  public int stageIndex = 0;
  /**
   * Counts up in the fade-out and scene steps and down in the fade-in steps. A scene step sets it
   * to 12 when it ends, so the following fade-in starts fully black.
   */
  public int animFrame = 0;
  /**
   * Cutscene steps come in threes: a fade-out (0, 3, 6, 9, 12, 15), a scene (1, 4, 7, 10, 13, 16)
   * and a fade-in (2, 5, 8, 11, 14, 17). This file enters at 6, 9 and 15.
   */
  public int scriptStep = 0;
  // the current level's task is done, so its exit is open
  public boolean goalReached;
  // the side room of the current level has been visited
  public boolean sideRoomDone;
  // shows the "pass" picture on the next trigger check
  public boolean passPending;
  public boolean introShown;
  // a one-time hint dialog of the current level was shown
  public boolean hintShown;
  // set while 5/FIRE is held standing: talk, open a box or search
  public boolean flagExtra;
  // level 9: the boss hides after dialog 42 until its servants are dead
  public boolean flagTriggered;
  // level 9: the boss fights only once its servants are dead
  public boolean lastEnemyLeft;
  /**
   * Set to null when the player moves on to levels 3, 5 and 7.
   */
  public String expInfo;
  /**
   * Runs from 0 to 10 while loading; after step 10 it wraps back to 0, ready for the next level
   * load.
   */
  private int loadStep = 0;
  /**
   * True until the first load finishes, so drawLoading builds each subsystem once and only resets
   * it on later loads.
   */
  private boolean firstLoad;
  /**
   * Consumed by a single frame of state 7, which paints the whole screen red.
   */
  private boolean redrawRequested = false;
  public boolean collected;

  public GameScreen()
  {
    initSound();
    // The menu and overlay receive this screen, and Sprite and Layer get it through static
    // setters.
    super.menuScreen = new MenuScreen(this);
    this.overlay = new DialogScene(this);
    Sprite.setGame(this);
    Layer.setScreen(this);
    this.firstLoad = true;
    this.goalReached = false;
    this.introShown = false;
    this.hintShown = false;
    this.sideRoomDone = false;
  }
  /**
   * Writes the superclass data first, then four fields; load must read them back in exactly this
   * order.
   */
  public final void save(DataOutputStream paramDataOutputStream)
  {
    super.save(paramDataOutputStream);
    try
    {
      paramDataOutputStream.writeBoolean(this.goalReached);
      paramDataOutputStream.writeBoolean(this.passPending);
      // DataOutputStream.writeUTF throws on null, so null is stored as an empty string. After load
      // it comes back as "", which isUnlocked treats as an empty list because it holds no comma.
      if (this.expInfo == null)
        this.expInfo = "";
      paramDataOutputStream.writeUTF(this.expInfo);
      paramDataOutputStream.writeBoolean(this.hintShown);
    }
    catch (Exception localException)
    {
      // A failure is only printed, which can leave the stream holding some of these fields but not
      // all of them.
      localException.printStackTrace();
    }
  }
  /**
   * If a read fails, the fields read before it keep their new values and the rest keep their old
   * ones.
   */
  public final void load(DataInputStream paramDataInputStream)
  {
    super.load(paramDataInputStream);
    try
    {
      this.goalReached = paramDataInputStream.readBoolean();
      this.passPending = paramDataInputStream.readBoolean();
      this.expInfo = paramDataInputStream.readUTF();
      this.hintShown = paramDataInputStream.readBoolean();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  private void initSound()
  {
    this.soundPlayer = new SoundPlayer();
  }
  private final void playStartMusic()
  {
    // active holds the sound setting, so nothing plays when sound is off.
    if (!this.active)
      return;
    // Starts the tune only if nothing is playing yet, so a repeated call does not restart it. The
    // loop count of -1 is passed to SoundPlayer.
    if (!this.soundPlayer.isPlaying())
    {
      this.soundPlayer.load("/sound/start.mid");
      this.soundPlayer.setLoops(-1);
      this.soundPlayer.play();
    }
  }
  private final void stopMusic()
  {
    if (!this.active)
      return;
    this.soundPlayer.stop();
  }
  // takes the sound setting from the menu screen
  private void checkLoaded()
  {
    this.active = this.menuScreen.isSoundOn();
  }
  // draws the progress bar and loads one part per frame
  private final void drawLoading(Graphics paramGraphics, int barY)
  {
    // Clears the 176 by 204 screen, then draws a 96 pixel white track at x 40 with a red fill of
    // loadStep * 96 / 10. For example, step 5 fills 48 pixels.
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, 176, 204);
    paramGraphics.setColor(16777215);
    paramGraphics.fillRect(40, barY, 96, 5);
    paramGraphics.setColor(16711680);
    paramGraphics.fillRect(40, barY, this.loadStep * 96 / 10, 5);
    paramGraphics.setFont(super.font);
    // Centres the text across the width, one font height above the bar.
    paramGraphics.drawString("载入中...", (176 - super.font.stringWidth("载入中...")) / 2, barY - super.font.getHeight(), 0);
    // Does one step per paint call, in order. The player, effects, monsters, items and markers
    // come after the map, and the sound setting is read before step 10 starts the music.
    switch (this.loadStep)
    {
    case 0:
    default:
      break;
    case 1:
      // With paused set, ConfigReader reads level data before step 2 builds the map. Step 9 reads
      // paused again, so both steps see the same value.
      if (super.paused)
        new ConfigReader().loadLevel(this);
      break;
    case 2:
      if (this.firstLoad)
        super.mapView = new MapView(this);
      super.mapView.loadLevel();
      break;
    case 3:
      if (this.firstLoad)
        super.player = new Runner();
      super.player.update();
      break;
    case 4:
      if (this.firstLoad)
        super.effectLayer = new EffectLayer();
      super.effectLayer.reset();
      break;
    case 5:
      if (this.firstLoad)
        super.monsters = new ObjectLayer();
      super.monsters.initLevel();
      break;
    case 6:
      if (this.firstLoad)
        super.items = new Items();
      super.items.reset();
      break;
    case 7:
      if (this.firstLoad)
        super.markers = new MarkerLayer();
      super.markers.setupMarkers();
      Marker.loadImages();
      break;
    case 8:
      if (this.menuScreen != null)
        checkLoaded();
      if (this.firstLoad)
        super.battle = new CardBattle(this);
      super.battle.resetSelection();
      break;
    case 9:
      // Loading leaves the title screen, so the menu's images are released here.
      this.menuScreen.releaseImages();
      // On the paused path ConfigReader restores the saved data and clears paused. Otherwise the
      // opening dialog freezes play for the first frames of the game.
      if (super.paused)
      {
        new ConfigReader().load(this);
        super.paused = false;
      }
      else
      {
        showDialog(DialogScene.SCENE_OPENING);
      }
      break;
    case 10:
      // Set to -1 so that the increment below leaves 0.
      this.loadStep = -1;
      this.state = STATE_GAME;
      this.firstLoad = false;
      playStartMusic();
      break;
    }
    this.loadStep += 1;
  }
  /**
   * Resets every subsystem at once, without the loading screen and without rebuilding the map's
   * objects. It is used by the continue-after-death command.
   */
  private final void reloadScreens()
  {
    super.player.update();
    super.mapView.loadLevel();
    super.battle.resetSelection();
    super.effectLayer.reset();
    super.monsters.initLevel();
    super.items.reset();
    super.markers.setupMarkers();
  }
  public final void refreshAll()
  {
    super.mapView.releaseImages();
    Marker.releaseImages();
    Enemy.releaseImages();
  }
  public void paint(Graphics paramGraphics)
  {
    // paint advances the game as well as drawing it, so the frame rate sets the speed of every
    // timer here.
    switch (this.state)
    {
    case STATE_TITLE:
      // these menu pages keep the game scene visible behind them
      if (this.menuScreen.screenState == 5 | this.menuScreen.screenState == 0)
      {
        // The player's logic keeps running even while the menu is drawn over the scene.
        super.player.updateLogic();
        super.mapView.scrollAndDraw(paramGraphics);
        super.markers.paintMarkers(paramGraphics);
        super.monsters.drawItems(paramGraphics);
        super.effectLayer.paintEffects(paramGraphics);
        super.player.render(paramGraphics);
        super.items.paint(paramGraphics);
        super.mapView.drawScene(paramGraphics);
      }
      this.menuScreen.paint(paramGraphics);
      // In the title state a key press only clears frozen, which closes this dialog.
      if (super.frozen)
        this.overlay.paint(paramGraphics);
      break;
    case STATE_LOADING:
      drawLoading(paramGraphics, 190);
      break;
    case STATE_GAME:
      // In battle the card battle replaces the map scene. Its update is skipped while frozen, so
      // an open dialog pauses the battle.
      if (super.player.type == Runner.STATE_BATTLE)
      {
        if (!super.frozen)
          super.battle.update();
        super.battle.paint(paramGraphics);
        super.mapView.drawScene(paramGraphics);
        super.items.paint(paramGraphics);
      }
      else
      {
        // Player logic and monster movement run only when no dialog is open; drawing goes on
        // regardless.
        if (!super.frozen)
        {
          super.player.updateLogic();
          super.monsters.paintAll(paramGraphics);
        }
        super.mapView.scrollAndDraw(paramGraphics);
        super.markers.paintMarkers(paramGraphics);
        super.monsters.drawItems(paramGraphics);
        super.effectLayer.paintEffects(paramGraphics);
        super.items.paint(paramGraphics);
        super.mapView.drawScene(paramGraphics);
      }
      // The overlay is painted after the scene so that it covers it.
      if (super.frozen)
        this.overlay.paint(paramGraphics);
      // Runs after the frame is drawn, so a state or level change it makes shows from the next
      // paint.
      checkTriggers();
      break;
    case 7:
      super.mapView.scrollAndDraw(paramGraphics);
      super.markers.paintMarkers(paramGraphics);
      super.monsters.paintAll(paramGraphics);
      super.monsters.drawItems(paramGraphics);
      super.effectLayer.paintEffects(paramGraphics);
      super.player.render(paramGraphics);
      super.items.paint(paramGraphics);
      super.mapView.drawScene(paramGraphics);
      // Every 16 frames cost one life and return to normal play. When the lives drop below 1, the
      // screen goes to the fade at step 9, which leads to game over.
      super.frameTicks += 1;
      if (super.frameTicks > 15)
      {
        super.lives -= 1;
        if (super.lives < 1)
        {
          // Step 9 is a fade-out. With lives below 1 at its end it calls startGameOver.
          this.state = STATE_CUTSCENE;
          this.scriptStep = 9;
        }
        else
        {
          this.state = STATE_GAME;
        }
        // Cleared so that the next state that counts frameTicks starts again from zero.
        super.frameTicks = 0;
      }
      // The red frame is drawn once and the flag is cleared immediately.
      if (this.redrawRequested)
      {
        this.redrawRequested = false;
        paramGraphics.setColor(16711680);
        paramGraphics.fillRect(0, 0, 176, 204);
      }
      break;
    case 8:
      if (winImage == null)
      {
        winImage = UiUtil.loadImage("/images/win.png");
      }
      super.mapView.scrollAndDraw(paramGraphics);
      super.markers.paintMarkers(paramGraphics);
      super.monsters.paintAll(paramGraphics);
      super.monsters.drawItems(paramGraphics);
      super.effectLayer.paintEffects(paramGraphics);
      super.player.render(paramGraphics);
      super.items.paint(paramGraphics);
      super.mapView.drawScene(paramGraphics);
      // Centres the picture on the 176 by 204 screen over the still scene.
      paramGraphics.drawImage(winImage, (176 - winImage.getWidth()) / 2, (204 - winImage.getHeight()) / 2, 0);
      super.frameTicks += 1;
      // frameTicks must go above 25, so the picture stays about 26 frames before the main-menu
      // command runs, which also saves the high score.
      if (super.frameTicks > 25)
      {
        super.frameTicks = 0;
        // Dropping the picture lets it be loaded afresh the next time.
        if (winImage != null)
          winImage = null;
        handleCommand("主菜单");
      }
      break;
    case 9:
      if (failImage == null)
      {
        failImage = UiUtil.loadImage("/images/fail.png");
      }
      super.mapView.scrollAndDraw(paramGraphics);
      super.markers.paintMarkers(paramGraphics);
      super.monsters.paintAll(paramGraphics);
      super.monsters.drawItems(paramGraphics);
      super.effectLayer.paintEffects(paramGraphics);
      super.items.paint(paramGraphics);
      super.mapView.drawScene(paramGraphics);
      // Same 26-frame timing as the win screen, then the main-menu command.
      paramGraphics.drawImage(failImage, (176 - failImage.getWidth()) / 2, (204 - failImage.getHeight()) / 2, 0);
      super.frameTicks += 1;
      if (super.frameTicks > 25)
      {
        super.frameTicks = 0;
        if (failImage != null)
          failImage = null;
        handleCommand("主菜单");
      }
      break;
    case STATE_CUTSCENE:
    {
      // The sprite's width and height are used to cut a single frame out of the player's sprite
      // sheet, passing spriteW as the source x offset.
      int spriteW = super.player.width;
      int spriteH = super.player.height;
      switch (this.scriptStep)
      {
      case 0:
      case 3:
      case 6:
      case 9:
      case 12:
      case 15:
        this.animFrame += 1;
        // Each frame fills a square of side animFrame in the top-left of every 8 pixel cell of a
        // 22 by 28 grid, which covers 176 by 224. From frame 8 on the squares fill their cells
        // completely.
        if (this.animFrame < 12)
        {
          paramGraphics.setColor(0);
          for (int col = 0; col < 22; col++)
            for (int row = 0; row < 28; row++)
              paramGraphics.fillRect(col * 8, row * 8, this.animFrame, this.animFrame);
        }
        else
        {
          this.animFrame = 0;
          // Once no life is left, a fade to black leads to game over instead of its scene.
          if (super.lives < 1)
          {
            startGameOver();
            // Reset to 0 so the next cutscene starts at the first step.
            this.scriptStep = 0;
          }
          else
          {
            this.scriptStep += 1;
          }
        }
        break;
      case 1:
        this.animFrame += 1;
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, 176, 204);
        String str = null;
        // Frames 1 to 4 show the first line in red, 5 to 8 and 9 to 12 show the next two lines in
        // white, 13 to 16 show the explosion, and from 17 the angel.
        if (this.animFrame < 5)
        {
          str = "晚上了";
          paramGraphics.setColor(16711680);
        }
        else if (this.animFrame < 9)
        {
          str = "你是谁？";
          paramGraphics.setColor(16777215);
        }
        else if (this.animFrame < 13)
        {
          str = "我怎么在这里？";
          paramGraphics.setColor(16777215);
        }
        else if (this.animFrame < 17)
        {
          int frameW = 21;
          int frameH = 28;
          // Steps through 21 pixel wide explosion frames; frame 15, for instance, starts at source
          // x 42, the third frame.
          UiUtil.drawImageClipped(paramGraphics, ElementEffect.explodeImage, 176 - frameW >> 1, 60 - frameH, frameW * (this.animFrame - 13), 0, frameW, frameH);
        }
        else
        {
          if (this.angelImage == null)
          {
            this.angelImage = UiUtil.loadImage("/images/angel.png");
          }
          paramGraphics.drawImage(this.angelImage, 176 - this.angelImage.getWidth() >> 1, 60 - this.angelImage.getHeight(), 0);
          if (super.frozen)
            this.overlay.paint(paramGraphics);
          // The dialog starts on frame 18 and freezes the cutscene. The step ends on the first
          // later frame after the dialog has closed.
          if (this.animFrame == 18)
            showDialog(DialogScene.SCENE_GODDESS_AWAKE);
          else if ((this.animFrame > 18) && (!super.frozen))
          {
            this.angelImage = null;
            this.animFrame = 12;
            this.scriptStep += 1;
          }
        }
        if (str != null)
        {
          paramGraphics.setFont(super.font);
          paramGraphics.drawString(str, 176 - super.font.stringWidth(str) >> 1, 204 - super.font.getHeight() >> 1, 0);
        }
        else
        {
          // Whenever no text line is shown, the player frame is drawn below the picture.
          UiUtil.drawImageClipped(paramGraphics, super.player.spriteImage, 176 - spriteW >> 1, 123 - spriteH, spriteW, 0, spriteW, spriteH);
        }
        break;
      case 2:
      case 5:
      case 8:
      case 11:
      case 14:
      case 17:
        // Counts down from 12 over the freshly drawn map, shrinking the black squares until the
        // scene is fully visible at 0.
        this.animFrame -= 1;
        super.mapView.scrollAndDraw(paramGraphics);
        super.markers.paintMarkers(paramGraphics);
        if (this.animFrame > 0)
        {
          paramGraphics.setColor(0);
          for (int col = 0; col < 22; col++)
            for (int row = 0; row < 28; row++)
              paramGraphics.fillRect(col * 8, row * 8, this.animFrame, this.animFrame);
        }
        else
        {
          // The step that just ended chooses what follows.
          if (this.scriptStep == 2)
          {
            this.state = STATE_GAME;
            super.player.posX = 144;
            super.player.faceUp();
            // Places the camera 60 pixels left of the player; x 144 gives a scroll of 84.
            super.mapView.targetX = (super.mapView.scrollX = super.player.posX - 60);
            showDialog(DialogScene.SCENE_GRANDFATHER_DREAM);
          }
          else if (this.scriptStep == 8)
          {
            // Step 8 ends the sequence that level 9 starts on completion, so this leads to the win
            // screen.
            this.state = 8;
          }
          else if (this.scriptStep == 11)
          {
            startGameOver();
          }
          else if (this.scriptStep == 17)
          {
            super.player.posY = 320;
            super.player.type = Runner.STATE_STAND;
            this.state = STATE_GAME;
          }
          else
          {
            this.state = STATE_GAME;
          }
          // Both counters are cleared so the next cutscene starts fresh.
          this.animFrame = 0;
          this.scriptStep = 0;
        }
        break;
      case 4:
      case 10:
        this.animFrame += 1;
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, 176, 204);
        // Draws a 29 by 29 enemy frame at 73, 31 above the player.
        UiUtil.drawImageClipped(paramGraphics, Enemy.enemy5Image, 73, 31, 0, 0, 29, 29);
        UiUtil.drawImageClipped(paramGraphics, super.player.spriteImage, 176 - spriteW >> 1, 123 - spriteH, spriteW, 0, spriteW, spriteH);
        if (super.frozen)
          this.overlay.paint(paramGraphics);
        // As with the other scene steps, the dialog opens on frame 2, and the step moves on once
        // frozen has been cleared.
        if (this.animFrame == 2)
        {
          if (this.scriptStep == 4)
            showDialog(DialogScene.SCENE_DEMON_LORD_DEFEAT);
          else
            showDialog(DialogScene.SCENE_DEMON_TALK);
        }
        else if ((this.animFrame > 2) && (!super.frozen))
        {
          this.animFrame = 12;
          this.scriptStep += 1;
        }
        break;
      case 7:
      case 13:
      case 16:
        this.animFrame += 1;
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, 176, 204);
        if (this.angelImage == null)
        {
          this.angelImage = UiUtil.loadImage("/images/angel.png");
        }
        paramGraphics.drawImage(this.angelImage, 176 - this.angelImage.getWidth() >> 1, 60 - this.angelImage.getHeight(), 0);
        UiUtil.drawImageClipped(paramGraphics, super.player.spriteImage, 176 - spriteW >> 1, 123 - spriteH, spriteW, 0, spriteW, spriteH);
        if (super.frozen)
          this.overlay.paint(paramGraphics);
        // Step 7 follows the fade at 6, step 13 the fade at 12, and step 16 the fade at 15.
        if (this.animFrame == 2)
        {
          if (this.scriptStep == 7)
            showDialog(DialogScene.SCENE_GODDESS_CHILD);
          else if (this.scriptStep == 13)
            showDialog(DialogScene.SCENE_GODDESS_RUSH);
          else
            showDialog(DialogScene.SCENE_GODDESS_DEMON_LORD);
        }
        else if ((this.animFrame > 2) && (!super.frozen))
        {
          this.angelImage = null;
          this.animFrame = 12;
          this.scriptStep += 1;
        }
        break;
      default:
        break;
      }
      break;
    }
    case STATE_PASS:
      // This picture is kept loaded after first use.
      if (this.passImage == null)
      {
        this.passImage = UiUtil.loadImage("/images/pass.png");
      }
      super.mapView.scrollAndDraw(paramGraphics);
      super.effectLayer.paintEffects(paramGraphics);
      super.player.render(paramGraphics);
      super.items.paint(paramGraphics);
      super.mapView.drawScene(paramGraphics);
      paramGraphics.drawImage(this.passImage, (176 - this.passImage.getWidth()) / 2, (204 - this.passImage.getHeight()) / 2, 0);
      super.frameTicks += 1;
      // About 26 frames, then play resumes; frameTicks is cleared for its next user.
      if (super.frameTicks > 25)
      {
        super.frameTicks = 0;
        this.state = STATE_GAME;
      }
      break;
    default:
      break;
    }
  }
  // checks the doors, warps and scripted spots of the current level
  private final void checkTriggers()
  {
    // A pending pass screen takes priority: it is started on this frame and no trigger is checked.
    if (this.passPending)
    {
      this.state = STATE_PASS;
      this.passPending = false;
      return;
    }
    // Saved so that any level change made below can be detected at the end.
    int oldLevel = super.level;
    switch (super.level)
    {
    case 0:
      // Each exit needs both the player inside its box and a particular player.variant value, here
      // 2.
      if ((super.player.posX > 456) && (super.player.posY > 304) && (super.player.posY < 368) && (super.player.variant == 2))
      {
        // The exit opens only once goalReached is set; otherwise a dialog opens and the player is
        // turned to face left.
        if (this.goalReached)
        {
          super.level = 1;
        }
        else
        {
          showDialog(DialogScene.SCENE_ELIMINATE_ALL);
          super.player.faceLeft();
        }
      }
      break;
    case 1:
      if ((super.player.posY > 16) && (super.player.posY < 48) && (super.player.posX > 352) && (super.player.posX < 384) && (super.player.variant == 3))
      {
        if (this.goalReached)
        {
          // Leaving level 1 needs both the level task and the side room done. The per-level flags
          // are cleared for level 3.
          if (this.sideRoomDone)
          {
            super.level = 3;
            this.expInfo = null;
            this.hintShown = false;
            this.sideRoomDone = false;
          }
          else
          {
            showDialog(DialogScene.SCENE_UNDERGROUND);
            super.player.faceDown();
          }
        }
        else
        {
          showDialog(DialogScene.SCENE_ELIMINATE_ALL);
          super.player.faceDown();
        }
      }
      else if (UiUtil.rectsIntersect(400, 304, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12))
      {
        if (super.player.variant == 3)
        {
          // The side door leads to level 2 only once. The scene check keeps the no-monsters dialog
          // from being set again if it is already the overlay's current scene.
          if (!this.sideRoomDone)
            super.level = 2;
          else if (overlay.scene != DialogScene.SCENE_NO_MONSTERS_LEFT)
            showDialog(DialogScene.SCENE_NO_MONSTERS_LEFT);
        }
        else if (!this.hintShown)
        {
          showDialog(DialogScene.SCENE_CAVE_FOUND);
          this.hintShown = true;
        }
      }
      break;
    case 2:
      // Each trigger box is a 16 by 16 tile tested against a strip 12 pixels high above the
      // player's y, inset 4 pixels on each side; for a width of 24 that strip is 16 wide.
      if (UiUtil.rectsIntersect(144, 464, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12) && (super.player.variant == 4))
      {
        if (this.goalReached)
        {
          // Returning from the side room marks it done, which the exit check in level 1 requires.
          super.level = 1;
          this.sideRoomDone = true;
        }
        else
        {
          showDialog(DialogScene.SCENE_ELIMINATE_ALL);
          super.player.faceUp();
        }
      }
      break;
    case 3:
      // Same exit rule as level 1: task done and side room visited, with level 4 as the side room.
      if ((super.player.posX > 336) && (super.player.posX < 384) && (super.player.posY < 32) && (super.player.variant == 3))
      {
        if (this.goalReached)
        {
          if (this.sideRoomDone)
          {
            super.level = 5;
            this.expInfo = null;
            this.sideRoomDone = false;
          }
          else
          {
            showDialog(DialogScene.SCENE_UNDERGROUND);
            super.player.faceDown();
          }
        }
        else
        {
          showDialog(DialogScene.SCENE_ELIMINATE_ALL);
          super.player.faceDown();
        }
      }
      else if (UiUtil.rectsIntersect(120, 400, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12))
      {
        if (super.player.variant == 3)
        {
          if (!this.sideRoomDone)
            super.level = 4;
          else if (overlay.scene != DialogScene.SCENE_NO_MONSTERS_LEFT)
            showDialog(DialogScene.SCENE_NO_MONSTERS_LEFT);
        }
      }
      else if ((super.player.posX > 96) && (super.player.posX < 160) && (super.player.posY > 176) && (super.player.posY < 192) && (!this.hintShown))
      {
        // Also sets the runner type to 4. hintShown limits this to once, and it is cleared when level
        // 3 is entered from level 1.
        showDialog(DialogScene.SCENE_GODDESS_DARK_WORLD);
        super.player.type = Runner.STATE_STAND;
        this.hintShown = true;
      }
      break;
    case 4:
      // Level 4's way back to level 3 needs its task done. The boxes below are warps within the
      // level, each moving the player and setting blocked so the camera snaps at the end of this
      // method.
      if (UiUtil.rectsIntersect(336, 464, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12))
      {
        if (super.player.variant == 4)
        {
          if (this.goalReached)
          {
            super.level = 3;
            this.sideRoomDone = true;
          }
          else
          {
            showDialog(DialogScene.SCENE_ELIMINATE_ALL);
            super.player.faceUp();
          }
        }
      }
      else if (UiUtil.rectsIntersect(32, 192, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12))
      {
        if (super.player.variant == 3)
        {
          super.player.posX = 320;
          super.player.posY = 32;
          super.player.faceDown();
          super.player.blocked = true;
        }
      }
      else if (UiUtil.rectsIntersect(320, 0, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12))
      {
        if (super.player.variant == 3)
        {
          super.player.posX = 32;
          super.player.posY = 224;
          super.player.faceDown();
          super.player.blocked = true;
        }
      }
      else if (UiUtil.rectsIntersect(288, 160, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12))
      {
        if (super.player.variant == 4)
        {
          super.player.posX = 32;
          super.player.posY = 48;
          super.player.blocked = true;
        }
      }
      else if (UiUtil.rectsIntersect(32, 32, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12) && (super.player.variant == 3))
      {
        super.player.posX = 288;
        super.player.posY = 160;
        super.player.blocked = true;
      }
      break;
    case 5:
      // Level 5's exit, with level 6 as its side room; here an unfinished task shows a different
      // dialog.
      if (UiUtil.rectsIntersect(88, 64, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12))
      {
        if (super.player.variant == 3)
        {
          if (this.goalReached)
          {
            if (this.sideRoomDone)
            {
              super.level = 7;
              this.expInfo = null;
              this.sideRoomDone = false;
            }
            else
            {
              showDialog(DialogScene.SCENE_UNDERGROUND);
              super.player.faceDown();
            }
          }
          else
          {
            showDialog(DialogScene.SCENE_DEMON_CAVE);
            super.player.faceDown();
          }
        }
      }
      else if (UiUtil.rectsIntersect(272, 384, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12) && (super.player.variant == 3))
      {
        if (!this.sideRoomDone)
          super.level = 6;
        else if (overlay.scene != DialogScene.SCENE_NO_MONSTERS_LEFT)
          showDialog(DialogScene.SCENE_NO_MONSTERS_LEFT);
      }
      break;
    case 6:
      // Like the other side rooms, this returns to level 5 and marks the side room done.
      if (UiUtil.rectsIntersect(400, 64, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12) && (super.player.variant == 4))
      {
        if (this.goalReached)
        {
          super.level = 5;
          this.sideRoomDone = true;
        }
        else
        {
          showDialog(DialogScene.SCENE_ELIMINATE_ALL);
          super.player.faceUp();
        }
      }
      break;
    case 7:
      // Besides its exit, level 7 has a warp pair: from 256, 256 to 464, 160, and back to 256,
      // 288.
      if (UiUtil.rectsIntersect(32, 0, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12))
      {
        if (super.player.variant == 3)
        {
          if (this.goalReached)
          {
            super.level = 8;
          }
          else
          {
            showDialog(DialogScene.SCENE_ELIMINATE_ALL);
            super.player.faceDown();
          }
        }
      }
      else if (UiUtil.rectsIntersect(256, 256, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12))
      {
        if (super.player.variant == 3)
        {
          super.player.posX = 464;
          super.player.posY = 160;
          super.player.blocked = true;
        }
      }
      else if (UiUtil.rectsIntersect(464, 160, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12) && (super.player.variant == 4))
      {
        super.player.posX = 256;
        super.player.posY = 288;
        super.player.blocked = true;
      }
      break;
    case 8:
      if (UiUtil.rectsIntersect(176, 0, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12))
      {
        if (super.player.variant == 3)
        {
          if (this.goalReached)
          {
            // Clears hintShown for level 9. The box at 96, 304 goes back to level 7 with no task
            // needed.
            super.level = 9;
            this.hintShown = false;
          }
          else
          {
            showDialog(DialogScene.SCENE_ELIMINATE_ALL);
            super.player.faceDown();
          }
        }
      }
      else if (UiUtil.rectsIntersect(96, 304, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12) && (super.player.variant == 4))
      {
        super.level = 7;
      }
      break;
    case 9:
      // Once level 9's task is done, the win sequence starts at step 6. Returning skips the
      // level-change check below.
      if (this.goalReached)
      {
        this.state = STATE_CUTSCENE;
        this.scriptStep = 6;
        return;
      }
      if (UiUtil.rectsIntersect(176, 368, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12))
      {
        if (super.player.variant == 3)
        {
          // Step 15 plays the dialog 41 scene, then puts the player back in play at y 320 with
          // type 4.
          this.state = STATE_CUTSCENE;
          this.scriptStep = 15;
        }
      }
      else if (UiUtil.rectsIntersect(176, 320, 16, 16, super.player.posX + 4, super.player.posY - 12, super.player.width - 8, 12) && (super.player.variant == 4))
      {
        // Moves the player down to y 400 and recentres the camera.
        super.player.posY = 400;
        super.player.blocked = true;
      }
      break;
    default:
      break;
    }
    // a level change reloads through the loading screen
    if (oldLevel != super.level)
    {
      // A new level starts with its task not done. The loading state then resets each subsystem,
      // since firstLoad is already false.
      this.goalReached = false;
      this.state = STATE_LOADING;
    }
    // blocked is set by warps; the camera jumps to 60 pixels left of the player, so x 320 gives a
    // scroll of 260. The flag is not cleared here.
    if (super.player.blocked)
    {
      super.mapView.targetX = (super.mapView.scrollX = super.player.posX - 60);
    }
  }
  public final void startGameOver()
  {
    // State 9 is the fail screen, which returns to the main menu after its timer.
    this.state = 9;
  }
  private final void saveProgress()
  {
    ScoreStore recordStore = new ScoreStore();
    // Slot 4 holds the score kept here. It is only replaced and rewritten when the new score is
    // strictly higher.
    int[] scores = recordStore.load();
    if (scores[4] < super.score)
    {
      scores[4] = super.score;
      recordStore.save(scores);
    }
  }
  public void keyPressed(int keyCode)
  {
    // Keys are translated once here; the overlay still gets the raw code.
    int key = mapKey(keyCode);
    switch (this.state)
    {
    case STATE_TITLE:
      // A press while a dialog is open only closes it and never reaches the menu.
      if (super.frozen)
        super.frozen = false;
      else
        this.menuScreen.handleKey(key);
      break;
    case STATE_GAME:
      // the dialog overlay gets the raw key code
      if (super.frozen)
      {
        this.overlay.onKeyPressed(keyCode);
        break;
      }
      // Keys are ignored while the player is walked by a script.
      if (super.player.scriptedWalk)
        return;
      switch (key)
      {
      case -21:
        // The menu and save keys do nothing while the runner type is 5.
        if (super.player.type != Runner.STATE_BATTLE)
          handleCommand("游戏菜单");
        return;
      case 35:
        if (super.player.type != Runner.STATE_BATTLE)
          handleCommand("保存进度");
        return;
      default:
        super.player.onKeyPressed(key);
        return;
      }
    case 10:
      // In state 10 any key stops the music and runs the quit command.
      stopMusic();
      handleCommand("退出游戏");
      break;
    case STATE_CUTSCENE:
      if (super.frozen)
        this.overlay.onKeyPressed(keyCode);
      break;
    default:
      break;
    }
  }
  public void keyReleased(int keyCode)
  {
    // Releases reach the player in the game state even while a dialog is open.
    keyCode = mapKey(keyCode);
    if (this.state != STATE_GAME)
      return;
    super.player.onKeyReleased(keyCode);
  }
  // digits, the soft keys and '#' stay raw, other keys become game actions
  private final int mapKey(int keyCode)
  {
    // The digits 48 to 57, -21, -22 and 35 pass through unchanged; the rest go through the MIDP
    // getGameAction.
    if (((keyCode < 48) || (keyCode > 57)) && 
      (keyCode != -21) && 
      (keyCode != -22) && 
      (keyCode != 35))
      keyCode = getGameAction(keyCode);
    return keyCode;
  }
  public final void handleCommand(String command)
  {
    // Commands are matched by exact string, and an unknown string does nothing. This one stops the
    // music, saves the high score and hands the command to the menu.
    if (command.equals("主菜单"))
    {
      stopMusic();
      saveProgress();
      this.state = STATE_TITLE;
      this.menuScreen.handleCommand("主菜单");
    }
    else if (command.equals("游戏菜单")) {
      stopMusic();
      this.state = STATE_TITLE;
      this.menuScreen.handleCommand("游戏菜单");
    }
    else if (command.equals("保存进度")) {
      openSaveMenu();
    }
    else if (command.equals("保存进度返回"))
      super.frozen = false;
    else if (command.equals("新游戏"))
      setPaused(false);
    else if (command.equals("继续游戏")) {
      checkLoaded();
      playStartMusic();
      this.menuScreen.releaseImages();
      this.state = STATE_GAME;
    }
    else if (command.equals("主角死亡继续")) {
      reloadScreens();
      this.state = STATE_GAME;
    }
    else if (command.equals("开始游戏"))
    {
      this.state = STATE_GAME;
    }
    else if (command.equals("保存进度"))
      openSaveMenu();
    else if (command.equals("载入进度"))
      setPaused(true);
    else if (command.equals("游戏结束"))
      this.state = 9;
    else if (command.equals("退出游戏")) {
      stopMusic();
      stop();
    }
  }
  /**
   * Has effect only in state 7, which paints one full red frame.
   */
  public final void requestRedraw()
  {
    this.redrawRequested = true;
  }
  public final void startEnding()
  {
    // State 7 is the 16-frame sequence in paint that costs a life.
    this.state = 7;
  }
  private final void openSaveMenu()
  {
    // Writes the save file at once, then freezes play with a confirmation dialog.
    new ConfigReader().save(this);
    showDialog(DialogScene.SCENE_SAVE_DONE);
  }
  public final void openOptionMenu()
  {
    showDialog(DialogScene.SCENE_CARD_RULES);
  }
  /**
   * Left empty, so being hidden or shown again neither pauses nor resumes anything here.
   */
  public void hideNotify()
  {
  }
  public void showNotify()
  {
  }
  public final void showDialog(byte scene)
  {
    // While a dialog is open, further requests are dropped, not queued. This stops triggers
    // checked every frame from restarting a dialog.
    if (!super.frozen)
    {
      super.frozen = true;
      overlay.setScene(scene);
    }
  }
  // expInfo holds comma-terminated ids, only read on levels 1, 3 and 5
  public final boolean isUnlocked(int id)
  {
    if (((super.level != 1) && (super.level != 3) && (super.level != 5)) || (this.expInfo == null))
      return false;
    // Reads one entry at a time. With "3,7," and id 7 the first pass reads 3 and leaves "7,", and
    // the second finds 7 and returns true; id 5 would end with "" and no comma, giving false.
    String rest = this.expInfo;
    int entry;
    do
    {
      if (rest.indexOf(",") == -1)
        return false;
      // A non-numeric entry makes Integer.parseInt throw NumberFormatException, which is not
      // caught here.
      entry = Integer.parseInt(rest.substring(0, rest.indexOf(",")));
      rest = rest.substring(rest.indexOf(",") + 1, rest.length());
    }
    while (entry != id);
    return true;
  }
}
