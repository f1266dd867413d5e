/*
 * Represents the objects placed on a map (human figures, guards, boxes, props, traps, search
 * spots, fish and falling snow) as one Sprite whose type selects both its size and its behaviour.
 * paint is the per-frame entry point: for each type it runs that type's logic, such as player
 * collision, the guard and trap cycles, the prop rise or the snow motion, and then draws from a
 * shared image sheet or a camera tile. Drawing puts the top at screenY(posY) - height, so posY is
 * the bottom edge. The sheets are static, loaded once by loadImages and dropped by releaseImages.
 * Beyond the Sprite state, save and load carry only triggered and pick.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.graphics.UiUtil;

public class Marker extends Sprite
{

    public static final int TYPE_HUMAN_1 = 1;
    public static final int TYPE_HUMAN_2 = 2;
    public static final int TYPE_HUMAN_3 = 3;
    public static final int TYPE_HUMAN_4 = 4;
    public static final int TYPE_HUMAN_5 = 5;
    public static final int TYPE_FISH = 13;
    public static final int TYPE_SNOW = 14;
    public static final int TYPE_GUARD = 6;
    public static final int TYPE_BOX = 7;
    public static final int TYPE_PROP = 8;
    public static final int TYPE_TRAP = 9;
    public static final int TYPE_SEARCH_SPOT = 10;
    public static final int TYPE_TRAP_2 = 11;
    /**
     * Set once a box or search spot has been touched, so its reward or message happens once; a
     * triggered box also draws from its second image column.
     */
    private boolean triggered;
    /**
     * Scratch value for the flake being filled or drawn; it carries nothing between calls.
     */
    private int snowType = 0;
    /**
     * Prop index 0..5 for a TYPE_PROP marker; it survives save and load.
     */
    private int pick;
    public static Image snowImage;
    public static Image humanImage;
    public static Image fishImage;
    public static Image boxImage;
    public static Image propImage;
    public static Image trapImage;
    /**
     * Flakes as [row][column][x, y, image column]; only indices 0..3 of the first two dimensions
     * are used, giving 16 flakes.
     */
    int[][][] snow;
    /**
     * Direction for animate: 2 means rising, 1 means falling; a new marker starts rising.
     */
    byte phase = 2;

    /**
     * Sets no type or size, so a marker built this way gets its state only through load.
     */
    public Marker()
    {
    }

    public Marker(int x, int y, int type)
    {
        activate();
        posX = x;
        posY = y;
        this.type = type;
        switch (type)
        {
            case TYPE_HUMAN_1:
                width = 18;
                height = 27;
                break;
            case TYPE_HUMAN_2:
                width = 18;
                height = 27;
                break;
            case TYPE_HUMAN_3:
                width = 19;
                height = 27;
                break;
            case TYPE_HUMAN_4:
                width = 15;
                height = 27;
                break;
            case TYPE_HUMAN_5:
                width = 17;
                height = 27;
                break;
            case TYPE_GUARD:
                width = 16;
                height = 16;
                break;
            case TYPE_BOX:
                width = 16;
                height = 16;
                triggered = false;
                break;
            case TYPE_PROP:
                width = 16;
                height = 16;
                // The unsigned shift clears the sign bit, so pick is always 0..5. It indexes the
                // prop column, the dialog (11 + pick) and charmCounts[pick].
                pick = (new Random().nextInt() >>> 1) % 6;
                // Counts the prop's rise steps in spawnPickup, from 0 up to 3, and becomes -1 once
                // the prop has been granted.
                stage = 0;
                break;
            case TYPE_TRAP:
            case TYPE_TRAP_2:
                width = 16;
                height = 16;
                // Traps start armed at stage 1; interact then runs stages 1 to 5 and returns to 1.
                stage = 1;
                break;
            case TYPE_SEARCH_SPOT:
                width = 16;
                height = 16;
                triggered = false;
                break;
            case TYPE_FISH:
                // A random start frame keeps neighbouring fish out of step.
                frame = UiUtil.instance.randomInRange(0, 20);
                width = 16;
                height = 51;
                break;
            case TYPE_SNOW:
                snow = new int[5][5][3];
                width = 23;
                height = 45;
                fillSnow();
                break;
        }
    }

    /**
     * Gives each of the 16 flakes a start x of (i + 1) * (j + 1) * 20, so i = 1, j = 2 starts at
     * 120 and i = 3, j = 3 at 320, plus a y of minus a random amount and a random image column.
     */
    private void fillSnow()
    {
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                snow[i][j][0] = (i + 1) * (j + 1) * 10 * 2;
                snow[i][j][1] = 0 - UiUtil.instance.randomInRange(0, 204);
                // paint draws only columns 0..3; any other value leaves that flake undrawn.
                snowType = UiUtil.instance.randomInRange(0, 4);
                snow[i][j][2] = snowType;
            }
        }
    }

    /**
     * Each image is loaded only while its field is null, so repeated calls reuse the shared
     * images.
     */
    public static void loadImages()
    {
        if (snowImage == null)
        {
            snowImage = UiUtil.instance.loadImage("/images/snowSmall.png");
        }

        if (humanImage == null)
        {
            humanImage = UiUtil.instance.loadImage("/images/human.png");
        }

        if (fishImage == null)
        {
            fishImage = UiUtil.instance.loadImage("/images/fish.png");
        }

        if (boxImage == null)
        {
            boxImage = UiUtil.instance.loadImage("/images/box.png");
        }

        if (propImage == null)
        {
            propImage = UiUtil.instance.loadImage("/images/prop.png");
        }

        if (trapImage == null)
        {
            trapImage = UiUtil.instance.loadImage("/images/trap.png");
        }
    }

    /**
     * Clearing the static references lets the images be collected; the next loadImages call loads
     * them again.
     */
    public static void releaseImages()
    {
        if (snowImage != null)
        {
            snowImage = null;
        }

        if (humanImage != null)
        {
            humanImage = null;
        }

        if (fishImage != null)
        {
            fishImage = null;
        }

        if (boxImage != null)
        {
            boxImage = null;
        }

        if (propImage != null)
        {
            propImage = null;
        }

        if (trapImage != null)
        {
            trapImage = null;
        }
    }

    /**
     * Writes the Sprite state, then triggered and pick, which load reads back in that order.
     */
    public final void save (DataOutputStream dos)
    {
        super.save(dos);
        try
        {
            dos.writeBoolean(triggered);
            dos.writeInt(pick);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * snow and phase are not restored, so the snow is rebuilt on the next paint and a guard's
     * animation starts rising again.
     */
    public final void load (DataInputStream dis)
    {
        super.load(dis);
        try
        {
            triggered = dis.readBoolean();
            pick = dis.readInt();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g)
    {
        switch (type)
        {
            // The five human cells sit side by side in human.png: type 1 at x 0 (18 wide), type 3
            // at 18 (19 wide), type 4 at 37 (15), type 5 at 52 (17) and type 2 at 69, each
            // starting where the last ends, e.g. 18 + 19 = 37.
            case TYPE_HUMAN_1:
                checkCollision(game.player);
                UiUtil.instance.drawImageClipped(g, humanImage, camera.screenX(posX), camera.screenY(posY) - height, 0, 0, width, height);
                break;
            case TYPE_HUMAN_2:
                checkCollision(game.player);
                UiUtil.instance.drawImageClipped(g, humanImage, camera.screenX(posX), camera.screenY(posY) - height, 69, 0, width, height);
                break;
            case TYPE_HUMAN_3:
                checkCollision(game.player);
                UiUtil.instance.drawImageClipped(g, humanImage, camera.screenX(posX), camera.screenY(posY) - height, 18, 0, width, height);
                break;
            case TYPE_HUMAN_4:
                checkCollision(game.player);
                UiUtil.instance.drawImageClipped(g, humanImage, camera.screenX(posX), camera.screenY(posY) - height, 37, 0, width, height);
                break;
            case TYPE_HUMAN_5:
                checkCollision(game.player);
                UiUtil.instance.drawImageClipped(g, humanImage, camera.screenX(posX), camera.screenY(posY) - height, 52, 0, width, height);
                break;
            case TYPE_GUARD:
                // Guards are drawn and act only on levels 3, 5 and 7; on any other level they do
                // nothing.
                switch (game.level)
                {
                    case 7:
                        if (camera.isVisible(this))
                        {
                            // With frame between 0 and 29, frame / 15 is 0 or 1, choosing tile 12
                            // for frames 0..14 and tile 11 for 15..29.
                            g.drawImage(camera.tileImages[12 - frame / 15], camera.screenX(posX), camera.screenY(posY) - height, 0);
                            // Interaction and animation run only while the guard is visible, so an
                            // off-screen guard neither hurts nor moves on.
                            interact(game.player);
                            animate(29);
                        }
                        break;
                    case 3:
                    case 5:
                        if (camera.isVisible(this))
                        {
                            // (frame / 15) * 10 is 0 or 10, so the tile is 19 for frames 0..14 and
                            // 9 for frames 15..29.
                            g.drawImage(camera.tileImages[19 - frame / 15 * 10], camera.screenX(posX), camera.screenY(posY) - height, 0);
                            interact(game.player);
                            animate(29);
                        }
                        break;
                }
                break;
            case TYPE_BOX:
                checkCollision(game.player);
                if (triggered)
                {
                    // The triggered image starts one cell over, at x = width (16).
                    UiUtil.instance.drawImageClipped(g, boxImage, camera.screenX(posX), camera.screenY(posY) - height, width, 0, width, height);
                }
                else
                {
                    UiUtil.instance.drawImageClipped(g, boxImage, camera.screenX(posX), camera.screenY(posY) - height, 0, 0, width, height);
                }
                break;
            case TYPE_PROP:
                spawnPickup();
                // Source x is pick * width (pick 2 gives 32) and source y is frame * height, with
                // spawnPickup toggling frame between 0 and 1.
                UiUtil.instance.drawImageClipped(g, propImage, camera.screenX(posX), camera.screenY(posY) - height, pick * width, frame * height, width, height);
                break;
            case TYPE_TRAP:
            case TYPE_TRAP_2:
                // interact runs only while visible, so an off-screen trap's stage cycle pauses
                // until it comes back into view.
                if (camera.isVisible(this))
                {
                    interact(game.player);
                    if (type == TYPE_TRAP)
                    {
                        // TYPE_TRAP draws nothing at stage 1; stages 2..4 give tiles 15, 23 and 31
                        // from stage * 8 - 1, and stage 5 also uses tile 31.
                        if (stage == 5)
                        {
                            g.drawImage(camera.tileImages[31], camera.screenX(posX), camera.screenY(posY) - height, 0);
                        }
                        else if (stage > 1)
                        {
                            g.drawImage(camera.tileImages[stage * 8 - 1], camera.screenX(posX), camera.screenY(posY) - height, 0);
                        }
                    }
                    else
                    {
                        // TYPE_TRAP_2 shows tile 19 at stage 1, trap.png columns at x 0, 16 and 32
                        // for stages 2..4, and nothing at stage 5.
                        if (stage == 1)
                        {
                            g.drawImage(camera.tileImages[19], camera.screenX(posX), camera.screenY(posY) - height, 0);
                        }
                        else if (stage != 5)
                        {
                            UiUtil.instance.drawImageClipped(g, trapImage, camera.screenX(posX), camera.screenY(posY) - height, (stage - 2) * width, 0, width, height);
                        }
                    }
                }
                break;
            case TYPE_SEARCH_SPOT:
                // Level 4 and unlisted levels neither draw a search spot nor let it be searched.
                switch (game.level)
                {
                    case 1:
                    case 0:
                        if (camera.isVisible(this))
                        {
                            g.drawImage(camera.tileImages[30], camera.screenX(posX), camera.screenY(posY) - height, 0);
                            checkCollision(game.player);
                        }
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 2:
                        if (camera.isVisible(this))
                        {
                            g.drawImage(camera.tileImages[34], camera.screenX(posX), camera.screenY(posY) - height, 0);
                            checkCollision(game.player);
                        }
                        break;
                    case 3:
                    case 5:
                        if (camera.isVisible(this))
                        {
                            g.drawImage(camera.tileImages[11], camera.screenX(posX), camera.screenY(posY) - height, 0);
                            checkCollision(game.player);
                        }
                        break;
                }
                break;
            case TYPE_FISH:
                // Dividing frame by 2 keeps each fish column for two frames: frames 6 and 7 both
                // draw the column at x 48.
                checkFrames(19);
                UiUtil.instance.drawImageClipped(g, fishImage, camera.screenX(posX), camera.screenY(posY) - height, width * (frame / 2), 0, width, height);
                break;
            case TYPE_SNOW:
                // snow is not saved, so a marker restored by load reaches here with snow null and
                // gets fresh flakes.
                if (snow == null)
                {
                    snow = new int[5][5][3];
                    width = 23;
                    height = 45;
                    fillSnow();
                }

                // While the game is frozen the flakes stay in place but are still drawn below.
                if (!game.frozen)
                {
                    for (int i = 0; i < 4; i++)
                    {
                        for (int j = 0; j < 4; j++)
                        {
                            // Each step moves a flake 16 left and 16 down; it goes back to y 0
                            // when randomInRange(0, 6) returns 2, or once y - height passes 166,
                            // that is y above 211 with height 45.
                            snow[i][j][0] -= 16;
                            snow[i][j][1] += 16;
                            if (UiUtil.instance.randomInRange(0, 6) == 2)
                            {
                                snow[i][j][1] = 0;
                            }

                            if (snow[i][j][1] - height > 166)
                            {
                                snow[i][j][1] = 0;
                            }

                            // A flake moved left of 0 re-enters at x 176.
                            if (snow[i][j][0] < 0)
                            {
                                snow[i][j][0] = 176;
                            }
                        }
                    }
                }

                for (int i = 0; i < 4; i++)
                {
                    for (int j = 0; j < 4; j++)
                    {
                        // x is a map coordinate passed through the camera, while y is used as a
                        // screen coordinate as it stands; a screenX result of -30 is wrapped to
                        // 146.
                        int x = camera.screenX(snow[i][j][0]);
                        snowType = snow[i][j][2];

                        // wrap flakes that scrolled off the left edge
                        while (x < 0)
                        {
                            x += 176;
                        }

                        // Image column n of snowSmall.png starts at n * width, so type 2 draws
                        // from x 46.
                        switch (snowType)
                        {
                            case 0:
                                UiUtil.instance.drawImageClipped(g, snowImage, x, snow[i][j][1], 0, 0, width, height);
                                break;
                            case 1:
                                UiUtil.instance.drawImageClipped(g, snowImage, x, snow[i][j][1], width, 0, width, height);
                                break;
                            case 2:
                                UiUtil.instance.drawImageClipped(g, snowImage, x, snow[i][j][1], width * 2, 0, width, height);
                                break;
                            case 3:
                                UiUtil.instance.drawImageClipped(g, snowImage, x, snow[i][j][1], width * 3, 0, width, height);
                                break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Moves frame back and forth between 0 and end: while rising it calls nextFrame until frame
     * reaches end, then steps back one and falls; while falling it decrements to 0, then calls
     * nextFrame and rises again.
     */
    public final void animate(int end)
    {
        switch (phase)
        {
            case 1:
                if (frame <= 0)
                {
                    nextFrame();
                    phase = 2;
                }
                else frame--;
                break;
            case 2:
                if (frame >= end)
                {
                    frame--;
                    phase = 1;
                }
                else nextFrame();
                break;
        }
    }

    /**
     * Runs the prop reveal on each paint. While stage is not -1, frame toggles between 0 and 1,
     * and unless the game is frozen the prop rises 2 pixels per call for stages 0..2 (6 pixels in
     * all). At stage 3 it shows dialog 11 + pick, sets that charm count to 1 and sets stage to -1.
     * The next unfrozen call then deactivates the marker; while frozen, only frame toggles.
     * Example: pick 4 shows dialog 15 and sets charmCounts[4].
     */
    private final void spawnPickup()
    {
        if (game.frozen || stage != -1)
        {
            if (frame == 0)
            {
                frame++;
            }
            else frame = 0;
            if (!game.frozen)
            {
                if (stage < 3)
                {
                    posY -= 2;
                    stage++;
                }
                else
                {
                    game.showDialog((byte) (11 + pick));
                    game.mapView.charmCounts[pick] = 1;
                    stage = -1;
                }
            }
        }
        else
        {
            active = false;
        }
    }

    private final void interact(Runner p)
    {
        switch (type)
        {
            case TYPE_GUARD:
                if (p.active && p.health > 0)
                {
                    // A guard hurts only in the part of its cycle where frame exceeds 10, and
                    // never while the player is invincible.
                    if (frame > 10)
                    {
                        if (p.invincibleTimer > 0)
                        {
                            return;
                        }
                        // The guard box leaves out its top 4 pixels; the player box is inset 4 on
                        // each side and covers the 12 pixels above posY.
                        if (UiUtil.instance.rectsIntersect(posX, posY - height + 4, width, height - 4, p.posX + 4, p.posY - 12, p.width - 8, 12))
                        {
                            p.takeDamage(2);
                            // After the 2 damage, a player at health 0 or below starts the ending,
                            // with an explosion at the player's position.
                            if (game.player.health <= 0)
                            {
                                game.startEnding();
                                game.items.addExplode(game.player.posX, game.player.posY);
                            }
                        }
                    }
                }
                break;
            case TYPE_TRAP:
            case TYPE_TRAP_2:
                // A TRAP_2 blocks the player in every stage unless game.state is 7 or the player
                // is invincible. For variants 3 and 4 the player's full height, inset 5 on each
                // side, is tested; otherwise only a 2-pixel strip 4 pixels above posY.
                if (type == TYPE_TRAP_2 && game.state != 7 && p.invincibleTimer <= 0)
                {
                    if (p.variant == 4 || p.variant == 3)
                    {
                        if (UiUtil.instance.rectsIntersect(posX, posY - height, width, height, p.posX + 5, p.posY - p.height, p.width - 10, p.height))
                        {
                            p.blocked = true;
                        }
                    }
                    else
                    {
                        if (UiUtil.instance.rectsIntersect(posX, posY - height, width, height, p.posX, p.posY - 4, p.width, 2))
                        {
                            p.blocked = true;
                        }
                    }
                }
                // Stage 1 waits for the feet strip; stage 2 advances on the 6th call from frame 0;
                // stage 3 lasts one call; stage 4 moves to 5 and kills a player still on the trap;
                // stage 5 re-arms after 21 calls.
                switch (stage)
                {
                    case 1:
                        // The feet strip spans the player's width inset 5 on each side, 2 pixels
                        // tall and 4 pixels above posY; it only springs during STATE_GAME and
                        // while the player is not invincible.
                        if (UiUtil.instance.rectsIntersect(posX, posY - height, width, height, p.posX + 5, p.posY - 4, p.width - 10, 2) && p.invincibleTimer <= 0 && game.state == GameCanvas.STATE_GAME)
                        {
                            stage++;
                        }
                        break;
                    case 2:
                        frame++;
                        if (frame > 5)
                        {
                            frame = 0;
                            stage++;
                        }
                        break;
                    case 3:
                        stage++;
                        break;
                    case 4:
                        stage++;
                        if (UiUtil.instance.rectsIntersect(posX, posY - height, width, height, p.posX + 5, p.posY - 4, p.width - 10, 2))
                        {
                            game.startEnding();
                            game.player.deactivate();
                            game.items.addExplode(game.player.posX, game.player.posY);
                        }
                        break;
                    case 5:
                        frame++;
                        if (frame > 20)
                        {
                            frame = 0;
                            stage = 1;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Treats the marker as solid against the player and, once flagExtra is set, fires its touch
     * action. The player's variant picks a probe: 1 is a 4-wide strip at posX + 4, 2 a 4-wide
     * strip at the right edge minus 8, and 3 a 6-high strip near the bottom. Inactive players,
     * players with no health and variant 4 are skipped.
     */
    public final void checkCollision(Runner p)
    {
        if (!p.active || !(p.health > 0 & p.variant != 4))
        {
            return;
        }

        int x = 0;
        // These locals hide the marker's own width and height, which below are read through this.
        int width = 0;
        int y = 0;
        int height = 0;
        
        switch (p.variant)
        {
            case 1:
                x = p.posX + 4;
                width = 4;
                y = p.posY - 7;
                height = 7;
                break;
            case 2:
                x = p.posX + p.width - 8;
                width = 4;
                y = p.posY - 7;
                height = 7;
                break;
            case 3:
                x = p.posX + 4;
                width = p.width - 8;
                y = p.posY - 8;
                height = 6;
                break;
        }

        // As for guards, the marker's box leaves out its top 4 pixels.
        if (UiUtil.instance.rectsIntersect(posX, posY - this.height + 4, this.width, this.height - 4, x, y, width, height))
        {
            // Push-out example with the marker at posX 100 and width 16: variant 1 puts the player
            // at 112, variant 2 puts the player's right edge at 104, and variant 3 sets the
            // player's posY to the marker's posY + 8.
            p.type = Runner.STATE_STAND;
            switch (p.variant)
            {
                case 1:
                    p.posX = posX + this.width - 4;
                    break;
                case 2:
                    p.posX = posX + 4 - p.width;
                    break;
                case 3:
                    p.posY = posY + 8;
                    break;
            }

            // Without flagExtra the marker still blocks, but shows no dialog and gives nothing.
            if (!game.flagExtra)
                return;

            switch (type)
            {
                case TYPE_HUMAN_1:
                    game.showDialog(DialogScene.SCENE_GRANDFATHER_LINES);
                    break;
                case TYPE_HUMAN_2:
                    game.showDialog(DialogScene.SCENE_GRANDMOTHER_LINES);
                    break;
                case TYPE_HUMAN_3:
                    game.showDialog(DialogScene.SCENE_FATHER_GIFT);
                    break;
                case TYPE_HUMAN_4:
                    game.showDialog(DialogScene.SCENE_BROTHER_LINES);
                    break;
                case TYPE_HUMAN_5:
                    game.showDialog(DialogScene.SCENE_SISTER_LATE);
                    break;
                case TYPE_BOX:
                    if (!triggered)
                    {
                        triggered = true;
                        // The prop appears 8 pixels above the box's bottom; triggered stops a
                        // second one.
                        game.markers.addMarker(posX, posY - 8, TYPE_PROP);
                    }
                    break;
                case TYPE_SEARCH_SPOT:
                    if (!triggered)
                    {
                        triggered = true;
                        // nextInt can be negative, but the remainder is 0 for about one value in
                        // three, so a search finds a prop about a third of the time; otherwise the
                        // nothing dialog shows.
                        if (new Random().nextInt() % 3 == 0)
                        {
                            game.markers.addMarker(posX, posY - 8, TYPE_PROP);
                        }
                        else
                        {
                            game.showDialog(DialogScene.SCENE_NOTHING);
                        }
                    }
                    break;
            }
        }
    }

}
