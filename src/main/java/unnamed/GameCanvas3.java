/*
 * Full-screen canvas that runs a screen state machine in the static state field. In the game
 * state, paint calls Game.update on every repaint and drops back to the menu on any exception.
 * setState builds a new Game on entering that state and, when SettingStore holds key 10, restores
 * the dealer, taken faces and seat chips. saveGame writes those keys and clearSavedGame removes
 * them. Pointer presses highlight a numbered slot, and a release within 10 pixels of the press
 * becomes a soft key or slot key for Game.handleKey.
 */
package unnamed;

import com.nokia.mid.appl.casino.common.CasinoMIDlet;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas3 extends FullCanvas implements CommandListener  {

	private int pressX;
	private int pressY;
	private boolean pressActive;

	/**
	 * Renderer.graphics stays null until the first paint supplies one, and the canvas enters the
	 * game screen at once, loading any saved game.
	 */
	public GameCanvas3(CasinoMIDlet midlet) {
		GameCanvas3.midlet = midlet;
		new Renderer();
		Renderer.graphics = null;
		setState(GAMESCREEN);		
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g) {
		// Sets the display backlight to full level on every repaint.
		DeviceControl.setLights(0, 100);
		Renderer.graphics = g;
		
		if (state == GAMESCREEN) 
		{
			try {
				Game.update();			
				// The highlight set by pointerPressed survives repaints only while the press is
				// held and not dragged.
				if (!pressActive)  Selector.select(-1);
			} catch (Exception e) {
				System.out.println("Fatal Error: Restarting application");
				System.out.println(e.getMessage());
				Game.dealt = false;
				setState(MENUSCREEN);
			}
		} else if (state == SPLASHSCREEN) {
			if (Renderer.graphics == null) Renderer.graphics = g;
			// The splash screen draws the background once and then moves straight to the menu
			// state.
			Renderer.drawBackground();			
			setState(MENUSCREEN);
		}
	}

	private void setState(int newState) {
		if (newState == GAMESCREEN) 
		{
			Renderer.reset();
			Game.tickCount = 0;
			// Every entry into the game state builds a fresh Game with a new human Player3; the
			// restore below then overwrites the seats.
			new Game(this, new Player3());
			
            // key 10 is only present when a game was saved
            if (SettingStore.hasSetting((short) 10))
            {
                // A fresh list means only faces restored from this save count as used; setFace
                // below also adds each seated id.
                Player3.initUsedList();
                Game.dealerSeat = SettingStore.getSetting((short) 10);
                Game.round = 0;

                // Keys 11 to 30 hold one chip value per row id 0 to 19; -999 marks a row that is
                // taken.
                for (int i=7; i<=26; i++) {
                	// Loop value 9 gives row id 2 and key 13; Game.round ends as the number of
                	// taken rows.
                	short id = (short)(i-7);
                	short key = (short) (id + 11);
                	if (SettingStore.getSetting(key) == -999) 
                	{
                		Player3.usedFaces.addElement("" + id);
                		System.out.println("" + id + " is used");
                		Game.round++;
                	}                	
                }   
                
                // This loop only logs the four seat keys and changes no state.
                for (int i=0;i<4;i++) {
                	short key = (short) (31+i);
                    int id = SettingStore.getSetting(key);                    
                    System.out.println("Loading for position (" + key + " / " + i + "): " + id);
                }
                
                // Keys 31 to 34 hold the row id for seats 1 to 4. A stored id of -1 leaves the
                // seat empty.
                for (int p=0;p<4;p++) {                        	
                    int key = 31 + p;
                    // Seat p reads key 31+p and fills Game.players[p+1].
                    int id = SettingStore.getSetting((short)key);
                                        
                    if (id>=0) {
                        // Chips come from the row key of the id, so id 4 reads key 15;
                        // handStartChips matches so that a save before betting stores the same
                        // amount.
                        int chips = SettingStore.getSetting((short)(11 + id));
                        System.out.println("creating player: " + id + " @" + p);
                    	Player3 player = Game.players[p+1];
                        player.setFace((short)id);
                        player.chips = chips;
                        player.handStartChips = chips;                                               
                    } else {
                    	// Any negative stored id empties the seat.
                    	Game.players[p+1] = null;
                    }                    
                }	                
                // Runs after every seat is restored, so it sees the loaded chip counts.
                Game.removeBustedPlayers();
            }			
		} 
		else {
			if (newState == SPLASHSCREEN) 
			{				
				// The first key on the splash screen only arms this flag, and the second one
				// leaves for the menu.
				splashKeyPressed = false;
			} 
			else if (newState == MENUSCREEN) 
			{
				Renderer.reset();				
			} 
			else if (newState == SETTINGSCREEN) 
			{
				// the state changes to the game screen without setting the game up again
				Renderer.reset();
				newState = GAMESCREEN;
			}
		}
		state = newState;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command command, Displayable displayable) {

	}

	/**
	 * Removing key 10 alone stops setState from restoring; seat keys 31 to 34 and row keys 11 to
	 * 20 are also removed, and the current chips are kept under key 253 before persisting.
	 */
	public static void clearSavedGame() {
		SettingStore.removeSetting((short) 31);
		SettingStore.removeSetting((short) 32);
		SettingStore.removeSetting((short) 33);
		SettingStore.removeSetting((short) 34);
		
		SettingStore.removeSetting((short) 10);		
		for (short i=11;i<21;i++) SettingStore.removeSetting(i);		
		SettingStore.setSetting((short) 253,  Game.getChips());
		SettingStore.save();		
	}
	
	/**
	 * For each row id 0 to 19, stores the chips of the seat showing that face, 0 for a face
	 * neither seated nor in usedFaces, and -999 otherwise. Seat keys get the matching id or -1 for
	 * an empty seat.
	 */
	public static void saveGame() {
		Game.resetMessageTimer();
		
		SettingStore.setSetting((short) 253,  Game.getChips());
		
		// Defaults to the face of Game.players[0] and is replaced by a seated player whose
		// isDealer is set.
		short dealerFace = Game.players[0].faceImage;
		// Face image i maps to row id i-7 and key i+4, so face 12 is id 5 and key 16.
		for (int i=7;i<=26;i++) {
			int stored = -999;
			int p;
			boolean found = false;
			short id = (short)(i-7);
			for (p=0;p<4;p++) 
			{
				Player3 player = Game.players[p+1];
				short key = (short)(31 + p);
				
				if (player == null) {
					SettingStore.setSetting(key, -1);
				} else if (player.faceImage==i) 
				{					
					SettingStore.setSetting(key, id);					
					// In Game.phase 6 the settled chips are saved; otherwise the chips held before
					// betting.
					if (Game.phase == 6) 
						stored = player.chips;
					else
						stored = player.handStartChips;
					
					System.out.println("Saving for position (" + key + " / " + p + "): " + id);
					if (player.isDealer) 
					{
						dealerFace = player.faceImage;
					}
					found = true;
				}
			}			
			// A face that is in usedFaces but has no seat keeps -999, so a restore counts it as
			// taken.
			if (!found && !Player3.usedFaces.contains("" + id)) 
				stored = 0;
			
			SettingStore.setSetting((short)(11 + id), stored);
		}
		// setState reads this value back into Game.dealerSeat.
		SettingStore.setSetting((short) 10, dealerFace);
		// Runs after the loop and overrides whatever it stored for the face of Game.players[0], so
		// a restore counts that face as taken.
		SettingStore.setSetting((short)(11 + (Game.players[0].faceImage-7)), -999);		
		SettingStore.save();
	}


	
	/**
	 * The game screen passes every key to Game.handleKey. The splash needs two presses, the left
	 * soft key on EXITSCREEN saves before returning, and the right soft key on either exit screen
	 * returns to the menu without saving.
	 */
	public final void keyPressed(int keyCode) {
		if (state==GAMESCREEN) 
		{
			Game.handleKey(keyCode);
		} 
		else if (state==LOADINGSCREEN) 
		{
			setState(SPLASHSCREEN);
		} 
		else if (state==SPLASHSCREEN) 
		{	
			if (splashKeyPressed) 
			{
				setState(MENUSCREEN);
			} else 
			{
				splashKeyPressed = true;
			}
		} 		
		else if (state==EXITSCREEN2) 
		{
			if (keyCode==KEY_SOFT_RIGHT) 
			{
				setState(MENUSCREEN);
			}
		} 
		else if (state==EXITSCREEN) 
		{				
				if (keyCode==KEY_SOFT_LEFT) 
				{
					saveGame();
					setState(MENUSCREEN);					
				} 
				else if (keyCode==KEY_SOFT_RIGHT) 
				{
					setState(MENUSCREEN);
				}			
		} 
		else if (state==HELPSCREEN) 
		{
			setState(MENUSCREEN);
		}	
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#pointerDragged(int, int)
	 */
	protected final void pointerDragged(int x, int y) {
			// A move beyond 10 pixels on either axis cancels the press, so the next paint clears
			// the highlight.
			if (Math.abs(pressX - x) > 10 || Math.abs(pressY - y) > 10) 
				pressActive = false;

	}

	protected final void pointerPressed(int x, int y) {
		pressX=x;
		pressY=y;
		pressActive = true;
		// findSlot returns -1 for no slot, which becomes selection 0; slot 0 becomes selection 1.
		Selector.select(findSlot(x, y)+1);		
	}

	protected final void pointerReleased(int x, int y) {
		Selector.select(-1);
		pressActive = false;
		
		// Same 10-pixel test as pointerDragged, comparing the release point with the press point.
		boolean dragged = Math.abs(pressX - x) > 10 || Math.abs(pressY - y) > 10;

		if (dragged) {
			return;
		} else {			
			// The soft-key zones are tested first, and the slot test below runs whether or not one
			// of them matched.
			if (Buttons.isRightZone(x, y))
				Game.handleKey(KEY_SOFT_RIGHT);
			else if (Buttons.isLeftZone(x, y))
				Game.handleKey(KEY_SOFT_LEFT);

			int slot = findSlot(x, y);
			// Slot i sends KEY_NUM1+i, so row 0 acts as the 1 key.
			if (slot!=-1) Game.handleKey(KEY_NUM1+slot);
		}
	}
	
	/**
	 * Hit test for ten 30-pixel rows starting at y 144, between x 95 and 230, only in Game.phase
	 * 4. For example y 200 gives row 1. Adjacent rows share their border pixel, and the lower
	 * index wins.
	 */
	private static int findSlot(int x, int y)
	{		
		if (Game.phase == 4) {
			if (x>=95 && x<=230) {
				for (int i=0;i<10;i++) {
					if (y>=144+(i*30) && y<=144+((i+1)*30))
					{
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Static, so the two-press state is shared across canvas instances.
	 */
	private static boolean splashKeyPressed = false;

	private static int state;

	private static final int LOADINGSCREEN = 0;

	private static final int SPLASHSCREEN = 1;

	private static final int MENUSCREEN = 2;

	private static final int GAMESCREEN = 3;

	private static final int SETTINGSCREEN = 4;

	private static final int HELPSCREEN = 5;

	private static final int EXITSCREEN = 7;

	private static final int EXITSCREEN2 = 8;

	/**
	 * Left and right soft-key codes as the Nokia full-screen canvas reports them.
	 */
	private static final int KEY_SOFT_LEFT = -6;

	private static final int KEY_SOFT_RIGHT = -7;

	public static CasinoMIDlet midlet;

}
