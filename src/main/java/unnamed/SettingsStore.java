/*
 * Keeps a fixed list of named int settings in static arrays and persists them in the record store
 * "settings", one record per key in key order. Each record holds a single int written with
 * DataOutputStream. The constructor copies the keys and loads the values. If the record count does
 * not match the key count, the values are reset to 0 and written back. put and get do a linear
 * search by exact key, and save rewrites the whole store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

final class SettingsStore
{
    /**
     * Unknown keys are ignored. The change stays in memory until save is called.
     */
    public static void put(String key, int value)
    {
        for(int i = 0; i < count; i++)
        {
            if(key.compareTo(keys[i]) == 0)
            {
                values[i] = value;
                return;
            }
        }

    }

    /**
     * Returns -1 for an unknown key, which cannot be told apart from a stored -1.
     */
    public static int get(String key)
    {
        for(int i = 0; i < count; i++)
        {
            if(key.compareTo(keys[i]) == 0)
            {
                return values[i];
            }
        }

        return -1;
    }

    private static boolean load()
    {
        try
        {
            store = RecordStore.openRecordStore("settings", true);
            int records = store.getNumRecords();
            // On a first run the new store has 0 records, which differs from the key count, so
            // every value starts at 0 and is written out.
            if(records != count)
            {
                return resetValues();
            }
            if(records == count)
            {
                for(int i = 0; i < count; i++)
                {
                    // Record ids in a new store start at 1, and save adds records in key order, so
                    // key i is record i+1.
                    byte buffer[] = store.getRecord(i + 1);
                    DataInputStream input = new DataInputStream(new ByteArrayInputStream(buffer));
                    values[i] = input.readInt();
                }

            }
            store.closeRecordStore();
        }
        catch(Exception e2)
        {
            // On failure the values keep whatever they held, which is 0 just after construction.
            return false;
        }
        return true;
    }

    private static boolean resetValues()
    {
        try
        {
            for(int i = 0; i < count; i++)
            {
                values[i] = 0;
            }
        }
        catch(Exception e)
        {
            return false;
        }
        return save();
    }

    static boolean save()
    {
        try
        {
            // The store is closed first because the record store API will not delete a store that
            // is still open. Errors are ignored here.
            store.closeRecordStore();
        }
        catch(Exception e) { }
        try
        {
            // Deleting the store makes the re-added records start again at id 1.
            RecordStore.deleteRecordStore("settings");
        }
        catch(Exception e1) { }
        try
        {
            store = RecordStore.openRecordStore("settings", true);
            for(int i = 0; i < count; i++)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream dos;
                dos = new DataOutputStream(out);
                dos.writeInt(values[i]);
                byte bytes[] = out.toByteArray();
                store.addRecord(bytes, 0, bytes.length);
                dos.close();
            }

            store.closeRecordStore();
        }
        catch(Exception e) { return false; }
        return true;
    }

    /**
     * Static parallel arrays, so a second instance replaces the first one's keys and values.
     */
    private static String keys[];
    private static int values[];
    private static int count;
    private static RecordStore store;

    public SettingsStore(String keys[])
    {
        count = keys.length;
        SettingsStore.keys = new String[count];
        values = new int[count];
        for(int i = 0; i < count; i++)
        {
            SettingsStore.keys[i] = keys[i];
        }

        load();
    }
}
