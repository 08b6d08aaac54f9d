/*
 * Holds one seat's state: face and name, chips, hand flags, two cards and a screen position for
 * move animations. Faces come from the shared static usedFaces list, which initUsedList must
 * create before setFace or assignFace runs. advance moves the seat toward a target after a delay,
 * and stepHome brings it back to home and then waits there. markHand turns the action flags into
 * fold or all-in and resets both counters for the next animation.
 */
package unnamed;

import java.util.Vector;

public final class Player3 
{
	public short faceImage;
	public int chips;
	public String name;
	public boolean actionShown;
	public boolean folded;
	public boolean allIn;
	public int handStartChips;
	public int targetX;
	public int targetY;
	public int posX;
	public int posY;
	/**
	 * Copied into homeX and homeY only in the constructor, so later changes affect only players
	 * built afterwards.
	 */
	public static short homeXDefault = 0;
	public static short homeYDefault = 0;
	public short homeX;
	public short homeY;
	
	private int stepCount;
	private int tickCount;

	public static Vector usedFaces;
	public Card2 firstCard;
	public Card2 secondCard;
	public boolean paid;
	public int actionFlags;
	public int lastPaid;
	public int betThisRound;
	public int handRank;
	public int handScore;
	public boolean isDealer;
	public int aggression;
	public int toCall;
	public short faceFrame;
	
	/**
	 * A new player starts on face image 7, face id 0 as setFace maps it.
	 */
	public Player3() 
	{						
		paid = false;
		actionFlags = 0;
		lastPaid = 0;
		faceImage = 7;
		
		name = Labels.humanName;
		chips = Layout.startingChips[0];
		
		actionShown = false;
		folded = false;
		allIn = false;
		betThisRound = 0;
		
		stepCount = 0;
		tickCount = 0;
		posY = 0;
		posX = 0;
		targetY = 0;
		targetX = 0;
		
		firstCard = new Card2();
		secondCard = new Card2();
		
		handRank = 0;
		handScore = 0;
		isDealer = false;		
		aggression = 0;
		paid = false;
		
		homeX = homeXDefault;
		homeY = homeYDefault;
	}	
	
	public final void reset()
	{		
		betThisRound = 0;
		handRank = 0;
		handScore = 0;
		actionFlags = 0;
		lastPaid = 0;
		
		isDealer = false;		
		
		folded = false;
		allIn = false;
		
		faceFrame = 1;		
		// Records the chips held at the start of each hand; saveGame stores this value outside
		// Game.phase 6.
		handStartChips = chips;
		paid = false;
	}		

	public static void initUsedList() {
		usedFaces  = new Vector();
	}

	public final void addChips(int mod) {
		chips = chips + mod;
		// Every chip change is also written to key 253, which saveGame and clearSavedGame fill
		// from Game.getChips().
		SettingStore.setAndLog((short) 253, chips);		
	}

	public final boolean assignFace(int targetX, int targetY) {
		
		// If picking fails, the used list is cleared and the pick is retried; the loop ends once
		// 20 or more faces are recorded.
		while (Player3.usedFaces.size()<=19)
		{
			try {
				this.targetX = targetX;
				this.targetY = targetY;
				int face = Layout.randomUnusedIndex(19,Player3.usedFaces);
				setFace((short)face);
				return true;				
			} catch (Exception e) {					
				Player3.initUsedList();
			}
		}
		return false;
	}		
	
	public final void setFace(short id)	
	{
		Player3.usedFaces.addElement("" + id);
		// Face images are face ids offset by 7, matching the save key arithmetic in GameCanvas3.
		faceImage = (short) (id+7);
		name = Labels.faceNames[id];
		aggression = Layout.aggression[id];
	}
	
	public final boolean advance(int tickBuffer)
	{
		// The first tickBuffer calls only count; with a buffer of 3, movement starts on the fourth
		// call.
		if (tickCount++<tickBuffer) return false;
		
		posX = Layout.stepTowards(posX, targetX);
		posY = Layout.stepTowards(posY, targetY);
        
        return atTarget();
	}

	public final boolean atTarget() 
	{
        return (posX == targetX) && (posY == targetY);
    }

	public final boolean stepHome(int tickBuffer) {
		// stepCount grows only while the seat is at home, so a buffer of 2 returns true on the
		// fourth call made there.
		if (stepCount>tickBuffer) {
			return true;
			
		} else 
		{
			if (posX == homeX && posY == homeY) {
				stepCount++;
			} else 
			{				
				posX = Layout.stepTowards(posX, homeX);
				posY = Layout.stepTowards(posY, homeY);
			}						
			return false;
		}
	}


	public final void markHand() {
		
		// Fold and all in are decided from exact flag values; combined flags set neither.
		if (actionFlags == 4) this.folded = true;				
		else if (actionFlags == 128 || actionFlags == 512) 
			this.allIn = true;
		
		stepCount = 0;
		tickCount = 0;
	}
}
