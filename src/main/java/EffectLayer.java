import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class EffectLayer extends Layer
{
	public final void loadEffects(DataInputStream inputstream)
	{
		int i = 0;
		clear();
		try
		{
			i = inputstream.readInt();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		for(int j = 0; j < i; j++)
		{
			Trap e = new Trap();
			e.load(inputstream);
			addEffect(e);
		}
	}

	public final void addEffect(Trap e)
	{
		add(e);
	}

	public final void paintEffects(Graphics g)
	{
		// i advances only when the effect is kept. removeAt(i) shifts the next effect into slot i,
		// so none is skipped.
		for(int i = 0; i < size();)
		{
			Trap e = (Trap)get(i);
			if(e.active)
			{
				e.paint(g);
				switch (e.type)
				{
					case Trap.TYPE_BASIC:
						// Type 1 effects are checked against the monster layer's enemies after
						// being painted.
						e.checkEnemies(game.monsters.getElements());
						break;
				}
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

}
