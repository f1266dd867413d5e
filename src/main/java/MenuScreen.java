/*
 * Drives the menu layer of a MIDP game on a 176x204 canvas, where a byte-coded screenState picks
 * what paint draws and how handleKey reacts. Each paint first calls loadStateImages, which, on a
 * state change, calls releaseStateImages to drop images the new state does not use and then loads
 * its own. Timed logo and splash states count paints in frameCounter and advance themselves toward
 * STATE_MAIN_MENU. handleKey moves the selection indices, then applies the OK codes (8, -21, 53)
 * and the back code (-22). Menu picks that leave this screen pass a command string through
 * handleCommand to the owning GameScreen, and the unnamed state 0 pages owner.mapView's panel.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.graphics.UiUtil;

public class MenuScreen {
	/**
	 * Number of rows stacked in setImage and of entries on the options screen; handleKey toggles
	 * optionIndex with a literal % 2 that matches it.
	 */
	private static final int MAX_SIZE = 2;

	/**
	 * Used both as a draw coordinate and as the anchor argument 0 for drawImage and drawString.
	 */
	public static final int ZERO = 0;

	/**
	 * Selector values for drawSoftKeyHints (LEFT, RIGHT, BOTH) and drawSoftKeyIcons (BOTH, UP,
	 * DOWN); each drawer draws nothing for a type it has no case for.
	 */
	private final byte HINT_LEFT = 1;
	private final byte HINT_RIGHT = 2;
	private final byte HINT_BOTH = 3;
	private final byte HINT_UP = 4;
	private final byte HINT_DOWN = 5;

	/**
	 * Values of screenState. paint, handleKey, loadStateImages and releaseStateImages also switch
	 * on a literal 0, a state with no name here whose keys page owner.mapView's panel.
	 */
	private final byte STATE_SPLASH = 1;
	public final byte STATE_MAIN_MENU = 2;
	private final byte STATE_OPTIONS = 3;
	private final byte STATE_HELP = 4;
	public final byte STATE_GAME_MENU = 5;
	private final byte STATE_SCORES = 6;
	private final byte STATE_ABOUT = 7;
	private final byte STATE_LOGO_1 = 8;
	private final byte STATE_LOGO_2 = 9;
	private final byte STATE_LOGO_3 = 10;

	/**
	 * Starts on the first logo screen, so the first paints run the STATE_LOGO_1, STATE_LOGO_2,
	 * STATE_MAIN_MENU splash sequence.
	 */
	int screenState = STATE_LOGO_1;

	/**
	 * Cursor row shared by the main menu and the game menu, both 0..5; handleCommand resets it to
	 * 0 on entering either menu, and handleKey can make the cursor skip index 1.
	 */
	private int selectedIndex;
	/**
	 * Each field holds the image of the state that last loaded it and is nulled by
	 * releaseStateImages or releaseImages; the draw code reads them directly, so loadStateImages
	 * must have run for the current state first.
	 */
	private Image mainImage, gameImage, menuBackLeft, flagImage,
			setImage, buttonImage, toolsImage;
	public Image menuBackImage;
	/**
	 * Reused across states: it holds logo1 in STATE_LOGO_1, logo2 in STATE_LOGO_2 and then the
	 * splash picture behind the main menu.
	 */
	Image splashImage;

	/**
	 * Canvas size used by fillBackground; the draw methods repeat 176 and 204 as literals, so a
	 * change of size must touch both.
	 */
	private final int screenWidth = 176, screenHeight = 204;
	private final Font menuFont = UiUtil.instance.defaultFont;

	/**
	 * Set from ConfigReader.hasRecord at construction and again on returning to the main menu;
	 * while false, the main-menu cursor skips index 1.
	 */
	private boolean hasSave;
	/**
	 * Recomputed on each entry to the game menu, false while owner.player.type is
	 * Runner.STATE_BATTLE, and cleared by the index-1 game-menu pick; while false, the cursor
	 * skips index 1.
	 */
	private boolean saveEnabled = true;

	/**
	 * Options cursor, 0 or 1. OK stores optionIndex == 0 as soundOn, and back resets it from
	 * soundOn, so only a confirmed choice sticks.
	 */
	private int optionIndex;
	private boolean soundOn = true;
	/**
	 * helpShown false shows the four-entry help list with helpPage as its cursor; true shows the
	 * page chosen by helpPage, scrolled by storyIndex.
	 */
	private boolean helpShown = false;
	private int helpPage = 0;

	/**
	 * Thirty-one lines shown eight at a time by drawHelpText, with storyIndex 0..3.
	 */
	private final String[] helpStrings = { "\u73a9\u5bb6\u5728\u5730\u56fe\u4e0a\u6e38\u8d70\u5e76",
			"\u5bfb\u627e\u602a\u7269\u5e76\u4e0e\u4e4b\u5bf9\u6218",
			"\u4e0e\u5996\u602a\u5bf9\u6218\u4e3b\u8981\u9760\u8bb0",
			"\u5fc6\u529b\u548c\u4f7f\u7528\u9053\u5177\uff0c\u5728",
			"\u6218\u6597\u6a21\u5f0f\u4e2d\u4e0d\u540c\u654c\u4eba",
			"\u4f1a\u51fa\u73b0\u4e0d\u540c\u6570\u91cf\u7684\u5bf9",
			"\u724c\uff0c\u89c4\u5b9a\u65f6\u95f4\u5185\u6216\u6309",
			"\u786e\u5b9a\u540e\u76d6\u724c\u5e76\u7ffb\u9762\uff0c",
			"\u654c\u4eba\u5148\u7ffb\u51fa\u4e00\u5f20\u724c\uff0c",
			"\u73a9\u5bb6\u82e5\u9009\u62e9\u4e0e\u654c\u4eba\u76f8",
			"\u540c\u7684\u724c\uff0c\u654c\u65b9\u6839\u636e\u73a9",
			"\u5bb6\u6740\u4f24\u503c\u53d7\u4f24\u5bb3\uff0c\u5e76",
			"\u4e14\u73a9\u5bb6\u52a0\u8840\uff0c\u6740\u4f24\u529b",
			"\u5347\u7ea7\uff0c\u4f46\u8981\u83b7\u53d6\u66f4\u9ad8",
			"\u7684\u6740\u4f24\u529b\uff0c\u5fc5\u987b\u627e\u66f4",
			"\u5f3a\u7684\u5bf9\u624b(\u6740\u4f24\u529b\u663e",
			"\u793a\u5728\u5404\u81ea\u7684\u6b63\u524d\u4e0b\u65b9)",
			"\u5982\u679c\u73a9\u5bb6\u7ffb\u9519\u724c\u65f6,",
			"\u73a9\u5bb6\u6740\u4f24\u529b\u4f1a\u76f8\u5e94\u51cf",
			"\u5c11\uff0c\u73a9\u5bb6\u8fd8\u4f1a\u53d7\u5230\u5996",
			"\u602a\u7684\u653b\u51fb\uff0c\u73a9\u5bb6\u5728\u6e38",
			"\u620f\u4e2d\u6709\u4e09\u6761\u751f\u547d\uff0c\u4e00",
			"\u6761\u751f\u547d\u4e2d\u6709\u5341\u6ef4\u8840\uff0c",
			"\u9009\u9519\u4e00\u5f20\u724c\u5931\u53bb\u4e00\u6ef4",
			"\u8840\u3002\u5931\u53bb\u4e09\u6761\u751f\u547d,",
			"\u6e38\u620f\u5931\u8d25\u3002\u6e38\u620f\u754c\u9762",
			"\u4e0a\u65b9\u663e\u793a\u73a9\u5bb6\u8840\u6570\u3001",
			"\u65f6\u95f4\u69fd\u3001\u6740\u4f24\u529b\u548c\u73a9", "\u5bb6\u7684\u751f\u547d\u6570\u30021/3",
			"\u952e\u63a7\u5236\u73a9\u5bb6\u83b7\u5f97\u7684\u9053", "\u5177\u3002" };

	/**
	 * Sixteen lines shown eight at a time by drawToolMenu; handleKey lets storyIndex reach only 0
	 * and 1 on this page.
	 */
	private final String[] menuStrings = {
			"T\u83dc\u5355\u64cd\u4f5c", "\u4e0a/\u4e0b\u952e\uff1a\u79fb\u52a8\u5149\u6807",
			"\u5de6\u8f6f/\u786e\u5b9a\u952e\uff1a\u786e\u5b9a", "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de",
			"T\u6e38\u620f\u64cd\u4f5c", "4/\u5de6\u952e\uff1a\u5de6\u79fb", "6/\u53f3\u952e\uff1a\u53f3\u79fb",
			"2/\u4e0a\u952e\uff1a\u4e0a\u79fb", "8/\u4e0b\u952e\uff1a\u4e0b\u79fb",
			"1\u952e\uff1a\u9009\u62e9\u9053\u5177", "3\u952e\uff1a\u4f7f\u7528\u9053\u5177",
			"5/\u786e\u5b9a\u952e\uff1a\u9009\u62e9", "9\u952e\uff1a\u9003\u8dd1",
			"#\u952e\uff1a\u975e\u5bf9\u6218\u6a21\u5f0f\u4e0b", "T\u53ef\u4fdd\u5b58\u6e38\u620f",
			"\u5de6\u8f6f\u952e\uff1a\u8c03\u51fa\u83dc\u5355"
	};
	/**
	 * Seventeen lines shown eight at a time by drawStoryText, with storyIndex 0..2.
	 */
	private final String[] storyStrings = { "\u4f20\u8bf4\u4e07\u5e74\u4ee5\u524d\uff0c\u795e\u5dde",
			"\u5927\u9646\u672c\u662f\u4e00\u7247\u7e41\u8363\u7684",
			"\u5927\u9646\u3002\u5c31\u7b97\u5fa1\u5251\u98de\u884c",
			"\u4e00\u6574\u5e74\uff0c\u4e5f\u98de\u4e0d\u5230\u5927",
			"\u9646\u7684\u5c3d\u5934\u3002\u4f46\u636e\u8bf4\u4e07",
			"\u5e74\u524d\u795e\u9b54\u5927\u6218\uff0c\u6b7b\u4ea1",
			"\u60e8\u91cd\uff0c\u5927\u9646\u4e00\u5ea6\u8427\u6761",
			"\u4e07\u5e74\u95f4\uff0c\u5996\u602a\u5f53\u9053\uff0c",
			"\u6076\u9b54\u6a2a\u884c\u3002\u8f6c\u773c\u8fc7\u4e86",
			"1\u4e07\u5e74\uff0c\u672c\u4e0d\u5e94\u8be5\u5728",
			"\u51fa\u73b0\u4eba\u7c7b\u7684\u5730\u65b9\u5374\u51fa",
			"\u73b0\u4e86\u4e00\u5bb6\u4eba\u3002\u795e\u9b54\u5927",
			"\u6218\u9057\u7559\u4e0b\u6765\u552f\u4e00\u7684\u751f",
			"\u5b58\u8005\uff1f\u795e\uff1f\u9b54\uff1f\u800c\u4eca",
			"\u5929\u521a\u597d\u662f\u8fd9\u5bb6\u4eba\u6700\u5c0f",
			"\u7684\u5b69\u5b50\u5e0c\u62c9\uff0c18\u5c81", "\u7684\u65e5\u5b50..."
	};
	/**
	 * Scroll window within the open help page, shared by all three text pages and reset to 0 each
	 * time one is opened from the list.
	 */
	private int storyIndex = 0;
	private final int lineHeight = 25;


	private int aboutPage = 0;
	private final int rowHeight = 25;

	private Image helpImage;
	/**
	 * State to return to when options, help or state 0 is left; it is set when either menu opens
	 * options or help, so one screen serves both menus.
	 */
	private int previousState;

	/**
	 * Receives forwarded commands and is read for mapView's panel fields and player.type.
	 */
	private GameScreen owner;
	private Image menuSelect;
	/**
	 * Each menu draw increments animTick once per paint, so the cursor or flags shift for three
	 * paints out of every six.
	 */
	private int animTick, blinkOffset;
	/**
	 * -1 matches no state, so the first loadStateImages call always loads; releaseImages sets it
	 * back to force a reload.
	 */
	private int lastState = -1;
	private int[] scores;
	/**
	 * Paints spent in the current timed logo or splash state; reset to 0 at each timed transition.
	 */
	private int frameCounter = 0;

	/**
	 * buttonImage and menuSelect serve every state and are loaded only here; neither release
	 * method clears them.
	 */
	public MenuScreen(GameScreen owner) {
		this.owner = owner;
		buttonImage = UiUtil.instance.loadImage("/images/button.png");
		menuSelect = UiUtil.instance.loadImage("/images/menuSelect.png");
		initLoader();
	}
// Loads the images the current state needs, once per state change

	public final void loadStateImages() {
		// Repeated paints in one state return here, so images load once per change of screenState.
		if (lastState == screenState) {
			return;
		}
		lastState = screenState;
		// Runs with screenState already at the new state, so releaseStateImages drops what the new
		// state doesn't use, not what the old one used.
		releaseStateImages();
		switch (screenState) {
		// State 0 loads only setImage, which paint reads for its width.
		case 0:
			setImage = UiUtil.instance.loadImage("/images/set.png");
			break;
		case STATE_MAIN_MENU:
			flagImage = UiUtil.instance.loadImage("/images/flag.png");
			// Reloads splashImage even when the logo sequence or handleCommand has already set it.
			splashImage = UiUtil.instance.loadImage("/images/splash.png");
			mainImage = UiUtil.instance.loadImage("/images/main.png");
			break;
		case STATE_OPTIONS:
			setImage = UiUtil.instance.loadImage("/images/set.png");
			menuBackImage = UiUtil.instance.loadImage("/images/menuBack2.png");
			break;
		case STATE_HELP:
			helpImage = UiUtil.instance.loadImage("/images/help.png");
			menuBackImage = UiUtil.instance.loadImage("/images/menuBack2.png");
			toolsImage = UiUtil.instance.loadImage("/images/tools.png");
			break;
		case STATE_GAME_MENU:
			gameImage = UiUtil.instance.loadImage("/images/game.png");
			menuBackLeft = UiUtil.instance.loadImage("/images/menuBack1.png");
			break;
		// States with no case here, such as STATE_LOGO_2 and STATE_LOGO_3, load nothing and rely on
		// splashImage already being set.
		case STATE_LOGO_1:
			splashImage = UiUtil.instance.loadImage("/images/logo1.png");
			break;
		}
	}

	/**
	 * Nulls the per-state image fields and requests a collection; setting lastState to -1 makes
	 * the next paint reload the current state's images even if screenState has not changed.
	 */
	public final void releaseImages() {
		if (mainImage != null) {
			mainImage = null;
		}
		if (gameImage != null) {
			gameImage = null;
		}
		if (menuBackLeft != null) {
			menuBackLeft = null;
		}
		if (flagImage != null) {
			flagImage = null;
		}
		if (menuBackImage != null) {
			menuBackImage = null;
		}
		if (splashImage != null) {
			splashImage = null;
		}
		if (setImage != null) {
			setImage = null;
		}
		if (toolsImage != null) {
			toolsImage = null;
		}
		System.gc();
		lastState = -1;
	}
// Drops the images the current state does not use

	public final void releaseStateImages() {
		// A state without a case here keeps everything, which is how the logo set in paint
		// survives STATE_LOGO_2.
		switch (screenState) {
		// State 0 keeps setImage, the one image it loads.
		case 0:
			if (splashImage != null) {
				splashImage = null;
			}
			if (flagImage != null) {
				flagImage = null;
			}
			if (mainImage != null) {
				mainImage = null;
			}
			if (gameImage != null) {
				gameImage = null;
			}
			if (menuBackLeft != null) {
				menuBackLeft = null;
			}
			if (menuBackImage != null) {
				menuBackImage = null;
			}
			if (helpImage != null) {
				helpImage = null;
			}
			if (toolsImage != null) {
				toolsImage = null;
			}
			break;
		// The main menu keeps splashImage, flagImage and mainImage.
		case STATE_MAIN_MENU:

			if (gameImage != null) {
				gameImage = null;
			}
			if (menuBackLeft != null) {
				menuBackLeft = null;
			}
			if (setImage != null) {
				setImage = null;
			}
			if (menuBackImage != null) {
				menuBackImage = null;
			}
			if (helpImage != null) {
				helpImage = null;
			}
			if (toolsImage != null) {
				toolsImage = null;
			}
			break;
		// Options keeps setImage and menuBackImage.
		case STATE_OPTIONS:
			if (splashImage != null) {
				splashImage = null;
			}
			if (flagImage != null) {
				flagImage = null;
			}
			if (mainImage != null) {
				mainImage = null;
			}
			if (gameImage != null) {
				gameImage = null;
			}
			if (menuBackLeft != null) {
				menuBackLeft = null;
			}
			if (helpImage != null) {
				helpImage = null;
			}
			if (toolsImage != null) {
				toolsImage = null;
			}
			break;
		// Help keeps helpImage, menuBackImage and toolsImage.
		case STATE_HELP:
			if (splashImage != null) {
				splashImage = null;
			}
			if (flagImage != null) {
				flagImage = null;
			}
			if (mainImage != null) {
				mainImage = null;
			}
			if (gameImage != null) {
				gameImage = null;
			}
			if (menuBackLeft != null) {
				menuBackLeft = null;
			}
			if (setImage != null) {
				setImage = null;
			}
			break;
		// The game menu keeps gameImage and menuBackLeft.
		case STATE_GAME_MENU:
			if (splashImage != null) {
				splashImage = null;
			}
			if (flagImage != null) {
				flagImage = null;
			}
			if (mainImage != null) {
				mainImage = null;
			}
			if (setImage != null) {
				setImage = null;
			}
			if (menuBackImage != null) {
				menuBackImage = null;
			}
			if (helpImage != null) {
				helpImage = null;
			}
			if (toolsImage != null) {
				toolsImage = null;
			}
			break;
		// Keeps splashImage, which loadStateImages then sets to the first logo.
		case STATE_LOGO_1:
			if (flagImage != null) {
				flagImage = null;
			}
			if (mainImage != null) {
				mainImage = null;
			}
			if (gameImage != null) {
				gameImage = null;
			}
			if (menuBackLeft != null) {
				menuBackLeft = null;
			}
			if (setImage != null) {
				setImage = null;
			}
			if (menuBackImage != null) {
				menuBackImage = null;
			}
			if (helpImage != null) {
				helpImage = null;
			}
			if (toolsImage != null) {
				toolsImage = null;
			}
			break;
		}
	}

	/**
	 * Called from the constructor and from the main-menu branch of handleCommand, so hasSave is
	 * re-read each time the main menu is re-entered that way.
	 */
	private void initLoader() {
		hasSave = new ConfigReader().hasRecord();
	}

	private void clearScreen(Graphics graphics) {
		fillBackground(graphics);
	}

	private void fillBackground(Graphics graphics) {
		// Clears the whole canvas to 0x3E755F before a screen draws over it.
		graphics.setColor(0x3E755F);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	public final void drawSplash(Graphics graphics) {
		// An anchor of 0 is treated by MIDP as TOP | LEFT, so the image's corner sits at the
		// canvas origin.
		graphics.drawImage(splashImage, ZERO, ZERO, 0);
	}
	private void drawMainMenu(Graphics graphics, int x, int y) {
		drawSplash(graphics);
		// mainImage is a strip of six equal rows, and only row selectedIndex is drawn at (68,
		// 182); for a 120-pixel-high strip the rows are 20 high, and index 3 reads from source y
		// 60.
		UiUtil.instance.drawImageClipped(graphics, mainImage, 68, 182, 0, mainImage.getHeight() / 6 * selectedIndex, mainImage.getWidth(),
				mainImage.getHeight() / 6);
		animTick++;
		// Ticks 3, 4 and 5 of every six give an offset of 3 and ticks 0, 1 and 2 give 0, so both
		// flags step outward by 3 pixels and back every three paints.
		if (animTick % 6 > 2) {
			blinkOffset = 3;
		} else {
			blinkOffset = 0;
		}
		UiUtil.instance.drawImageClipped(graphics, flagImage, 33 - blinkOffset, 183, 0, 0, flagImage.getWidth(), flagImage.getHeight());
		// The right flag mirrors the left one: its right edge sits at 151 plus the offset.
		UiUtil.instance.drawTiledImage(graphics, flagImage, 151 + blinkOffset - flagImage.getWidth(), 183, 0, 0, flagImage.getWidth(),
				flagImage.getHeight());
		drawSoftKeyHints(graphics, HINT_LEFT);
	}
	private void drawGameMenu(Graphics graphics, int x, int y) {
		// menuBackLeft is right-aligned at x = 176 - width, vertically centred and then moved 18
		// down; this is the same y that paint passes in.
		graphics.drawImage(menuBackLeft, (176 - menuBackLeft.getWidth()), (204 - menuBackLeft.getHeight()) / 2 + 18,
				0);
		animTick++;
		if (animTick % 6 > 2) {
			blinkOffset = 2;
		} else {
			blinkOffset = 0;
		}
		// The cursor sits on row selectedIndex with a pitch of gameImage height / 6 + 2; for a
		// 96-pixel image the pitch is 18, so index 2 draws at y + 46.
		UiUtil.instance.drawImageClipped(graphics, menuSelect, 176 - menuBackLeft.getWidth() + 5 + blinkOffset, y + (gameImage.getHeight() / 6 + 2) * selectedIndex + 10,
				0, 0, menuSelect.getWidth(), menuSelect.getHeight());
		for (int i = 0; i < 6; i++) {
			// Draws all six rows of gameImage at the cursor's pitch, each read from source y i *
			// height / 6.
			UiUtil.instance.drawImageClipped(graphics, gameImage, x + 2, y + i * (gameImage.getHeight() / 6 + 2) + 10, 0, i * gameImage.getHeight() / 6, gameImage.getWidth(),
					gameImage.getHeight() / 6);
		}
		drawSoftKeyHints(graphics, HINT_LEFT);
	}
	private void drawOptionsMenu(Graphics graphics, int x, int y) {
		clearScreen(graphics);
		graphics.drawImage(menuBackImage, (176 - menuBackImage.getWidth()) / 2, (204 - menuBackImage.getHeight()) / 2, 0);
		animTick++;
		if (animTick % 6 > 2) {
			blinkOffset = 2;
		} else {
			blinkOffset = 0;
		}
		// The cursor sits left of the centred setImage column and moves further left by
		// blinkOffset; with setImage 80 wide and menuSelect 16 wide it is at (176 - 80 - 16) / 2 -
		// 5 = 35, stepping 25 pixels per optionIndex and clipped to 21 pixels high.
		UiUtil.instance.drawImageClipped(graphics, menuSelect, (176 - setImage.getWidth() - menuSelect.getWidth()) / 2 - 5 - blinkOffset, y + 25 * optionIndex, 0, 0,
				menuSelect.getWidth(), 21);
		for (int i = 0; i < MAX_SIZE; i++) {
			// Both setImage rows use the same 25-pixel pitch as the cursor, so row i lines up with
			// optionIndex i.
			UiUtil.instance.drawImageClipped(graphics, setImage, x, y + i * 25, 0, i * setImage.getHeight() / MAX_SIZE, setImage.getWidth(), setImage.getHeight() / MAX_SIZE);
		}
		drawSoftKeyHints(graphics, HINT_BOTH);
	}
	private void drawHelpScreen(Graphics graphics) {
		if (!helpShown) {
			drawHelpList(graphics, (176 - helpImage.getWidth()) / 2 - 5, 72);
		} else {
			// Pages open on black, then each page drawer repaints with fillBackground; helpPage
			// 0..3 picks the storyStrings, helpStrings, menuStrings or toolsImage page.
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, 176, 204);
			switch (helpPage) {
			case 0:
				drawStoryText(graphics);
				break;
			case 1:
				drawHelpText(graphics);
				break;
			case 2:
				drawToolMenu(graphics);
				break;
			case 3:
				drawToolsImage(graphics);
				break;
			}
		}
	}
	private void drawHelpList(Graphics graphics, int x, int y) {
		clearScreen(graphics);
		graphics.drawImage(menuBackImage, (176 - menuBackImage.getWidth()) / 2, (204 - menuBackImage.getHeight()) / 2, 0);
		animTick++;
		if (animTick % 6 > 2) {
			blinkOffset = 2;
		} else {
			blinkOffset = 0;
		}
		// The list rows are 16 pixels apart, each a quarter of helpImage; the cursor is drawn 10
		// pixels left of the row column, plus blinkOffset, at row helpPage.
		UiUtil.instance.drawImageClipped(graphics, menuSelect, (176 - helpImage.getWidth() - menuSelect.getWidth()) / 2 - 10 - blinkOffset,
				y + 16 * helpPage, 0, 0, menuSelect.getWidth(), menuSelect.getHeight());
		for (int i = 0; i < 4; i++) {
			UiUtil.instance.drawImageClipped(graphics, helpImage, (176 - helpImage.getWidth() - menuSelect.getWidth()) / 2, y + i * 16, 0, i * (helpImage.getHeight() / 4),
					helpImage.getWidth(), helpImage.getHeight() / 4);
		}
		drawSoftKeyHints(graphics, HINT_BOTH);
	}
	private void drawStoryText(Graphics graphics) {
		fillBackground(graphics);
		// storyIndex selects a window of eight storyStrings entries (bounds 0-8, 8-16, 16-24), and
		// the up/down icons show which directions handleKey still allows.
		switch (storyIndex) {
		case 0:
			UiUtil.instance.drawTextBlock(graphics, storyStrings, 0, 8, lineHeight, menuFont, 0xF6FF00, Graphics.HCENTER);
			// First page shows only the HINT_DOWN icon, middle pages HINT_BOTH with two icons,
			// the last page HINT_UP.
			drawSoftKeyIcons(graphics, HINT_DOWN);
			break;
		case 1:
			UiUtil.instance.drawTextBlock(graphics, storyStrings, 8, 16, lineHeight, menuFont, 0xF6FF00, Graphics.HCENTER);
			drawSoftKeyIcons(graphics, HINT_BOTH);
			break;
		case 2:
			UiUtil.instance.drawTextBlock(graphics, storyStrings, 16, 24, lineHeight, menuFont, 0xF6FF00, Graphics.HCENTER);
			drawSoftKeyIcons(graphics, HINT_UP);
			break;
		}
		// Every text page shows the right-corner hint, because -22 returns to the help list.
		drawSoftKeyHints(graphics, HINT_RIGHT);
	}
	private void drawHelpText(Graphics graphics) {
		fillBackground(graphics);
		// Four windows, storyIndex 0..3, matching the limit of 3 that handleKey applies to this
		// page.
		switch (storyIndex) {
		case 0:
			UiUtil.instance.drawTextBlock(graphics, helpStrings, 0, 8, lineHeight, menuFont, 0xF6FF00, Graphics.HCENTER);
			drawSoftKeyIcons(graphics, HINT_DOWN);
			break;
		case 1:
			UiUtil.instance.drawTextBlock(graphics, helpStrings, 8, 16, lineHeight, menuFont, 0xF6FF00, Graphics.HCENTER);
			drawSoftKeyIcons(graphics, HINT_BOTH);
			break;
		case 2:
			UiUtil.instance.drawTextBlock(graphics, helpStrings, 16, 24, lineHeight, menuFont, 0xF6FF00, Graphics.HCENTER);
			drawSoftKeyIcons(graphics, HINT_BOTH);
			break;
		case 3:
			UiUtil.instance.drawTextBlock(graphics, helpStrings, 24, 32, lineHeight, menuFont, 0xF6FF00, Graphics.HCENTER);
			drawSoftKeyIcons(graphics, HINT_UP);
			break;
		}
		drawSoftKeyHints(graphics, HINT_RIGHT);
	}
	private void drawToolMenu(Graphics graphics) {
		fillBackground(graphics);
		// storyIndex 0 and 1 give the two eight-line windows of menuStrings; case 2 draws no
		// icons.
		switch (storyIndex) {
		case 0:
			UiUtil.instance.drawTextBlock(graphics, menuStrings, 0, 8, lineHeight, menuFont, 0xF6FF00, Graphics.HCENTER);
			drawSoftKeyIcons(graphics, HINT_DOWN);
			break;
		case 1:
			UiUtil.instance.drawTextBlock(graphics, menuStrings, 8, 16, lineHeight, menuFont, 0xF6FF00, Graphics.HCENTER);
			drawSoftKeyIcons(graphics, HINT_UP);
			break;
		case 2:
			UiUtil.instance.drawTextBlock(graphics, menuStrings, 16, 24, lineHeight, menuFont, 0xF6FF00, Graphics.HCENTER);
			break;
		}
		drawSoftKeyHints(graphics, HINT_RIGHT);
	}
	private void drawToolsImage(Graphics graphics) {
		fillBackground(graphics);
		// Centres toolsImage; handleKey has no scroll case for this page.
		graphics.drawImage(toolsImage, (176 - toolsImage.getWidth()) / 2, (204 - toolsImage.getHeight()) / 2, 0);
		drawSoftKeyHints(graphics, HINT_RIGHT);
	}

	private void drawBackHint(Graphics graphics, int x, int y) {
		// Draws only the right-corner hint for state 0.
		drawSoftKeyHints(graphics, HINT_RIGHT);
	}

	private void loadScores() {
		// drawScores iterates scores, so this must have filled it before STATE_SCORES is painted.
		app.records.ScoreStore scoreStore = new app.records.ScoreStore();
		scores = scoreStore.load();
	}

	private final void drawScores(Graphics graphics, int leftMargin, int yOffset, int lineSpacing) {
		// Row i is drawn at yOffset + i * lineSpacing, with the rank "i+1." at leftMargin and the
		// score right-aligned to end leftMargin pixels from the right edge; with paint's 25, 30,
		// 30, row 2 draws "3." at (25, 90) and a 30-pixel-wide score at x 121.
		fillBackground(graphics);
		graphics.setColor(0xF6FF00);
		graphics.setFont(menuFont);
		for (int i = 0; i < scores.length; i++) {
			String scoreText = Integer.toString(scores[i]);
			int scoreWidth = menuFont.stringWidth(scoreText);
			graphics.drawString(new StringBuffer().append(i + 1).append(".").toString(), leftMargin, yOffset + i * lineSpacing, ZERO);
			graphics.drawString(Integer.toString(scores[i]), 176 - leftMargin - scoreWidth, yOffset + i * lineSpacing, ZERO);
		}
		drawSoftKeyHints(graphics, HINT_RIGHT);
	}

	public void paint(Graphics graphics) {
		// Must come first: the draw helpers below read the state's image fields directly.
		loadStateImages();
		switch (screenState) {
		case 0:
			drawBackHint(graphics, (176 - setImage.getWidth()) / 2, 82);
			break;
		case STATE_SPLASH:
			// STATE_SPLASH has no loading case in loadStateImages, so the splash is loaded lazily
			// here.
			if (splashImage == null) {
				splashImage = UiUtil.instance.loadImage("/images/splash.png");
			}
			graphics.drawImage(splashImage, ZERO, ZERO, 0);
			// The splash lasts 15 paints unless handleKey ends it sooner on any key.
			frameCounter++;
			if (frameCounter >= 15) {
				splashImage = null;
				screenState = STATE_MAIN_MENU;
				frameCounter = 0;
			}
			break;
		case STATE_MAIN_MENU:
			drawMainMenu(graphics, (176 - mainImage.getWidth()) / 2, 30);
			break;
		case STATE_OPTIONS:
			drawOptionsMenu(graphics, (176 - setImage.getWidth()) / 2, 83);
			break;
		case STATE_HELP:
			drawHelpScreen(graphics);
			break;
		case STATE_GAME_MENU:
			// With menuBackLeft 100 wide, gameImage 60 and menuSelect 20, x is 76 + (100 - 60 +
			// 10) / 2 = 101; with a 120-pixel-high backing, y is 42 + 18 = 60.
			drawGameMenu(graphics, (176 - menuBackLeft.getWidth()) + (menuBackLeft.getWidth() - gameImage.getWidth() + menuSelect.getWidth() / 2) / 2, (204 - menuBackLeft.getHeight()) / 2 + 18);
			break;
		case STATE_SCORES:
			// Left margin 25, first row at y 30, rows 30 pixels apart.
			drawScores(graphics, 25, 30, 30);
			break;
		case STATE_ABOUT:
			drawAboutScreen(graphics);
			break;
		case STATE_LOGO_1:
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, 176, 204);
			// Logo screens paint white and centre splashImage; STATE_LOGO_1 lasts 10 paints.
			graphics.drawImage(splashImage, (176 - splashImage.getWidth()) / 2, (204 - splashImage.getHeight()) / 2, 0);
			frameCounter++;
			if (frameCounter >= 10) {
				splashImage = null;
				// Loaded directly because loadStateImages has no STATE_LOGO_2 case; the missing
				// release case keeps it alive.
				splashImage = UiUtil.instance.loadImage("/images/logo2.png");
				screenState = STATE_LOGO_2;
				frameCounter = 0;
			}
			break;
		case STATE_LOGO_2:
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, 176, 204);
			graphics.drawImage(splashImage, (176 - splashImage.getWidth()) / 2, (204 - splashImage.getHeight()) / 2, 0);
			frameCounter++;
			// The second logo stays for 30 paints.
			if (frameCounter >= 30) {
				splashImage = null;
				// Pre-loads the splash for STATE_MAIN_MENU, which keeps and reloads it in
				// loadStateImages.
				splashImage = UiUtil.instance.loadImage("/images/splash.png");
				screenState = STATE_MAIN_MENU;
				frameCounter = 0;
			}
			break;
		case STATE_LOGO_3:
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, 176, 204);
			graphics.drawImage(splashImage, (176 - splashImage.getWidth()) / 2, (204 - splashImage.getHeight()) / 2, 0);
			frameCounter++;
			// STATE_LOGO_3 also runs 10 paints and ends in STATE_MAIN_MENU with the splash
			// preloaded.
			if (frameCounter >= 10) {
				splashImage = null;
				splashImage = UiUtil.instance.loadImage("/images/splash.png");
				screenState = STATE_MAIN_MENU;
				frameCounter = 0;
			}
			break;
		}
	}

	private void drawAboutScreen(Graphics graphics) {
		fillBackground(graphics);
		// aboutPage 0 and 1 show windows 0-8 and 8-16 of UiUtil.instance.companyInfo; handleKey
		// resets aboutPage to 0 on entry.
		switch (aboutPage) {
		case 0:
			UiUtil.instance.drawTextBlock(graphics, UiUtil.instance.companyInfo, 0, 8, lineHeight, menuFont, 0xF6FF00, Graphics.HCENTER);
			break;
		case 1:
			UiUtil.instance.drawTextBlock(graphics, UiUtil.instance.companyInfo, 8, 16, lineHeight, menuFont, 0xF6FF00, Graphics.HCENTER);
			break;
		}
		drawSoftKeyHints(graphics, HINT_RIGHT);
	}
//esc(-22), ok(8,-21,53)

	public void handleKey(int keyCode) {
		// Any key ends the STATE_SPLASH screen; the early return stops the same key from also acting
		// as OK below.
		if (screenState ==  STATE_SPLASH) {
			splashImage = null;
			screenState = STATE_MAIN_MENU;
		return;
		} 

		// Navigation phase: arrow and number keys move the current state's cursor, then the OK and
		// back checks below run on the same key code against the state this switch leaves.
		switch (screenState) {
		case 0:
			// The panel pages only while owner.mapView.showPanel is set; otherwise keys in state 0
			// do nothing here.
			if (owner.mapView.showPanel) {
			switch (keyCode) {
			// 2 and 5 are the Canvas LEFT and RIGHT game actions, 52 and 54 the 4 and 6 number
			// keys; panelPage wraps within 0..1.
			case 2:
			case 52:
				owner.mapView.panelPage--;
				if (owner.mapView.panelPage < 0) {
					owner.mapView.panelPage = 1;
				}
				break;
			case 5:
			case 54:
				owner.mapView.panelPage++;
				if (owner.mapView.panelPage > 1) {
					owner.mapView.panelPage = 0;
				}
				break;
			default:
				break;
			}
			}
			break;
		case STATE_MAIN_MENU:
			// 1 and 50 match Canvas.UP and KEY_NUM2, and 6 and 56 match Canvas.DOWN and KEY_NUM8;
			// (selectedIndex + 5) % 6 steps back with wrap, so 0 becomes 5.
			switch (keyCode) {
				case 1:
				case 50:
					// without a saved game the load entry is skipped
					if (selectedIndex == 2 && !hasSave) {
						selectedIndex = 0;
					} else {
					selectedIndex = (selectedIndex + 5) % 6;
					}
				break;
				case 6:
				case 56:
					// Without a save, down from 0 jumps to 2 and up from 2 goes to 0, so the
					// cursor never rests on index 1.
					if (selectedIndex == 0 && !hasSave) {
						selectedIndex = 2;
					} else {
					selectedIndex = (selectedIndex + 1) % 6;
					}
				break;
				default:
				break;
			}
			break;

		case STATE_OPTIONS:
			switch (keyCode) {
				case 1:
				case 50:
				case 6:
				case 56:
					// With two entries, up and down both toggle between 0 and 1.
					optionIndex = (optionIndex + 1) % 2;
					break;
				default:
					break;
			}
			break;
		case STATE_HELP:
			if (!helpShown) {
				switch (keyCode) {
					case 1:
					case 50:
						// (helpPage + 3) % 4 steps back with wrap, so 0 becomes 3.
						helpPage = (helpPage + 3) % 4;
						break;
					case 6:
					case 56:
						helpPage = (helpPage + 1) % 4;
						break;
					default:
						break;
				}
				// Leaves the outer case so that a key pressed in the list does not also scroll
				// pages.
				break;
			} else {
			// The scroll limits per page are story 0..2, help text 0..3 and key list 0..1,
			// matching the windows each drawer shows.
			switch (helpPage) {
				case 0:
				switch (keyCode) {
					case 1:
					case 50:
						if (storyIndex <= 0) {
							break;
						}
						storyIndex--;
						break;
					case 6:
					case 56:
						if (storyIndex >= 2) {
							break;
						}
						storyIndex++;
						break;
					default:
						break;
				}
				break;
				case 1:
				switch (keyCode) {
					case 1:
					case 50:
						if (storyIndex <= 0) {
							break;
						}
						storyIndex--;
						break;
					case 6:
					case 56:
						if (storyIndex >= 3) {
							break;
						}
						storyIndex++;
						break;
					default:
						break;
				}
				break;
				case 2:
				switch (keyCode) {
					case 1:
					case 50:
						if (storyIndex <= 0) {
							break;
						}
						storyIndex--;
						break;
					case 6:
					case 56:
						if (storyIndex >= 1) {
							break;
						}
						storyIndex++;
						break;
					default:
						break;
				}
				break;
			}
			}
			break;
				case STATE_GAME_MENU:
				switch (keyCode) {
					case 1:
					case 50:
						// While saveEnabled is false, up from 2 goes to 0 and down from 0 goes to
						// 2, so the cursor skips index 1.
						if (saveEnabled || selectedIndex != 2) {
							selectedIndex = (selectedIndex + 5) % 6;
						} else {
							selectedIndex = 0;
						}
						break;
					case 6:
					case 56:
						if (saveEnabled || selectedIndex != 0) {
							selectedIndex = (selectedIndex + 1) % 6;
						} else {
							selectedIndex = 2;
						}
						break;
					default:
						break;
				}
					break;
			default:
			break;
		}
		// 8 is Canvas.FIRE and 53 is KEY_NUM5; together with -21 they confirm the current
		// selection.
		if (8 == keyCode || keyCode == -21 || keyCode == 53) {
			switch (screenState) {
			case STATE_MAIN_MENU:

				switch (selectedIndex) {
				case 0:
					// Drops the splash before handing control to the owner.
					splashImage = null;
					handleCommand("\u65b0\u6e38\u620f");
					break;
				case 1:
					splashImage = null;
					handleCommand("\u8f7d\u5165\u8fdb\u5ea6");
					break;
				case 2:
					// Options and help record the caller in previousState, so back or OK returns
					// to whichever menu opened them.
					previousState = screenState;
					screenState = STATE_OPTIONS;
					break;
				case 3:
					previousState = screenState;
					screenState = STATE_HELP;
					break;
				case 4:
					// About always opens on page 0, and -22 sends it straight to STATE_MAIN_MENU,
					// so it doesn't touch previousState.
					aboutPage = 0;
					screenState = STATE_ABOUT;
					break;
				case 5:
					handleCommand("\u9000\u51fa\u6e38\u620f");
					break;
				}
				break;

			case STATE_OPTIONS:
				if (optionIndex == 0) {
					// Option row 0 turns sound on and row 1 turns it off.
					soundOn = true;
				} else {
					soundOn = false;
				}
				screenState = previousState;
				break;
			case STATE_HELP:
				if (!helpShown) {
					// A page opened from the list always starts at its first window.
					storyIndex = 0;
					helpShown = true;
				}
				break;
			case STATE_GAME_MENU:
				switch (selectedIndex) {
				case 0:
					handleCommand("\u7ee7\u7eed\u6e38\u620f");
					// Resetting lastState makes the game menu's images reload the next time it
					// opens.
					releaseImages();
					break;
				case 1:
					// Clears saveEnabled so the cursor skips this entry until handleCommand
					// reopens the game menu; the selection returns to 0.
					saveEnabled = false;
					selectedIndex = 0;
					handleCommand("\u4fdd\u5b58\u8fdb\u5ea6");
					break;
				case 2:
					previousState = screenState;
					screenState = STATE_OPTIONS;
					break;
				case 3:
					previousState = screenState;
					screenState = STATE_HELP;
					break;
				case 4:
					if (splashImage == null) {
						// The splash is set before handleCommand switches to STATE_MAIN_MENU,
						// whose branch loads it again.
						splashImage = UiUtil.instance.loadImage("/images/splash.png");
					}
					owner.refreshAll();
					handleCommand("\u4e3b\u83dc\u5355");
					break;
				case 5:
					handleCommand("\u9000\u51fa\u6e38\u620f");
					break;
				}
				break;
			default:
				break;
			}
		}
		// -22 backs out per state; states with no case, such as the two menus, ignore it.
		if (keyCode == -22) {
			switch (screenState) {
			case STATE_SCORES:
			case STATE_ABOUT:
				screenState = STATE_MAIN_MENU;
				break;
			case STATE_OPTIONS:
				if (soundOn) {
					optionIndex = 0;
				} else {
					optionIndex = 1;
				}
				screenState = previousState;
				break;
			case STATE_HELP:
				// Back from an open page returns to the help list with the same helpPage selected;
				// back from the list resets helpPage and leaves help.
				if (helpShown) {
					helpShown = false;
					break;
				}
				helpPage = 0;
				screenState = previousState;
				break;
			case 0:
				// Leaving state 0 also hides owner.mapView's panel.
				screenState = previousState;
				owner.mapView.showPanel = false;
				break;
			}
		}
	}

	public void handleCommand(String command) {
		// Compares the command with fixed strings. Most branches forward the same string to
		// owner.handleCommand, while two switch this screen itself: one reloads the main-menu
		// images, re-checks for a save and enters STATE_MAIN_MENU, and the other enters
		// STATE_GAME_MENU. A string that matches none does nothing.
		if (command.equals("\u65b0\u6e38\u620f")) {
			// New Game
			owner.handleCommand("\u65b0\u6e38\u620f");
		} else if (command.equals("\u7ee7\u7eed\u6e38\u620f")) {
			owner.handleCommand("\u7ee7\u7eed\u6e38\u620f");
		} else if (command.equals("\u4e3b\u83dc\u5355")) {
			owner.refreshAll();
			// Loaded directly, although the next paint's loadStateImages still releases and
			// reloads them when lastState differs from STATE_MAIN_MENU.
			flagImage = UiUtil.instance.loadImage("/images/flag.png");
			splashImage = UiUtil.instance.loadImage("/images/splash.png");
			mainImage = UiUtil.instance.loadImage("/images/main.png");
			// Re-reading hasSave lets a save made during play make main-menu index 1 selectable.
			initLoader();
			selectedIndex = 0;
			screenState = STATE_MAIN_MENU;
		}else if (command.equals("\u6e38\u620f\u83dc\u5355")) { 
			// saveEnabled is recomputed on every entry, undoing a previous index-1 pick.
			saveEnabled = true;
			if (owner.player.type == Runner.STATE_BATTLE) {
				saveEnabled = false;
			}
			selectedIndex = 0;
			screenState = STATE_GAME_MENU;
		}else if (command.equals("\u4fdd\u5b58\u8fdb\u5ea6")) {
			owner.handleCommand("\u4fdd\u5b58\u8fdb\u5ea6");
		} else if (command.equals("\u8f7d\u5165\u8fdb\u5ea6")) {
			owner.handleCommand("\u8f7d\u5165\u8fdb\u5ea6");
		} 
		else if (command.equals("\u9000\u51fa\u6e38\u620f")) { // exitgame
			owner.handleCommand("\u9000\u51fa\u6e38\u620f");
		} 
	}

	public final boolean isSoundOn() {
		// Reflects only a choice confirmed with OK on the options screen.
		return soundOn;
	}



	/**
	 * buttonImage holds 14x12 cells: the cell at x 0 goes bottom-left, the cell at x 14
	 * bottom-right; HINT_BOTH draws both.
	 */
	private final void drawSoftKeyHints(Graphics graphics, byte softKeyType) {
		switch (softKeyType) {
			case HINT_BOTH:
				UiUtil.instance.drawImageClipped(graphics, buttonImage, 5, 192, 0, 0,14, 12);
				UiUtil.instance.drawImageClipped(graphics, buttonImage, 160, 192, 14,0, 14, 12);
				break;
			case HINT_LEFT:
				UiUtil.instance.drawImageClipped(graphics, buttonImage, 5, 192, 0, 0,14, 12);
				break;
			case HINT_RIGHT:
				UiUtil.instance.drawImageClipped(graphics, buttonImage, 160, 192, 14,0, 14, 12);
				break;
		}
	}
	/**
	 * Draws the scroll icons at the bottom centre: cell 42 for HINT_UP and cell 28 for HINT_DOWN,
	 * each alone at x 80, or both side by side at x 74 and 88 for HINT_BOTH.
	 */
	private final void drawSoftKeyIcons(Graphics graphics, byte softKeyType) {
		switch (softKeyType) {
			case HINT_BOTH:
				UiUtil.instance.drawImageClipped(graphics, buttonImage, 74, 192, 42, 0,14, 12);
				UiUtil.instance.drawImageClipped(graphics, buttonImage, 88, 192, 28,0, 14, 12);
				break;
			case HINT_UP:
				UiUtil.instance.drawImageClipped(graphics, buttonImage, 80, 192, 42,0, 14, 12);
				break;
			case HINT_DOWN:
				UiUtil.instance.drawImageClipped(graphics, buttonImage, 80, 192, 28,0, 14, 12);
				break;
		}
	}
}
