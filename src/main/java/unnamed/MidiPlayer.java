package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * A class for playing the game's MIDI sound files.
 *
 */
public final class MidiPlayer {
	
	private final static MidiPlayer uniqueInstance = new MidiPlayer();
	private Player player;
	private boolean soundEnabled = true;
	
    private MidiPlayer() {
    }
    
	public final static MidiPlayer getInstance() {
		return uniqueInstance;
	}

	/**
	 * Plays one of the built-in MIDI sound files.
	 * If a player is already loaded, it is closed first.
	 * If the sound file cannot be started for some reason, a message is printed
	 * and the program continues.
	 * @param index the sound to play, from 0 to 4; other values play nothing
	 */
	public final synchronized void playSound(int index) {
		if (!soundEnabled) return;
		// Only one player is held; a sound still playing is closed so the new one can start.
		if (player != null) {
			player.close();
			player = null;
		}
		
		// Indexes outside 0 to 4 load nothing, leaving player null so nothing is started.
		switch (index) {
			case 0 :
				loadPlayer( "/midi/select.mid" );
				break;
			case 1 :
				loadPlayer( "/midi/beep-lo.mid");			
				break;
			case 2:
				loadPlayer( "/midi/win.mid" );
				break;
			case 3:
				loadPlayer( "/midi/beep-hi.mid");
				break;
			case 4:
				loadPlayer( "/midi/up.mid");
				break;
		}
		if (player != null) {
			try {
				player.start();
			} catch (MediaException e) {
				// A start failure keeps the loaded player, and it is closed on the next call.
				System.err.println("Couldn't start sound file (" + e + ")");
			} catch (Exception e) {
				player = null;
				e.printStackTrace();
			}
		} 
	}
	/**
	 * Loads a MIDI resource into a prefetched player,
	 * ready to be started. Leaves the player null on failure.
	 */
	private void loadPlayer(String name) {
		InputStream in = getClass().getResourceAsStream(name);
		// A missing resource leaves player null, which skips the start step.
		if (in == null) return;
		try {
			player = Manager.createPlayer(in, "audio/midi");
			// Prefetching here means start has less work to do before the sound plays.
			player.prefetch();	
		} catch (IOException e) {
			player = null;
			System.err.println("Couldn't open input file (" + e + ")");
		} catch (MediaException e) {
			player = null;
			System.err.println("Couldn't create player for input file ("
			         + e + ")");
		} catch (Exception e) {
			player = null;
			e.printStackTrace();
		}
	}
}
