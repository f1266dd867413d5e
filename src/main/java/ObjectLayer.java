/*
 * Holds the level's Enemy entries in the Layer list, builds them, and drives their per-frame
 * update and draw. Entries come either from a stream through loadItems, or from per-level tables
 * in initLevel. initLevel skips rows that game.isUnlocked reports and always appends one final
 * entry with all-zero values and id -1. paintAll updates active entries, flags the level done when
 * exactly one active entry remains, and reorders entries by posY. drawItems paints every entry
 * first and reorders afterwards, so its new order is used on the following call.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class ObjectLayer extends Layer
{
	public final void loadItems(DataInputStream inputstream)
	{
		// If readInt fails, the count stays zero and the layer is left empty. A negative count
		// also reads no records.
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
			Enemy b = new Enemy();
			// Each Enemy reads its own record right after the count, so the records must follow it
			// back to back.
			b.load(inputstream);
			add(b);
		}
	}

	public final void initLevel()
	{
		int[][] points = null;
		clear();
		// Enemy images for the level are loaded before any table row is turned into an entry.
		Enemy.loadImagesForLevel();
		switch (game.level)
		{
			// An unknown level leaves points null, so the only entry in the layer is the final one
			// added after the switch.
			default:
				break;
			case 0:
				// Each row holds five values that are passed to the Enemy constructor in this same
				// column order.
				points = (new int[][]
				{
					{
						400, 1, 225, 464, 2
					}, {
						272, 2, 255, 464, 2
					}
				});
				break;
			case 1:
				points = (new int[][]
				{
					{
						480, 3, 144, 224, 2
					}, {
						464, 4, 320, 400, 2
					}, {
						400, 3, 288, 352, 2
					}, {
						232, 2, 288, 400, 3
					}, {
						320, 2, 352, 416, 2
					}, {
						304, 3, 160, 256, 2
					}, {
						272, 1, 224, 288, 2
					}, {
						208, 4, 112, 192, 2
					}, {
						80, 2, 80, 192, 3
					}, {
						136, 2, 224, 304, 2
					}, {
						176, 2, 336, 416, 2
					}
				});
				break;
			case 2:
				points = (new int[][]
				{
					{
						416, 6, 192, 256, 2
					}, {
						432, 3, 304, 368, 2
					}, {
						384, 4, 32, 128, 2
					}, {
						352, 4, 208, 288, 2
					}, {
						304, 4, 304, 384, 2
					}, {
						272, 4, 32, 96, 2
					}, {
						240, 1, 248, 320, 3
					}, {
						256, 3, 224, 304, 4
					}, {
						216, 6, 112, 192, 2
					}, {
						168, 7, 48, 80, 3
					}
				});
				break;
			case 3:
				points = (new int[][]
				{
					{
						416, 3, 192, 272, 2
					}, {
						304, 3, 48, 144, 2
					}, {
						432, 1, 304, 384, 2
					}, {
						416, 1, 368, 448, 2
					}, {
						288, 3, 272, 368, 2
					}, {
						272, 4, 352, 432, 2
					}, {
						240, 4, 224, 304, 2
					}, {
						240, 1, 96, 176, 2
					}, {
						160, 1, 16, 96, 2
					}, {
						144, 3, 128, 208, 2
					}, {
						352, 2, 112, 208, 3
					}, {
						80, 5, 336, 416, 2
					}
				});
				break;
			case 4:
				points = (new int[][]
				{
					{
						400, 4, 304, 384, 2
					}, {
						352, 1, 240, 304, 2
					}, {
						288, 6, 224, 304, 2
					}, {
						240, 4, 64, 144, 2
					}, {
						208, 3, 128, 208, 3
					}, {
						272, 3, 48, 128, 3
					}, {
						96, 4, 80, 160, 2
					}, {
						16, 1, 336, 416, 3
					}, {
						384, 4, 96, 176, 2
					}, {
						480, 3, 48, 128, 2
					}
				});
				break;
			case 5:
				points = (new int[][]
				{
					{
						304, 3, 272, 336, 3
					}, {
						288, 6, 256, 336, 2
					}, {
						400, 3, 256, 336, 2
					}, {
						384, 6, 160, 240, 2
					}, {
						416, 1, 208, 272, 2
					}, {
						320, 1, 160, 240, 2
					}, {
						312, 6, 32, 112, 2
					}, {
						224, 3, 176, 256, 3
					}, {
						88, 2, 96, 176, 3
					}, {
						128, 2, 112, 192, 2
					}, {
						176, 5, 64, 144, 2
					}, {
						144, 1, 208, 288, 2
					}, {
						128, 6, 288, 368, 2
					}, {
						96, 5, 336, 416, 2
					}
				});
				break;
			case 6:
				points = (new int[][]
				{
					{
						48, 4, 320, 400, 2
					}, {
						96, 4, 272, 352, 2
					}, {
						416, 3, 144, 224, 3
					}, {
						192, 1, 304, 384, 2
					}, {
						272, 3, 160, 240, 3
					}, {
						48, 3, 184, 256, 2
					}, {
						248, 4, 192, 272, 2
					}, {
						176, 6, 208, 288, 2
					}, {
						80, 1, 64, 160, 2
					}, {
						64, 6, 16, 96, 2
					}, {
						80, 2, 192, 272, 3
					}
				});
				break;
			case 7:
				points = (new int[][]
				{
					{
						240, 6, 128, 176, 2
					}, {
						368, 1, 112, 208, 2
					}, {
						384, 2, 112, 208, 2
					}, {
						304, 6, 16, 96, 2
					}, {
						448, 2, 32, 128, 2
					}, {
						448, 3, 160, 256, 2
					}, {
						448, 1, 288, 368, 2
					}, {
						360, 6, 256, 336, 2
					}, {
						384, 3, 352, 432, 3
					}, {
						240, 1, 336, 416, 2
					}, {
						400, 2, 160, 240, 3
					}, {
						160, 5, 256, 336, 2
					}, {
						96, 5, 80, 160, 2
					}, {
						80, 4, 160, 240, 2
					}, {
						32, 2, 32, 96, 3
					}, {
						32, 4, 224, 304, 2
					}, {
						112, 4, 320, 400, 2
					}, {
						96, 2, 256, 336, 2
					}
				});
				break;
			case 8:
				points = (new int[][]
				{
					{
						240, 1, 48, 112, 2
					}, {
						256, 5, 224, 288, 2
					}, {
						64, 1, 64, 128, 3
					}, {
						160, 6, 208, 288, 2
					}
				});
				break;
			case 9:
				points = (new int[][]
				{
					{
						176, 1, 400, 432, 4
					}, {
						288, 4, 224, 304, 2
					}, {
						288, 5, 112, 192, 2
					}, {
						240, 5, 208, 288, 2
					}, {
						192, 6, 48, 128, 2
					}, {
						192, 6, 224, 304, 2
					}, {
						176, 1, 128, 176, 4
					}, {
						160, 2, 112, 160, 4
					}, {
						192, 2, 112, 160, 4
					}, {
						176, 7, 80, 112, 3
					}
				});
				break;
		}
		// Each row's five values go to the constructor in order, and the row's index becomes the
		// entry's id. Rows whose index isUnlocked reports are left out, so reordering rows changes
		// which ones are skipped. The largest table has 18 rows, which fits in a byte.
		if(points != null && points.length > 0)
		{
			for(int i = 0; i < points.length; i++)
			{
				if(!game.isUnlocked(i))
				{
					add(new Enemy(points[i][0], points[i][1], points[i][2], points[i][3], points[i][4], (byte)i));
				}
			}

		}
		// Added on every level, after all table rows. Its id of -1 cannot match any row index,
		// since those run from 0 upward.
		add(new Enemy(0, 0, 0, 0, 0, (byte)-1));
	}

	public final void drawItems(Graphics g)
	{
		int s = size();
		for(int i = 0; i < s; i++)
		{
			Enemy b;
			b = (Enemy)get(i);
			// For an entry of type 0, the entry is moved to the player's posY and the player is
			// rendered just before it. The player is therefore drawn at that entry's place in the
			// draw order.
			if(b.type == 0)
			{
				b.posY = game.player.posY;
				game.player.render(g);
			}
			b.paint(g);
		}

		// keep items ordered by vertical position for drawing
		for(int i = 0; i < s; i++)
		{
			for(int j = i + 1; j < s; j++)
			{
				Sprite a = (Enemy)get(i);
				Sprite b = (Enemy)get(j);
				if(a.posY > b.posY)
				{
					set(b, i);
					set(a, j);
				}
			}

		}

	}

	public final void clearNear(Runner loc)
	{
		for(int i = 0; i < size(); i++)
		{
			Enemy b = (Enemy)get(i);
			if(b.active)
			{
				int x = b.posX - loc.posX;
				int y = b.posY - loc.posY;
				// 4900 is 70 squared, so entries strictly closer than 70 in straight-line distance
				// get health 0. An entry at dx 42, dy 56 is exactly 70 away (1764 + 3136 = 4900)
				// and is left alone.
				if(x * x + y * y < 4900)
				{
					// Only health changes here. This method does not touch active.
					b.health = 0;
				}
			}
		}

	}

	/**
	 * Returns at once when goalReached is set, so no entry is updated after the level ends.
	 */
	public void paintAll(Graphics g)
	{
		if(game.goalReached)
		{
			return;
		}
		int s = size();
		int actives = 0;
		// Inactive entries are neither updated nor counted, but they stay in the list, because
		// nothing in this class removes them.
		for(int i = 0; i < size(); i++)
		{
			Enemy b = (Enemy)get(i);
			if(b.active)
			{
				b.update(g);
				actives++;
			}
		}

		if(actives == 1)
		{
			// Exactly one active entry left sets both flags. For example, three entries with two
			// of them inactive reach this point. From the next call on, the early return stops all
			// updates.
			game.goalReached = true;
			game.passPending = true;
		}
		// On level 9, two remaining active entries set lastEnemyLeft and clear flagTriggered.
		if(game.level == 9)
		{
			if(actives == 2)
			{
				game.lastEnemyLeft = true;
				game.flagTriggered = false;
			}
		}
		for(int i = 0; i < size(); i++)
		{
			for(int j = i + 1; j < s; j++)
			{
				Sprite a = (Enemy)get(i);
				Sprite b = (Enemy)get(j);
				// The non-short-circuit & evaluates all three tests. Any pair that includes an
				// inactive entry is never swapped, so inactive entries are not moved by this sort.
				if((a.posY > b.posY) & a.active & b.active)
				{
					set(b, i);
					set(a, j);
				}
			}

		}

	}
}
