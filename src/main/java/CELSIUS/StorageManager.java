package CELSIUS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

/**
 * Persistent data of the application, kept in one record store through MainCanvas's RMS helpers:
 * the record lists (record n holds the list of type n: 3 contacts, 4 addresses, 5 itineraries,
 * 6 plans, 7 history, 8 text-box completions) and, behind them, a settings record with the user id,
 * the upgrade state and the statistics counters. A StorageManager thread saves the settings.
 */
public final class StorageManager implements Runnable
{
	private static final String STORE = "CELSIUS";
	/** number of record types; the settings record follows them */
	private static final int TYPE_COUNT = 9;
	/**
	 * The settings record index must stay past the last type index, so TYPE_COUNT must grow with
	 * any new record type.
	 */
	private static final int SETTINGS_INDEX = TYPE_COUNT;

	/** user id sent in every request header, generated on the first start */
	public static String uid = null;
	/** true while the user still wants to hear about the upgrade (state 1 later or 3 now) */
	public static boolean appUpgradeAvailable = false;

	/** 0 none, 1 later, 2 never, 3 now */
	private static int upgradeState = 0;
	/** version that was running when the upgrade state was set */
	private static String lastVersion = "";
	/** counters sent by sendStats, one per cell of the 8-cell type-10 info block */
	private static int[] stats = new int[8];
	/** cached lists of String[] records, loaded on first use */
	private static final Vector[] records = new Vector[TYPE_COUNT];

	/**
	 * Saves the settings record.
	 */
	public final void run()
	{
		saveSettings();
	}

	/**
	 * Loads the settings record; on the first start a user id is generated and saved.
	 */
	public static final void init()
	{
		try
		{
			// Fields are read in the order saveSettings writes them. A read that fails partway
			// leaves the fields read so far and defaults for the rest.
			byte[] data = MainCanvas.readRecord(STORE, SETTINGS_INDEX);
			if (null != data)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				uid = in.readUTF();
				upgradeState = in.readInt();
				lastVersion = in.readUTF();
				for (int i = 0; i < stats.length; i++)
				{
					stats[i] = in.readInt();
				}
				in.close();
			}
		}
		catch (Exception e)
		{
		}
		// A missing record or an unreadable id gives a new id, and the settings are written again
		// with whatever else was read.
		if (null == uid)
		{
			// The millisecond clock followed by a number from 0 to 999, e.g. 12345 and 7 give
			// "123457".
			uid = new StringBuffer().append(System.currentTimeMillis()).append(new Random().nextInt(1000)).toString();
			saveSettings();
		}
		appUpgradeAvailable = (1 == upgradeState) || (3 == upgradeState);
	}

	/**
	 * @return the version that was running when the upgrade state was set, or ""
	 */
	public static final String loadLastVersion()
	{
		return lastVersion;
	}

	/**
	 * Stores the user's upgrade choice (1 later, 2 never, 3 now) with the running version.
	 */
	public static final void setUpgradeState(int state)
	{
		upgradeState = state;
		lastVersion = Resources.version;
		appUpgradeAvailable = (1 == state) || (3 == state);
		saveSettings();
	}

	/**
	 * Adds value to statistics counter id.
	 * @param save true to write the counters to the store now
	 */
	public static final synchronized void addStat(int id, boolean save, int value)
	{
		// id must be below 8, the length of stats.
		stats[id] += value;
		if (save)
		{
			saveSettings();
		}
	}

	/**
	 * Queues a type-10 request carrying the counters (cell i = counter i) if any is set, then
	 * clears them. Nothing is cleared when the queue is full.
	 */
	public static final synchronized void sendStats()
	{
		// Looks for any non-zero counter from the end; if all are 0, nothing is queued or saved.
		int i = stats.length - 1;
		while (i >= 0 && 0 == stats[i])
		{
			i--;
		}
		if (i < 0)
		{
			return;
		}
		MapRequest request = MapRequest.create(10, Resources.getInstance());
		String[] info = request.getInfoTexts();
		for (i = 0; i < stats.length; i++)
		{
			info[i] = Integer.toString(stats[i]);
		}
		try
		{
			// ArrayStoreException here means the request was not queued; the counters are kept so
			// they can be sent later.
			RequestService.submit(request);
		}
		catch (ArrayStoreException e)
		{
			return;
		}
		// Every counter is cleared together, then the zeros are saved.
		stats = new int[stats.length];
		saveSettings();
	}

	/**
	 * Returns the cached list of records of a type, each a String[]; callers change it and then
	 * call flush.
	 */
	public static final synchronized Vector getRecords(byte type)
	{
		if (null == records[type])
		{
			// The list is cached before reading. A record that fails to read leaves the records
			// read so far and is not read again until the cache is dropped.
			records[type] = new Vector();
			try
			{
				byte[] data = MainCanvas.readRecord(STORE, type);
				if (null != data)
				{
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
					for (int n = in.readInt(); n > 0; n--)
					{
						// Layout: record count, then for each record its cell count and its cells
						// as UTF strings.
						String[] record = new String[in.readInt()];
						for (int k = 0; k < record.length; k++)
						{
							record[k] = in.readUTF();
						}
						records[type].addElement(record);
					}
					in.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		return records[type];
	}

	/**
	 * Writes the list of a type back to the store.
	 * @return 0 on success, -1 when the store is full or cannot be written
	 */
	public static final synchronized int flush(byte type)
	{
		Vector list = getRecords(type);
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(list.size());
			for (int n = 0; n < list.size(); n++)
			{
				String[] record = (String[])list.elementAt(n);
				out.writeInt(record.length);
				for (int k = 0; k < record.length; k++)
				{
					// Null cells are stored as "", so they read back as empty strings.
					out.writeUTF((null == record[k]) ? "" : record[k]);
				}
			}
			out.close();
			byte[] data = bytes.toByteArray();
			// A cell whose UTF form is over 65535 bytes makes writeUTF throw, which also returns
			// -1.
			return (-1 == MainCanvas.writeRecord(STORE, type, data.length, data)) ? -1 : 0;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	private static final synchronized void saveSettings()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Written in the order init reads. Before uid is set, writeUTF(null) throws and
			// nothing is written.
			out.writeUTF(uid);
			out.writeInt(upgradeState);
			out.writeUTF(lastVersion);
			for (int i = 0; i < stats.length; i++)
			{
				out.writeInt(stats[i]);
			}
			out.close();
			byte[] data = bytes.toByteArray();
			MainCanvas.writeRecord(STORE, SETTINGS_INDEX, data.length, data);
		}
		catch (Exception e)
		{
		}
	}
}
