/*
 * Patrolling enemies that walk back and forth along a strip of the map, start a card battle when
 * they touch the runner, and play a defeat sequence once their health reaches zero. The
 * constructor sizes each kind, sets health to columns*rows and picks random turn points. On each
 * tick, update runs updateState, then attackPlayer and patrol, while paint picks the shared image
 * for the kind and advances the walk animation. Images are static and shared by all enemies, and
 * loadImagesForLevel swaps them for each level. Stage 1 means alive and patrolling, and stage 2 is
 * the dying animation driven by updateState, after which the enemy deactivates.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.graphics.UiUtil;

public class Enemy extends Sprite
{
    public static final byte KIND_ONE   = 1;
    public static final byte KIND_TWO   = 2;
    public static final byte KIND_THREE = 3;
    public static final byte KIND_FOUR  = 4;
    public static final byte KIND_SEVEN = 7;
    public static final byte KIND_FIVE  = 5;
    public static final byte KIND_SIX   = 6;
    /**
     * Kind values are stored in type. KIND_NONE makes the constructor stop before any size, health
     * or bounds are set.
     */
    public static final int KIND_NONE = 0;
    
    /**
     * Pixels moved per patrol step. The constructor overrides this default for each kind, and
     * patrol doubles it while the runner is close.
     */
    public int speed = 4;
    public static Image enemy1Image;    
    public static Image enemy2Image;    
    public static Image enemy3Image;
    public static Image enemy4Image;
    public static Image enemy5Image;
    public static Image enemy6Image;
    public static Image enemy7Image;
    /**
     * Set by paint from the kind before each draw, and not saved.
     */
    public Image currentImage;
    
    public int health;
    public int maxHealth;
    public int spriteIndex = 1;

    /**
     * columns and rows also set health (columns*rows) and are passed to startBattle on contact.
     */
    public int columns;
    public int rows;
    /**
     * Patrol limits along the axis of movement. leftBound and rightBound are the outer limits, and
     * leftTarget and rightTarget are the randomly chosen turn points between them. For vertical
     * patrols they hold y values despite their names.
     */
    public int leftBound;
    public int rightBound;
    public int leftTarget;
    public int rightTarget;
    /**
     * Appended to game.expInfo when this enemy is removed on levels 1, 3 and 5.
     */
    public byte enemyIndex;

    /**
     * When true, the next patrol call skips its step and clears the flag. Not saved.
     */
    private boolean justTurned;
    
    public Enemy()
    {
    }

    /**
     * Writes the Sprite fields first, then ten ints and one byte. load must read them in exactly
     * this order and width, or every later field is misread. Errors are printed and swallowed, so
     * a failed save leaves a truncated stream.
     */
    public final void save(DataOutputStream out)
    {
        super.save(out);
        
        try
        {
            out.writeInt(health);
            out.writeInt(maxHealth);
            out.writeInt(leftBound);
            out.writeInt(rightBound);
            out.writeInt(leftTarget);
            out.writeInt(rightTarget);
            out.writeInt(speed);
            out.writeInt(columns);
            out.writeInt(rows);
            out.writeInt(spriteIndex);
            out.writeByte(enemyIndex);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Mirrors save field for field. If the stream ends early, the exception is printed and the
     * fields not yet read keep their previous values. justTurned, currentImage and the Sprite
     * phase are not restored.
     */
    public final void load(DataInputStream in)
    {
        super.load(in);

        try
        {
            health = in.readInt();
            maxHealth = in.readInt();
            leftBound = in.readInt();
            rightBound = in.readInt();
            leftTarget = in.readInt();
            rightTarget = in.readInt();
            speed = in.readInt();
            columns = in.readInt();
            rows = in.readInt();
            spriteIndex = in.readInt();
            enemyIndex = in.readByte();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Keeps the static image set matched to game.level. Each case drops the images that level does
     * not use and loads only those still null, so an image needed by consecutive levels is reused
     * rather than reloaded. For example, moving from level 0 to level 1 loads only enemy4. A level
     * outside 0 to 9 changes nothing. Every constructor calls this, and once the set is loaded a
     * call only clears fields and makes null checks.
     */
    public static void loadImagesForLevel()
    {
        switch (game.level)
        {
            case 0:
            {
                enemy4Image = null;
                enemy5Image = null;
                enemy6Image = null;
                enemy7Image = null;
                
                if (enemy1Image == null)
                {
                    enemy1Image = UiUtil.instance.loadImage("/images/enemy1.png");
                }
                if (enemy2Image == null)
                {
                    enemy2Image = UiUtil.instance.loadImage("/images/enemy2.png");
                }
                if (enemy3Image == null)
                {
                    enemy3Image = UiUtil.instance.loadImage("/images/enemy3.png");
                }
            }
            break;

            case 1:
            {
                enemy5Image = null;
                enemy6Image = null;
                enemy7Image = null;
                
                if (enemy1Image == null)
                {
                    enemy1Image = UiUtil.instance.loadImage("/images/enemy1.png");
                }
                if (enemy2Image == null)
                {
                    enemy2Image = UiUtil.instance.loadImage("/images/enemy2.png");
                }
                if (enemy3Image == null)
                {
                    enemy3Image = UiUtil.instance.loadImage("/images/enemy3.png");
                }
                if (enemy4Image == null)
                {
                    enemy4Image = UiUtil.instance.loadImage("/images/enemy4.png");
                }
            }
            break;

            case 2:
            {
                enemy2Image = null;
                enemy6Image = null;

                if (enemy1Image == null)
                {
                    enemy1Image = UiUtil.instance.loadImage("/images/enemy1.png");
                }
                if (enemy3Image == null)
                {
                    enemy3Image = UiUtil.instance.loadImage("/images/enemy3.png");
                }
                if (enemy4Image == null)
                {
                    enemy4Image = UiUtil.instance.loadImage("/images/enemy4.png");
                }
                if (enemy5Image == null)
                {
                    enemy5Image = UiUtil.instance.loadImage("/images/enemy5.png");
                }
                if (enemy7Image == null)
                {
                    enemy7Image = UiUtil.instance.loadImage("/images/enemy7.png");
                }
            }
            break;

            case 3:
            {
                enemy7Image = null;
                enemy5Image = null;
                
                if (enemy1Image == null)
                {
                    enemy1Image = UiUtil.instance.loadImage("/images/enemy1.png");
                }
                if (enemy2Image == null)
                {
                    enemy2Image = UiUtil.instance.loadImage("/images/enemy2.png");
                }
                if (enemy3Image == null)
                {
                    enemy3Image = UiUtil.instance.loadImage("/images/enemy3.png");
                }
                if (enemy6Image == null)
                {
                    enemy6Image = UiUtil.instance.loadImage("/images/enemy6.png");
                }
                if (enemy4Image == null)
                {
                    enemy4Image = UiUtil.instance.loadImage("/images/enemy4.png");
                }
            }
            break;

            case 4:
            {
                enemy2Image = null;
                enemy5Image = null;
                enemy6Image = null;

                if (enemy1Image == null)
                {
                    enemy1Image = UiUtil.instance.loadImage("/images/enemy1.png");
                }
                if (enemy3Image == null)
                {
                    enemy3Image = UiUtil.instance.loadImage("/images/enemy3.png");
                }
                if (enemy4Image == null)
                {
                    enemy4Image = UiUtil.instance.loadImage("/images/enemy4.png");
                }
                if (enemy7Image == null)
                {
                    enemy7Image = UiUtil.instance.loadImage("/images/enemy7.png");
                }
            }
            break;

            case 5:
            {
                enemy4Image = null;
                enemy5Image = null;

                if (enemy1Image == null)
                {
                    enemy1Image = UiUtil.instance.loadImage("/images/enemy1.png");
                }
                if (enemy2Image == null)
                {
                    enemy2Image = UiUtil.instance.loadImage("/images/enemy2.png");
                }
                if (enemy3Image == null)
                {
                    enemy3Image = UiUtil.instance.loadImage("/images/enemy3.png");
                }
                if (enemy6Image == null)
                {
                    enemy6Image = UiUtil.instance.loadImage("/images/enemy6.png");
                }
                if (enemy7Image == null)
                {
                    enemy7Image = UiUtil.instance.loadImage("/images/enemy7.png");
                }
            }
            break;

            case 6:
            {
                enemy5Image = null;
                enemy6Image = null;
                
                if (enemy1Image == null)
                {
                    enemy1Image = UiUtil.instance.loadImage("/images/enemy1.png");
                }
                if (enemy2Image == null)
                {
                    enemy2Image = UiUtil.instance.loadImage("/images/enemy2.png");
                }
                if (enemy3Image == null)
                {
                    enemy3Image = UiUtil.instance.loadImage("/images/enemy3.png");
                }
                if (enemy4Image == null)
                {
                    enemy4Image = UiUtil.instance.loadImage("/images/enemy4.png");
                }
                if (enemy7Image == null)
                {
                    enemy7Image = UiUtil.instance.loadImage("/images/enemy7.png");
                }
            }
            break;

            case 7:
            {
                enemy5Image = null;
                
                if (enemy1Image == null)
                {
                    enemy1Image = UiUtil.instance.loadImage("/images/enemy1.png");
                }
                if (enemy2Image == null)
                {
                    enemy2Image = UiUtil.instance.loadImage("/images/enemy2.png");
                }
                if (enemy3Image == null)
                {
                    enemy3Image = UiUtil.instance.loadImage("/images/enemy3.png");
                }
                if (enemy4Image == null)
                {
                    enemy4Image = UiUtil.instance.loadImage("/images/enemy4.png");
                }
                if (enemy6Image == null)
                {
                    enemy6Image = UiUtil.instance.loadImage("/images/enemy6.png");
                }
                if (enemy7Image == null)
                {
                    enemy7Image = UiUtil.instance.loadImage("/images/enemy7.png");
                }
            }
            break;

            case 8:
            {
                enemy2Image = null;
                enemy3Image = null;
                enemy4Image = null;
                enemy5Image = null;
                
                if (enemy1Image == null)
                {
                    enemy1Image = UiUtil.instance.loadImage("/images/enemy1.png");
                }
                if (enemy6Image == null)
                {
                    enemy6Image = UiUtil.instance.loadImage("/images/enemy6.png");
                }
                if (enemy7Image == null)
                {
                    enemy7Image = UiUtil.instance.loadImage("/images/enemy7.png");
                }
            }
            break;

            case 9:
            {
                enemy3Image = null;

                if (enemy1Image == null)
                {
                    enemy1Image = UiUtil.instance.loadImage("/images/enemy1.png");
                }
                if (enemy2Image == null)
                {
                    enemy2Image = UiUtil.instance.loadImage("/images/enemy2.png");
                }
                if (enemy4Image == null)
                {
                    enemy4Image = UiUtil.instance.loadImage("/images/enemy4.png");
                }
                if (enemy6Image == null)
                {
                    enemy6Image = UiUtil.instance.loadImage("/images/enemy6.png");
                }
                if (enemy7Image == null)
                {
                    enemy7Image = UiUtil.instance.loadImage("/images/enemy7.png");
                }
                if (enemy5Image == null)
                {
                    enemy5Image = UiUtil.instance.loadImage("/images/enemy5.png");
                }
            }
            break;
        }
    }

    /**
     * Drops every enemy image reference and asks the VM to run garbage collection so the memory
     * can be reclaimed. loadImagesForLevel must run again before an enemy is painted, because
     * paint draws from these static fields.
     */
    public static final void releaseImages()
    {
        if (enemy1Image != null)
        {
            enemy1Image = null;
        }
        if (enemy2Image != null)
        {
            enemy2Image = null;
        }
        if (enemy3Image != null)
        {
            enemy3Image = null;
        }
        if (enemy4Image != null)
        {
            enemy4Image = null;
        }
        if (enemy5Image != null)
        {
            enemy5Image = null;
        }
        if (enemy6Image != null)
        {
            enemy6Image = null;
        }
        if (enemy7Image != null)
        {
            enemy7Image = null;
        }
        if (enemy1Image != null)
        {
            enemy1Image = null;
        }
        
        System.gc();
    }

    /**
     * y is the fixed coordinate of the patrol line: the row for variants 1 and 2, or the column
     * for the others. left and right bound the patrol on the moving axis, and variant gives the
     * starting direction.
     */
    public Enemy(int y, int kind, int left, int right, int variant, byte index)
    {
        // Can run before any field is set because it depends only on game.level. Images already
        // present are kept.
        loadImagesForLevel();
        
        activate();
        
        posY = y;
        
        resetFrame();
        
        type = kind;

        enemyIndex = index;
        
        this.variant = variant;
                
        justTurned = false;

        // KIND_NONE returns here with width, height, health and the patrol bounds still at zero,
        // and with the enemy active.
        if (kind == KIND_NONE)
        {
            return;
        }
        
        switch (type)
        {
            case KIND_ONE:
                speed = 1;
                columns = 2;
                rows    = 3;
                width   = 16;
                height  = 25;
                health = 8;
                stage = 1;
                break;
                
            case KIND_TWO:
                speed = 1;
                columns = 2;
                rows    = 4;
                width   = 19;
                height  = 25;
                health = 30;
                break;

            case KIND_THREE:
                speed = 1;
                columns = 3;
                rows    = 4;
                width   = 16;
                height  = 18;
                health = 40;
                break;

            case KIND_FOUR:
                speed = 2;
                columns = 4;
                rows    = 4;
                width   = 24;
                height  = 24;
                health = 50;
                break;
                
            case KIND_FIVE:
                speed = 2;
                columns = 3;
                rows    = 6;
                width   = 22;
                height  = 29;
                health = 100;
                break;
            case KIND_SIX:
                speed = 2;
                columns = 4;
                rows    = 5;
                width   = 20;
                height  = 26;
                break;

            case KIND_SEVEN:
                speed = 2;
                columns = 4;
                rows    = 6;
                width   = 29;
                height  = 29;
                break;
        }

        // Health comes from the grid size for every kind that reaches this point, replacing any
        // value set in the switch. For example, KIND_FOUR gets 4*4 = 16 and KIND_SEVEN 4*6 = 24.
        // An unknown kind keeps columns and rows at 0, so it starts with health 0, which
        // updateState treats as defeated on its first call.
        health = columns*rows;
        stage = 1;
                
        leftBound  = left;
        // The right limit is pulled in by the sprite width so that posX, the left edge, keeps the
        // whole sprite inside right.
        rightBound = right - width;
        
        // The turn points split the range at its midpoint. With left 0, right 100 and width 20,
        // rightBound is 80 and the midpoint is 80 - 40 = 40, so leftTarget falls between 0 and 40
        // and rightTarget between 40 and 80.
        leftTarget = UiUtil.instance.randomInRange(leftBound, rightBound - (rightBound - leftBound) / 2);
        rightTarget = UiUtil.instance.randomInRange(rightBound - (rightBound - leftBound) / 2, rightBound);
        
        // variants 1 and 2 patrol horizontally, the others vertically
        if (this.variant == 1 || this.variant == 2)
        {
            posX = UiUtil.instance.randomInRange(leftTarget, rightTarget);
            posY = y;
        }
        else
        {
            // The vertical case uses the same targets as y values and places the enemy's x at the
            // y argument.
            posY = UiUtil.instance.randomInRange(leftTarget, rightTarget);
            posX = y;
        }

        // Fixed here as the cap used by addHealth.
        maxHealth = health;
    }

    /**
     * One movement step per update. While moving, the enemy tests a widened box around itself
     * against a box around the runner and moves at double speed when they meet. It turns only
     * after passing its target, so it can overshoot by up to one step (4 pixels for speed 2 near
     * the runner). Each turn picks a fresh target on the far half of the range, so the path length
     * varies.
     */
    private final void patrol()
    {
        if (justTurned)
        {
            justTurned = false;
        }
        else if (1 == stage)
        {
            int move = speed;

            // variant: 1 moves left, 2 right, 3 up, 4 down; speed doubles near the player
            switch (variant)
            {
                case 1:
                {
                    // The detection box is the enemy box widened by one width on each side, with
                    // height rows above posY. It is tested against the runner box widened to twice
                    // the runner's width. For an enemy at posX 50 with width 16, the box spans x
                    // 34 to 82.
                    if (UiUtil.instance.rectsIntersect(posX - width, posY - height,
                                                width*3, height, 
                                                game.player.posX - game.player.width/2,
                                                game.player.posY - game.player.height,
                                                game.player.width*2, game.player.height))
                    {
                        move = speed*2;
                    }

                    moveX(-move);

                    if (posX < leftTarget)
                    {
                        variant = 2;

                        rightTarget = UiUtil.instance.randomInRange(rightBound - (rightBound - leftBound) / 2, rightBound);
                    }
                }
                break;

                case 2:
                {
                    if (UiUtil.instance.rectsIntersect(posX - width, posY - height,
                                                width*3, height, 
                                                game.player.posX - game.player.width/2,
                                                game.player.posY - game.player.height,
                                                game.player.width*2, game.player.height))
                    {
                        move = speed*2;

                    }

                    moveX(move);
                    
                    if (posX > rightTarget)
                    {
                        variant = 1;

                        leftTarget = UiUtil.instance.randomInRange(leftBound, rightBound - (rightBound - leftBound) / 2);
                    }
                }
                break;

                case 3:
                {
                    // Vertical patrols use a tall box instead: three enemy heights starting from
                    // posY - 2*height, tested against a runner box twice the runner's height.
                    if (UiUtil.instance.rectsIntersect(posX - width, posY - height*2,
                                                width, height*3, 
                                                game.player.posX,
                                                game.player.posY - game.player.height - game.player.height/2,
                                                game.player.width, game.player.height*2))
                    {
                        move = speed*2;
                    }

                    moveY(-move);

                    // On the vertical axis, leftTarget acts as the upper turn point and
                    // rightTarget as the lower one, because variant 3 moves toward smaller y.
                    if (posY < leftTarget)
                    {
                        variant = 4;

                        rightTarget = UiUtil.instance.randomInRange(rightBound - (rightBound - leftBound) / 2, rightBound);
                    }
                }
                break;

                case 4:
                {
                    if (UiUtil.instance.rectsIntersect(posX - width, posY - height*2,
                                                width, height*3, 
                                                game.player.posX,
                                                game.player.posY - game.player.height - game.player.height/2,
                                                game.player.width, game.player.height*2))
                    {
                        move = speed*2;
                    }

                    moveY(move);
                    if (posY > rightTarget)
                    {
                        variant = 3;

                        leftTarget = UiUtil.instance.randomInRange(leftBound, rightBound - (rightBound - leftBound) / 2);
                    }
                }
                break;
            }
        }
    }


    /**
     * updateState runs first, so an enemy whose health reached zero enters stage 2 in the same
     * call and skips attacking and patrolling. On level 9 a KIND_SEVEN enemy does nothing at all
     * once flagTriggered is set.
     */
    public void update(Graphics g)
    {
        if ((game.level == 9) &&
            (type == KIND_SEVEN) && game.flagTriggered)
        {
            return;
        }
        
        if (active)
        {
            updateState();

            if (stage == 1)
            {
                attackPlayer(Sprite.game.player);
                patrol();
            }
        }
    }


    /**
     * Chooses the image for the kind, then, in stage 1, advances the walk animation before
     * drawing, so the animation speed follows the paint rate. From KIND_FIVE on, the image number
     * differs from the kind number (KIND_FIVE draws enemy6, KIND_SIX enemy7 and KIND_SEVEN
     * enemy5). loadImagesForLevel must therefore keep the image a kind draws, not the image with
     * its number.
     */
    public final void paint(Graphics g)
    {
        // Same level 9 check as update, so this enemy is also not drawn once flagTriggered is set.
        if ((game.level == 9) &&
            (type == KIND_SEVEN) && game.flagTriggered)
        {
            return;
        }
        
        if (active)
        {
            switch (type)
            {
                case KIND_ONE:
                    currentImage = enemy1Image;
                    break;
                    
                case KIND_TWO:
                    currentImage = enemy2Image;
                    break;
                    
                case KIND_THREE:
                    currentImage = enemy3Image;
                    break;
                    
                case KIND_FOUR:
                    currentImage = enemy4Image;
                    break;
                    
                case KIND_FIVE:
                    currentImage = enemy6Image;
                    break;
                    
                case KIND_SIX:
                    currentImage = enemy7Image;
                    break;
                    
                case KIND_SEVEN:
                    currentImage = enemy5Image;
                    break;
            }
            
            // Sprite sheets for kinds one to three hold one row per direction, each row height
            // pixels tall. Variant 3 (up) uses row 0, variant 1 (left) row 1, variant 4 (down) row
            // 2 and variant 2 (right) row 3. The column is the frame.
            switch (type)
            {
                case KIND_ONE:
                case KIND_TWO:
                case KIND_THREE:
                {
                    int yOffset = 0;
                    
                    // KIND_ONE's middle frame is drawn one pixel lower, but only the vertical
                    // variants add this offset.
                    if (((type == KIND_ONE) & (frame == 1)))
                    {
                        yOffset = 1;
                    }
                    
                    if (stage == 1)
                    {
                        // checkFrames(2) cycles the frame through 1, 2, 0, 1, 2, 0, using three
                        // columns.
                        checkFrames(2);
                    }
                    
                    if (camera.isVisible(this))
                    {
                        switch (variant)
                        {
                            case 1:
                            {
                                UiUtil.instance.drawImageClipped(g, currentImage,
                                        camera.screenX(posX), camera.screenY(posY)-height,
                                        width*frame, height,
                                        width, height);
                            }
                            break;
                            
                            case 2:
                            {
                                UiUtil.instance.drawImageClipped(g, currentImage,
                                        camera.screenX(posX), camera.screenY(posY)-height,
                                        width*frame, height*3,
                                        width, height);
                            }
                            break;

                            case 3:
                            {
                                UiUtil.instance.drawImageClipped(g, currentImage,
                                        camera.screenX(posX), camera.screenY(posY)+yOffset-height,
                                        width*frame, 0,
                                        width, height);
                            }
                            break;

                            case 4:
                            {
                                UiUtil.instance.drawImageClipped(g, currentImage,
                                        camera.screenX(posX), camera.screenY(posY)+yOffset-height,
                                        width*frame, height*2,
                                        width, height);
                            }
                            break;
                        }
                    }
                }
                break;

                // Variant 1 reads row 0 and variant 2 reads row 1 of this kind's sheet.
                case KIND_FOUR:
                {
                    // tickPhase(2) swings the frame back and forth (1, 2, 1, 0, 1, 2), so three
                    // columns are used without a jump back to 0.
                    if (stage == 1)
                    {
                        tickPhase(2);
                    }
                    
                    if (camera.isVisible(this))
                    {
                        switch (variant)
                        {
                            case 1:
                            {
                                UiUtil.instance.drawImageClipped(g, currentImage,
                                        camera.screenX(posX), camera.screenY(posY)-height,
                                        width*frame, 0, width, height);
                            }
                            break;
                            
                            case 2:
                            {
                                UiUtil.instance.drawImageClipped(g, currentImage,
                                        camera.screenX(posX), camera.screenY(posY)-height,
                                        width*frame, height,
                                        width, height);
                            }
                            break;
                        }
                    }
                }
                break;
                
                case KIND_FIVE:
                {
                    if (stage == 1)
                    {
                        tickPhase(1);
                    }
                    
                    if (camera.isVisible(this))
                    {
                        switch (variant)
                        {
                            case 1:
                            {
                                UiUtil.instance.drawImageClipped(g, currentImage,
                                        camera.screenX(posX), camera.screenY(posY)-height,
                                        width*frame, 0,
                                        width, height);
                            }
                            break;
                            
                            // Variant 2 goes through drawTiledImage with the same source rectangle
                            // as variant 1.
                            case 2:
                            {
                                UiUtil.instance.drawTiledImage(g, currentImage,
                                        camera.screenX(posX), camera.screenY(posY)-height,
                                        width*frame, 0,
                                        width, height);
                            }
                            break;
                        }
                    }
                }
                break;

                // KIND_SIX always draws the first column and never advances its frame in stage 1.
                case KIND_SIX:
                {
                    if (camera.isVisible(this))
                    {
                        switch (variant)
                        {
                            case 1:
                            {
                                UiUtil.instance.drawImageClipped(g, currentImage,
                                        camera.screenX(posX), camera.screenY(posY)-height,
                                        0, 0, width, height);
                            }
                            break;
                            
                            case 2:
                            {
                                UiUtil.instance.drawTiledImage(g, currentImage,
                                        camera.screenX(posX), camera.screenY(posY)-height,
                                        0, 0, width, height);
                            }
                            break;
                        }
                    }
                }
                break;

                // KIND_SEVEN has a single row, used for every facing.
                case KIND_SEVEN:
                {
                    if (stage == 1)
                    {
                        tickPhase(2);
                    }

                    if (camera.isVisible(this))
                    {
                        UiUtil.instance.drawImageClipped(g, currentImage,
                                camera.screenX(posX), camera.screenY(posY)-height,
                                width*frame, 0, width, height);
                    }
                }
                break;
            }
        }

    }

    /**
     * The move from stage 1 to 2 happens once, when health is at or below 0; the battle's images are
     * released then. Stage 2 advances one frame per update. Frame 4 fires the level event. On
     * the next update, with frame 5, the enemy drops an item and deactivates.
     */
    private final void updateState()
    {
        switch (stage)
        {
            case 1:
            {
                if (health <= 0)
                {
                    stage = 2;
                    game.battle.releaseImages();
                    game.battle.releaseEffectImages();
                    // The frame restarts at 0 so the dying animation counts from its first frame.
                    // Paint's stage-1 animation no longer touches it.
                    resetFrame();
                }
            }
            break;
            
            case 2:
            {
                if (frame > 4)
                {
                    game.items.addFire(posX, posY);
                    
                    deactivate();
                    
                    resetFrame();

                    // On levels 1, 3 and 5 the index is appended to game.expInfo as a
                    // comma-terminated list. After enemies 3 and 7, for example, it reads "3,7,".
                    if ((game.level == 1) ||
                        (game.level == 3) ||
                        (game.level == 5))
                    {
                        if (game.expInfo == null)
                        {
                            game.expInfo = enemyIndex + ",";
                        }
                        else
                        {
                            game.expInfo = game.expInfo + enemyIndex + ",";
                        }
                    }
                }
                else
                {
                    if (frame == 4)
                    {
                        checkLevelEvent();
                    }
                    
                    nextFrame();
                }
            }
            break;            
        }
    }

    /**
     * Runs once per defeat, from the frame-4 step of the dying animation, so the dialog or
     * cutscene starts one update before the item drop. Only the listed pairs of level and kind
     * trigger anything.
     */
    private final void checkLevelEvent()
    {
        switch (game.level)
        {
            case 2:
            {
                if (type == KIND_SEVEN)
                {
                    game.showDialog(DialogScene.SCENE_DEMON_TALK);
                }
            }
            break;
            
            case 6:
            {
                if (type == KIND_TWO)
                {
                    game.showDialog(DialogScene.SCENE_COW_DEMON_END);
                }
            }
            break;

            case 9:
            {
                if (type == KIND_SEVEN)
                {
                    game.state = GameScreen.STATE_CUTSCENE;
                    
                    game.scriptStep = 3;
                }
            }
            break;
        }
        
    }

    /**
     * The contact test compares the enemy's lower half with a strip along the runner's feet, 12
     * pixels tall and inset 4 pixels on each side. No contact is checked once the enemy's health
     * is 0 or while the runner is already in battle, which keeps startBattle from being called
     * again during a fight.
     */
    public final void attackPlayer(Runner player)
    {
        // no contact damage while the player is invincible
        if (player.invincibleTimer > 0)
        {
            return;
        }

        if (player.health > 0)
        {
            if ((health > 0) & 
                (player.type != Runner.STATE_BATTLE))
            {
                if (UiUtil.instance.rectsIntersect(posX, posY - height/2,
                                         width, height/2, 
                                         player.posX + 4, 
                                         player.posY - 12,
                                         player.width - 8, 
                                         12))
                {
                    // Battle images are loaded on every contact, before the branch, even when the
                    // level 9 branch starts no battle.
                    game.battle.loadImages();
                    
                    // Level 9's KIND_SEVEN only hurts the player while lastEnemyLeft is set.
                    // Otherwise its first touch shows a dialog and sets flagTriggered, which then
                    // hides this enemy.
                    if (game.level == 9 && type == KIND_SEVEN)
                    {
                        if (game.lastEnemyLeft)
                        {
                            game.battle.startBattle(columns, rows, this);
                        }
                        else if (!game.flagTriggered)
                        {
                            game.showDialog(DialogScene.SCENE_FINAL_FIGHT);
                            game.flagTriggered = true;
                        }
                    }
                    else
                    {
                        // The rules dialog only shows on the first contact, while rulesPending is
                        // set. The battle starts on every call that finds contact.
                        if (game.player.rulesPending)
                        {
                            game.player.rulesPending = false;
                            game.showDialog(DialogScene.SCENE_CARD_RULES);
                        }

                        game.battle.startBattle(columns, rows, this);
                    }
                }
            }
        }
    }

    /**
     * Both rectangles extend upward from posY, their bottom edge. Comparisons are strict, so a
     * trap that only touches the enemy's edge does not count. For example, an enemy at x 10 with
     * width 16 and a trap at x 26 do not overlap, since 10 + 16 > 26 is false.
     */
    public final boolean overlapsTrap(Trap trap) 
    {
        return (posX < trap.posX + trap.width) &&
                (posX + width > trap.posX) &&
                (posY > trap.posY - trap.height) &&
                (posY - height < trap.posY);
    }

    /**
     * Caps health at maxHealth but sets no lower limit. A negative amount can take health below
     * zero, which updateState treats as defeat.
     */
    public void addHealth(int amount)
    {
        health += amount;

        if (health > maxHealth)
        {
            health = maxHealth;
        }
    }
}
