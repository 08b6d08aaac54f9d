package unnamed;

import java.util.Vector;

public final class BettingRound
{
	public static int pot = 0;
	// Stake unit for the current street.
	public static int unit = 0;
	private static int betLevel = 0;
	public static int winnerShare = 0;
	private int bestRank;
	public Vector bestHands;
	public short stage;
	public static boolean dealt;
	public int roundBet;
	private int raiseTotal;
	public boolean dealerActed = false;
	public boolean bettingOpen = false;
	public boolean handOver = false;

	private boolean hasBet = false;
	private boolean bigBlindPosted = false;
	
	public BettingRound()
	{
		unit = Layout.betUnits[0];
		betLevel = Layout.minBets[0];
		stage = 0;
		roundBet = 0;
		raiseTotal = 0;
		winnerShare = 0;
		pot = 0;
		dealt=false;
		dealerActed = false;
		bettingOpen = false;
		bigBlindPosted = false;
		handOver = false;
		hasBet = false;

		// reset every seated player
		for (int i = 0; i<5; i++)
			if (Game.players[i] != null)
				Game.players[i].reset();
		
		bestRank = -1;
		bestHands = new Vector();
		dealHands();
	}

	// Encoded poker-hand value.
	private static int handValue(Card2[] hand)
	{
		// Packs five ranks in base 100, first card highest: ranks 14,13,9,5,2 give 1413090502.
		// Callers must pass cards sorted by rank descending so that larger codes mean stronger
		// hands.
		return ( hand[0].cardValue * 100000000 + hand[1].cardValue * 1000000 + hand[2].cardValue * 10000 + hand[3].cardValue * 100 + hand[4].cardValue);
	}

	// Base-100 fallback kicker.
	private static int kicker(Card2[] sorted,Card2 exclude1,Card2 exclude2,Card2 exclude3,Card2 exclude4)
	{
		Vector exclude = new Vector();
		if (exclude1 != null) exclude.addElement(exclude1);
		if (exclude2 != null) exclude.addElement(exclude2);
		if (exclude3 != null) exclude.addElement(exclude3);
		if (exclude4 != null) exclude.addElement(exclude4);

		int value = 0;
		int counted = exclude.size();

		// Takes the highest remaining ranks until five cards are counted with the excluded ones.
		// With two excluded, three kickers 12,9,4 give 120904. Only the first seven entries are
		// scanned.
		for (int i=0; counted < 5 && i < 7; i++) 
		{
			// Exclusion uses Vector.contains, which compares by equals, so a Card2 that equals an
			// excluded card is also skipped.
			if (exclude.contains(sorted[i]) == false)
			{
				value *= 100;
				value += sorted[i].cardValue;
				counted++;
			}
		}
		return value;
	}

	// Whether depth-ordered cards fall rank-by-rank within one suit.
	private static boolean hasStraightRun(Card2[] sorted,int start,int depth)
	{
		if (depth == 0)
			return true;
		 else if (depth == 1 && sorted[start].cardValue == 2)
		{
			short suit = sorted[start].suit;
			for (int k=0;k < sorted.length;k++) 
				if (sorted[k].cardValue == 14 && sorted[k].suit == suit)
					return true;
		}

		for (int j=start+1; j < sorted.length; j++) 
			if (sorted[start].cardValue == sorted[j].cardValue + 1 && sorted[start].suit == sorted[j].suit)
				if (hasStraightRun(sorted,j,depth-1)==true)
					return true;

		return false;
	}
	
	// Evaluate a seat's best five-card poker hand.
	private static Player3 evaluateSeat(int seat)
	{
		Player3 player=Game.players[seat];
		Card2[] sorted = new Card2[7];
		Card2 temp;
		int val = 0,high = 0,trips=0,i,j,rank = 0,kValue;

		short[] count;
		short[] maxRank;

		for (i = 0; i < 5; i++) 
			sorted[i] = Game.tableCards[i];

		// Append the two hole cards to the board cards
		// to form the seven-card hand
		sorted[5] = player.firstCard;
		sorted[6] = player.secondCard;
		
		// Sort by rank descending via a simple O(n^2) exchange sort.
		for (i = 0; i < sorted.length; i++)
		{
			for (j = i; j < sorted.length; j++)
			{
				if (sorted[i].cardValue < sorted[j].cardValue) 
				{
					temp = sorted[i];
					sorted[i] = sorted[j];
					sorted[j] = temp;
				}
			}
		}
		
		// Because the cards are sorted descending, the first start index that completes a run gives
		// the highest straight-flush top card.
		for (i = 0; i < sorted.length; i++)
			if (hasStraightRun(sorted,i,4) == true)
			{
				high = sorted[i].cardValue;
				break;
			}
		
		player.handScore = high;

		if (high != 0)
		{
			// Category codes: higher rank means stronger hand.
			if (player.handScore == 14)
				player.handRank = 9; // royal
			else 
				player.handRank = 8; // straight flush

			return player;
		}

		// Four of a kind
		for (i = 0; i < sorted.length - 3; i++)
			if (sorted[i].cardValue == sorted[i+1].cardValue) 
				if (sorted[i + 1].cardValue == sorted[i + 2].cardValue) 
				{
					// The two increments move i onto the third card of the four, so kicker
					// excludes sorted[i-2] through sorted[i+1]. Quad nines with a king kicker give
					// 9*1000 + 13 = 9013.
					i++;
					if (sorted[i + 1].cardValue == sorted[i + 2].cardValue) 
					{
						i++;
						kValue = kicker(sorted,sorted[i+1],sorted[i],sorted[i-1],sorted[i-2]);
						rank = sorted[i].cardValue*1000 + kValue;
						break;
					}
				}
		
		player.handScore = rank;

		if (rank != 0)
		{
			player.handRank = 7;
			return player;
		}

		// No four of a kind
		// Check for full house
		rank = 0;
		for (i = 0; i < sorted.length; i++)
		{
			// Trips are only looked for while none have been found. After a find, i jumps past the
			// three cards so that their ranks cannot also be taken as the pair.
			if (trips == 0 && (i + 2 < sorted.length))
				// Must rule out possibility of adjacent triplets ie: X X X Y Y Y
				if (sorted[i].cardValue == sorted[i+1].cardValue)
					if (sorted[i+1].cardValue == sorted[i+2].cardValue) 
					{
						// Found 3 of a kind
						trips = sorted[i].cardValue;
						i += 3;
					}
			
			// The first pair wins because the cards are sorted. With trips of 8 and a pair of 5,
			// rank = 8*100 + 5 = 805.
			if (high == 0 && (i+1 < sorted.length) && (sorted[i].cardValue == sorted[i+1].cardValue))
			{
				// Valid pair
				high = sorted[i].cardValue;
			}
			
			if ((trips != 0) && (high != 0))
			{
				// Set rank to produce a base 100 number
				// Pair of cards is ones place
				// Triplet of cards is 100's place
				rank = trips*100 + high;
				break;
			}
		}
		
		player.handScore = rank;

		if (rank != 0)
		{
			player.handRank = 6;
			return player;
		}

		// No Full House

		// Check for Flush

		maxRank = new short[4];
		count = new short[4];

		for (i=0;i<4;i++)
		{
			maxRank[i] = 0;
			count[i] = 0;
		}

		val = 0;
		for (i=0;i < sorted.length;i++)
		{		
			short suit = sorted[i].suit;
	
			// Records the first card seen in each suit, which is that suit's highest rank because
			// of the sort. maxRank is not read afterwards.
			if (count[suit] == 0)
				maxRank[suit] = (short)sorted[i].cardValue;
			
			count[suit]++;
			if (count[suit] == 5)
			{
				if (val == 0)
				{
					// The flush value packs the five cards of the flush suit, highest first, as
					// handValue does.
					for (j = 0; j <= i; j++)
						if (sorted[j].suit == suit)
							val = val * 100 + sorted[j].cardValue;
					break;
				}
			}
		}
		
		
		player.handScore = val;

		if (val != 0)
		{
			player.handRank = 5;
			return player;
		}

		// As before,scan for the highest card
		// in a sequence rather than finding the full hand value
		high = 0;
		rank = 0;
		for (i = 0; i < sorted.length - 1; i++)
		{
			// rank counts consecutive one-step drops, and equal ranks neither count nor break the
			// run. Four drops from the top card make a five-card straight.
			if (sorted[i].cardValue == sorted[i+1].cardValue + 1) 
			{
				if (rank == 0)
				{
			    	// Found top of sequence
					high = sorted[i].cardValue;	
				}

				rank++;
				if (rank == 4)
					break;
			}
			else if (sorted[i].cardValue != sorted[i+1].cardValue)
				rank = 0;
		}
		
		// For ace-low, a run of 5-4-3-2 counts three drops. An ace at the top of the sorted hand
		// completes it, giving a high card of 5.
		if (rank == 3)
			if (high == 5)
				if (sorted[0].cardValue == 14)
					rank++; // Ace Case

		if (rank < 4)
			high = 0;
		
		player.handScore = high;        

		if (high != 0)
		{
			player.handRank = 4;
			return player;
		}

		// No Straight
		// Check for three of a kind

		rank = 0;
		for (i = 0; i < sorted.length - 2; i++)
		{
			if (sorted[i].cardValue == sorted[i + 1].cardValue) 
			{
				if (sorted[i + 1].cardValue == sorted[i + 2].cardValue) 
				{
					// Found 3 of a kind
					// Will return value of triplet plus the highest card
					// in next 2 ranks
					i++;
					kValue = kicker(sorted,sorted[i+1],sorted[i],sorted[i-1],null);
					rank = sorted[i].cardValue*10000 + kValue;
					break;	
				}
			}
		}
		
		player.handScore = rank;

		if (rank != 0)
		{
			player.handRank = 3;
			return player;
		}

		// Check for Two Pair
		rank = 0;
		int firstPair = 0;
		Card2 pairCard1 = null, pairCard2 = null;

		for (i = 0; i < 6; i++)
		{
			if (sorted[i].cardValue == sorted[i+1].cardValue) // check for a pair
			{
				// firstPair holds the higher pair already scaled by 100. The second pair adds its
				// plain rank, so the sum is not a clean base-100 encoding.
				if (firstPair != 0)	
				{
					// Found the other pair
					kValue = kicker(sorted,sorted[i+1],pairCard1,pairCard2,sorted[i]);
					rank = (firstPair + sorted[i].cardValue)*100 + kValue;
					break;	
				}
				else
				{
					firstPair = sorted[i].cardValue*100;
					pairCard1 = sorted[i];
					pairCard2 = sorted[i+1];
					// Skips the second card of the first pair so the same pair is not counted
					// twice.
					i++;
				}
			}
		}
		
		player.handScore = rank;

		if (rank != 0)
		{
			player.handRank = 2;
			return player;
		}

		// Check for One Pair
		val = 0;

		for (i = 0; i < sorted.length - 1; i++)
		{
			if (sorted[i].cardValue == sorted[i + 1].cardValue) 
			{
				// Found a pair
				kValue = kicker(sorted,sorted[i+1],sorted[i],null,null);
				// A pair of 10s with kickers 14,9,3 gives 10*1000000 + 140903 = 10140903.
				val = sorted[i].cardValue*1000000 + kValue;
				break;
			}
		}
		
		player.handScore = val;

		if (val != 0)
		{
			player.handRank = 1;
			return player;
		} 

		// Just check the raw rank value of the hand (highest card value is returned)
		val = handValue(sorted);
		player.handScore = val;
	
		if (val != 0)	
			player.handRank = 0;

		return player;
	}
	
	// Deal fresh board cards and each seat's two cards, then evaluate every seat.
	private static void dealHands()
	{
		int i;		

		// The deck is rebuilt before each deal, and every board and seat card draws from it
		// through deal.
		Card2.initDeck();
		Game.tableCards = new Card2[5];

		for (i=0;i<5; i++)
		{
			Game.tableCards[i] = new Card2();
			Game.tableCards[i].deal();
		}
		
		for (i=0;i<5;i++)
		{
			if (Game.players[i] != null)
			{
				Game.players[i].firstCard = new Card2();
				Game.players[i].secondCard = new Card2();
				Game.players[i].firstCard.deal();
				Game.players[i].secondCard.deal();
				Game.players[i].betThisRound = 0;
				// Each seat is evaluated at deal time from its two cards and all five board cards,
				// even though most of the board is not yet shown.
				Game.players[i]= evaluateSeat(i);
			}
		}

		dealt=true;
	}
	
	// Return the chip leader unless a second seat ties for that rank.
	private static int richestSeat()
	{
		int first = -1;
		int second = -1;
		for (int i=0;i<5;i++)
		{
			if (Game.players[i] != null && Game.players[i].folded == false)
			{
				// A seat that reaches or passes the leader's chips pushes the old leader into
				// second, so a later seat that ties the leader is caught by the tie check.
				if (first == -1 || Game.players[first].chips <= Game.players[i].chips)
				{
					second = first;
					first = i;
				}
			}
		}
		
		// A tie for the most chips returns -1, so no seat is treated as the chip leader.
		if (second != -1 && first != -1)
			if (Game.players[first].chips == Game.players[second].chips)
				return -1;

		return first;
	}

	
	// Richest active seat other than the chip leader.
	public static int runnerUpSeat()
	{
		int i,leader,runnerUp;
		runnerUp = -1;
		leader = richestSeat();

		for (i=0;i < 5; i++)
		{
			if (Game.players[i] != null)
			{
				if (Game.players[i].allIn == false && Game.players[i].folded == false)
				{
					if (i != leader)
					{
						if ((runnerUp == -1) || (Game.players[runnerUp].chips < Game.players[i].chips))
							runnerUp = i;
					}
				}
			}
		}
		
		return runnerUp;
	}
	
	// Match the current round bet.
	public final void callBet(int seat)
	{
		// lastPaid is what this seat still owes to match roundBet. It is charged to the seat and
		// added to the pot.
		Game.players[seat].lastPaid = roundBet - Game.players[seat].betThisRound;
		Game.players[seat].chips -= Game.players[seat].lastPaid;
		Game.players[seat].betThisRound = roundBet;
		pot += Game.players[seat].lastPaid;
	}
	
	// Raise the round by the given amount.
	public final void raiseBet(int seat,int raise)
	{
		// toCall records what the seat owed before the raise. The raise is added to roundBet first,
		// so the call that follows pays both the owed amount and the raise.
		Game.players[seat].toCall = roundBet - Game.players[seat].betThisRound;
		roundBet += raise;
		raiseTotal += raise;
		callBet(seat);
	}
	
	// Bet with the given bank, going all in when it does not exceed what the seat owes.
	public final void placeBet(int seat,int amount)
	{
		int toCall;

		toCall = roundBet - Game.players[seat].betThisRound;
		System.out.println("Bank: " + amount);
		System.out.println("Hole: " + roundBet);
		System.out.println("My hole: " + Game.players[seat].betThisRound);
		System.out.println("Richest player: " + richestSeat());

		// When the bank does not exceed what the seat owes, the whole amount goes into the pot and
		// the seat is set to zero chips, without going through callBet.
		if (amount <= toCall)
		{
			// Not enough chips, ignore rules and go to all in
			System.out.println("Not enough bank, going all in");
			pot += amount;
			Game.players[seat].chips = 0;
		}
		else if (hasBet)
		{
			System.out.println("Betting: " + toCall);
			callBet(seat);
		}
		else
		{
			System.out.println("Raising by:" + (amount-toCall));
			raiseBet(seat,amount - toCall);
		}

		System.out.println("My bank after: " + Game.players[seat].chips);
		System.out.println("----------------------------");
		// Every path marks the seat as level with roundBet, including the all-in path.
		Game.players[seat].betThisRound = roundBet;
		// After the first bet in a street, later bettors only call. hasBet is cleared only when
		// the stage advances.
		hasBet = true;
	}
	

	// Call or raise
	public final void callOrRaise(int seat,int amount)
	{
		int toCall;

		toCall = roundBet - Game.players[seat].betThisRound;
		System.out.println("Bank: " + amount);
		System.out.println("Hole: " + roundBet);
		System.out.println("My hole: " + Game.players[seat].betThisRound);
		System.out.println("Richest player: " + richestSeat());

		if (hasBet)
                {
                        System.out.println("Betting: " + toCall);
                        callBet(seat);
                }
                else
                {
                        System.out.println("Raising by:" + (amount-toCall));
                        raiseBet(seat,amount - toCall);
                }

                System.out.println("My bank after: " + Game.players[seat].chips);
                System.out.println("----------------------------");
                Game.players[seat].betThisRound = roundBet;
                hasBet = true;
	}
	
	// Convert seat number to dealer-relative order.
	private static short relativeSeat(int seat,int active)
	{
		int dealer,next,offset;

		// Heads-up: the dealer is 0, the other seat 1.
		if (active == 2)
			return (seat == Game.dealerSeat) ? (short)0 : (short)1;

		// Three-handed: the seat just before the dealer is 2.
		if (active == 3)
        	{
                	if (seat == Game.dealerSeat)
                        	return 0;
                	else if (Game.nextActivePlayer(seat) == Game.dealerSeat)
                        	return 2;
                	else
                        	return 1;
        	}

		// Four-handed: the seat just before the dealer is 3,
		// the one before that 2.
		if (active == 4)
        	{
                	if (seat == Game.dealerSeat)
                        	return 0;
                	next=Game.nextActivePlayer(seat);
                	if (next == Game.dealerSeat)
                        	return 3;
                	else if (Game.nextActivePlayer(next) == Game.dealerSeat)
                        	return 2;
                	else
                        	return 1;
        	}
		
		dealer = Game.dealerSeat;
		// For five seats, the order is the distance from the dealer. Seats below the dealer wrap
		// around as active minus dealer plus seat.
		if (seat >= dealer)
			return (short)(seat - dealer);
		else
		{
			offset = active - dealer;
			return (short)(offset + seat);
		}
	}
	
	private static short bigBlindOrder(int active)
	{
		// Tables of three or more use order 2, heads-up uses order 0.
		return (active > 2) ? (short)2 : (short)0;
	}

	public final void markDealerActed(int seat)
	{
		if (seat == Game.dealerSeat)
			dealerActed = true;
	}
	
	// Advance to the next street once the betting is settled.
	public final void advanceStage(int seat)
	{		
		int next;

		// The street cannot advance until the dealer has acted in this street.
		if (dealerActed == false)
			return;
		
		// next is the seat after the current seat
		next = Game.nextActivePlayer(seat);

		if (Game.players[next].allIn)
			// An all-in next seat counts as having matched the bet
			Game.players[next].betThisRound = roundBet;

		boolean settled = true;
		
		for (int i=0;i<5;i++)
		{
			if (Game.players[i] != null)
			{
				// Each seated player has matched the bet, is all in or has folded
				settled = settled & ((Game.players[i].betThisRound == roundBet) || Game.players[i].allIn || Game.players[i].folded);
			}
		}	

		// Before the showdown stage, every seated player must have matched roundBet, be all in, or
		// have folded.
		if (settled == false && stage < 4)
			return;
		
		// The street advances when only one seat is still live, or when this seat and the next
		// seat are level while betting is open.
		if (((countInactive() == 4) && (stage < 4))
			|| ((Game.players[seat].betThisRound == roundBet) && (Game.players[next].betThisRound == roundBet) && bettingOpen))
		{
			if (stage == 0) // Pre-flop
			{
				revealAllCards();
				
				Game.tableCards[0].startFlip(0);
				Game.tableCards[1].startFlip(2);
				Game.tableCards[2].startFlip(4);
				
				Game.statusMessage = Labels.flopText;
				Game.resetMessageTimer();

				// Seat zero's own cards are shown at the flop unless they are already revealed.
				if (Game.players[0].firstCard.revealed ==0)
				{
					Game.players[0].firstCard.startFlip(0);
					Game.players[0].secondCard.startFlip(2);
				}


				MidiPlayer.getInstance().playSound(3);
			}
			else if (stage == 1) // FLOP
			{
				Game.tableCards[3].startFlip(0);
				Game.statusMessage= Labels.turnText;
				Game.resetMessageTimer();

				MidiPlayer.getInstance().playSound(3);	
			}
			else if (stage == 2) // Turn
			{ 
				Game.tableCards[4].startFlip(0);
				Game.statusMessage = Labels.riverText;
				// From the river on, the unit and minimum bet switch to the late-street tables.
				unit = Layout.lateBetUnits[0]; // Late-street unit
				betLevel = Layout.lateMinBets[0]; // Late-street minimum bet
				Game.resetMessageTimer();
				
				MidiPlayer.getInstance().playSound(3);					
			}
			else if (stage == 3) // River
			{
				// At showdown, every seat except seat zero has its cards turned over.
				for (int i=1;i<5;i++)
				{
					if (Game.players[i] !=null)
					{
						Game.players[i].firstCard.startFlip(0);
						Game.players[i].secondCard.startFlip(1);
					}
				}
				Game.statusMessage=Labels.showdownText;
				Game.resetMessageTimer();
			}

						
			for (int i=0;i<5;i++) // erase player folds after current street
				if (Game.players[i] != null)
					Game.players[i].actionShown = false;
			
			raiseTotal = 0;
			hasBet = false;
			stage++;		     
			
			// Match current rounds to current round bet for every player
			for (int i=0;i<5;i++)
			{
				if (Game.players[i] != null)
					Game.players[i].betThisRound = roundBet;
			}
			
			resetRound();
			// Action in the new street starts with the seat after the dealer.
			Game.currentSeat = Game.nextActivePlayer(Game.dealerSeat);
			dealerActed = false;
		}
	}
	
	// Return legal action mask for the current seat state.
	public final int allowedActions(int seat)
	{
		// Action mask bits are 1, 2, 4, 8, 16, 32, 64, 128 and 512. Once the stage reaches 4, only
		// 16 is allowed.
		if (stage >= 4)
			return 16;

		int active = countSeats();
		short order = relativeSeat(seat,active);

		// On the first street the seats right after the dealer get fixed actions.
		if (stage == 0 && bigBlindPosted == false)
		{
			if (order == 1)
				return 32;
			else if (order == bigBlindOrder(active))
			{
				bigBlindPosted = true;
				return 64;
			}
		}
		
		int allowed = 4;
		int inactives = countInactive();
		boolean canRaise;
		boolean canCheck;

		// True if player has more chips after paying the raises so far
		canRaise = (0) < (Game.players[seat].chips - raiseTotal);
		canCheck = Game.players[seat].chips > raiseTotal;
		
		// 516 is 512|4 and 132 is 128|4. The chip leader with chips to spare gets the 512 option
		// instead of 128.
		if (seat == richestSeat() && canRaise)
		{
			if ((Game.players[seat].allIn == false))
				allowed = 516;
		}
		else
		{
			if ((Game.players[seat].allIn == false))
				allowed = 132;
		}    

		if (raiseTotal < betLevel)
		{
			if ((Game.players[seat].chips > betLevel) && inactives < 4 && (canRaise))
				allowed |= 8;
		}

		if (roundBet == Game.players[seat].betThisRound && canCheck)
			allowed |= 2;
		
		// A seat that can cover roundBet gets 8 when nobody has raised yet in the street, and 1
		// otherwise.
		if (roundBet < Game.players[seat].chips && (canRaise))
			if (raiseTotal == 0)
				allowed |= 8;
			else
				allowed |= 1;

		return allowed;
	}
	
	// Count seats that have joined the current hand.
	private static int countSeats()
	{
		int count = 0;
		for (int i=0;i<5;i++)
			if (Game.players[i] != null)
				count++;

		return count;
	}
	
	private static void revealAllCards()
	{
		for (int i=0;i<5;i++)
			Game.tableCards[i].dealt=true;

		for (int i=0;i<5;i++)
			if (Game.players[i] != null)
			{
				Game.players[i].firstCard.dealt = true;
				Game.players[i].secondCard.dealt = true;
			}
	}
	
	// Choose the action for a seat; seat zero gets a fixed mask.
	public final int chooseAction(int seat)
	{
		int relative, active, raiseSteps, aggression;
		
		if (stage == 4)
		{
			// At showdown, choosing an action also records the seat in the running best hand.
			updateBest(seat);
			return 16;
		}

		active=countSeats();
		relative=relativeSeat(seat,active);

		// Once the big blind is posted, seat zero's cards are shown
		if (bigBlindPosted && Game.players[0].firstCard.revealed == 0)
		{
			Game.players[0].firstCard.startFlip(0);
			Game.players[0].secondCard.startFlip(2);
		}
		
		if ((stage == 0 && dealerActed == false) || bigBlindPosted == false)
		{
			if ((relative == 0) || (relative == 1))
				revealAllCards();

			if (relative == 1)
				return 32;
			else if (relative == bigBlindOrder(active))
			{
				bigBlindPosted = true;
                                return 64;
			}
			else if (relative == 3)
			{
				Game.players[0].firstCard.startFlip(0);
				Game.players[0].secondCard.startFlip(2);
			}
		}

		if (seat == 0)
		{
			// For seat zero, the mask is 2 only when every other seat is out and the allowed mask
			// is exactly 6. Otherwise it is 256.
			if ((countInactive() >= 4) && (allowedActions(0)==6))
				return 2;
			else
				return 256;
		}

		int allowed = allowedActions(seat);

		Player3 player = Game.players[seat];

		int action;
		// foldNoCheck is true when 4 (fold) is allowed but 2 (check) is not.
		boolean foldNoCheck = ((allowed & 4) == 4) && ((allowed & 2) != 2);

   		if (allowed == 132)
		{
	 		// A short stack, a hand of category 2 or higher, or a random 18% chance takes 128.
	 		// Otherwise the seat takes 4.
	 		if(player.chips < 3 * Layout.minBets[0])
	      			action = 128;
			else if((player.handRank >= 2) || (Layout.nextRandom() % 50 >= 41))
				action = 128;
			else
                        	action = 4;
		}
		else if (player.handRank == 0
				? (Layout.nextRandom() % 10 <= 6 || foldNoCheck == false)
				: (raiseTotal < betLevel || player.handRank >= 3 || Layout.nextRandom() % 10 <= 7 || foldNoCheck == false))
		{
			// The chance of taking 8 grows with the hand category, at handRank*8 percent.
			if(Layout.nextRandom() % 100 < player.handRank << 3 && (allowed & 8) == 8)
				action = 8;
			else if (Layout.nextRandom() % 10 > 3 && (allowed & 1) == 1)
				action = 1;
			else
			{
				raiseSteps = (betLevel - raiseTotal) / unit;
				if (!(raiseSteps > 0))
					raiseSteps = 1;

				// Operator precedence makes the final shift double the whole sum, aggression included.
				// Values below 20 are raised to 20.
				aggression = (2 * stage * player.handRank) + (raiseSteps << 1) + player.aggression << 1;
				aggression += (Layout.nextRandom() % 50);

				if (!(aggression >= 20))
					aggression = 20;

                                Game.players[seat].faceFrame = (short)(aggression % 3);

				if (aggression >= 62 && (allowed & 8) == 8)
		    			action = 8;
				else if (aggression <= 20 && foldNoCheck)
				    action = 4;
				else if ((allowed & 2) == 2)
				    action = 2;
				else if ((allowed & 128) == 128 && stage != 0 && Layout.nextRandom() % 3 == 1)
				    action = 128;
				else if ((allowed & 128) != 128 && (allowed & 512) == 512 && stage != 0 && Layout.nextRandom() % 3 == 1)
				    action = 512;
				else if ((allowed & 1) == 1)
				    action = 1;
				else
				    action = 4;
			}
		}
		else
			action = 4;

		if (action == 4)
		    Game.players[seat].faceFrame=(short) 2;
       		else if (action == 8)
		    Game.players[seat].faceFrame=(short)1;
       		else
		    Game.players[seat].faceFrame=(short)(Layout.nextRandom() % 2);

     		return action;
	}
	
	private static int countInactive()
	{
		int cnt=0;
		for (int i=0;i<5;i++)
			if (Game.players[i] == null)
				cnt++;
			else if (Game.players[i].folded || Game.players[i].allIn)
				cnt++;
		return cnt;
	}
	
	// Maintain the running best hand.
	public final void updateBest(int seat)
	{
		Player3 player;
		Player3 leader;

		if (Game.players[seat].folded) return;

		player = evaluateSeat(seat);

		// A better category replaces the leaders. An equal category is then compared on handScore, and
		// exact ties are all kept.
		if (player.handRank > bestRank)
		{
			bestRank = player.handRank;
			bestHands.removeAllElements();
			bestHands = new Vector();
			bestHands.addElement(player);
		}
		else if (player.handRank == bestRank)
		{
			leader = (Player3)bestHands.elementAt(0);

			if (player.handScore > leader.handScore)
			{
				bestRank = player.handRank;
				bestHands.removeAllElements();	
				bestHands = new Vector();
				// The list has just been replaced, so this contains check always finds nothing.
				if (bestHands.contains(player) == false)
					bestHands.addElement(player);
			}
			else if (player.handScore == leader.handScore)
			{
				if (bestHands.contains(player) == false)
					bestHands.addElement(player);
			}
		}
	}
	
	// Finish showdown and reveal the retained cards.
	public final boolean tryShowdown()
	{
		int outSeats;

		outSeats = 0;

		for (int i=0;i<5;i++)
			if (Game.players[i] == null || Game.players[i].folded)
				outSeats++;

		// With at most one seat left in the hand, the hand ends at stage 5.
		if (outSeats >= 4)
		{
			handOver = true;
			stage = 5;
		}

		// Before stage 5, the showdown waits until actionCount equals the number of seats still in
		// the hand.
		if (stage != 5 && Game.actionCount != 5 - outSeats)
			return false;

		for (int i=0;i<5;i++)
		{
			if (Game.players[i] != null)
			{
				Game.players[i].firstCard.revealed = (short)1;
				Game.players[i].secondCard.revealed = (short)1;
				updateBest(i);
				Game.players[i].atTarget();
			}
		}

		// The board is revealed only in a real showdown, not when the hand ended because the other
		// seats left.
		if (handOver == false)
			for (int i=0;i<Game.tableCards.length;i++)
			    Game.tableCards[i].revealed = (short)1;

		return true;
	}
	
	// Reset per-street betting flags.
	public final void resetRound()
	{
		bettingOpen = false;
		for (int i=0;i<5;i++)
			if (Game.players[i] != null)
				Game.players[i].actionShown = false;
	}
}
