/*
 * Base class for the map objects shown here: it holds position, size, animation frame and the
 * small state fields type, variant and stage. It serialises them in a fixed order that subclasses
 * extend by calling super first. posY is the bottom edge, so a sprite covers posY - height up to
 * posY, and drawing code subtracts height. The static game and camera are shared by all sprites,
 * and game must be set through setGame before any sprite reads it, including in Enemy's
 * constructor.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class Sprite
{
    /**
     * Facing values are stored in variant. Enemy's patrol uses the same numbers for its direction
     * of movement.
     */
    public static final byte DIR_LEFT  = 1;
    public static final byte DIR_RIGHT = 2;
    public static final byte DIR_UP    = 3;
    public static final byte DIR_DOWN  = 4;

    public static final byte MODE_PRIMARY    = 1;
    public static final byte MODE_SECONDARY  = 2;

    public int posX;
    public int posY;
    public int width;
    public int height;
    public boolean active;
    public int frame = 0;
    public int type;
    public int variant;
    public int stage;

    public static GameScreen game;
    public static MapView camera;

    public static void setGame(GameScreen g)
    {
        game = g;
    }

    /**
     * Writes active, then eight ints, and load reads them back in the same order. phase is not
     * part of this record.
     */
    public void save(DataOutputStream out)
    {
        try
        {
            out.writeBoolean(active);
            out.writeInt(posX);
            out.writeInt(posY);
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(frame);
            out.writeInt(type);
            out.writeInt(variant);
            out.writeInt(stage);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void load(DataInputStream in)
    {
        try
        {
            active = in.readBoolean();
            posX = in.readInt();
            posY = in.readInt();
            width = in.readInt();
            height = in.readInt();
            frame = in.readInt();
            type = in.readInt();
            variant = in.readInt();
            stage = in.readInt();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // PHASE 1: lastFrame -> 0
    // PHASE 2: 0 -> lastFrame

    byte phase = 2;
    
    /**
     * Ping-pong animation between 0 and lastFrame. Starting at frame 0 in phase 2 with lastFrame
     * 2, the frames go 1, 2, 1, 0, 1, 2, 1, 0. The end frames show once per cycle because each
     * turn steps straight off them.
     */
    public final void tickPhase(int lastFrame)
    {
        switch (phase)
        {
            case 1:
            {
                if (frame <= 0)
                {
                    nextFrame();
                    phase = 2;
                }
                else
                {
                    frame--;
                }
            }
            break;
                
            case 2:
            {
                if (frame >= lastFrame)
                {
                    frame--;
                    phase = 1;
                }
                else
                {
                    nextFrame();
                }
            }
            break;
        }
    }

    /**
     * Looping animation: once the frame reaches frameNum it wraps to 0, so frames 0 to frameNum
     * each show once per cycle.
     */
    public final void checkFrames(int frameNum)
    {
        if (frame >= frameNum)
        {
            resetFrame();
        }
        else
        {
            nextFrame();
        }
    }

    public void nextFrame()
    {
        frame++;
    }

    public final void resetFrame()
    {
        frame = 0;
    }

    public final void faceLeft()
    {
        variant = Sprite.DIR_LEFT;
    }

    public final void faceRight()
    {
        variant = Sprite.DIR_RIGHT;
    }

    public final void faceDown()
    {
        variant = Sprite.DIR_DOWN;
    }

    public final void faceUp()
    {
        variant = Sprite.DIR_UP;
    }

    public final void moveX(int offset)
    {
        posX += offset;
    }

    public final void moveY(int offset)
    {
        posY += offset;
    }

    public final void activate()
    {
        active = true;
    }

    public final void deactivate()
    {
        active = false;
    }

    /**
     * Uses strict comparisons, with posY as the bottom edge, so rectangles that only share an edge
     * do not overlap.
     */
    public final boolean overlaps(Sprite actor)
    {
        return (posX + width > actor.posX) &&
               (posX < actor.posX + actor.width) &&
               (posY - height < actor.posY) &&
               (posY > actor.posY - actor.height);
    }
}
