/*
 * Represents one playing card that takes an index from Layout.randomUnusedIndex over 52 against
 * the shared static deckLog, which must exist before draw runs, and appends that index there. draw
 * then derives rank and suit from the index, and startFlip arms the flip animation that
 * TableRenderer advances.
 */
package unnamed;

import java.util.Vector;

public final class Card3 
{	
	private int cardIndex;
	public short suitOffset;	
	public boolean faceUp = false;
	public short flipState = 0;	
	public boolean selected = false;
	public boolean kept;
	int flipSpeed;
	int flipDelay;
	public short suit;
	public int displayRank;
	public static Vector deckLog;
	public short rank;
	
	public Card3()
	{
		cardIndex = -1;
		suit = -1;
		rank = -1;
		displayRank = -1;
		faceUp = false;
		flipState = 0;
		kept = false;
	}
	
	public final void startFlip(int delay)
	{
		flipSpeed = 1;
		flipDelay = delay;			
	}

	public final void draw() {
		kept = false;
		
		cardIndex = Layout.randomUnusedIndex(52,deckLog);
		deckLog.addElement("" + cardIndex);
		
		// Index 27 gives rank 1 and displayRank 2, and falls in the third band as suit 2 with
		// offset 26; rank 0, the first of each band, becomes displayRank 14.
		rank = (short)(cardIndex%13);
		displayRank = rank + 1;
		if (displayRank==1) displayRank = 14;
		
		suitOffset = 39;
		suit = 3;
		if (cardIndex < 13) {
			suitOffset = 0;
			suit = 0;
		} else if (cardIndex < 26) {
			suitOffset = 13;
			suit = 1;
		} else if (cardIndex < 39) {
			suitOffset = 26;
			suit = 2;
		}
	}	
	
}
