package unnamed;

import java.util.Vector;

/**
 the side that handles ALL the math
 */
public final class PokerTable2 {
	// items common to all players
	private int bestRank;
	public static int pot = 0;
	public static int minBet = 0;
	private static int maxBet = 0;
	public static int winnerShare= 0;
	public Vector  winners;
	public short    round;
	public int    currentBet; // the amount players need to match
	private int  roundBet; //  amount raised this round
	public boolean cycleDone = false;
	public boolean newRound = false;
	private boolean betMade = false;



	public PokerTable2() {
		minBet = 50;
		maxBet = minBet * 2;
		round       = 0; // 0-3 == rounds, 4 == done
		currentBet        = 0;
		roundBet         = 0;
		winnerShare         = 0;
		cycleDone     = false;
		newRound      = false;
		betMade       = false;

		for (int i = 0; i < 5; i++) {
			if (CasinoGame.players[i] != null) {
				CasinoGame.players[i].resetRound();
			}
		}

                bestRank = -1;
		winners = new Vector();
		dealHands();
	}

	// computes a comparison value for the entire hand (high to low)
	private static int handValue(Card3[] hand)    {
		// Packs the five ranks as two-digit fields, most significant first, so a plain integer
		// comparison orders hands card by card; e.g. 14,12,9,5,3 gives 1412090503, which still
		// fits in an int.
		return (hand[0].displayRank * 100000000) + (hand[1].displayRank * 1000000) + (hand[2].displayRank * 10000) + (hand[3].displayRank * 100) + hand[4].displayRank;
	}
	// computes a comparison value for the kickers (high to low)
	private static int kickers(Card3[] hand, Card3 made1, Card3 made2, Card3 made3, Card3 made4) {
		Vector made = new Vector();
		if (made1 != null) {
			made.addElement(made1);
		}
		if (made2 != null) {
			made.addElement(made2);
		}
		if (made3 != null) {
			made.addElement(made3);
		}
		if (made4 != null) {
			made.addElement(made4);
		}

		int res = 0;
		// Walks the sorted hand from the top, skipping cards already named as the made part, and
		// appends two decimal digits per kicker until five cards are counted; a pair passes 2
		// named cards so 3 kickers follow, e.g. kickers 13, 9, 4 give 130904.
		for (int i = 0, c = made.size(); ((c < 5) && (i < 7)); i++) {
			// Vector.contains compares by equals, so the named cards are excluded by their
			// identity or equality, never by rank alone.
			if (!made.contains(hand[i])) {
				res = (res * 100) + hand[i].displayRank;
				c++;
			}
		}
		return res;
	}

	private static Card3[] unmarkAll(Card3[] hand) {
		for (int i = 0; i < hand.length; i++) {
			hand[i].kept = false;
		}
		return hand;
	}

	private static Card3[] markAll(Card3[] hand)    {
		for (int i = 0; i < hand.length; i++) {
			hand[i].kept = true;
		}
		return hand;
	}

	// computes the tiebreaker and best hand (in marked form) value for the argued player
	public static Player2 evaluateHand(int seat) {
		int i = 0, j, val;
		Player2 p = CasinoGame.players[seat];
		Card3[] hand = new Card3[5];

		// copies the hand into the limited storage
		for (i = 0; i < 5; i++) {
			hand[i] = p.cards[i];
		}

		// sorts high to low
		for (i = 0; i < hand.length; i++) {
			for (j = i; j < hand.length; j++) {
				if (hand[i].displayRank < hand[j].displayRank) {
					Card3 tempCard = hand[i];
					hand[i] = hand[j];
					hand[j] = tempCard;
				}
			}
		}

		// straight flush
		int count = 0, high = 0, suit = 0;
		for (i = 0; i < hand.length -1; i++) {
			// got a card of the same suit that succeeds the last
			if (((hand[i].displayRank == hand[i + 1].displayRank + 1) && (hand[i].suit == hand[i + 1].suit)) ) {
				if (count == 0)   {
					high = hand[i].displayRank;
					suit = hand[i].suit;
				}
				count++;
				hand = markAll(hand);
				if (count == 4) {
					val = high;
					break;
				}
			} else if ((hand[i].displayRank != hand[i + 1].displayRank)) {
				// resets when the run is broken
				count = 0;
			}
		}

		// ace-low
		if ((count == 3) && (high == 5) && (hand[0].displayRank == 14)) {
			for (i = 0; i < 3; i++) {
				if ((hand[i].displayRank == 14) && (suit == hand[i].suit)) {
					// the ace completes the run
					count = 4;
					break;
				}
			}
		}

		if (count == 4) {
			hand = markAll(hand);
			val = high;
		} else {
			hand = unmarkAll(hand);
			val = 0;
		}
		p.tiebreak = val;

		if (val == 0) {
			// 4oak
			// checking for same rank for 4 succeeding cards
			for (i = 0; i < hand.length - 3; i++) {
				if (hand[i].displayRank != hand[i + 1].displayRank) {
					continue;
				}
				i++;
				if (hand[i].displayRank != hand[i + 1].displayRank) {
					continue;
				}
				i++;
				if (hand[i].displayRank != hand[i + 1].displayRank) {
					continue;
				}
				// The four matched cards are passed as named cards, so the single remaining card
				// becomes the kicker value.
				val = kickers(hand, hand[i + 1], hand[i], hand[i - 1], hand[i - 2]);
				hand[i - 2].kept = true;
				hand[i - 1].kept = true;
				hand[i].kept = true;
				hand[i + 1].kept = true;
				// Shifting the quad rank by 1000 keeps it ahead of the one two-digit kicker.
				val = (hand[i].displayRank * 1000) + val; // moves over by a order to accomodate kickers
				break;
			}

			p.tiebreak = val;

			if (val != 0) // 4 oak hit
			{
				p.handRank = 7;
				return p;
			}

			// full house
			int trip = 0;
			// locating 3oak of a kind
			for (i = 0; i < hand.length - 2; i++) {
				if (hand[i].displayRank != hand[i + 1].displayRank) {
					continue;
				}
				i++;
				if (hand[i].displayRank != hand[i + 1].displayRank) {
					continue;
				}
				trip = hand[i].displayRank;
				break;
			}

			// searching for pair
			if (trip != 0) {
				// The pair loop skips any pair whose rank equals the trip, so it needs a second
				// rank to count as a full house.
				for (i = 0; i < hand.length - 1; i++) {
					if (hand[i].displayRank != hand[i + 1].displayRank) {
						continue;
					}
					if (hand[i].displayRank == trip) {
						continue;
					}
					hand = markAll(hand);
					// e.g. trips of 10 over a pair of 4 give 1004.
					val = (trip * 100) + hand[i].displayRank; // moves the trip over two orders to accomodate highest pair
					break;
				}
				// no pair besides the trip
				if (val == 0) {
					hand = unmarkAll(hand);
				}
			} else {
				val = 0;
			}

			p.tiebreak = val;

			if (val != 0) // full house hit
			{
				p.handRank = 6;
				return p;
			}

			// flush
			short[] suitCounts = new short[4];
			short[] suitHighs = new short[4];
			for (i = 0 ; i < 4; i++) {
				suitHighs[i] = 0;
				suitCounts[i] = 0;
			}

			for (i = 0; i < hand.length; i++) {
				int s = hand[i].suit;
				// The first card seen in a suit is its highest, because the hand is sorted, and it
				// leads the flush value.
				if (suitCounts[s] == 0) {
					suitHighs[s] = (short) hand[i].displayRank;
				}
				suitCounts[s]++;
				hand[i].kept = true;
				if (suitCounts[s] == 5) {
					// Multiplying the top card by 100000 puts it above the full handValue ordering
					// already included.
					val = (suitHighs[s] * 100000) + handValue(hand);
					break;
				}
			}
			// resets the marked
			if (val == 0) {
				hand = unmarkAll(hand);
			}

			p.tiebreak = val;
			if (val != 0) // flush hit
			{
				p.handRank = 5;
				return p;
			}

			val = 0;
			int straightHigh = 0;
			count = 0;

			// straight
			for (i = 0; i < hand.length - 1; i++) {
				// increments when it finds a right neighbor
				if (hand[i].displayRank == hand[i + 1].displayRank + 1) {
					// remembers the top of a new run
					if (count == 0) {
						straightHigh = hand[i].displayRank;
					}
					count++;
					hand[i].kept = true;
					hand[i + 1].kept = true;
					if (count == 4) {
						val = straightHigh;
						break;
					}
				} else if (hand[i].displayRank != hand[i + 1].displayRank) {
					// A break in the run clears every mark set by the earlier, shorter run.
					hand = unmarkAll(hand);
					count = 0;
				}
			}

			// if it did not find a straight and there is ace-low pattern
			if ((count == 3) && (straightHigh == 5) && (hand[0].displayRank == 14)) {
				hand[0].kept = true;
				count++;
			}

			// A straight found in the loop sets count to 4 and the ace-low case raises it from 3
			// to 4; anything less counts as no straight.
			val = (count >= 4) ? straightHigh : 0;
			p.tiebreak = val;

			if (val != 0) // straight hit
			{
				p.handRank = 4;
				return p;
			}

			val = 0;
			// 3 oak
			for (i = 0; i < hand.length - 2; i++) {
				if (hand[i].displayRank != hand[i + 1].displayRank) {
					continue;
				}
				i++;
				if (hand[i].displayRank != hand[i + 1].displayRank) {
					continue;
				}

				val = kickers(hand, hand[i + 1], hand[i], hand[i - 1], null);
				hand[i - 1].kept = true;
				hand[i].kept = true;
				hand[i + 1].kept = true;
				// Shifting by 10000 leaves room for two kickers of two digits each, e.g. trip 8
				// with kickers 13 and 5 gives 81305.
				val = (hand[i].displayRank * 10000) + val; // moves over an order to accomodate kickers
				break;
			}

			p.tiebreak = val;

			if (val != 0) // 3 oak hit
			{
				p.handRank = 3;
				return p;
			}

			int highPairValue = 0;
			Card3 highPair1 = null, highPair2 = null;
			// 2 pair
			for (i = 0; i < 4; i++) {
				if (hand[i].displayRank != hand[i + 1].displayRank) {
					continue;
				}

				// The first pair seen is the higher one by the sort; i is advanced past its second
				// card before looking for the next pair.
				if (highPairValue == 0) {
					highPairValue = hand[i].displayRank * 100;
					highPair1 = hand[i];
					highPair2 = hand[i + 1];
					i++;
					continue;
				}
				val = kickers(hand, hand[i + 1], highPair1, highPair2, hand[i]);
				highPair1.kept = true;
				highPair2.kept = true;
				hand[i].kept = true;
				hand[i + 1].kept = true;
				// e.g. pairs 12 and 7 with kicker 3 give (1200 + 7) * 100 + 3 = 120703.
				val = (highPairValue + hand[i].displayRank) * 100 + val;
				break;
			}

			p.tiebreak = val;

			if (val != 0) {
				p.handRank = 2;
				return p;
			}

			// pair
			val = 0;
			for (i = 0; i < hand.length - 1; i++) {
				// got pair
				if (hand[i].displayRank != hand[i + 1].displayRank) {
					continue;
				}
				val = kickers(hand, hand[i + 1], hand[i], null, null);
				hand[i].kept = true;
				hand[i + 1].kept = true;
				// Shifting by 1000000 keeps the pair rank ahead of three two-digit kickers.
				val = (hand[i].displayRank * 1000000) + val;
				break;
			}

			p.tiebreak = val;

			// pair hit
			if (val != 0) {
				p.handRank = 1;
				return p;
			}

			p.tiebreak = handValue(hand);
			if (p.tiebreak != 0) {
				p.handRank = 0;
			}
			return p;
		}

		// straight flush hit
		if (val == 14) {
			p.handRank = 9;
		} else {
			p.handRank = 8;
		}
		return p;
	}

	// deals 5 new cards to each player and evaluates the hands
	private static void dealHands() {
		Card3.deckLog = new Vector();
		for (int i = 0; i < 5; i++) {
			if (CasinoGame.players[i] != null) {
				for (int j = 0; j < 5; j++) {
					CasinoGame.players[i].cards[j] = new Card3();
					CasinoGame.players[i].cards[j].draw();
				}
				CasinoGame.players[i].matchedBet = 0;
				// The evaluated player is written back into its own slot; evaluateHand returns
				// that same Player2 object.
				CasinoGame.players[i] = evaluateHand(i);
			}
		}
	}

	// computes the player who currently has the most stacked
	private static int richestId()	{
		int richest = -1;
		int runnerUp = -1;

		for (int i = 0; i < 5; i++) {
			// updates the best indices
			if(CasinoGame.players[i] != null && CasinoGame.players[i].folded == false) {
				// runnerUp keeps the previous leader when an equal or richer player takes over, so an
				// equal largest bank is caught below.
				if ((richest == -1) || (CasinoGame.players[richest].bankroll <= CasinoGame.players[i].bankroll)) {
					runnerUp = richest;
					richest = i;
				}
			}
		}

		// two-way tie
		if ((runnerUp != -1) && (richest != -1) && (CasinoGame.players[richest].bankroll == CasinoGame.players[runnerUp].bankroll)) {
			richest = -1;
		}

		return richest;
	}

	// computes the player who currently has the second most
	public static int secondRichestId() {
		int richest = richestId();
		int second = -1;

		for (int i = 0; i < 5; i++) {
			// Players who are all in are skipped here, unlike in richestId.
			if(CasinoGame.players[i] != null && (CasinoGame.players[i].allIn == false) && (CasinoGame.players[i].folded == false) && (i != richest)) {
				if ((second == -1) || (CasinoGame.players[second].bankroll < CasinoGame.players[i].bankroll)) {
					second = i;
				}
			}
		}

		return second;
	}

	// Controls the CPU's turn.
	private int chooseAction(int id) {
		int actions = getOptions(id);
		Player2 p = CasinoGame.players[id];

		// DETERMINES WHETHER OR NOT A CHEAP ACTION SHOULD BE TAKEN
		boolean cheapAction = ((actions & 4) == 4) && ((actions & 2) != 2);

		if ((actions & 0x2000) == 8192) {
			return 8192;
		}
		else if ((actions & 0x4000) == 16384) {
			return 16384;
		}
		else if (actions == 16388) {
			if (((Layout.nextRandom()%50) >= 43) && (CasinoGame.players[id].allIn == false)) {
				return 4;
			} else {
				return 16384;
			}
		}
		else if (actions == 132) {
			if ((p.handRank <= 0) && ((Layout.nextRandom()%50) >= 41)) {
				return 4;
			}
			return 128;
		}

		// checks the hand against the betting state
		if (p.handRank == 0)   {
			if (((Layout.nextRandom()%10) > 6) && (cheapAction == true)) {
				return 4;
			}
		} else	{
			if ((roundBet >= maxBet) && (p.handRank < 2) && ((Layout.nextRandom()%10) > 7) && (cheapAction == true)) {
				return 4;
			}
		}

		// better hands are more likely to take this action
		if ((Layout.nextRandom()%100) < (p.handRank << 3))  {
			if ((actions & 8) == 8) {
				return 8;
			}
		}
		if ((Layout.nextRandom()%10) > 3) {
			if ((actions & 1) == 1) {
				return 1;
			}
		}

		// Counts how many minimum bets are still allowed this round; it never drops below 1, so
		// the score below always gets some credit.
		int betsLeft = maxBet - roundBet;
		betsLeft = betsLeft / minBet;
		if (betsLeft <= 0) {
			betsLeft = 1;
		}

		// ranks the info received to determine action
		int score = p.aggression + (2 * round * p.handRank) + (betsLeft << 1);
		score = (score << 1);


		// enemy has not been considered into decision
		score += (Layout.nextRandom()%50);
		if (score < 20) {
			score = 20;
		}

		// score is at least 20 here, so the hint is always one of 0, 1 or 2.
		CasinoGame.players[id].faceFrame = (short)(score % 3);

		// chooses a remotely sound action given hand
		if (score >= 62) {
			if ((actions & 8) == 8) {
				return 8;
			}
		} else if (score >= 30) {
			if ((actions & 0x4000) == 16384) {
				return 16384;
			}
		} else if (score <= 20) {
			if (cheapAction == true) {
				return 4;
			}
		}

		if ((actions & 2) == 2) {
			return 2;
		} else if ((actions & 0x80) == 128) {
			if ((round != 0) && ((Layout.nextRandom()%32) == 1)) {
				return 128;
			}
		} else if ((actions & 0x200) == 512) {
			if ((round != 0) && ((Layout.nextRandom()%3) == 1)) {
				return 512;
			}
		}

		if ((actions & 1) == 1) {
			return 1;
		}

		return 4;
	}

	// Deducts the last made bet from the argued player's bank.
	public final void collectDebt(int id) {
		// updates amount paid and the player's bank
		CasinoGame.players[id].lastPayment = currentBet - CasinoGame.players[id].matchedBet;
		CasinoGame.players[id].bankroll = CasinoGame.players[id].bankroll - CasinoGame.players[id].lastPayment;
		// updates the hole pot
		CasinoGame.players[id].matchedBet = currentBet;
		System.out.println("amount: "+ CasinoGame.players[id].lastPayment);
		System.out.println("hole: "+ currentBet);

		// adds out-of-pocket money to the pot
		pot += CasinoGame.players[id].lastPayment;
	}

	// Generates a raise for the argued player matching the round's highest bet plus the offset.
	public final void raise(int id, int offset) {
		// gets the amount needed to even up
		CasinoGame.players[id].callAmount = currentBet - CasinoGame.players[id].matchedBet;

		System.out.println("GAMEMANAGER.SEE = "+CasinoGame.players[id].callAmount);
		// roundBet grows by the same offset, so it tracks the total raised this round while
		// currentBet tracks the amount to match.
		currentBet = currentBet + offset;
		roundBet = roundBet + offset;
		collectDebt(id);
	}

	// Controls pots and bank distribution for argued player.
	public final void settleBank(int id, int budget) {
		System.out.println("BANK: "+budget);
		int owed = currentBet - CasinoGame.players[id].matchedBet;
		int raiseBy = 0;

		// if player has enough cash
		if (budget > currentBet) {
			System.out.println("bank > debt");
			if (betMade == true) {
				// simply pays debt
				collectDebt(id);
			} else	{
				// checks if this player is the richest
				if (id == richestId()) {
					// pays a big raise, at most what the bank holds beyond the debt
					raise(id, Math.min(budget, CasinoGame.players[id].bankroll - owed));
				} else {
					// raises by the budget minus what is still owed
					raiseBy = budget - owed;
					System.out.println("debt: "+owed);
					System.out.println("bank-debt = " + raiseBy);
					raise(id, raiseBy);
				}
			}
		} else	{
			System.out.println("bank not greater debt");
			// player cannot match, so he dumps his money in
			pot += CasinoGame.players[id].bankroll;

			// goes all in
			CasinoGame.players[id].bankroll = 0;
		}

		// increases his round bet but doesn't deduct money
		CasinoGame.players[id].matchedBet = currentBet;

		betMade = true;
	}

	// Marks the cycle as complete once the dealer has acted
	public final void markCycle(int id) {
		if (id==CasinoGame.dealer) {
			cycleDone = true;
		}
	}

	public final void endRound(int id) {
		if (cycleDone == true) {
			System.out.println("CYCLE COMPLETE IN CHECK ROUND");
			int nextId = CasinoGame.nextActivePlayer(id);

			// process ensures distinct instances of all-in
			if (CasinoGame.players[nextId].allIn == true) {
				CasinoGame.players[nextId].matchedBet = currentBet;
			}

			// checks the debt vs amount given for each player
			boolean allPlayersComplete = true;

			for(int q = 0; q < 5; q++){
				if(CasinoGame.players[q] != null){
					
					// A player counts as done once they have matched the bet, gone all in or
					// folded; &= means a single false keeps the round open.
					allPlayersComplete &= (CasinoGame.players[q].matchedBet >= currentBet) ||(CasinoGame.players[q].allIn == true) || (CasinoGame.players[q].folded == true);
					if(round == 2) {
						int reachedDraw = 1;
						for(int g = 0; g < 5; g++){
							System.out.println("Player has drawn: " +CasinoGame.players[id].drawOffered);
							if(CasinoGame.players[id].drawOffered == false){
								reachedDraw = 0;
							}
						}
						if(reachedDraw == 0){
							allPlayersComplete = false;
						}
					}
				}
			}

			System.out.println("allPlayersComplete: " + allPlayersComplete);
			// if the over-all bet condition is met
			if (!(allPlayersComplete || round >= 4))
			{
				return;
			}

			// The round moves on when everyone else is inactive, or when both this player and the
			// next one have matched and newRound is set.
			if((countInactive() == 5 && round < 4) || ((CasinoGame.players[id].matchedBet == currentBet) && (CasinoGame.players[nextId].matchedBet == currentBet) && newRound == true)) {
				// reveals the cards after the first round
				if(round == 0){
					revealCards();
					CasinoGame.players[0].refreshCards();
				}
				else if(round >= 4){
					int j = 0;
					System.out.println("SHOWING ALL THE CARDS");
					Player2 p;
					for(; j < 5; j++) {
						if((p = CasinoGame.players[j]) != null) {
							p.refreshCards();	
						}
					}
				}
				// new round is starting, so reset flags and bet data
				for (int j = 0; j < 5; j++) {
					if (CasinoGame.players[j] != null) CasinoGame.players[j].turnDone = false;
				}
				roundBet = 0;
				
				betMade = false;
				CasinoGame.players[id].drawOffered = false;
				round++;
				System.out.println("|=================== A NEW ROUND: " + round);

				for (int j = 0; j < 5; j++) {
					if (CasinoGame.players[j] != null) CasinoGame.players[j].matchedBet = currentBet;
				}
				resetRound();

				// After a new round starts, the first player to act is the one after the dealer.
				CasinoGame.activeIndex = CasinoGame.nextActivePlayer(CasinoGame.dealer);

				// resets some data for the next round (like: whether or not everyone is done)
				cycleDone = false;
			}
		}
	}

	// Returns the bit set of actions available to the argued player.
	public final int getOptions(int id){
		System.out.println("ROUND: " + round);
		// no actions can be performed after the last betting round
		if(round >= 4){
			return 16;
		}
		
		//preflop
		else if(round == 0){
			return 8196;
			
		}
		
		// draw round
		else if(round == 2){
			System.out.println("IF ROUND == 2");
			CasinoGame.players[id].drawOffered = true;
			return 16384;
		}
		
		//on bet and round betting round 
		int actions = 0;
		int canCall;
		int canRaise;
		int inactiveCount = countInactive();
		boolean allIn;

		// identifying factors for relative action
		canCall = 0 + roundBet;
		canCall = (CasinoGame.players[id].bankroll - canCall);
		canCall = (canCall > 0) ? 1 : 0;

		canRaise = roundBet;
		canRaise = (CasinoGame.players[id].bankroll > canRaise) ? 1 : 0;

		allIn = CasinoGame.players[id].allIn;

		// the richest player who can still call
		if (( id == richestId()) && (canCall == 1)) {
			for (int k = 0; k < 5; k++) {
				if (CasinoGame.players[k] != null) System.out.println("PLAYER "+k+" BANK: "+CasinoGame.players[k].bankroll);
			}

			System.out.println("*********RICHESTID: "+richestId());
			System.out.println("*********SECONDRICHESTID: " + secondRichestId());
			System.out.println("IN MAXPOT");
			System.out.println("WENT ALL IN: " + allIn);
			if (allIn == false) {
				if (roundBet == 0) {
					// checking for a bad skip
					int othersOut = 1;
					for (int k = 1; k < 5; k++) {
						if ((CasinoGame.players[k] != null) && (CasinoGame.players[k].allIn == false) && (CasinoGame.players[k].folded == false)) {
							othersOut = 0;
						}
					}

					// When every other seat from 1 to 4 is folded or all in and this player has
					// matched, only 2 and 4 (together 6) are offered.
					if ((othersOut == 1) && (CasinoGame.players[id].matchedBet >= currentBet)) {
						System.out.println("YUP");
						return 6;
					}

					if (CasinoGame.players[id].bankroll < minBet) {
						actions = actions | 132;
					}
					else {
						actions = actions | 524;
					}
					actions = actions | 2;
					System.out.println("if maxpot");
				} else if (roundBet > 0) {
					System.out.println("else if maxpot");
					if(CasinoGame.players[id].bankroll <= maxBet){
						actions = actions | 132;
					} else {
						actions = actions | 12;
					}
					actions = actions | 1  | 0x200;

				} else {
					actions = 516;
				}
			} else {
				// all in
				if (roundBet == 0) {
					actions = 526;
				} else {
					if (roundBet < CasinoGame.players[id].bankroll) {
						actions = 5;
					} else	{
						actions = 516;
					}
				}
			}
		} else {
			System.out.println("IN ELSE ");

			// standard betting round
			if (allIn == false)	{
				if (roundBet == 0) {
					if (CasinoGame.players[id].bankroll <= minBet)	{
						actions = actions | 132;
					}
					else {
						actions = actions | 140;
					}
					actions = actions | 2;
					System.out.println("IF NOTmaxpot");
				} else if ((roundBet > 0) && (canCall == 1)) {
					System.out.println("ELSE IF NOTmaxpot");
					if (CasinoGame.players[id].bankroll <= maxBet)	{
						actions = actions | 132;
					} else {
						actions = actions | 12;
					}
					actions = actions | 1 | 0x80;

				} else {
					// no money left
					actions = 132;
				}
			} else {
				// all in
				if (roundBet < CasinoGame.players[id].bankroll) {
					actions = 5;
				} else	{
					actions = 132;
				}
			}
		}

		if ((currentBet == CasinoGame.players[id].matchedBet) && (canRaise == 1)) {
			actions |= 2;
		} else {
			if ((currentBet < CasinoGame.players[id].bankroll) && (canCall == 1)) {
				actions |= 1;
			}
		}

		return actions;
	}

	// moves every card to be face up
	private static void revealCards() {
		for (int i = 0; i < 5; i++) {
			if (CasinoGame.players[i] != null) {
				for (int j = 0; j < 5; j++) {
					CasinoGame.players[i].cards[j].faceUp = true;
				}
			}
		}
	}

	// Finds the action to take for the argued player then returns that information.
	public final int decideAction(int id) {
		// when there is no more playing, the cpu can show,
		// but has no use in keeping players updated
		if (round == 4)	{
			updateWinners(id);
			return 16;
		}

		short position = 0;
		int playerCount = 0;

		// determines the player count
		for (int k = 0; k < 5; k++) {
			if (CasinoGame.players[k] != null) {
				playerCount++;
			}
		}

		// determines the seat position relative to the dealer
		if (playerCount == 2) {
			position = (id == CasinoGame.dealer) ? (short) 0 : (short) 1;
		} else if (playerCount == 3) {
			position = (id == CasinoGame.dealer) ? (short) 0 : (CasinoGame.nextActivePlayer(id) == CasinoGame.dealer) ? (short) 2 : (short) 1;
		} else if (playerCount == 4) {
			int next;
			position = (id == CasinoGame.dealer) ? (short) 0 : ((next = CasinoGame.nextActivePlayer(id)) == CasinoGame.dealer) ? (short) 3 : (CasinoGame.nextActivePlayer(next) == CasinoGame.dealer) ? (short) 2 : (short) 1;
		} else {
			int dealer = CasinoGame.dealer;
			// With five seats the position is the seat distance from the dealer, wrapped by
			// playerCount.
			position = (id >= dealer) ? (short) (id - dealer) : (short) (playerCount - dealer + id);
		}
		System.out.println("POSITION: " + position);

		// pre flop check
		if ((round == 0) && (cycleDone == false)) {
			if ((position == 0) || (position == 1)) {
				revealCards();
			}
			return 8192;
		}

		if(id==0){
			System.out.println("-----IN DECITION------");

			int inactiveCount = countInactive();
			System.out.println("GET MOFO ROUND OPTIONS: " +getOptions(0));

			// Seat 0 gets 256 unless four or more players are inactive and only options 2 and 4
			// remain.
			if ( inactiveCount >=4 && getOptions(0) == 6) {
				return 2;
			}

			return 256;
		}

		int action = chooseAction(id);

		if (action == 4) {
			CasinoGame.players[id].faceFrame = 2;
		} else if (action == 8) {
			CasinoGame.players[id].faceFrame = 1;
		} else	{
			CasinoGame.players[id].faceFrame = (short)(Layout.nextRandom() % 2);
		}

		return action;
	}

	// Returns the number of players who went all-in, folded, or were NULL.
	private static int countInactive() {
		int val = 0;
		for (int i = 0; i < 5; i++) {
			if ((CasinoGame.players[i] == null) || (CasinoGame.players[i].folded == true) || (CasinoGame.players[i].allIn == true)) {
				val++;
			}
		}
		return val;
	}

	// Examines the argued player's hand against the heap of saved ones. If he
	// wins, update winners with him.
	public final void updateWinners(int id) {
		Player2 p;

		for (int i = 1; i < 5; i++) {
			if((p = CasinoGame.players[i]) != null) {
				p.refreshCards();
			}
		}


		if (CasinoGame.players[id].folded == true) return;

		p = evaluateHand(id);
		System.out.println( p.playerName + ": " +p.handRank);


		// if they got a superior hand type
		if (p.handRank > bestRank) {
			bestRank = p.handRank;
			winners.removeAllElements();
			winners = new Vector();
			winners.addElement(p);
		} else if (p.handRank == bestRank) {
			// compares node by node for highest possible one
			Player2 best = (Player2)winners.elementAt(0);
			if (p.tiebreak > best.tiebreak) {
				bestRank = p.handRank;
				winners.removeAllElements();
				winners = new Vector();
				if (winners.contains(p) == false) winners.addElement(p);
			} else if ((p.tiebreak == best.tiebreak) && (winners.contains(p) == false)) {
				// absolute tie
				winners.addElement(p);
			}
		}
	}

	// Returns true if the game is over and gathers all of the buffered results.
	public final boolean tryFinish() {
		int outCount = 0;
		for (int i = 0; i < 5; i++) {
			if ((CasinoGame.players[i] == null) || (CasinoGame.players[i].folded == true)) {
				outCount++;
			}
		}

		// When at most one player is left in, the round jumps to 5 so that the hand is settled at
		// once.
		if (outCount >= 4) {
			round = 5;
		}

		// end cycle normally
		if ((round == 5) || (CasinoGame.handsShown == (5 - outCount))) {
			for (int i = 0; i < 5; i++) {
				if(CasinoGame.players[i] != null) {
					updateWinners(i);
					CasinoGame.players[i].reachedTarget();
				}
			}
		} else {
			return false;
		}


		return true;
	}

	// Resets the new round flag and makes all players to be "not" acted.
	public final void resetRound() {
		newRound = false;
		for (int i = 0; i < 5; i++) {
			if (CasinoGame.players[i] != null) {
				CasinoGame.players[i].turnDone = false;
			}
		}
	}
}
