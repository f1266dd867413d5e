/*
 * Wraps a Vector as an ordered object list and gives every layer one shared static GameScreen, set
 * through setScreen. save writes the count, then each element as a Sprite, the layout Items.load
 * reads back.
 */
import java.io.DataOutputStream;
import java.util.Vector;

public class Layer
{
	public static GameScreen game;

	private Vector elements = new Vector();

	public static void setScreen(GameScreen s)
	{
		game = s;
	}
	
	private final void writeCount(DataOutputStream dos)
	{
		try
		{
			dos.writeInt(size());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void save (DataOutputStream dos)
	{
		// The count is written even for an empty layer, so a reader always finds it first.
		writeCount(dos);
		if (!isEmpty())
			for (int i = 0; i < size(); i++)
			{
				((Sprite)get(i)).save(dos);
			}
	}

	public final int size()
	{
		return elements.size();
	}

	public final boolean isEmpty()
	{
		return elements == null || elements.size() == 0;
	}

	public final Object get(int index)
	{
		return elements.elementAt(index);
	}

	public final void clear()
	{
		elements.removeAllElements();
	}
	
	public final void removeAt(int index)
	{
		elements.removeElementAt(index);
	}

	public final void remove(Object object)
	{
		elements.removeElement(object);
	}
	
	public final void add(Object object)
	{
		elements.addElement(object);
	}
	
	public final void set(Object object, int index)
	{
		elements.setElementAt(object, index);
	}
	
	public final Vector getElements()
	{
		// Returns the live Vector, so changes made through it change this layer.
		return this.elements;
	}
}
