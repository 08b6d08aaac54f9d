package unnamed;

import java.util.Vector;

public final class PokerBot {

	// ---- Game state ----

	public static int betUnit; // base bet increment
	private static int raiseCap; // raisedThisRound up to which raises are offered
	public static int pot;
	/**
	 * 0 before the flop, 1 to 3 after the flop, turn and river are shown, 4 at showdown, 5 once
	 * the game is over.
	 */
	public short stage;
	public int currentBet; // highest total bet in this hand
	private int raisedThisRound; // total raised this round
	public static int winnerShare;
	public boolean dealerReached;
	public boolean roundStarted;
	public boolean handOver;
	private boolean hasBet;
	private boolean blindsPosted;

	// ---- Best hand tracking ----
	private int bestRank;
	public Vector bestHands;

	// ---- Deal flag ----
	public static boolean cardsDealt;

	/**
	 * betUnit, raiseCap, pot and winnerShare are static, so each new instance resets them for every
	 * user. Seats are reset before dealCards ranks the new hands.
	 */
	public PokerBot() {
		betUnit = Layout.betUnits[GameEngine.level];
		raiseCap = Layout.minBets[GameEngine.level];
		stage = 0;
		currentBet = 0;
		raisedThisRound = 0;
		winnerShare = 0;
		pot = 0;
		cardsDealt = false;
		dealerReached = false;
		roundStarted = false;
		blindsPosted = false;
		handOver = false;
		hasBet = false;
		int i = 0;
		while (i < 5) {
			if (GameEngine.players[i] != null)
				GameEngine.players[i].reset();
			i++;
		}
		bestRank = -1;
		bestHands = new Vector();
		dealCards();
	}

	// ---- Hand evaluation ----

	private static int handValue(final Card2[] cards) {
		// Packs five card values as base-100 digits, highest first, so integer order matches a
		// card-by-card comparison. Needs the cards sorted in descending order. Example:
		// 14,13,9,5,2 gives 1413090502. Even five 14s stay below the int limit.
		return (cards[0].cardValue * 100000000 + cards[1].cardValue * 1000000 + cards[2].cardValue * 10000
				+ cards[3].cardValue * 100 + cards[4].cardValue);
	}

	/**
	 * Appends the highest cards that are not among the fixed ones, as further base-100 digits,
	 * until fixed cards plus kickers make five. Null fixed cards are skipped. Expects seven cards
	 * sorted in descending order. Example: with a pair fixed and 13,9,5 left, the result is
	 * 130905.
	 */
	private static int kickerValue(final Card2[] cards, final Card2 fixed1, final Card2 fixed2, final Card2 fixed3,
			final Card2 fixed4) {
		int i = 0;
		int count = 0;
		final Vector fixed = new Vector();
		if (fixed1 != null)
			fixed.addElement(fixed1);
		if (fixed2 != null)
			fixed.addElement(fixed2);
		if (fixed3 != null)
			fixed.addElement(fixed3);
		if (fixed4 != null)
			fixed.addElement(fixed4);
		count = fixed.size();
		int value = 0;
		while (count < 5 && i < 7) {
			if (!fixed.contains(cards[i])) {
				value = value * 100 + cards[i].cardValue;
				count++;
			}
			i++;
		}
		return value;
	}

	/**
	 * True when runLength more cards follow startIdx, each one value lower and of the same suit. A
	 * straight flush therefore needs runLength 4. Relies on the descending sort.
	 */
	private static boolean hasRun(final Card2[] cards, int startIdx, int runLength) {
		if (runLength == 0)
			return true;
		if (runLength == 1 && cards[startIdx].cardValue == 2) {
			// an ace of the same suit completes the low run
			boolean hasAce = false;
			final short suit = cards[startIdx].suit;
			int i = 0;
			do {
				if (i < cards.length) {
					if (cards[i].cardValue == 14 && cards[i].suit == suit) {
						hasAce = true;
						break;
					}
					i++;
				} else
					break;
			} while (true);
			if (hasAce)
				return true;
		}
		int i = startIdx + 1;
		while (i < cards.length) {
			if (cards[startIdx].cardValue == cards[i].cardValue + 1 && cards[startIdx].suit == cards[i].suit
					&& hasRun(cards, i, runLength - 1))
				return true;
			i++;
		}
		return false;
	}

	/**
	 * Ranks the seat's two hole cards with the five board cards. handRank gets the category, from 0 for
	 * high card up to 9 for an ace-high straight flush. handScore gets a tie-break score that only
	 * compares within one category. Returns the same Player3 that sits in the seat.
	 */
	private static Player3 evaluateHand(final int seat) {
		int result = 0;
		int fullHouse = 0;
		int score = 0;
		Player3 player = GameEngine.players[seat];
		final Card2[] cards = new Card2[7];
		int idx = 0;
		while (idx < 5) {
			cards[idx] = GameEngine.tableCards[idx];
			idx++;
		}
		cards[5] = player.firstCard;
		cards[6] = player.secondCard;
		// sort by descending card value
		// Sorts the seven-card array in place. Every check below depends on this descending order.
		idx = 0;
		while (idx < cards.length) {
			int k = idx;
			while (k < cards.length) {
				if (cards[idx].cardValue < cards[k].cardValue) {
					final Card2 card = cards[idx];
					cards[idx] = cards[k];
					cards[k] = card;
				}
				k++;
			}
			idx++;
		}
		idx = 0;
		// straight flush
		do {
			if (idx < cards.length) {
				if (hasRun(cards, idx, 4)) {
					// A straight flush scores its top card, so 14 marks the ace-high case ranked 9
					// at the end.
					result = cards[idx].cardValue;
					break;
				}
				idx++;
			} else
				break;
		} while (true);
		player.handScore = result;
		if (result == 0) {
			// four of a kind
			idx = 0;
			while (idx < cards.length - 3) {
				if (cards[idx].cardValue == cards[idx + 1].cardValue) {
					idx++;
					if (cards[idx].cardValue == cards[idx + 1].cardValue) {
						idx++;
						if (cards[idx].cardValue == cards[idx + 1].cardValue) {
							score = kickerValue(cards, cards[idx + 1], cards[idx], cards[idx - 1],
									cards[idx - 2]);
							// The quad value sits above the single kicker's two digits. Four 9s
							// with a king give 9013.
							score += cards[idx].cardValue * 1000;
							break;
						}
					}
				}
				idx++;
			}
			result = score;
			player.handScore = score;
			if (result != 0) {
				player.handRank = (short) 7;
				return player;
			}
			// full house
			int tripsValue = 0;
			int pairValue = 0;
			idx = 0;
			while (idx < cards.length) {
				if (tripsValue == 0 && idx + 2 < cards.length
						&& cards[idx].cardValue == cards[idx + 1].cardValue
						&& cards[idx + 1].cardValue == cards[idx + 2].cardValue) {
					tripsValue = cards[idx].cardValue;
					idx += 3;
				}
				if (pairValue == 0 && idx + 1 < cards.length
						&& cards[idx].cardValue == cards[idx + 1].cardValue) {
					pairValue = cards[idx].cardValue;
				}
				if (tripsValue != 0 && pairValue != 0) {
					// Three kings with a pair of fours give 1304.
					fullHouse = tripsValue * 100 + pairValue;
					break;
				}
				idx++;
			}
			result = fullHouse;
			player.handScore = fullHouse;
			if (result != 0) {
				player.handRank = (short) 6;
				return player;
			}
			// flush
			final short[] suitCounts = new short[4];
			final short[] suitTopValues = new short[4];
			idx = 0;
			while (idx < 4) {
				suitTopValues[idx] = (short) 0;
				suitCounts[idx] = (short) 0;
				idx++;
			}
			idx = 0;
			while (idx < cards.length) {
				final short suit = cards[idx].suit;
				if (suitCounts[suit] == 0) {
					suitTopValues[suit] = (short) cards[idx].cardValue;
				}
				suitCounts[suit]++;
				// Five cards of one suit settle the flush. suit must be 0 to 3 to index these
				// arrays.
				if (suitCounts[suit] == 5) {
					final Card2[] suitCards = new Card2[5];
					for (int k = 0, n = 0; k <= idx; k++)
						if (cards[k].suit == suit)
							suitCards[n++] = cards[k];
					result = handValue(suitCards);
					break;
				}
				idx++;
			}
			player.handScore = result;
			if (result != 0) {
				player.handRank = (short) 5;
				return player;
			}
			// straight
			int straightLen = 0;
			int runStart = 0;
			idx = 0;
			do {
				if (idx < cards.length - 1) {
					// Equal neighbours are passed over without breaking the run. Four one-step
					// drops mean five cards in sequence.
					if (cards[idx].cardValue == cards[idx + 1].cardValue + 1) {
						if (straightLen == 0)
							runStart = cards[idx].cardValue;
						straightLen++;
						if (straightLen == 4) {
							// The score is the straight's highest card, for example 9 for 9 down
							// to 5.
							result = runStart;
							break;
						}
					} else if (cards[idx].cardValue != cards[idx + 1].cardValue)
						straightLen = 0;
					idx++;
				} else {
					// five-high straight using the ace as low card
					if (straightLen == 3 && runStart == 5 && cards[0].cardValue == 14)
						straightLen++;
					// A-5-4-3-2 gives only three drops from the 5, so an ace at index 0 adds the
					// fifth card. The score is then 5.
					if (straightLen >= 4)
						result = runStart;
					else
						result = 0;
					break;
				}
			} while (true);
			player.handScore = result;
			if (result != 0) {
				player.handRank = (short) 4;
				return player;
			}
			// three of a kind
			idx = 0;
			while (idx < cards.length - 2) {
				if (cards[idx].cardValue == cards[idx + 1].cardValue) {
					idx++;
					if (cards[idx].cardValue == cards[idx + 1].cardValue) {
						score = kickerValue(cards, cards[idx + 1], cards[idx], cards[idx - 1], null);
						// Three 7s with an ace and a king give 70000 + 1413 = 71413.
						score += cards[idx].cardValue * 10000;
						break;
					}
				}
				idx++;
			}
			result = score;
			player.handScore = score;
			if (result != 0) {
				player.handRank = (short) 3;
				return player;
			}
			// two pair
			int firstPair = 0;
			int firstIdx = 0;
			idx = 0;
			// Stops at 6 so that idx + 1 stays inside the seven cards.
			while (idx < 6) {
				if (cards[idx].cardValue == cards[idx + 1].cardValue) {
					final Card2 firstCard = cards[idx];
					final Card2 secondCard = cards[idx + 1];
					if (firstPair != 0) {
						score = kickerValue(cards, cards[firstIdx], cards[firstIdx + 1], firstCard, secondCard);
						// The two pair values fill the digits above the last two. Kings and nines
						// give (1300 + 9) * 100 = 130900 before the kicker.
						score += (firstPair + cards[idx].cardValue) * 100;
						break;
					}
					firstPair = cards[idx].cardValue * 100;
					firstIdx = idx;
					idx++;
				}
				idx++;
			}
			result = score;
			player.handScore = score;
			if (result != 0) {
				player.handRank = (short) 2;
				return player;
			}
			// one pair
			idx = 0;
			while (idx < cards.length - 1) {
				if (cards[idx].cardValue == cards[idx + 1].cardValue) {
					score = kickerValue(cards, cards[idx + 1], cards[idx], null, null);
					// Two 10s with an ace, a 9 and a 4 give 10000000 + 140904 = 10140904.
					score += cards[idx].cardValue * 1000000;
					break;
				}
				idx++;
			}
			result = score;
			player.handScore = score;
			if (result != 0) {
				player.handRank = (short) 1;
				return player;
			}
			// high card
			result = handValue(cards);
			player.handScore = result;
			if (result != 0)
				player.handRank = (short) 0;
			return player;
		}
		if (player.handScore == 14)
			player.handRank = (short) 9;
		else
			player.handRank = (short) 8;
		return player;
	}

	private static void dealCards() {
		// The deck is rebuilt first. Board cards are dealt before the two cards per occupied seat.
		Card2.initDeck();
		GameEngine.tableCards = new Card2[5];
		int i = 0;
		while (i < 5) {
			GameEngine.tableCards[i] = new Card2();
			GameEngine.tableCards[i].deal();
			i++;
		}
		i = 0;
		while (i < 5) {
			if (GameEngine.players[i] != null) {
				GameEngine.players[i].firstCard = new Card2();
				GameEngine.players[i].secondCard = new Card2();
				GameEngine.players[i].firstCard.deal();
				GameEngine.players[i].secondCard.deal();
				GameEngine.players[i].betThisRound = 0;
				// Hands are ranked at the deal against all five board cards, before any of them
				// are shown.
				GameEngine.players[i] = evaluateHand(i);
			}
			i++;
		}
		cardsDealt = true;
	}

	/**
	 * Finds the seat with the most chips among occupied seats that have not folded. A later seat
	 * that ties the leader takes over and pushes it into second, so a tie returns -1.
	 */
	private static int findRichestSeat() {
		int richest = -1;
		int runnerUp = -1;
		int seat = 0;
		while (seat < 5) {
			if (GameEngine.players[seat] != null && !GameEngine.players[seat].folded
					&& (richest == -1 || GameEngine.players[richest].chips <= GameEngine.players[seat].chips)) {
				runnerUp = richest;
				richest = seat;
			}
			seat++;
		}
		if (runnerUp != -1 && richest != -1 && GameEngine.players[richest].chips == GameEngine.players[runnerUp].chips)
			return -1;
		return richest;
	}

	/**
	 * Richest seat other than the one findRichestSeat returns, skipping all-in and folded seats.
	 * Returns -1 if none qualifies.
	 */
	public static int findSecondRichestSeat() {
		final int richest = findRichestSeat();
		int best = -1;
		int seat = 0;
		while (seat < 5) {
			if (GameEngine.players[seat] != null && !GameEngine.players[seat].allIn && !GameEngine.players[seat].folded
					&& seat != richest
					&& (best == -1 || GameEngine.players[best].chips < GameEngine.players[seat].chips))
				best = seat;
			seat++;
		}
		return best;
	}

	public final void callBet(final int seat) {
		// betThisRound holds what the seat has put in this hand, so the seat pays only the difference up
		// to currentBet.
		GameEngine.players[seat].lastPaid = currentBet - GameEngine.players[seat].betThisRound;
		GameEngine.players[seat].chips -= GameEngine.players[seat].lastPaid;
		GameEngine.players[seat].betThisRound = currentBet;
		pot += GameEngine.players[seat].lastPaid;
	}

	/**
	 * Records what the seat owed before raising, then pays that plus amount. Example: currentBet
	 * 20, betThisRound 10 and amount 30 make currentBet 50, and the seat pays 40.
	 */
	public final void raiseBy(final int seat, final int amount) {
		GameEngine.players[seat].toCall = currentBet - GameEngine.players[seat].betThisRound;
		currentBet += amount;
		raisedThisRound += amount;
		callBet(seat);
	}

	public final void placeBet(final int seat, final int amount) {
		final int toCall = currentBet - GameEngine.players[seat].betThisRound;
		System.out.println("Bank: " + amount);
		System.out.println("Hole: " + currentBet);
		System.out.println("My hole: " + GameEngine.players[seat].betThisRound);
		System.out.println("Richest player: " + findRichestSeat());
		if (amount > toCall) {
			if (hasBet) {
				System.out.println("Betting: " + toCall);
				callBet(seat);
			} else {
				System.out.println("Raising by:" + (amount - toCall));
				// Raising by amount - toCall makes the seat pay exactly amount in total. Once hasBet
				// is set, later bets in the same round only call.
				raiseBy(seat, amount - toCall);
			}
		} else {
			System.out.println("Not enough bank, going all in");
			// Going all in adds the whole amount to the pot without moving currentBet. betThisRound is
			// still set to currentBet below.
			pot += amount;
			GameEngine.players[seat].chips = 0;
		}
		System.out.println("My bank after: " + GameEngine.players[seat].chips);
		System.out.println("----------------------------");
		GameEngine.players[seat].betThisRound = currentBet;
		hasBet = true;
	}

	public final void matchBet(final int seat, final int amount) {
		final int toCall = currentBet - GameEngine.players[seat].betThisRound;
		System.out.println("Bank: " + amount);
		System.out.println("Hole: " + currentBet);
		System.out.println("My hole: " + GameEngine.players[seat].betThisRound);
		System.out.println("Richest player: " + findRichestSeat());
		if (hasBet) {
			System.out.println("Betting: " + toCall);
			callBet(seat);
		} else {
			System.out.println("Raising by:" + (amount - toCall));
			raiseBy(seat, amount - toCall);
		}
		System.out.println("My bank after: " + GameEngine.players[seat].chips);
		System.out.println("----------------------------");
		GameEngine.players[seat].betThisRound = currentBet;
		hasBet = true;
	}

	/**
	 * Position relative to the dealer, where 0 is the dealer. With three or four seats, the seats
	 * just before the dealer get the higher numbers. With five or more it is seat - dealer,
	 * wrapped by activeCount. Example: dealer 3, seat 1 and five seats give 3.
	 */
	private static short positionFromDealer(int seat, int activeCount) {
		short position;
		if (activeCount == 2) {
			if (seat == GameEngine.dealerSeat)
				position = 0;
			else
				position = 1;
		} else if (activeCount == 3) {
			if (seat == GameEngine.dealerSeat)
				position = 0;
			else if (GameEngine.nextSeat(seat) == GameEngine.dealerSeat)
				position = 2;
			else
				position = 1;
		} else if (activeCount == 4) {
			if (seat == GameEngine.dealerSeat)
				position = 0;
			else {
				int next = GameEngine.nextSeat(seat);
				if (next == GameEngine.dealerSeat)
					position = 3;
				else {
					next = GameEngine.nextSeat(next);
					if (next == GameEngine.dealerSeat)
						position = 2;
					else
						position = 1;
				}
			}
		} else {
			int dealer = GameEngine.dealerSeat;
			if (seat >= dealer)
				position = (short) (seat - dealer);
			else {
				position = (short) (activeCount - dealer + seat);
			}
		}
		return position;
	}

	/**
	 * The position that receives action 64: 2 with more than two seats, otherwise 0.
	 */
	private static short bigBlindPosition(final int seatCount) {
		short position;
		if (seatCount > 2)
			position = (short) 2;
		else
			position = (short) 0;
		return position;
	}

	public final void markDealerReached(final int seat) {
		if (seat == GameEngine.dealerSeat)
			dealerReached = true;
	}

	/**
	 * Acts only after markDealerReached has seen the dealer's seat. A round closes when every occupied
	 * seat has matched currentBet, all in or folded. The next board cards then flip, stage
	 * advances, and action restarts after the dealer.
	 */
	public final void advanceRound(final int seat) {
		if (dealerReached) {
			final int next = GameEngine.nextSeat(seat);
			// An all-in next seat counts as matched, so it cannot hold the round open.
			if (GameEngine.players[next].allIn)
				GameEngine.players[next].betThisRound = currentBet;
			int settled = 1;
			int k = 0;
			while (k < 5) {
				if (GameEngine.players[k] != null)
					settled &= ((GameEngine.players[k].betThisRound == currentBet || GameEngine.players[k].allIn
							|| GameEngine.players[k].folded) ? 1 : 0);
				k++;
			}
			if (settled != 0 || stage >= 4) {
				if ((countInactive() != 4 || stage >= 4)
						&& (GameEngine.players[seat].betThisRound != currentBet || GameEngine.players[next].betThisRound != currentBet
								|| !roundStarted))
					return;
				if (stage == 0) {
					// the flop: first three board cards
					markCardsDealt();
					GameEngine.tableCards[0].startFlip(0);
					GameEngine.tableCards[1].startFlip(2);
					GameEngine.tableCards[2].startFlip(4);
					GameEngine.message = Labels.flopText;
					GameEngine.resetMessageTimer();
					if (GameEngine.players[0].firstCard.revealed == 0) {
						GameEngine.players[0].firstCard.startFlip(0);
						GameEngine.players[0].secondCard.startFlip(2);
					}
					MidiPlayer.getInstance().playSound(3);
				} else {
					if (stage == 1) {
						// the turn: 4th board card
						GameEngine.tableCards[3].startFlip(0);
						GameEngine.message = Labels.turnText;
						GameEngine.resetMessageTimer();
						MidiPlayer.getInstance().playSound(3);
					} else {
						if (stage == 2) {
							// the river: 5th board card
							GameEngine.tableCards[4].startFlip(0);
							GameEngine.message = Labels.riverText;
							// From the river on, bet sizes come from the larger stake tables.
							betUnit = Layout.lateBetUnits[GameEngine.level];
							raiseCap = Layout.lateMinBets[GameEngine.level];
							GameEngine.resetMessageTimer();

							MidiPlayer.getInstance().playSound(3);
						} else if (stage == 3) {
							// reveal opponent hole cards
							int s = 1;
							while (s < 5) {
								if (GameEngine.players[s] != null) {
									GameEngine.players[s].firstCard.startFlip(0);
									GameEngine.players[s].secondCard.startFlip(1);
								}
								s++;
							}
							GameEngine.message = Labels.showdownText;
							GameEngine.resetMessageTimer();
						}
					}
				}
				k = 0;
				while (k < 5) {
					if (GameEngine.players[k] != null)
						GameEngine.players[k].actionShown = false;
					k++;
				}
				raisedThisRound = 0;
				stage++;
				hasBet = false;
				k = 0;
				while (k < 5) {
					if (GameEngine.players[seat] != null)
						GameEngine.players[seat].betThisRound = currentBet;
					k++;
				}
				resetRound();
				GameEngine.currentSeat = GameEngine.nextSeat(GameEngine.dealerSeat);
				dealerReached = false;
			}
		}
	}

	/**
	 * Returns a bit set of actions. Only stage 4 and later return 16. In stage 0, position 1 gets
	 * 32 and the bigBlindPosition seat gets 64 once. Calling this sets blindsPosted, so it changes
	 * state.
	 */
	public final int getAllowedActions(final int seat) {
		if (stage >= 4)
			return 16;
		final int playerCount = countPlayers();
		final short position = positionFromDealer(seat, playerCount);
		if (stage == 0) {
			if (!blindsPosted) {
				if (position == 1) {
					return 32;
				}
				if (position == bigBlindPosition(playerCount)) {
					blindsPosted = true;
					return 64;
				}
			}
		}
		int result = 4;
		final int inactive = countInactive();
		final boolean canRaise = 0 < GameEngine.players[seat].chips - raisedThisRound;
		boolean canCheck = false;
		if (GameEngine.players[seat].chips > raisedThisRound)
			canCheck = true;
		// The richest seat that can raise gets 516 (512 | 4); other seats get 132 (128 | 4).
		// Busted seats get only 4.
		if (seat == findRichestSeat() && canRaise)
			result = (GameEngine.players[seat].allIn ? 4 : 516);
		else
			result = (GameEngine.players[seat].allIn ? 4 : 132);
		if (raisedThisRound < raiseCap && GameEngine.players[seat].chips > raiseCap && inactive < 4 && canRaise)
			result |= 0x8;
		if (currentBet == GameEngine.players[seat].betThisRound && canCheck)
			result |= 0x2;
		if (currentBet < GameEngine.players[seat].chips && canRaise) {
			if (raisedThisRound == 0)
				result |= 0x8;
			else
				result |= 0x1;
		}
		return result;
	}

	private static int countPlayers() {
		int count = 0;
		int i = 0;
		while (i < 5) {
			if (GameEngine.players[i] != null)
				count++;
			i++;
		}
		return count;
	}

	private static void markCardsDealt() {
		int i = 0;
		while (i < 5) {
			GameEngine.tableCards[i].dealt = true;
			i++;
		}
		i = 0;
		while (i < 5) {
			if (GameEngine.players[i] != null) {
				GameEngine.players[i].firstCard.dealt = true;
				GameEngine.players[i].secondCard.dealt = true;
			}
			i++;
		}
	}

	public final int chooseAction(final int seat) {
		if (stage == 4) {
			updateBestHand(seat);
			return 16;
		}
		final int active = countPlayers();
		final short position = positionFromDealer(seat, active);
		if (blindsPosted && GameEngine.players[0].firstCard.revealed == 0) {
			GameEngine.players[0].firstCard.startFlip(0);
			GameEngine.players[0].secondCard.startFlip(2);
		}
		// Reads as (stage 0 before the dealer's turn) or blindsPosted not yet set.
		if (stage == 0 && !dealerReached || !blindsPosted) {
			if (position == 0 || position == 1) {
				markCardsDealt();
			}
			if (position == 1)
				return 32;
			if (position == bigBlindPosition(active)) {
				blindsPosted = true;
				return 64;
			}
			if (position == 3) {
				GameEngine.players[0].firstCard.startFlip(0);
				GameEngine.players[0].secondCard.startFlip(2);
			}
		}
		if (seat == 0) {
			short action;
			// Seat 0 gets 2 when all other seats are out and the allowed set is exactly 6;
			// otherwise it gets 256.
			if (countInactive() >= 4 && getAllowedActions(0) == 6)
				action = (short) 2;
			else
				action = (short) 256;
			return action;
		}
		return getAIMove(seat);
	}

	private int getAIMove(int seat) {
		final int flags = getAllowedActions(seat);
		final Player3 player = GameEngine.players[seat];
		// fold is offered but check is not
		final boolean foldNoCheck = (flags & 4) == 4 && (flags & 2) != 2;
		int move;
		// Only 4 | 128 is offered. Takes 128 when chips are below three high-stakes units, with
		// two pair or better, or on 9 of the 50 random residues.
		if (flags == 132) {
			if (player.chips < Layout.minBets[GameEngine.level] * 3)
				move = 128;
			else if (player.handRank >= 2 || Layout.nextRandom() % 50 >= 41)
				move = 128;
			else
				move = 4;
		} else if (player.handRank == 0 ? Layout.nextRandom() % 10 <= 6 || !foldNoCheck
				: raisedThisRound < raiseCap || player.handRank >= 3 || Layout.nextRandom() % 10 <= 7 || !foldNoCheck) {
			// The chance of an 8 grows with hand rank at handRank * 8 percent, for example 24 for
			// three of a kind.
			if (Layout.nextRandom() % 100 < player.handRank << 3 && (flags & 0x8) == 8)
				move = 8;
			else if (Layout.nextRandom() % 10 > 3 && (flags & 1) == 1)
				move = 1;
			else {
				int raiseSteps = (raiseCap - raisedThisRound) / betUnit;
				if (raiseSteps <= 0)
					raiseSteps = 1;
				// Example: aggression 0, stage 1, handRank 2 and three raise steps give (0 + 4 + 6) * 2 =
				// 20, plus up to 49 random. A total of 62 or more chooses 8.
				int aggression = player.aggression + 2 * stage * player.handRank + (raiseSteps << 1);
				aggression <<= 1;
				aggression += Layout.nextRandom() % 50;
				if (aggression < 20)
					aggression = 20;
				GameEngine.players[seat].faceFrame = (short) (aggression % 3);
				if (aggression >= 62 && (flags & 0x8) == 8)
					move = 8;
				else if (aggression <= 20 && foldNoCheck)
					move = 4;
				else if ((flags & 0x2) == 2)
					move = 2;
				else {
					if ((flags & 0x80) == 128 && stage != 0 && Layout.nextRandom() % 3 == 1)
						move = 128;
					else if ((flags & 0x80) != 128 && (flags & 0x200) == 512 && stage != 0
							&& Layout.nextRandom() % 3 == 1)
						move = 512;
					else if ((flags & 0x1) == 1)
						move = 1;
					else
						move = 4;
				}
			}
		} else
			move = 4;
		// faceFrame follows the chosen move and replaces any earlier value.
		if (move == 4)
			GameEngine.players[seat].faceFrame = (short) 2;
		else if (move == 8)
			GameEngine.players[seat].faceFrame = (short) 1;
		else
			GameEngine.players[seat].faceFrame = (short) (Layout.nextRandom() % 2);
		return move;
	}

	private static int countInactive() {
		int count = 0;
		int seat = 0;
		while (seat < 5) {
			if (GameEngine.players[seat] == null || GameEngine.players[seat].folded || GameEngine.players[seat].allIn)
				count++;
			seat++;
		}
		return count;
	}

	/**
	 * Keeps every seat that shares the top category and tie score. bestRank starts at -1, so the
	 * first seat always takes the first branch, and the vector is not empty when elementAt(0) is
	 * read.
	 */
	public final void updateBestHand(final int seat) {
		if (GameEngine.players[seat].folded)
			return;
		final Player3 player = evaluateHand(seat);
		if (player.handRank > bestRank) {
			bestRank = player.handRank;
			bestHands.removeAllElements();
			bestHands = new Vector();
			bestHands.addElement(player);
		} else if (player.handRank == bestRank) {
			final Player3 leader = (Player3) bestHands.elementAt(0);
			if (player.handScore > leader.handScore) {
				bestRank = player.handRank;
				bestHands.removeAllElements();
				bestHands = new Vector();
				if (!bestHands.contains(player))
					bestHands.addElement(player);
			} else if (player.handScore == leader.handScore) {
				if (!bestHands.contains(player))
					bestHands.addElement(player);
			}
		}
	}

	/**
	 * Counts empty or folded seats. With four of them only one seat is left, so the game ends at
	 * stage 5. Otherwise it waits until handsShown equals the number of seats still in.
	 */
	public final boolean tryShowdown() {
		int out = 0;
		int seat = 0;
		while (seat < 5) {
			if (GameEngine.players[seat] == null || GameEngine.players[seat].folded)
				out++;
			seat++;
		}
		if (out >= 4) {
			handOver = true;
			stage = (short) 5;
		}
		if (stage != 5 && GameEngine.handsShown != 5 - out)
			return false;
		seat = 0;
		while (seat < 5) {
			if (GameEngine.players[seat] != null) {
				GameEngine.players[seat].firstCard.revealed = 1;
				GameEngine.players[seat].secondCard.revealed = 1;
				updateBestHand(seat);
				GameEngine.players[seat].atTarget();
			}
			seat++;
		}
		// When everyone else folded, the board stays face down.
		if (!handOver) {
			seat = 0;
			while (seat < GameEngine.tableCards.length) {
				GameEngine.tableCards[seat].revealed = 1;
				seat++;
			}
		}
		return true;
	}

	public final void resetRound() {
		roundStarted = false;
		int i = 0;
		while (i < 5) {
			if (GameEngine.players[i] != null)
				GameEngine.players[i].actionShown = false;
			i++;
		}
	}
}
