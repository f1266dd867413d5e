/*
 * Keeps one saved game in a MIDP record store under a fixed name, as record 1 in every method. The
 * constructor checks that record: a leading int of -1 means no saved game, and if the store cannot
 * be read, initRecord creates it holding only that marker. save has GameScreen write itself into a
 * byte buffer and overwrites record 1 with it. load and loadLevel hand a stream over the same
 * bytes back to GameScreen, and each method opens and closes the store itself.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ConfigReader {

   	private String recordName = "Irap_Info";
	/**
	 * Set only in initRecord, so it shows the store as found at construction; a later save through
	 * this instance leaves it unchanged.
	 */
	private boolean hasRecord;

	public ConfigReader()
	{
		initRecord();
	}
	
	public final boolean save(GameScreen gs)
	{
		RecordStore rs = null;
		ByteArrayOutputStream baos;
		DataOutputStream config;
		boolean result = false;

		try
		{
			rs = RecordStore.openRecordStore(recordName, true);
			baos = new ByteArrayOutputStream();
			config = new DataOutputStream(baos);
			gs.save(config);
			byte[] data = baos.toByteArray();
			if (data != null)
			{
				// setRecord needs record 1 to exist already; initRecord creates it when the store
				// was missing.
				rs.setRecord(1, data, 0, data.length);
			}

			config.close();
			baos.close();
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// closeStore is evaluated first so the store closes even after a failed write; true
			// comes back only when both the write and the close succeeded.
			result = closeStore(rs) && result;
		}
		return result;
	}

	private final void initRecord()
	{
		RecordStore rs = null;
		ByteArrayInputStream bais;
		DataInputStream dis;
		ByteArrayOutputStream baos;
		DataOutputStream dout;

		try
		{
			rs = RecordStore.openRecordStore(recordName, false);
			if (rs != null)
			{
				byte[] data = rs.getRecord(1);
				bais = new ByteArrayInputStream(data);
				dis = new DataInputStream(bais);

				// -1 is the marker written below for an empty store; any other leading int counts
				// as a saved game.
				if (dis.readInt() == -1)
				{
					hasRecord = false;
				}
				else hasRecord = true;
				return;
			}
			hasRecord = false;
		}
		catch (Exception exception) {}
		finally
		{
			closeStore(rs);
		}
		
		hasRecord = false;

		try
		{
			// In a newly created store the first added record gets ID 1, the ID that save, load
			// and loadLevel use.
			rs = RecordStore.openRecordStore(recordName, true);
			baos = new ByteArrayOutputStream();
			dout = new DataOutputStream(baos);
			dout.writeInt(-1);
			byte[] data = baos.toByteArray();
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();

			dout.close();
			baos.close();
		}
		catch (Exception e)
		{
			 e.printStackTrace();
		}
	}
	
	/**
	 * Closes rs if it was opened, on every path out of the method that opened it. Returns false
	 * only if closing failed.
	 */
	private final boolean closeStore(RecordStore rs)
	{
		try
		{
			if (rs != null)
			{
				rs.closeRecordStore();
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public boolean hasRecord()
	{
		return hasRecord;
	}

	/**
	 * Reads only the leading int, as the level.
	 */
	public void loadLevel(GameScreen gs)
	{
		RecordStore rs = null;
		ByteArrayInputStream bais;
		DataInputStream config;

		try
		{
			rs = RecordStore.openRecordStore(recordName, false);
			byte[] data = rs.getRecord(1);
			bais = new ByteArrayInputStream(data);
			config = new DataInputStream(bais);

			gs.level = config.readInt();


			config.close();
			bais.close();
		}
		catch (Exception e)
		{
			 e.printStackTrace();
		}
		finally
		{
			closeStore(rs);
		}
	}

	
	public void load (GameScreen gs)
	{
		RecordStore rs = null;
		ByteArrayInputStream bais;
		DataInputStream dis;

		try
		{
			rs = RecordStore.openRecordStore(recordName, false);
			byte[] data = rs.getRecord(1);
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);

			gs.load(dis);

			dis.close();
			bais.close();
		}
		catch (Exception e)
		{
			 e.printStackTrace();
		}
		finally
		{
			closeStore(rs);
		}
	}
	
}
