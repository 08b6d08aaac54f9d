/*
 * Keeps integer settings keyed by short numbers in a static Hashtable that any getter or setter
 * fills on first use from the single record of the "hrcasino" record store. setSetting and
 * removeSetting change only the cache, so save must run before exit to keep them, while setAndLog
 * rewrites the whole record at once. Key 253 is tied to key 252: a value stored under 253 that
 * exceeds 252's current value is stored under 252 too. The record holds 8-byte key/value pairs.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * RMS support for settings.
 * Settings are statically cached, so before terminating an application,
 * they should be saved back to RMS by calling "save".
 * Settings stored through "setAndLog" are written back into the record store immediately.
 */
public final class SettingStore{

    public static boolean savedGame = false;
    public static boolean [] savedSeats = { false, false, false, false, false};

    /* Cached settings, loaded lazily from the record store.
     */
    private static Hashtable settings = null;

    /**
     * Creating an instance drops the cache, so the next access rereads the store and any unsaved
     * changes are lost.
     */
    public SettingStore() {
        settings = null;
    }
    
	public static void setSetting(short k, int value) {		
	    // Runs at most twice: with 253 set to 500 while 252 holds 300, the second pass stores 500
	    // under 252 and then returns because 500 is no longer above 500.
	    while (true) {
		    boolean isBankroll = (k == 253);
			if (settings == null)
				settings = readStore();
			Integer key = new Integer( k );
			settings.put(key, new Integer(value));
			if (!isBankroll || value <= getSetting( (short) 252)) {
			    return;
			}
			// a new value for 253 above the value of 252 also raises 252
			k = 252;
	    }
	}
	
	public static void setAndLog(short k, int value) {
	    System.out.println("SETTING: " + k + " VALUE: " + value);
	    boolean isBankroll = (k == 253);
		if (settings == null)
			settings = readStore();
		Integer key = new Integer( k );
		settings.put(key, new Integer(value));
		// The recursive call stores 252 and writes the store itself, and this call then writes
		// again below.
		if (isBankroll && value > getSetting( (short) 252)) {
		    setAndLog( (short) 252, value);
		}
		// contains searches the values, not the keys.
		System.out.println("DOES IT CONTAIN " + value + ": " + 
		        settings.contains( new Integer( value)));
		writeStore(settings);
	}
	
	public static void removeSetting(final short k) {
	    if (settings == null)
	        settings = readStore();
	    final Integer key =  new Integer(k);
	    if (!settings.containsKey(key))
	        return;
	    settings.remove(key);
	}
	
	public static void save() {
	    writeStore(settings);
	}
	
	public static int getSetting(final short k) {
		try {
			
				if (settings == null)
					settings = readStore();
				final Integer key = new Integer( k );
				// A missing key gives null from get, so the cast and intValue throw and the catch
				// returns 0; a missing 252 therefore counts as 0 above.
				return ((Integer)settings.get(key)).intValue();
			
		} catch (Exception e) {
		    System.out.println("Record loading error for setting: " + k);
		    System.out.println(e.getMessage());
		    e.printStackTrace();
			return 0;
		}
	}
	
	public static boolean hasSetting(final short k) {
		if (settings == null)
			settings = readStore();
		return (settings.containsKey(new Integer(k)));
	}
	
	/* Each entry takes 8 bytes: the key followed by the value, both little-endian. */
	private static void writeStore(Hashtable table) {
		try {
		    // Eight bytes per entry, so three settings make a 24-byte buffer.
		    final int totalSize = table.size() << 3;
		    byte [] byteBuf = new byte[totalSize];
			int i = 0;
			for (Enumeration enumer = table.keys(); enumer.hasMoreElements();) {
				final Integer key = (Integer)enumer.nextElement();
				writeIntAt(i, key.intValue(), byteBuf);
				writeIntAt(i + 4, ((Integer)table.get(key)).intValue(), byteBuf);
				i += 8;
			}
			RecordStore rs = RecordStore.openRecordStore("hrcasino", true);
			// The first write adds the record and later writes replace record id 1 in place.
			if (rs.getNumRecords() == 0)
				rs.addRecord(byteBuf, 0, byteBuf.length);
			else
				rs.setRecord(1, byteBuf, 0, byteBuf.length);
			rs.closeRecordStore();
		} catch (Exception e) {}
	}
	
	public static void deleteStore() {
	    try {
			settings = null;
			RecordStore.deleteRecordStore("hrcasino");
		} catch (Exception e) {}
	}
	
	private static Hashtable readStore() {
		Hashtable table = null;
		try {
			RecordStore rs = RecordStore.openRecordStore("hrcasino", true);
			RecordEnumeration enumer = rs.enumerateRecords(null, null, false);
			table = new Hashtable();
			// Only the first record the enumeration yields is decoded.
			if (enumer.hasNextElement()) {
				byte [] byteBuf = enumer.nextRecord();
				table = new Hashtable();
				for (int i = 0; i < byteBuf.length; i += 8)
					table.put( new Integer( readIntAt(i, byteBuf) ), 
					        new Integer( readIntAt(i + 4, byteBuf) ));
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		    System.out.println(e.getMessage());
			e.printStackTrace();
			return null;
		}
		return table;
	}
	
	private static byte [] writeIntAt(int offset, int x, byte [] b) {
	    // Least significant byte first: 0x01020304 becomes 04 03 02 01.
	    final byte[] process = new byte[] {(byte) x, (byte) (x >> 8), (byte) (x >> 16),
		        (byte) (x >> 24)};
	    b[offset] = process[0];
	    b[offset + 1] = process[1];
	    b[offset + 2] = process[2];
	    b[offset + 3] = process[3];
	    return b;
	}
	
	private static int readIntAt(int offset, byte [] b) {
		final byte bNew[] = new byte[4];
		bNew[0] = b[offset];
		bNew[1] = b[offset + 1];
		bNew[2] = b[offset + 2];
		bNew[3] = b[offset + 3];
		// Decoding is left to Layout.readInt on a copy of the four bytes.
		return Layout.readInt(bNew);
	}
}
