/*
 * Holds short-lived explosion, wind, thunder and fire effects as ElementEffect entries in a Layer
 * list. The add methods append an effect at a point, load rebuilds the list from a count followed
 * by each effect's data, and paint draws the list while dropping entries whose active flag is
 * false.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Items extends Layer
{

    public Items()
    {
        ElementEffect.loadImages();
    }

    public final void load (DataInputStream dis)
    {
        clear();
        int len = 0;
        try
        {
            // If the count cannot be read, len stays 0 and the list stays empty.
            len = dis.readInt();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        for (int i = 0; i < len; i++)
        {
            ElementEffect e = new ElementEffect();
            e.load(dis);
            addEffect(e);
        }
    }

    public final void paint(Graphics g)
    {
        int i = 0;
        // For [A active, B inactive, C active]: A is drawn and i becomes 1, B is removed, C shifts
        // to index 1 and is drawn next.
        while (i < size())
        {
            final ElementEffect effect = (ElementEffect) get(i);

            if (effect.active)
            {
                effect.paint(g);
                i++;
            }
            else
            {
                removeAt(i);
            }
        }
    }

    public final void reset()
    {
        clear();
    }

    private final void addEffect(final ElementEffect effect)
    {
        add(effect);
    }

    public final void addExplode(final int x, final int y)
    {
        addEffect(new ElementEffect(x, y, ElementEffect.TYPE_EXPLODE));
    }

    public final void addWind(final int x, final int y)
    {
        addEffect(new ElementEffect(x, y, ElementEffect.TYPE_WIND));
    }
    
    public final void addThunder(final int x, final int y)
    {
        addEffect(new ElementEffect(x, y, ElementEffect.TYPE_THUNDER));
    }
    
    public final void addFire(final int x, final int y)
    {
        addEffect(new ElementEffect(x, y, ElementEffect.TYPE_FIRE));
    }
    
}
