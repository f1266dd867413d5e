/*
 * Holds the level's markers in the Layer list and draws them. The list is filled either from a
 * stream by loadMarkers or from a hard-coded table by setupMarkers, and each clears it first, so
 * the last one called wins. paintMarkers paints each active marker and removes inactive ones in
 * place, so a marker that goes inactive is gone until the list is rebuilt.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class MarkerLayer extends Layer
{
	/**
	 * Several table entries below are written as arithmetic on WIDTH and HEIGHT, so changing
	 * either value also moves those markers; for example WIDTH + 16 is 160 and WIDTH / 9 is 16.
	 */
	public static final int WIDTH = 144;
	public static final int HEIGHT = 192;

	public MarkerLayer()
	{
		// Marker images are loaded on every construction of the layer, before any marker can be
		// added or painted.
		Marker.loadImages();
	}

	public final void loadMarkers(DataInputStream inputstream)
	{
		// The count defaults to zero, so a failed readInt leaves the layer empty instead of
		// reading records. A negative count also reads nothing.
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
			Marker l = new Marker();
			// Each Marker reads its own record from the stream right after the count, so the
			// records must follow the count back to back.
			l.load(inputstream);
			add(l);
		}
	}

	public final boolean isDone()
	{
		// Always reports not done, whatever the layer holds.
		return false;
	}

	public final void setupMarkers()
	{
		// Stays null for any level outside 0 to 9, so such a level leaves the layer empty after
		// the clear.
		int[][] points = null;
		clear();

		switch (game.level)
		{
			case 0:
				// Each row is {x, y, type}. Rows built from the constants resolve to plain
				// numbers, e.g. WIDTH * 3 is 432 and WIDTH + 32 is 176.
				points = (new int[][]
				{
					{
						144, 216, 1
					}, {
						192, 216, 3
					}, {
						80, 288, 2
					}, {
						224, 320, 4
					}, {
						240, 320, 5
					}, {
						80, 96, 13
					}, {
						WIDTH + 16, 96, 13
					}, {
						112, 392, 13
					}, {
						WIDTH + 32, 392, 13
					}, {
						WIDTH + 32, 432, 7
					}, {
						WIDTH * 3, 240, 10
					}
				});
				break;
			case 1:
				points = (new int[][]
				{
					{
						320, 464, 7
					}, {
						320, 80, 10
					}, {
						WIDTH / 3, 80, 10
					}
				});
				break;
			case 2:
				points = (new int[][]
				{
					{
						WIDTH + 32, 192, 11
					}, {
						WIDTH + 32, 176, 11
					}, {
						WIDTH + 32, 160, 11
					}, {
						64, 224, 9
					}, {
						80, 224, 9
					}, {
						WIDTH / 3, 240, 9
					}, {
						64, 240, 9
					}, {
						80, 240, 9
					}, {
						96, 240, 9
					}, {
						64, 256, 9
					}, {
						80, 256, 9
					}, {
						352, 384, 10
					}, {
						16, 256, 10
					}, {
						HEIGHT + 32, 144, 10
					}
				});
				break;
			case 3:
				points = (new int[][]
				{
					{
						WIDTH + 16, 64, 14
					}, {
						WIDTH / 3, 272, 7
					}, {
						352, 384, 6
					}, {
						368, 384, 6
					}, {
						272, 352, 10
					}, {
						240, 304, 10
					}, {
						448, 336, 10
					}, {
						16, 192, 10
					}, {
						WIDTH + 48, 96, 10
					}
				});
				break;
			case 4:
				points = (new int[][]
				{
					{
						160, 432, 9
					}, {
						160, 416, 9
					}, {
						160, 400, 9
					}, {
						176, 384, 11
					}, {
						176, 368, 11
					}, {
						176, 352, 11
					}, {
						176, 336, 11
					}, {
						368, 96, 11
					}, {
						368, 80, 11
					}, {
						368, 64, 11
					}, {
						32, 32, 7
					}, {
						352, 32, 7
					}
				});
				break;
			case 5:
				points = (new int[][]
				{
					{
						160, 64, 14
					}, {
						WIDTH / 9, 224, 6
					}, {
						WIDTH / 9, 240, 6
					}, {
						WIDTH / 9, 256, 6
					}, {
						WIDTH / 9, 272, 6
					}, {
						WIDTH / 9, 288, 6
					}, {
						160, 240, 6
					}, {
						176, 240, 6
					}, {
						192, 240, 6
					}, {
						400, 48, 7
					}, {
						16, 384, 10
					}, {
						192, 48, 10
					}
				});
				break;
			case 6:
				points = (new int[][]
				{
					{
						32, 32, 7
					}, {
						384, 240, 10
					}, {
						176, 112, 10
					}
				});
				break;
			case 7:
				// Here WIDTH / 9 * 2 is 32, HEIGHT + WIDTH + 16 is 352, HEIGHT * 2 is 384 and
				// HEIGHT * 2 + 16 is 400.
				points = (new int[][]
				{
					{
						48, 256, 7
					}, {
						16, 336, 6
					}, {
						32, 336, 6
					}, {
						WIDTH / 9, HEIGHT + WIDTH + 16, 6
					}, {
						WIDTH / 9 * 2, HEIGHT + WIDTH + 16, 6
					}, {
						WIDTH / 9, HEIGHT * 2, 6
					}, {
						WIDTH / 9 * 2, HEIGHT * 2, 6
					}, {
						WIDTH / 9, HEIGHT * 2 + 16, 6
					}, {
						256, 448, 6
					}, {
						272, 448, 6
					}, {
						160, 80, 11
					}, {
						176, 80, 11
					}, {
						192, 80, 11
					}, {
						208, 80, 11
					}, {
						224, 208, 9
					}, {
						256, 224, 10
					}
				});
				break;
			case 8:
			{
				points = (new int[][]
				{
					{
						96, 112, 11
					}, {
						112, 112, 11
					}, {
						128, 112, 11
					}, {
						144, 112, 11
					}, {
						160, 112, 11
					}, {
						176, 112, 11
					}, {
						144, 128, 11
					}, {
						144, 144, 11
					}, {
						176, 96, 11
					}, {
						176, 80, 11
					}, {
						160, 160, 11
					}, {
						176, 160, 11
					}, {
						192, 160, 11
					}, {
						288, 160, 11
					}, {
						304, 160, 11
					}, {
						320, 160, 11
					}, {
						320, 144, 11
					}, {
						320, 128, 11
					}, {
						320, 112, 11
					}, {
						272, 80, 11
					}, {
						272, 96, 11
					}, {
						256, 192, 11
					}, {
						256, 208, 11
					}, {
						112, 224, 11
					}, {
						128, 224, 11
					}, {
						144, 224, 11
					}, {
						160, 224, 11
					}, {
						112, 240, 11
					}, {
						128, 240, 11
					}, {
						144, 240, 11
					}, {
						192, 256, 11
					}, {
						208, 256, 11
					}, {
						32, 64, 10
					}, {
						336, 64, 10
					}
				});
				break;
			}
			case 9:
				// HEIGHT / 4 is 48, and HEIGHT / 4 * 5 + HEIGHT / 3 is 48 * 5 + 64 = 304. Both
				// markers sit at y = HEIGHT / 2 = 96.
				points = (new int[][]
				{
					{
						HEIGHT / 4, HEIGHT / 2, 10
					}, {
						HEIGHT / 4 * 5 + HEIGHT / 3, HEIGHT / 2, 10
					}
				});
				break;
		}
		// Rows are added in table order, which is also the order in which paintMarkers draws them.
		if(points != null && points.length > 0)
		{
			for(int i = 0; i < points.length; i++)
			{
				addMarker(points[i][0], points[i][1], points[i][2]);
			}

		}
	}

	public final void addMarker(int x, int y, int type)
	{
		// No check for duplicates is made, so each call adds a separate entry even at an existing
		// position.
		add(new Marker(x, y, type));
	}

	public final void paintMarkers(Graphics g)
	{
		Marker l;
		// i advances only when the marker is kept. removeAt(i) shifts the next marker into slot i.
		for(int i = 0; i < size();)
		{
			l = (Marker)get(i);
			if(l.active)
			{
				// If paint clears active, the marker stays in the list for now, because i still
				// advances. The next call removes it.
				l.paint(g);
				i++;
			}
			else
			{
				removeAt(i);
			}
		}

	}
}
