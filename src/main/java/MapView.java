/*
 * Scrolls and draws a tile map, and draws the battle HUD, the level-0 clouds and an item panel
 * over it, all through a host GameScreen that supplies screen size, level, player and battle
 * state. loadLevel loads the HUD images, reads the tile grid for host.level through loadMap, then
 * picks the passable tile ids and the tile sheet for that level. scrollAndDraw and the cloud and
 * collision code read tileMap, so they need loadLevel to have run first. Each frame the scroll
 * eases halfway toward a clamped target that follows the player. save and load persist the scroll
 * position and charmCounts, and the constructor registers this view as Sprite.camera.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.graphics.UiUtil;

public class MapView {
	private GameScreen host;
	/**
	 * Tile ids that collidesWithTile reports as a hit when the runner overlaps them. loadLevel
	 * sets this per level.
	 */
	public int[] passableTiles;
    /**
     * One count per charm slot, six in all. drawCharms shows slot i only when its count is above
     * zero, and drawPanel lists the counts over two pages. save writes the array as six raw bytes.
     */
    public byte[] charmCounts = {
        1,
        0,
        0,
        0,
        0,
        0
    };
    public static final int UNUSED_LIMIT = 143;
    private final int tileSize = 16;
    /**
     * loadLevel passes tileCountY + 1 = 7 to splitImage for the mapBg02 and mapBg03 sheets; the
     * mapBg01 sheet uses 8 instead.
     */
    private final int tileCountY = 6;
    /**
     * The code uses several of these pairs as x then y: drawNumber gets effectY as x and
     * effectHeight as y, and hpY, barY and pipY are the x of the bars they draw.
     */
    private final int effectY = 39;
    private final int effectHeight = 192;
    private final int barY = 18;
    private final int barHeight = 180;
    private final int hpY = 125;
    private final int hpHeight = 180;
    private final int panelY = 129;
    private final int pipSpacing = 10;
    private final int pipY = 58;
    private final int pipHeight = 180;
    private final int panelX = 45;
    private final int panelHeight = 162;
    public static int speed = 15;
    /**
     * World pixel shown at the screen's top-left corner; screenX and screenY subtract these to map
     * world positions to the screen.
     */
    public int scrollX;
    public int scrollY;
    public byte[][] tileMap;
    public Image[] tileImages;
    public Image energyImage;
    /**
     * The scroll position being eased toward. scrollAndDraw updates only the axis chosen by the
     * player's variant, so the other axis keeps its last target.
     */
    public int targetX = 0;
    public int targetY = 0;
    public boolean showPanel;
    public int panelPage = 0;
    private int animTick;
    private Image numberImage;
    private Image timeImage;
    private Image propImage;
    private Image cloudImage;
    /**
     * Number of tile columns in the current sheet, used to turn a tile id into an index in
     * tileImages.
     */
    private int tilesPerRow;
    /**
     * Two independent clouds: cloudX, cloudY, cloudWidth and the related fields belong to
     * drawCloudA; the cloud2 fields, frameCount and cloudBob belong to drawCloudB.
     */
    private int cloud2X;
    private int cloudX;
    private int cloud2Y;
    private int cloudY;
    private int frameCount;
    private int ticks;
    private int cloud2Width = 0;
    private int cloudWidth = 0;
    private int cloud2Height = 0;
    private int cloudHeight = 0;
    private int cloud2Type;
    private int cloudBob;
    private int cloudDrift;
    private int cloudType;
    private Image lifeImage;
    private Image menuBackImage;

    public MapView(GameScreen host) {
        this.host = host;
        // Sprite.camera is static, so the most recently constructed MapView is the one sprites
        // refer to.
        Sprite.camera = this;
    }

    public final int screenX(int worldX) {
        return worldX - scrollX;
    }

    public final int screenY(int worldY) {
        return worldY - scrollY;
    }

    /**
     * Treats posY as the sprite's bottom edge, with height extending upward, and is true when the
     * box overlaps the view by at least one pixel. For example, with scrollX 100 and screenWidth
     * 176, a sprite at posX 90 with width 12 spans 90 to 102 and counts as visible.
     */
    public final boolean isVisible(Sprite s) {
        return (s.posX + s.width) > scrollX && s.posX < scrollX + host.screenWidth
                && (s.posY - s.height) < host.screenHeight + scrollY && s.posY > scrollY;
    }

    public final void save(DataOutputStream out) {
        try {
            // Writes the player's saved scroll values rather than the live scrollX and scrollY;
            // load reads them back into scrollX and scrollY.
            out.writeInt(host.player.savedScrollX);
            out.writeInt(host.player.savedScrollY);
            out.write(charmCounts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void load(DataInputStream in) {
        try {
            scrollX = in.readInt();
            scrollY = in.readInt();
            in.read(charmCounts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every image reference so that the next loadLevel loads them again. For levels 0 to 9,
     * loadLevel rebuilds tileImages in any case.
     */
    public void releaseImages() {
        if (energyImage != null) {
            energyImage = null;
        }
        if (propImage != null) {
            propImage = null;
        }
        if (numberImage != null) {
            numberImage = null;
        }
        if (lifeImage != null) {
            lifeImage = null;
        }
        if (timeImage != null) {
            timeImage = null;
        }
        if (cloudImage != null) {
            cloudImage = null;
        }
        if (menuBackImage != null) {
            menuBackImage = null;
        }
        if (tileImages != null) {
            tileImages = null;
        }
    }

    /**
     * The resource holds a column count byte, a row count byte, then the tiles column by column.
     * With 2 columns and 3 rows, the bytes fill [0][0], [1][0], [2][0], then [0][1], and so on.
     */
    public final void loadMap(int index) {
        try {
            DataInputStream in = new DataInputStream(
                    Class.forName("GameMIDlet").getResourceAsStream("/images/map" + index));
            int cols = in.readByte();
            int rows = in.readByte();
            // Any exception is swallowed. If the stream fails before these two size bytes are
            // read, tileMap keeps the previous map; a failure after this point leaves the new grid
            // only partly filled.
            tileMap = null;
            tileMap = new byte[rows][cols];
            for (int x = 0; x < cols; x++) {
                for (int y = 0; y < rows; y++) {
                    tileMap[y][x] = in.readByte();
                }
            }
            in.close();
            in = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Each HUD image is loaded only while its field is null, so repeated calls reuse the images
     * until releaseImages clears them.
     */
    public final void loadLevel() {
        if (energyImage == null) {
            energyImage = UiUtil.instance.loadImage("/images/energy.png");
        }
        if (propImage == null) {
            propImage = UiUtil.instance.loadImage("/images/prop.png");
        }
        if (numberImage == null) {
            numberImage = UiUtil.instance.loadImage("/images/number.png");
        }
        if (lifeImage == null) {
            lifeImage = UiUtil.instance.loadImage("/images/life.png");
        }
        if (timeImage == null) {
            timeImage = UiUtil.instance.loadImage("/images/time.png");
        }
        if (cloudImage == null) {
            cloudImage = UiUtil.instance.loadImage("/images/cloud.png");
        }
        if (menuBackImage == null) {
            menuBackImage = UiUtil.instance.loadImage("/images/menuBack2.png");
        }
        loadMap(host.level);
        // Levels 0 and 1 share the mapBg01 sheet and the same passable set. The other levels use
        // mapBg02 or mapBg03, each with its own passable ids. Any level outside 0 to 9 keeps the
        // previous passableTiles, tilesPerRow and tileImages.
        switch (host.level) {
            default:
                break;
            case 0:
                passableTiles = new int[]{
                        1, 2, 3, 8, 9, 10, 11, 53
                };
                {
                    Image img = UiUtil.instance.loadImage("/images/mapBg01.png");
                    tilesPerRow = 9;
                    tileImages = UiUtil.instance.splitImage(img, 8, tilesPerRow);
                }
                break;
            case 2:
                passableTiles = new int[]{
                        8, 21, 22, 28, 29, 30, 31, 32
                };
                {
                    Image img = UiUtil.instance.loadImage("/images/mapBg03.png");
                    tilesPerRow = 8;
                    tileImages = UiUtil.instance.splitImage(img, tileCountY + 1, tilesPerRow);
                }
                break;
            case 3:
                passableTiles = new int[]{
                        1, 2, 3, 4, 5, 6, 7, 10, 20, 30, 38, 40, 43, 53, 63, 64, 67, 68, 69, 70
                };
                {
                    Image img = UiUtil.instance.loadImage("/images/mapBg02.png");
                    tilesPerRow = 10;
                    tileImages = UiUtil.instance.splitImage(img, tileCountY + 1, tilesPerRow);
                }
                break;
            case 1:
                passableTiles = new int[]{
                        1, 2, 3, 8, 9, 10, 11, 53
                };
                {
                    Image img = UiUtil.instance.loadImage("/images/mapBg01.png");
                    tilesPerRow = 9;
                    tileImages = UiUtil.instance.splitImage(img, 8, tilesPerRow);
                }
                break;
            case 4:
                passableTiles = new int[]{
                        8, 10, 21, 22, 28, 29, 30, 31, 32
                };
                {
                    Image img = UiUtil.instance.loadImage("/images/mapBg03.png");
                    tilesPerRow = 8;
                    tileImages = UiUtil.instance.splitImage(img, tileCountY + 1, tilesPerRow);
                }
                break;
            case 5:
                passableTiles = new int[]{
                        1, 2, 3, 4, 5, 6, 7, 10, 20, 30, 40, 38, 63, 64, 67, 68, 69, 70
                };
                {
                    Image img = UiUtil.instance.loadImage("/images/mapBg02.png");
                    tilesPerRow = 10;
                    tileImages = UiUtil.instance.splitImage(img, tileCountY + 1, tilesPerRow);
                }
                break;
            case 6:
                passableTiles = new int[]{
                        8, 21, 22, 28, 29, 30, 31, 32, 35
                };
                {
                    Image img = UiUtil.instance.loadImage("/images/mapBg03.png");
                    tilesPerRow = 8;
                    tileImages = UiUtil.instance.splitImage(img, tileCountY + 1, tilesPerRow);
                }
                break;
            case 7:
                passableTiles = new int[]{
                        8, 21, 22, 28, 29, 30, 31, 32, 35
                };
                {
                    Image img = UiUtil.instance.loadImage("/images/mapBg03.png");
                    tilesPerRow = 8;
                    tileImages = UiUtil.instance.splitImage(img, tileCountY + 1, tilesPerRow);
                }
                break;
            case 8:
                passableTiles = new int[]{
                        8, 21, 22, 28, 29, 30, 31, 32, 35
                };
                {
                    Image img = UiUtil.instance.loadImage("/images/mapBg03.png");
                    tilesPerRow = 8;
                    tileImages = UiUtil.instance.splitImage(img, tileCountY + 1, tilesPerRow);
                }
                break;
            case 9:
                passableTiles = new int[]{
                        21, 22, 28, 29, 30, 31, 32, 35
                };
                {
                    Image img = UiUtil.instance.loadImage("/images/mapBg03.png");
                    tilesPerRow = 8;
                    tileImages = UiUtil.instance.splitImage(img, tileCountY + 1, tilesPerRow);
                }
                break;
        }
        // Starting the targets at the current scroll, which load may have restored, keeps the axis
        // the player's variant does not follow from easing away from it.
        targetX = scrollX;
        targetY = scrollY;
    }

    /**
     * The player's variant picks which axis follows. Variant 1 puts the player's right edge at
     * screen x 116; for example, posX 300 and width 16 give targetX 200, so the player is drawn at
     * 100 to 116. Variant 2 puts posX at screen x 60, variant 3 puts posY at screen y 124, and
     * variant 4 puts the player's top (posY - height) at screen y 80. Any other variant leaves
     * both targets unchanged.
     */
    public final void scrollAndDraw(Graphics g) {
        switch (host.player.variant) {
            case 1:
                targetX = host.player.posX - (116 - host.player.width);
                break;
            case 2:
                targetX = host.player.posX - 60;
                break;
            case 3:
                targetY = host.player.posY - 124;
                break;
            case 4:
                targetY = host.player.posY - host.player.height - 80;
                break;
        }
        // Clamps so the view stays inside the map. With 40 columns (640 px) and a 176-px screen,
        // targetX ranges from 0 to 464. If the map is narrower than the screen, the upper bound is
        // negative and replaces any non-negative target.
        if (targetX < 0) {
            targetX = 0;
        } else if (targetX > tileMap[0].length * tileSize - host.screenWidth) {
            targetX = tileMap[0].length * tileSize - host.screenWidth;
        }
        if (targetY < 0) {
            targetY = 0;
        } else if (targetY > tileMap.length * tileSize - host.screenHeight) {
            targetY = tileMap.length * tileSize - host.screenHeight;
        }
        // Moves halfway to the target each frame: from 0 toward 100 the scroll goes 50, 75, 87, 93
        // and so on. The shift floors, so from 99 toward 100 it stays at 99.
        scrollX = (targetX + scrollX) >> 1;
        scrollY = (targetY + scrollY) >> 1;
        drawMap(g, tileMap);
    }

    /**
     * Walks every cell each call and draws only the tiles that are at least partly on screen. A
     * map with no rows would throw on tileMap[0].
     */
    private final void drawMap(Graphics g, byte[][] tileMap) {
        int tileSize = 16;
        int rows = tileMap.length;
        int cols = tileMap[0].length;
        int i;
        for (i = 0; i < rows; i++) {
            int screenY;
            for (int j = 0; j < cols; j++) {
                int tileOffset = tileMap[i][j];
                // Tile bytes are signed, so a negative value has 150 added: a stored -10 becomes
                // id 140, which lets ids above 127 be stored in a byte.
                if (tileOffset < 0) {
                    tileOffset += 150;

                }
                // Id 0 is an empty cell. Id n maps to sheet index n - 1: with tilesPerRow 9, id 12
                // gives column 2 and row 1, which is index 11.
                if (tileOffset != 0) {
                    int tileCol = (tileOffset - 1) % tilesPerRow;
                    int tileRow = (tileOffset - 1) / tilesPerRow;
                    int screenX = j * tileSize - scrollX;
                    screenY = i * tileSize - scrollY;
                    if (screenX > -tileSize && screenX < host.screenWidth && screenY > -tileSize
                            && screenY < host.screenHeight) {
                        int tileIndex = tileRow * tilesPerRow + tileCol;
                        g.drawImage(tileImages[tileIndex], screenX, screenY, 0);
                    }
                }
            }
        }
    }

    public final void drawScene(Graphics g) {
        // In battle this draws the charms, the lives as two digits at (39, 192), two life bars,
        // the energy pips and a timer bar. Outside battle it draws clouds, and only on level 0.
        // The panel is drawn last either way, so it lies on top.
        if (host.player.type == Runner.STATE_BATTLE) {

            drawCharms(g);
            if (host.lives > 0) {
                drawNumber(g, host.lives, 2, effectY, effectHeight);
            }
            // Bar width is health times one twelfth of the image width, with the integer division
            // done first. With a 60-px image each point is 5 px, so health 7 gives 35 px and
            // health 12 fills the bar. This bar shows the battle data's health at x 125; the next
            // shows the player's at x 18.
            UiUtil.instance.drawImageClipped(g, lifeImage, hpY, hpHeight, 0, 0,
                    host.battle.battleData.health * (lifeImage.getWidth() / 12), 5);
            UiUtil.instance.drawImageClipped(g, lifeImage, barY, barHeight, 0, 0,
                    host.player.health * (lifeImage.getWidth() / 12), 5);

            drawEnergyPips(g, panelX, panelHeight, host.player.attackPower);
            // The timer bar depends on the battle state. Case 1 counts down over waitTime ticks,
            // case 2 over a fixed 100 ticks, case 3 holds at savedTime out of 100, and any other
            // state shows the full image.
            switch (host.battle.state) {
                case 1: {
                    // The bar shrinks from full width to zero over waitTime ticks. In the last
                    // 50 ticks it is drawn only on even ticks, so it blinks.
                    if(host.stageIndex > host.battle.waitTime - 50){
                        if(host.stageIndex % 2 == 0) {
                            UiUtil.instance.drawImageClipped(g, this.timeImage, this.pipY, this.pipHeight, 0, 0,
                                    (host.battle.waitTime - host.stageIndex) * this.timeImage.getWidth() / host.battle.waitTime, this.timeImage.getHeight());
                        }
                    }else {


                        UiUtil.instance.drawImageClipped(g, this.timeImage, this.pipY, this.pipHeight, 0, 0,
                                (host.battle.waitTime - host.stageIndex) * this.timeImage.getWidth() / host.battle.waitTime, this.timeImage.getHeight());
                    }

                    break;
                }
                case 2: {
                    // Past tick 50 of the fixed 100 the bar blinks on even ticks. At stageIndex 60
                    // with a 60-px image, the bar is 24 px wide.
                    if(host.stageIndex > 50){
                        if(host.stageIndex % 2 == 0) {
                            UiUtil.instance.drawImageClipped(g, this.timeImage, this.pipY, this.pipHeight, 0, 0,
                                    (100 - host.stageIndex) * this.timeImage.getWidth() / 100, this.timeImage.getHeight());
                        }
                    }else {


                        UiUtil.instance.drawImageClipped(g, this.timeImage, this.pipY, this.pipHeight, 0, 0,
                                (100 - host.stageIndex) * this.timeImage.getWidth() / 100, this.timeImage.getHeight());
                    }
                    break;
                }

                case 3: {
                    UiUtil.instance.drawImageClipped(g, this.timeImage, this.pipY, this.pipHeight, 0, 0,
                            (100 - host.battle.savedTime) * this.timeImage.getWidth() / 100, this.timeImage.getHeight());

                    break;
                }

                default: {
                    g.drawImage(this.timeImage, this.pipY, this.pipHeight, 0);
                    break;
                }

            }
        } else if (host.level == 0) {
            drawCloudB(g, cloud2Type);
            drawCloudA(g, cloudType);
        }
        if (showPanel) {
            drawPanel(g);
        }
    }

    /**
     * Tests a box runner.width wide and a fixed 12 px tall, ending at posY, against every cell. It
     * returns true as soon as an overlapping cell's raw byte equals one of the passableTiles ids,
     * and false if none does. Each call costs rows times columns rectangle tests.
     */
    public final boolean collidesWithTile(Runner runner) {
        int runnerType = runner.variant;
        int playerHeight = 12;
        int playerX = runner.posX;
        int playerY = runner.posY - playerHeight;

        int rows = tileMap.length;
        int cols = tileMap[0].length;

        switch (runnerType) {
            default:
                for (int row = 0; row < rows; row++) {
                    int tileY = row * tileSize;
                    for (int col = 0; col < cols; col++) {
                        int tileX = col * tileSize;
                        if (UiUtil.instance.rectsIntersect(playerX, playerY, runner.width, playerHeight, tileX, tileY, tileSize, tileSize)) {
                            for (int t = 0; t < passableTiles.length; t++) {
                                if (tileMap[row][col] == passableTiles[t]) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Draws the player's attackPower pips rightward from x 48, and the battle data's spriteIndex
     * pips leftward from x 124 (then 118, 112, and so on), all 6 px apart at y + 1.
     */
    private final void drawEnergyPips(Graphics g, int x, int y, int count) {
        int cellWidth = 5;
        int cellHeight = 5;
        y = y + 1;

        for (int i = 0; i < host.player.attackPower; i++) {
            int offsetX = 48 + i * (cellWidth + 1);
            int offsetY = y;
            // Alternates the 5-px source frame every two ticks: stageIndex 0 and 1 use frame 0,
            // while 2 and 3 use frame 1, which starts at source x 5.
            int frameIndex = (host.stageIndex / 2) % 2;
            UiUtil.instance.drawImageClipped(g,energyImage,offsetX,offsetY,cellWidth * frameIndex,0 ,cellWidth, cellHeight);
        }


        for (int j = 0; j < host.battle.battleData.spriteIndex; ++j) {
            int offsetX = 130 - (j + 1) * (cellWidth + 1);
            int offsetY = y;
            int frameIndex = (host.stageIndex / 2) % 2;
            UiUtil.instance.drawImageClipped(g, energyImage, offsetX, offsetY, cellWidth * frameIndex, 0, cellWidth, cellHeight);
        }

    }

    /**
     * Slot i is drawn at x 36 + 18i on the top row, from source column 16i. Source row 0 is the
     * normal look and row 17 the highlighted one.
     */
    public final void drawCharms(Graphics g) {

        for (int i = 0; i < 6; i++) {
            if (charmCounts[i] > 0) {
                // Highlights the charm at the item cursor during states 1 and 2. It drops out every
                // 4th tick unless frozen, which makes it flash.
                if ((host.battle.state == 1 || host.battle.state == 2) & host.player.itemCursor == i & (host.stageIndex % 4 != 0 | host.frozen)) {
                    UiUtil.instance.drawImageClipped(g, propImage, 36 + i * 18, 0, (16 * i), 17, 16, 17);
                } else {
                    UiUtil.instance.drawImageClipped(g, propImage, 36 + i * 18, 0, (16 * i), 0, 16, 17);
                }
            }
        }

    }


    private final void drawDigit(Graphics g, int x, int y, int digit) {
        int digitWidth = 7;
        int digitHeight = 7;
        int sourceX = digit * digitWidth;
        int sourceY = 0;
        UiUtil.instance.drawImageClipped(g, this.numberImage, x, y, sourceX, sourceY, digitWidth, digitHeight);
    }

    /**
     * Splits the value least significant digit first into a fixed number of slots, then draws the
     * most significant first, 6 px apart. With two slots, 7 shows as 07, 0 as 00, and 123 keeps
     * only its low digits, 23.
     */
    private void drawNumber(Graphics g, int value, int maxDigits, int x, int y) {
        int[] digits = new int[maxDigits];
        int count = 0;

        int fillIdx;
        for (fillIdx = digits.length - 1; fillIdx >= 0; --fillIdx) {
            digits[fillIdx] = 0;
        }

        while (value != 0 && count < digits.length) {
            digits[count++] = value % 10;
            value /= 10;
        }

        for (fillIdx = digits.length - 1; fillIdx >= 0; --fillIdx) {
            // The 7-px glyphs are placed 6 px apart, so neighbouring digits overlap by one pixel.
            drawDigit(g, x + (digits.length - 1 - fillIdx) * 6, y, digits[fillIdx]);
        }
    }

    /**
     * At the start, cloudX and cloudWidth are both 0, so the first call falls in the window and
     * picks the first position. cloudY is drawn from cloudHeight + 18 up to 18 px above the map's
     * bottom.
     */
    private void drawCloudA(Graphics g, int i) {
        // cloudX moves in steps of 2. A new height and type are picked once per pass, on the step
        // that reaches one width left of the map.
        if (cloudX > -cloudWidth - 2 && cloudX <= -cloudWidth) {
            cloudY = UiUtil.instance.randomInRange(cloudHeight + 18, tileMap.length * 16 - 18);
            cloudType = UiUtil.instance.randomInRange(0, 1);
        }
        if (!host.frozen) {
            cloudX += 2;
            // Every 30 unfrozen ticks the vertical drift is re-rolled as 3 minus randomInRange(2,
            // 4), so a roll of 2 gives +1 and a roll of 4 gives -1. cloudY then moves by that
            // amount every tick.
            if (++ticks % 30 == 0) {
                cloudDrift = 3 - UiUtil.instance.randomInRange(2, 4);
            }
            cloudY += cloudDrift;
        }

        // Type 0 takes a 24-px slice at source x 55, and type 1 takes the 55-px slice at source x
        // 0. Both are drawn so that their bottom sits at cloudY on screen, offset by the drift.
        switch (i) {
            case 0:
                cloudWidth = 24;
                cloudHeight = 93;
                UiUtil.instance.drawImageClipped(g, cloudImage, host.mapView.screenX(cloudX), host.mapView.screenY(cloudY) - cloudHeight + cloudDrift, 55, 0, cloudWidth, cloudHeight);

                break;
            case 1:
                cloudWidth = 55;
                cloudHeight = 93;
                UiUtil.instance.drawImageClipped(g, cloudImage, host.mapView.screenX(cloudX), host.mapView.screenY(cloudY) - cloudHeight + cloudDrift, 0, 0, cloudWidth, cloudHeight);
                break;
        }
        // After passing the map's right edge the cloud restarts two widths to the left. For width
        // 55 it restarts at -110 and, moving 2 px a tick, reaches -56, inside the re-pick window,
        // 27 ticks later.
        if (cloudX > tileMap[0].length * 16) {
            cloudX = -cloudWidth * 2;
        }
    }

    /**
     * Works the same way as drawCloudA but uses only the cloud2 fields, frameCount and cloudBob,
     * so the two clouds move and re-roll independently.
     */
    private void drawCloudB(Graphics g, int i) {
        if (cloud2X > -cloud2Width - 2 && cloud2X <= -cloud2Width) {
            cloud2Y = UiUtil.instance.randomInRange(cloud2Height + 18, tileMap.length * 16 - 18);
            cloud2Type = UiUtil.instance.randomInRange(0, 1);
        }
        if (!host.frozen) {
            cloud2X += 2;
            if (++frameCount % 30 == 0) {
                cloudBob = 3 - UiUtil.instance.randomInRange(2, 4);
            }
            cloud2Y += cloudBob;
        }

        switch (i) {
            case 0:
                cloud2Width = 24;
                cloud2Height = 93;
                UiUtil.instance.drawImageClipped(g, cloudImage, host.mapView.screenX(cloud2X), host.mapView.screenY(cloud2Y) - cloud2Height + cloudBob, 55, 0, cloud2Width, cloud2Height);

                break;
            case 1:
                cloud2Width = 55;
                cloud2Height = 93;
                UiUtil.instance.drawImageClipped(g, cloudImage, host.mapView.screenX(cloud2X), host.mapView.screenY(cloud2Y) - cloud2Height + cloudBob, 0, 0, cloud2Width, cloud2Height);
                break;
        }
        if (cloud2X > tileMap[0].length * 16) {
            cloud2X = -cloud2Width * 2;
        }
    }

    private void drawPanel(Graphics g) {

        // Centres the panel image on a fixed 176 by 204 area rather than on host.screenWidth and
        // host.screenHeight.
        int startY = (204 - menuBackImage.getHeight()) / 2;
        int startX = (176 - menuBackImage.getWidth()) / 2;
        g.drawImage(menuBackImage, startX, startY, 0);
        int flash = 0;

        animTick++;

        g.setColor(0x000000);
        if(animTick % 6 > 2)flash = 3;
        if(panelPage == 0){


            g.setColor(0x000000);
            // The first row's y centres a block of four lines: four font heights plus three 2-px
            // gaps equals 4 * height + 6. With a 100-px image and a 12-px font, that is startY +
            // 23. Each later row adds one font height plus 2.
            g.drawString("生命值", startX + 10, startY + (menuBackImage.getHeight() - UiUtil.instance.defaultFont.getHeight() * 4 - 6) / 2, 0);
            // Values are right-aligned by subtracting the width of a sample string from the
            // panel's right edge minus 10, so a value wider than the sample extends past that
            // edge.
            g.drawString(host.player.health + "", startX + menuBackImage.getWidth() - UiUtil.instance.defaultFont.stringWidth("12") - 10, startY + (menuBackImage.getHeight() - UiUtil.instance.defaultFont.getHeight() * 4 - 6) / 2, 0);

            g.drawString("魔术叶", startX + 10, startY + (menuBackImage.getHeight() - UiUtil.instance.defaultFont.getHeight() * 4 - 6) / 2 + UiUtil.instance.defaultFont.getHeight() + 2, 0);
            g.drawString(charmCounts[0] + "", startX + menuBackImage.getWidth() - UiUtil.instance.defaultFont.stringWidth("1") - 10, startY + (menuBackImage.getHeight() - UiUtil.instance.defaultFont.getHeight() * 4 - 6) / 2 + UiUtil.instance.defaultFont.getHeight() + 2, 0);

            g.drawString("魔术铃", startX + 10, startY + (menuBackImage.getHeight() - UiUtil.instance.defaultFont.getHeight() * 4 - 6) / 2 + (UiUtil.instance.defaultFont.getHeight() + 2) * 2, 0);
            g.drawString(charmCounts[1] + "", startX + menuBackImage.getWidth() - UiUtil.instance.defaultFont.stringWidth("1") - 10, startY + (menuBackImage.getHeight() - UiUtil.instance.defaultFont.getHeight() * 4 - 6) / 2 + (UiUtil.instance.defaultFont.getHeight() + 2) * 2, 0);


            g.drawString("二十秒看牌器", startX + 10, startY + (menuBackImage.getHeight() - UiUtil.instance.defaultFont.getHeight() * 4 - 6) / 2 + (UiUtil.instance.defaultFont.getHeight() + 2) * 3, 0);
            g.drawString(charmCounts[2] + ">", startX + menuBackImage.getWidth() - UiUtil.instance.defaultFont.stringWidth("1") - 10, startY + (menuBackImage.getHeight() - UiUtil.instance.defaultFont.getHeight() * 4 - 6) / 2 + (UiUtil.instance.defaultFont.getHeight() + 2) * 3, 0);


        }else if(panelPage == 1){

            g.setColor(0x000000);

            // Page 1 lists charm slots 3 to 5, while page 0 lists the player's health and slots 0
            // to 2.
            g.drawString("<香焦", startX + 10, startY + (menuBackImage.getHeight() - UiUtil.instance.defaultFont.getHeight() * 4 - 6) / 2, 0);
            g.drawString(charmCounts[3] + "", startX + menuBackImage.getWidth() - UiUtil.instance.defaultFont.stringWidth("3") - 10, startY + (menuBackImage.getHeight() - UiUtil.instance.defaultFont.getHeight() * 4 - 6) / 2, 0);

            g.drawString("血条", startX + 10, startY + (menuBackImage.getHeight() - UiUtil.instance.defaultFont.getHeight() * 4 - 6) / 2 + UiUtil.instance.defaultFont.getHeight() + 2, 0);
            g.drawString(charmCounts[4] + "", startX + menuBackImage.getWidth() - UiUtil.instance.defaultFont.stringWidth("1") - 10, startY + (menuBackImage.getHeight() - UiUtil.instance.defaultFont.getHeight() * 4 - 6) / 2 + UiUtil.instance.defaultFont.getHeight() + 2, 0);

            g.drawString("无限时看牌器", startX + 10, startY + (menuBackImage.getHeight() - UiUtil.instance.defaultFont.getHeight() * 4 - 6) / 2 + (UiUtil.instance.defaultFont.getHeight() + 2) * 2, 0);
            g.drawString(charmCounts[5] + "", startX + menuBackImage.getWidth() - UiUtil.instance.defaultFont.stringWidth("1") - 10, startY + (menuBackImage.getHeight() - UiUtil.instance.defaultFont.getHeight() * 4 - 6) / 2 + (UiUtil.instance.defaultFont.getHeight() + 2) * 2, 0);


        }
    }



}
