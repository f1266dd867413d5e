/*
 * Short-lived effect sprites for four kinds of blast, placed at a point in the world and animated
 * by their own paint calls. The constructor fixes the frame size for each kind and, except for the
 * explosion, centres the sprite horizontally on the given x. Each paint draws the current frame
 * from a horizontal strip image, then either steps the frame or deactivates the sprite, so the
 * owner can stop painting it once active is false. loadImages must have run before the first
 * paint, since paint reads the shared static images.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.graphics.UiUtil;

public class ElementEffect extends Sprite
{
    public static final byte TYPE_EXPLODE = 1;
    public static final byte TYPE_THUNDER = 2;
    public static final byte TYPE_WIND = 3;
    public static final byte TYPE_FIRE = 4;

    private static Image thunderImage;
    private static Image windImage;
    private static Image fireImage;

    public static Image explodeImage;
    
    public ElementEffect()
    {
    }

    /**
     * An unknown type leaves width and height at 0, and paint has no case for it.
     */
    public ElementEffect(int x, int y, int type)
    {
        activate();
        
        posX = x;
        posY = y;
        
        this.type = type;
        
        resetFrame();
        
        switch (this.type)
        {
            case TYPE_EXPLODE:
                width = 21;
                height = 27;
                break;
                
            case TYPE_THUNDER:
                width  = 47;
                height = 179;
                // Centring example: a thunder strike at x = 100 gets posX = 100 - 23 = 77, because
                // 47/2 truncates to 23.
                posX = x - width/2;
                break;
                
            case TYPE_WIND:
                width  = 34;
                height = 44;
                posX = x - width/2;
                break;
                
            case TYPE_FIRE:
                width  = 32;
                height = 46;
                posX = x - width/2;
                break;
        }
    }
    
    public final void save(DataOutputStream out)
    {
        super.save(out);
    }

    public final void load(DataInputStream in)
    {
        super.load(in);
    }

    /**
     * Each image is loaded only while its field is null, so repeated calls do no work once all
     * four are present.
     */
    public static void loadImages()
    {
        if (explodeImage == null)
        {
            explodeImage = UiUtil.instance.loadImage("/images/explode.png");
        }

        if (thunderImage == null)
        {
            thunderImage = UiUtil.instance.loadImage("/images/thunder.png");
        }

        if (windImage == null)
        {
            windImage = UiUtil.instance.loadImage("/images/wind.png");
        }

        if (fireImage == null)
        {
            fireImage = UiUtil.instance.loadImage("/images/fire.png");
        }

    }

    /**
     * The frame advances here, so the animation runs at the paint rate. The source x is
     * width*frame, so explosion frame 2 reads strip columns 42 to 62. The y passed is posY minus
     * height because posY marks the bottom edge.
     */
    public void paint(Graphics g)
    {
        switch (type)
        {
            case TYPE_EXPLODE:
            {
                if (camera.isVisible(this))
                {
                    UiUtil.instance.drawImageClipped(g, explodeImage,
                            camera.screenX(posX), 
                            camera.screenY(posY) - height, width*frame, 0,
                            width, height);
                }
                
                // The explosion shows frames 0 through 3, and the paint that draws frame 3 also
                // deactivates it, so it is visible for four paints.
                if (frame >= 3)
                {
                    deactivate();
                }
                else
                {
                    nextFrame();
                }
            }
            break;

            // Unlike the explosion, thunder, wind and fire draw without asking the camera whether
            // they are on screen.
            case TYPE_THUNDER:
            {
                UiUtil.instance.drawImageClipped(g, thunderImage,
                        camera.screenX(posX), 
                        camera.screenY(posY) - height, width*frame, 0,
                        width, height);
                
                if (frame >= 3)
                {
                    deactivate();
                }
                else
                {
                    nextFrame();
                }
            }
            break;
            
            case TYPE_WIND:
            {
                UiUtil.instance.drawImageClipped(g, windImage,
                        camera.screenX(posX), 
                        camera.screenY(posY) - height, width*frame, 0,
                        width, height);
                
                // Wind and fire stop after frame 2, giving three painted frames.
                if (frame >= 2)
                {
                    deactivate();
                }
                else
                {
                    nextFrame();
                }
            }
            break;
            
            case TYPE_FIRE:
            {
                UiUtil.instance.drawImageClipped(g, fireImage,
                        camera.screenX(posX), 
                        camera.screenY(posY) - height, width*frame, 0,
                        width, height);
                
                if (frame >= 2)
                {
                    deactivate();
                }
                else
                {
                    nextFrame();
                }
            }
            break;
        }

    }
}
