package unnamed;

import java.util.Vector;

public final class Player3 
{
	public short rowId;
	public int chips;
	public String name;
	public boolean folded;
	public boolean stood;
	public boolean busted;
	public int betChips;
	public int targetX;
	public int targetY;
	public int posX;
	public int posY;
	public static short homeXDefault = 0;
	public static short homeYDefault = 0;
	public short homeX;
	public short homeY;
	
	private int stepCount;
	private int tickCount;

	public static Vector usedSlots;
	public Card2 trail;
	public Card2 targetTrail;
	public boolean ready;
	public int actionFlags;
	public int hitCount;
	public int rounds;
	public int aux1;
	public int aux2;
	public boolean finished;
	public int bonus;
	public int spare;
	public short phase;
	
	/**
	 * A new player starts on row 7, which setSlot maps back to id 0.
	 */
	public Player3() 
	{						
		ready = false;
		actionFlags = 0;
		hitCount = 0;
		rowId = 7;
		
		name = Labels.titleText;
		chips = Layout.bankrolls[0];
		
		folded = false;
		stood = false;
		busted = false;
		rounds = 0;
		
		stepCount = 0;
		tickCount = 0;
		posY = 0;
		posX = 0;
		targetY = 0;
		targetX = 0;
		
		trail = new Card2();
		targetTrail = new Card2();
		
		aux1 = 0;
		aux2 = 0;
		finished = false;		
		bonus = 0;
		ready = false;
		
		homeX = homeXDefault;
		homeY = homeYDefault;
	}	
	
	public final void reset()
	{		
		rounds = 0;
		aux1 = 0;
		aux2 = 0;
		actionFlags = 0;
		hitCount = 0;
		
		finished = false;		
		
		stood = false;
		busted = false;
		
		phase = 1;		
		// The bet baseline is reset to the current chip count at the start of each hand.
		betChips = chips;
		ready = false;
	}		

	public static void initUsedList() {
		usedSlots  = new Vector();
	}

	public final void addChips(int mod) {
		chips = chips + mod;
		// Every chip change is also written to setting key 253.
		SettingStore.setAndLog((short) 253, chips);		
	}

	public final boolean assignSlot(int targetX, int targetY) {
		
		// If picking fails, the used list is cleared and the pick is retried; the loop ends once
		// 20 or more slots are recorded.
		while (Player3.usedSlots.size()<=19)
		{
			try {
				this.targetX = targetX;
				this.targetY = targetY;
				int slot = Layout.randomUnusedIndex(19,Player3.usedSlots);
				setSlot((short)slot);
				return true;				
			} catch (Exception e) {					
				Player3.initUsedList();
			}
		}
		return false;
	}		
	
	public final void setSlot(short id)	
	{
		Player3.usedSlots.addElement("" + id);
		// Row ids are slot ids offset by 7, matching the save key arithmetic in GameCanvas3.
		rowId = (short) (id+7);
		name = Labels.statusMessages[id];
		bonus = Layout.sequence[id];
	}
	
	public final boolean advance(int tickBuffer)
	{
		// Waits tickBuffer calls before moving; the counter keeps growing after that.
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
		// Returns true only once the player has sat at home for more than tickBuffer further
		// calls.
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
		
		// Stand and bust are decided from exact flag values; combined flags set neither.
		if (actionFlags == 4) this.stood = true;				
		else if (actionFlags == 128 || actionFlags == 512) 
			this.busted = true;
		
		stepCount = 0;
		tickCount = 0;
	}
}
