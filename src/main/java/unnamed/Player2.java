package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * A player at the table: name, bank roll, hand of cards and screen position.
 */
public final class Player2 {
  public short playerId;
  public String playerName;
  public int bankroll;
  public boolean turnDone;
  public boolean folded;
  public boolean allIn;
  public int handStartBank;
  public boolean drawOffered;
  public int aggression;
  public boolean isDealer;
  public int matchedBet;
  public int decision;
  public int lastPayment;
  public int handRank;
  public int tiebreak;
  public int callAmount;
  public boolean collected;
  public Card3[] cards = new Card3[5];
  public short faceFrame;
  public int redealPending;
  public boolean active;
  public int targetX;
  public int targetY;
  public int currentX;
  public int currentY;
  public short startX;
  public short startY;

  public Player2() {
    redealPending = 0;
    faceFrame = 0;
    active = true;
    collected = false;
    decision = 0;
    lastPayment = 0;
    aggression = 0;
    playerId = 7;
    playerName = Labels.humanName;
    // A new player starts with the first entry of Layout.startingChips until setPlayer or a saved game
    // overrides it.
    bankroll = Layout.startingChips[0];
    turnDone = false;
    folded = false;
    allIn = false;
    drawOffered = false;
    this.matchedBet = 0;
    callAmount = 0;
    // Both counters feed advanceMove and stepTowardStart; recordOutcome resets them for the next
    // movement.
    stallCount = 0;
    tickCount = 0;
    currentY = 0;
    currentX = 0;
    targetY = 0;
    targetX = 0;
    for (int i = 0; i < 5; i++) {
      this.cards[i] = new Card3();
    }
    isDealer = false;
    aggression = 0;
    collected = false;
    startX = defaultStartX;
    startY = defaultStartY;
  }
  
  /**
   * Marks the selected cards to be redealt on the next deal.
   */
	public final void markRedeal() {
	this.redealPending = 1;
	}
  
  /**
   * Resets a player's state for the next round; handStartBank starts from the current bank roll.
   * */
	public final void resetRound() {
	this.matchedBet = 0;
	this.handRank = 0;
	this.tiebreak = 0;
	this.decision = 0;
	this.lastPayment = 0;
	this.callAmount = 0;
	this.isDealer = false;
	this.folded = false;
	this.allIn = false;
	this.faceFrame = 1;
	// handStartBank is set to the whole bank roll, not to zero.
	this.handStartBank = bankroll;
	this.collected = false;
	} 

  public static short defaultStartX = 0;
  public static short defaultStartY = 0;
  
  /*
   * Clears the list of player ids already in use.
   */
  public static void initPlayerIds() {
	  usedPlayerIds = new Vector();
  }

  /**
   * Adds money to the players bank roll
   * @param bankIncrement
   */
  public final void addBankroll(int bankIncrement) {
    bankroll = bankroll + bankIncrement;
    // Key 253 holds the human player's bank roll in SettingStore, the same key saveGame writes.
    SettingStore.setAndLog((short) 253, bankroll);
  }

  /*
   * Vector of Strings that contains player ids
   */
  public static Vector       usedPlayerIds;
  
  /**
   * Returns how many cards were dealt: on a redeal, the number of selected cards replaced, each
   * flipping with a growing delay.
   */
  public final int dealCards()
  {
      int count = 0;
      if (this.redealPending == 1)
      {
          for (int i = 0; i < this.cards.length; i++)
          {
              if (this.cards[i].selected)
              {
                  this.cards[i] = new Card3();
                  this.cards[i].draw();
                  this.cards[i].faceUp = true;
                  this.cards[i].startFlip(count);
                  count++;
              }
          }
          this.redealPending = 0;
          return count;
      }

      int cardsToReplace = 5;
      for (int i = 0; i < this.cards.length; i++)
      {
          // Cards still marked kept stay; only the rest are replaced.
          if (this.cards[i] != null && this.cards[i].kept == true)
          {
              cardsToReplace--;
          }
      }
      Random rand = new Random();
      // nextInt(19) gives 0 to 18, so value 1 has a 1 in 19 chance.
      int randomNumber = rand.nextInt(19);
      System.out.println("RANDOM NUMBER: " + randomNumber);
      // a 1 in 19 chance of dealing fewer cards
      int nNumberOfNewCardsToDeal = cardsToReplace;
      if (randomNumber == 1)
      {
          if (nNumberOfNewCardsToDeal == 0 || nNumberOfNewCardsToDeal == 1)
          {
              // we dont have enough cards to deliberately deal wrong cards.
          }
          else
          {
              // With 5 free slots, nextInt(4) gives 0 to 3, so up to 4 cards and possibly none are
              // dealt. Skipped for 0 or 1 free slots, since nextInt needs a positive bound.
              randomNumber = rand.nextInt(cardsToReplace -1);
              System.out.println("NEW RANDOM NUMBER: " + randomNumber);
              nNumberOfNewCardsToDeal = randomNumber;
          }
      }
      else
      {
          System.out.println("DEAL: " + nNumberOfNewCardsToDeal);
      }

      int numberOfCardsDealt = 0;
      for (int i = 0; i < this.cards.length; i++)
      {
          if (numberOfCardsDealt >= nNumberOfNewCardsToDeal)
          {
              // The count returned is the planned number even if fewer free slots were found.
              return nNumberOfNewCardsToDeal;
          }
          else
          {
              if (this.cards[i].kept == false)
              {
                  this.cards[i] = new Card3();
                  this.cards[i].draw();
                  this.cards[i].faceUp = true;
                  numberOfCardsDealt++;
              }
          }
      }
      return nNumberOfNewCardsToDeal;
  }
  
  /**
   * Toggles the selection state of the card at the specified index; selected cards are marked for redeal.
   * */
  public final void toggleDiscard(int index)
  {
  // Indices outside 0 to 4 are ignored.
  if (index >= 5 || index < 0) return;
  Card3 c = this.cards[index];
  c.selected = !c.selected;
  if (c.selected) {
      c.flipState = 0;
  } else {
      c.startFlip(0);
  }
}

  /**
   * Selects a new player id that hasn't been used yet and assigns it
   * to this player object.
   * @param toX target x position
   * @param toY target y position
   * @return true if a player was assigned
   */
  public final boolean selectPlayer(int toX, int toY)
  {
    boolean assigned = false;
    // Loops while fewer than 20 ids are used; when the used list exceeds MAX_PLAYER_VALUE, returns
    // false without assigning a player.
    while (Player2.MAX_PLAYER_VALUE >= Player2.usedPlayerIds.size())
    {
      try
      {
        this.targetX = toX;
        this.targetY = toY;
        short faceId = (short) Layout.randomUnusedIndex(Player2.MAX_PLAYER_VALUE, usedPlayerIds);
        System.out.println("Hard player_id: " + faceId);
        //have to use setPlayer to get all the values from the config
        this.setPlayer(faceId);
        assigned = true;
        break;
      }
      catch (Exception e)
      {
        //pick another player if there is a duplicate
        //need to reset the player list so we can get into the while for loop again.
        System.out.println("PLAYER ERROR!");
        // After a failure the used-id list is cleared, so earlier players' ids may be chosen
        // again.
        Player2.initPlayerIds();
      }
    }
    
    return assigned;
  }
  
  public final void setPlayer(short faceId)
  {
      // Ids are stored as decimal strings in usedPlayerIds, not as numbers.
      Player2.usedPlayerIds.addElement(faceId+"");
      // playerId is faceId plus 7; the saved-game loader subtracts 7 to recover the face id.
      this.playerId    = (short) (faceId + 7);
      this.playerName = Labels.faceNames[faceId];
      this.aggression = Layout.aggression[faceId];
  }

  private int tickCount;
  
  /**
   * Steps toward the target once the given number of ticks has passed.
   * @param waitTicks ticks to wait before moving
   * @return true when the target is reached
   */
  public final boolean advanceMove(int waitTicks)
  {
    // The counter grows on every call and is reset only by recordOutcome, so once waitTicks ticks have
    // passed the player keeps moving each call.
    if (tickCount++ < waitTicks)
    {
      return false;
    }
    
    this.currentX = Layout.stepTowards(this.currentX, this.targetX);
    this.currentY = Layout.stepTowards(this.currentY, this.targetY);
    
    return reachedTarget();
  }
  
  public final void refreshCards()
    {
        for (int i = 0; i < 5; i++)
        {
            this.cards[i].startFlip(i);
        }
    }
  
  public final boolean reachedTarget()
  {
    if (this.currentX == this.targetX && this.currentY == this.targetY)
    {
      return true;
    }
    
    return false;
  }
  
  private int stallCount = 0;
  /**
   * Steps back toward the start position; returns true once the player
   * has waited there for more than maxStalls calls.
   */
  public final boolean stepTowardStart(int maxStalls) 
  {
	  // Returns true only after more than maxStalls calls spent at the start position, giving a
	  // pause there before the move counts as done.
	  if (stallCount > maxStalls) return true;
	  if (this.currentX==this.startX && this.currentY==this.startY) 
	  { stallCount++;
	    return false;   
	  }
	 this.currentX = Layout.stepTowards(this.currentX, this.startX);
	 this.currentY = Layout.stepTowards(this.currentY, this.startY);
	 return false;
  }
  
  public final void recordOutcome() {
	  if (this.decision == 4) 
	  {
		  this.folded=true;
	  }  
	  else if ((this.decision == 128 || this.decision == 512) )
	  {
		this.allIn=true;  
	  }
	  stallCount = 0;
	  tickCount = 0;
  }
  
  public static final int MAX_PLAYER_VALUE = 19;
}
