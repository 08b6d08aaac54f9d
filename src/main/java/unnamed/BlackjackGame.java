package unnamed;

/**
 * State machine for one round. States: 0 bet, 1 first deal, 2 main hand input, 3 main hand hits, 4
 * dealer turn, 5 split, 6 split hand hits, 7 split hand input, 8 return to main hand, 11 insurance
 * offer, 12 insurance shown. Result states carry bit 0x400 for the main hand or 0x800 for the
 * split hand, e.g. 1029 = 0x400 | 5 and 2049 = 0x800 | 1.
 */
public final class BlackjackGame
{
	/**
	 * Static, so it is shared by every instance; reset() zeroes it and placeBet() is the only
	 * place that raises it.
	 */
	public static int pot; // amount of money being on bet

	public ChipMenu menu; // currently presented menu

	public boolean insuranceOffered;

	public int state = 0;

	int delay; // delay before the split hand is evaluated

	int pause;

	PlayerHand playerHand; // players hand

	PlayerHand dealerHand; // dealers hand

	PlayerHand splitHand; // players split hand

	int settleDelay = 20;

	boolean handMoved;

	public BlackjackGame(PlayerHand player, PlayerHand dealer, PlayerHand split)
	{
		playerHand = player;
		dealerHand = dealer;
		splitHand = split;
		reset();
	}

	private void reset()
	{
		pot = 0;
		settleDelay = 20;
		delay = 0;
		insuranceOffered = false;
		playerHand.reset();
		dealerHand.reset();
		splitHand.reset();
		splitHand.hidden = true;
		playerHand.faceFrame = 0;
		dealerHand.faceFrame = 0;
		Card2.initDeck();
		setState(0);
	}

	/**
	 * Change game state, execute appropriate code to make transitions from one state to another
	 * @param newState new state that after execution the game should be in
	 */
	public final void setState(int newState)
	{

		//##################### Do the state switching tasks ################################
		if (newState == 0) // set bet
		{
			if (playerHand.money < 5)
				Input.showOutOfMoney();

			playerHand.setMode((short) 3);
		}
		else if (newState == 1) // first round
		{
			//##### First round #####
			playerHand.hit(0);
			if (dealerHand.doubled)
				dealerHand.finished = true;
			// Dealer card parked at the right screen edge with heldBack set; state 4 releases
			// this card before any new one is dealt.
			Tween holeCard = new Tween(Layout.screenWidth, dealerHand.cardRowY);
			holeCard.deal();
			holeCard.heldBack = true;
			dealerHand.addCard(holeCard, 6, Layout.screenWidth, dealerHand.cardRowY);
			playerHand.hit(24);
			dealerHand.hit(38);
			playerHand.setMode((short) 2);
		}
		else if (newState == 4) // dealer turn
		{
			if (splitHand.cards.size() > 0)
			{
				splitHand.setMode((short) 2);
				// The split hand is still hidden only on the first dealer turn after a split, so
				// money and position are copied from the main hand just once.
				if (splitHand.hidden)
				{
					splitHand.hidden = false;
					playerHand.hidden = true;
					splitHand.money = playerHand.money; // copy money to split hand
					splitHand.posX = playerHand.posX;
					splitHand.posY = playerHand.posY;
				}
			}
			playerHand.setMode((short) 2);
			boolean dealNew = true;

			// release the first held back dealer card, otherwise deal a new one
			// Only the first parked card is released; if none is found, dealNew stays true and a new
			// card is dealt after 12 ticks.
			for (int i = 0; i < dealerHand.cards.size(); i++)
			{
				Tween card = (Tween) dealerHand.cards.elementAt(i);
				if (card.heldBack)
				{
					dealNew = false;
					card.heldBack = false;
					card.startFlip(12);
					break;
				}
			}
			if (dealNew) dealerHand.hit(12);
		}
		else if (newState == 8) // finish round
		{
			showMainHand();
			playerHand.setMode((short) 2);
		}
		else if (newState == 3) // player hits
		{
			playerHand.hit(6); // 6 ticks delay
			playerHand.setMode((short) 2);
		}
		else if (newState == 5) // player splits card
		{
			delay = 18;
			splitHand.hidden = false;
			playerHand.hidden = true;
			splitHand.posX = playerHand.posX;
			splitHand.posY = playerHand.posY;
			splitHand.setMode((short) 2);
			playerHand.setMode((short) 2);
		}
		else if (newState == 6) // player finished left hand
		{
			splitHand.hit(6); // 6 ticks delay
			splitHand.setMode((short) 2);
		}
		else if (newState == 2) // player asks for input
		{
			playerHand.hidden = false;
			splitHand.hidden = true;
			playerHand.setMode((short) 3);
		}
		else if (newState == 7) // player asks for input (left hand)
		{
			splitHand.setMode((short) 3);
		}
		// #################### player losses ###############################
		else if (newState == 1029) // player hand busts
		{
			Input.resetPause();
			playerHand.addMoney(0);
			Input.showMessage(StringTable.get(22) + "!");
			MidiPlayer.getInstance().playSound(1);
			playerHand.faceFrame = 2;
			dealerHand.faceFrame = 1;
			playerHand.setMode((short) 3);
		}
		else if (newState == 2049) // split hand busts
		{
			Input.resetPause();
			playerHand.addMoney(0);
			Input.showMessage(StringTable.get(49) + "!");
			MidiPlayer.getInstance().playSound(1);
			splitHand.faceFrame = 2;
			dealerHand.faceFrame = 1;
			splitHand.setMode((short) 3);
		}
		// ########## player wins #############
		else if (newState == 1030) // dealer busts
		{
			Input.resetPause();
			Input.showMessage(StringTable.get(130) + "!");
			MidiPlayer.getInstance().playSound(3);
			// Money already went into the pot through placeBet, so a win pays 2 * stake, a blackjack
			// 3 * stake, a draw returns the stake and a loss adds 0, each on the hand's own stake.
			// With stake 10 a win adds 20, a blackjack 30 and a draw 10.
			playerHand.addMoney( 2 * stake(playerHand) );
			playerHand.faceFrame = 1;
			dealerHand.faceFrame = 2;
			playerHand.setMode((short) 3);
		}
		else if (newState == 1031) // player hand wins
		{
			Input.resetPause();
			playerHand.addMoney( 2 * stake(playerHand) );
			Input.showMessage(StringTable.get(11) + "!");
			MidiPlayer.getInstance().playSound(3);
			playerHand.faceFrame = 1;
			dealerHand.faceFrame = 2;
			playerHand.setMode((short) 3);
		}
		else if (newState == 2050) // split hand wins
		{
			Input.resetPause();
			playerHand.addMoney( 2 * stake(splitHand) );
			Input.showMessage(StringTable.get(48) + "!");
			MidiPlayer.getInstance().playSound(3);
			splitHand.faceFrame = 1;
			dealerHand.faceFrame = 2;
			splitHand.setMode((short) 3);
		}
		// ############ draws ###############################
		else if (newState == 1033) // player hand draw
		{
			Input.resetPause();
			playerHand.addMoney( stake(playerHand) );
			Input.showMessage(StringTable.get(62));
			playerHand.faceFrame = 0;
			playerHand.setMode((short) 3);
		}
		else if (newState == 2052) // left hand draw
		{
			Input.resetPause();
			playerHand.addMoney( stake(splitHand) );
			Input.showMessage(StringTable.get(50));
			splitHand.faceFrame = 0;
			splitHand.setMode((short) 3);
		}
		// ############## player BJ ############################
		else if (newState == 1034) // BJ
		{
			Input.resetPause();
			playerHand.addMoney( 3 * stake(playerHand) );
			Input.showMessage(StringTable.get(148) + "!");
			MidiPlayer.getInstance().playSound(4);
			playerHand.faceFrame = 0;
			playerHand.setMode((short) 3);
		}
		else if (newState == 2053) // split hand BJ
		{
			Input.resetPause();
			playerHand.addMoney( 3 * stake(splitHand) );
			Input.showMessage(StringTable.get(148) + "!");
			MidiPlayer.getInstance().playSound(4);
			splitHand.faceFrame = 0;
			splitHand.setMode((short) 3);
		}
		// ########## dealer wins #########################
		else if (newState == 1032) // player hand
		{
			Input.resetPause();
			playerHand.addMoney(0);
			Input.showMessage(StringTable.format(128,
					new String[]
					{ "" + dealerHand.getBestScore() }));
			MidiPlayer.getInstance().playSound(1);
			playerHand.faceFrame = 2;
			dealerHand.faceFrame = 0;
			playerHand.setMode((short) 3);
		}
		else if (newState == 2051) // left hand
		{
			Input.resetPause();
			playerHand.addMoney(0);
			Input.showMessage(StringTable.format(127,
					new String[]
					{ "" + dealerHand.getBestScore() }));
			MidiPlayer.getInstance().playSound(1);
			splitHand.faceFrame = 2;
			dealerHand.faceFrame = 0;
			splitHand.setMode((short) 3);
		}

		// State is assigned only after the transition tasks, so those tasks still see the old
		// state, while getButtonMask() below sees the new one.
		state = newState;

		//****************** Init states ************************
		if (state == 0)
		{
			// show input buttons
			menu = new ChipMenu();
			menu.addOptions(getButtonMask());
		}
		else if (state == 11) // player may take insurance ?
		{
			insuranceOffered = true;
			menu = new ChipMenu();
			menu.addOptions(getButtonMask());
		}
		else if (state == 2 | state == 7)
		{
			menu = new ChipMenu();
			menu.addOptions(getButtonMask());
		}

		// result states
		else if ((state & 0x400) == 0x400)
		{
			// Bit tests come after the exact-value states; 1029 to 1034 have only 0x400 set and
			// 2049 to 2053 only 0x800.
			menu = new ChipMenu();
			menu.addOptions(getButtonMask());
		}
		else if ((state & 0x800) == 0x800)
		{
			menu = new ChipMenu();
			menu.addOptions(getButtonMask());
		}
	}

	private void showMainHand()
	{
		// Does nothing unless a split moved the display to the split hand; then the position flows
		// back to the main hand.
		if (!playerHand.hidden) return;
		playerHand.hidden = false;
		splitHand.hidden = true;
		// copy the position from split hand to main hand
		playerHand.posX = splitHand.posX;
		playerHand.posY = splitHand.posY;
	}

	/**
	 * A hand's own stake: the bet, twice it when the hand was doubled.
	 */
	private int stake(PlayerHand hand)
	{
		return hand.doubled ? 2 * playerHand.bet : playerHand.bet;
	}

	private int getButtonMask()
	{
		if (state == 0)
		{
			int mask = 0;
			// Bits 0 to 4 are chips 5, 10, 25, 50 and 100, each offered only when affordable. With
			// money 30 the mask is 0b111 = 7.
			if (playerHand.money >= 5) mask |= 1 << 0;
			if (playerHand.money >= 10) mask |= 1 << 1;
			if (playerHand.money >= 25) mask |= 1 << 2;
			if (playerHand.money >= 50) mask |= 1 << 3;
			if (playerHand.money >= 100) mask |= 1 << 4;
			return mask;
		}
		else if (state == 2)
		{

			// Bits 5 and 6 are always offered; bit 9 needs exactly two cards of equal rank on a
			// hand not yet split or doubled.
			int mask = 1 << 5 | 1 << 6;
			boolean splitable = !playerHand.split && !playerHand.doubled
					&& playerHand.cards != null && playerHand.cards.size() == 2
					&& ((Tween) playerHand.cards.elementAt(0)).rank == ((Tween) playerHand.cards
							.elementAt(1)).rank;

			if (splitable) mask |= 1 << 9;
			if (playerHand.canDouble()) mask |= 1 << 11;
			return mask;
		}
		else if (state == 11)
		{
			// Insurance offer has a fixed pair of buttons.
			return 1 << 12 | 1 << 13;
		}
		else if (state == 7)
		{
			int mask = 1 << 5 | 1 << 6;
			if (splitHand.canDouble()) mask = 1 << 5 | 1 << 6 | 1 << 11;
			return mask;
		}
		else if ((state & 0x400) == 0x400)
		{
			// without enough money only quitting is offered
			if (playerHand.money < 5) return 1 << 8;
			// With at least 5 left, both bits 7 and 8 are offered.
			return 1 << 7 | 1 << 8;
		}
		else if ((state & 0x800) == 0x800)
		{
			// A split hand result offers only bit 10, which leads on to settling the main hand.
			return 1 << 10;
		}
		return 0;
	}

	/**
	 * Draw small indicator near hand to denote it as the currently played hand
	 * @param name name of hand (player, split)
	 */
	final void highlightHand(String name)
	{
		// Only drawn after a split.
		if (playerHand.split)
		{
			if (name == "player")
			{
				ScreenHolder.drawBlinkIcon(playerHand.cardRowX - 10, playerHand.cardRowY
						+ ScreenHolder.getImageHeight(5) / 2 - 4);
			}
			else
			{
				ScreenHolder.drawBlinkIcon(splitHand.cardRowX - 10, splitHand.cardRowY
						+ ScreenHolder.getImageHeight(5) / 2 - 4);
			}
		}
	}

	/**
	 * Hand the turn over to the dealer
	 */
	final void startDealerTurn()
	{
		setState(4);
	}

	final void returnToMainHand()
	{
		playerHand.computeValues();
		playerHand.posX = splitHand.posX;
		playerHand.posY = splitHand.posY;
		Input.showMessage(StringTable.format(14,
				new String[]
				{ "" + playerHand.getBestScore() }));
		setState(8);
	}

	/**
	 * After user finishes his turn, the actions are evaluated
	 */
	public final void settleRound()
	{
		int dealerScore;

		int handScore;
		// settled is false from splitHand() until the split hand's result is acknowledged, so the
		// split hand is settled first. Equal scores are tested before >=, so the >= branch wins
		// only on a strictly higher score.
		if (!splitHand.settled)
		{
			dealerScore = dealerHand.getBestScore();
			handScore = splitHand.getBestScore();
			if (splitHand.isBust()) setState(2049);
			else if (dealerHand.isBust()) setState(2050);
			else if (splitHand.isBlackjack() && dealerHand.isBlackjack()) setState(2052);
			else if (splitHand.isBlackjack()) setState(2053);
			else if (dealerHand.isBlackjack()) setState(2051);
			else if (dealerScore == handScore) setState(2052);
			else if (handScore >= dealerScore) setState(2050);
			else setState(2051);
		}
		else
		{
			dealerScore = dealerHand.getBestScore();
			handScore = playerHand.getBestScore();
			// Main hand order: two blackjacks push, a player blackjack outranks a dealer bust, a
			// player bust is checked before a dealer bust, and a dealer blackjack beats any other 21.
			if (playerHand.isBlackjack() && dealerHand.isBlackjack()) setState(1033);
			else if (playerHand.isBlackjack()) setState(1034);
			else if (playerHand.isBust()) setState(1029);
			else if (dealerHand.isBust()) setState(1030);
			else if (dealerHand.isBlackjack()) setState(1032);
			else if (dealerScore == handScore) setState(1033);
			else if (handScore >= dealerScore) setState(1031);
			else setState(1032);
		}
	}

	public final void handleKey(int key)
	{
		// playing state handles the keys
		boolean noChoice = true;
		// Keys 48 to 57 are ASCII '0' to '9'; isKey also accepts a letter code for each digit.
		if (state == 0) // BET
		{
			System.out.println(isKey(key, 5));
			if (isKey(key, 1))
			{
				// ###################################### BET ####################################################
				placeBet(5);
				playerHand.bet = (5);
				noChoice = false;
			}
			else if (isKey(key, 2))
			{

				placeBet(10);
				playerHand.bet = (10);
				noChoice = false;
			}
			else if (isKey(key, 3))
			{
				placeBet(25);
				playerHand.bet = (25);
				noChoice = false;
			}
			else if (isKey(key, 4))
			{
				placeBet(50);
				playerHand.bet = (50);
				noChoice = false;
			}
			else if (isKey(key, 5))
			{
				placeBet(100);
				playerHand.bet = (100);
				noChoice = false;
			}
			else if (key == -5)
			{
				// -5 turns the selector's number into a digit key and re-dispatches. digitToKey
				// returns -1 for other numbers, which matches no branch, so the recursion ends.
				handleKey(digitToKey(Selector.getSelectedNumber()));
				return;
			}

			// Any chip choice starts the deal at once.
			if (!noChoice) setState(1);
		}
		else if (state == 1) return; // waiting state
		else if (state == 11)
		{
			if (isKey(key, 1))
			{
				// Insurance is half the bet with integer division, so bet 25 gives 12. On dealer
				// blackjack 2 * insurance comes back, a net gain of the insurance amount.
				playerHand.insuranceBet = playerHand.bet / 2;
				playerHand.money -= playerHand.insuranceBet;
				noChoice = false;
				// Frames counted down in state 12 before input resumes.
				pause = 20;
				if (playerHand.insuranceBet > 0)
				{
					Input.resetPause();
					if (dealerHand.isBlackjack())
					{
						Input.showMessage(StringTable.format(97,
								new String[]
								{ "" + (2 * playerHand.insuranceBet) }));
						playerHand.money += 2 * playerHand.insuranceBet;
					}
					else
					{
						Input.showMessage(StringTable.format(98,
								new String[]
								{ "" + playerHand.insuranceBet }));
					}
				}
				setState(12);

			}
			else if (isKey(key, 2))
			{
				setState(2);
			}
			else if (key == -5)
			{
				handleKey(digitToKey(Selector.getSelectedNumber()));
				return;
			}
		}
		else if (state == 2)
		{
			if (isKey(key, 1)) setState(3);
			else if (isKey(key, 2)) startDealerTurn();
			else if (isKey(key, 3))
			{
				// Button positions depend on the mask, so the digit is matched against the indices
				// recorded by the menu.
				if (menu.splitIndex == 3) splitHand();
				else if (menu.doubleIndex == 3) doubleDown();
			}
			else if (isKey(key, 4))
			{
				if (menu.splitIndex == 4) splitHand();
				else if (menu.doubleIndex == 4) doubleDown();
			}
			else if (key == -5)
			{
				handleKey(digitToKey(Selector.getSelectedNumber()));
				return;
			}
		}
		else if (state == 7)
		{
			if (isKey(key, 1)) setState(6);
			else if (isKey(key, 2)) returnToMainHand();
			else if (isKey(key, 3))
			{
				// The extra bet comes out of the main hand's money, so the split hand gets a fresh
				// copy of the balance.
				placeBet(playerHand.bet);
				splitHand.doubled = true;
				splitHand.money = playerHand.money;
				setState(6);
			}
			else if (key == -5)
			{
				handleKey(digitToKey(Selector.getSelectedNumber()));
				return;
			}
		}
		else if ((state & 0x400) == 0x400)
		{
			// Without money for a chip the menu lists only Quit, as item 1.
			if ((key == 49 | key == 114) && playerHand.money >= 5)
			{
				reset();
			}
			else if (key == 50 | key == 116 | key == 49 | key == 114)
			{
				GameCanvas2.midlet.suspendGame();
				return;
			}
			else if (key == -5)
			{
				handleKey(digitToKey(Selector.getSelectedNumber()));
				return;
			}
		}
		else if ((state & 0x800) == 0x800)
		{
			if (key == 49 | key == 114)
			{
				// Marks the split hand as done so settleRound() takes the main hand branch.
				splitHand.settled = true;
				playerHand.setMode((short) 2);
				showMainHand();
				settleRound();
			}
			else if (key == -5)
			{
				handleKey(digitToKey(Selector.getSelectedNumber()));
				return;
			}
		}

	}

	/**
	 * Split players hand into two parts
	 */
	private void splitHand()
	{
		// Second bet equal to the first; the split flag then blocks a further split and shows the
		// hand marks.
		placeBet(playerHand.bet);
		playerHand.split = true;
		splitHand.money = playerHand.money;
		splitHand.settled = false;
		// State 5 shows the split hand at the main hand's position before the last card moves over
		// to it.
		setState(5);
		// move the top card of the player hand over to the split hand
		Tween card;
		if (playerHand.cards == null) card = null;
		else if (playerHand.cards.size() == 0) card = null;
		else
		{
			int last = playerHand.cards.size() - 1;
			card = (Tween) playerHand.cards.elementAt(last);
			playerHand.cards.removeElementAt(last);
		}
		card.resetTo(card.x, card.y);
		card.dealt = true;
		card.setTarget(playerHand.cardRowX, splitHand.cardRowY);
		splitHand.cards.addElement(card);
		// Each hand gets one new card to go with its half of the pair.
		playerHand.hit(6); // hit both hands
		splitHand.hit(6);
	}

	private void doubleDown()
	{
		placeBet(playerHand.bet);
		playerHand.doubled = true;
		setState(3);
	}

	/**
	 * Remove money from player money and add them to pot
	 */
	private void placeBet(int bet)
	{
		playerHand.money -= bet;
		pot += bet;
	}

	// ################################ KEY MANIPULATION ###################################################

	private boolean isKey(int key, int digit)
	{
		// Digits beyond the menu's item count never match.
		if ((menu.items == null ? 0 : menu.items.size()) < digit) return false;
		if (digit == 1) if (key != 49 && key != 114) return false;
		else return true;
		if (digit == 2) if (key != 50 && key != 116) return false;
		else return true;
		if (digit == 3) if (key != 51 && key != 121 && key != 122) return false;
		else return true;
		if (digit == 4) if (key != 52 && key != 102) return false;
		else return true;
		if (digit == 5) if (key != 53 && key != 103) return false;
		else return true;
		if (digit == 6) if (key != 54 && key != 104) return false;
		else return true;
		if (digit == 7) if (key != 55 && key != 118) return false;
		else return true;
		if (digit == 8) if (key != 56 && key != 98) return false;
		else return true;
		if (digit == 9) if (key != 57 && key != 110) return false;
		else return true;
		if (digit == 0) if (key != 48 && key != 109) return false;
		else return true;
		return false;
	}

	private static int digitToKey(int digit)
	{
		if (digit == 1) return 49;
		if (digit == 2) return 50;
		if (digit == 3) return 51;
		if (digit == 4) return 52;
		if (digit == 5) return 53;
		if (digit == 6) return 54;
		if (digit == 7) return 55;
		if (digit == 8) return 56;
		if (digit == 9) return 57;
		if (digit == 0) return 48;
		return -1;
	}

}
