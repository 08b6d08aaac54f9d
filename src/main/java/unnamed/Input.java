package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static frame driver. Phase 1 waits for the intro text, 3 creates the game, 4 plays, 8 is out of
 * money.
 */
public final class Input
{
	//#########################################################################
	//#############               DATA                ########################
	//#########################################################################

	private static BlackjackGame game; // blackjack game class

	private static PlayerHand dealerHand; // dealer hand

	public static PlayerHand playerHand; // player hand 1

	private static PlayerHand splitHand; // player hand2 (as splitting results)

	/**
	 * Game state
	 */
	private static short phase = -1;

	private static String upperText = ""; // text shown in upper part of screen

	//############# SCROLLING SETTINGS #################

	private static String pendingText;

	/**
	 * showMessage sets 12; once it falls below zero, the shown text is cleared.
	 */
	private static int textTimer; // countdown until the shown text is cleared

	private static int scrollX; // text scroll value

	private static int textLife; // text sustain value

	private static int scrollPause, framesShown;

	//#########################################################################
	//############                     METHODS                ################
	//#########################################################################

	public static void resetPause()
	{
		// Lets the next message draw on the very next frame.
		scrollPause = 0;
	}

	/**
	 * Process processes buttons and gets new messages etc.
	 */
	public static void update()
	{

		if (phase == 1) // chips drawn
		{
			// 5 is the smallest chip, so below it no bet is possible.
			if (playerHand.money < 5) phase = 8;
			else if (drawPending()) phase = 3;
		}
		else if (phase == 3) // load game
		{
			game = new BlackjackGame(playerHand, dealerHand, splitHand);
			showMessage(StringTable.get(29));
			phase = 4;
		}
		else if (phase == 4) // playing
		{
			drawPending();

			game.dealerHand.update();
			game.splitHand.update();
			game.playerHand.update();
			if (game.state == 0 || game.state == 2)
			{
				game.handMoved = false;
				if (!game.playerHand.moving) game.menu.drawItems();

				game.highlightHand("player");
			}
			else if (game.state == 11)
			{ // The user may want to take insurance
				// handMoved latches once the hand has moved, so the menu appears only after the
				// dealt cards have stopped.
				game.handMoved |= game.playerHand.moving;
				//### Show menu
				if (!game.playerHand.moving && game.handMoved) game.menu.drawItems();
				else
					game.playerHand.setMode((short) 3);
			}
			else if (game.state == 7)
			{ // LHand has to choose whether to hit or stay
				// Draw menu
				if (!game.splitHand.moving) game.menu.drawItems();
				// Draw hand mark
				game.highlightHand("split");
			}
			else if ((game.state & 1 << 10) == 1 << 10)
			{
				if (!game.playerHand.moving)
				{
					if (game.playerHand.mode == 3) game.menu.drawItems();
					else game.playerHand.setMode((short) 3);
				}
				// Draw hand mark
				game.highlightHand("player");
			}
			else if ((game.state & 1 << 11) == 1 << 11)
			{
				if (!game.splitHand.moving) game.menu.drawItems();
				// Draw hand mark
				game.highlightHand("split");
			}
			else if (game.state == 8)
			{
				if (!game.playerHand.moving)
				{
					game.playerHand.delay = 8;
					game.setState(2);
				}
			}
			else if (game.state == 9)
			{
				// Post-decrement: pause 20 fires on the 21st frame.
				if (game.pause-- <= 0) game.returnToMainHand();
			}
			else if (game.state == 10)
			{
				if (game.pause-- <= 0) game.startDealerTurn();
			}
			else if (game.state == 12)
			{
				// Wait till the player sees the screen !
				if (game.pause-- <= 0)
				{
					game.setState(2);
				}
			}
			else if (game.state == 5 || game.state == 6)
			{
				// Delay 18 from state 5 fires on the 20th frame after the cards stop. State 6
				// leaves delay negative, so it fires as soon as the cards stop.
				if (game.splitHand.allCardsStopped())
					if (game.delay-- < 0)
					{
						game.splitHand.computeValues();
						Input.showMessage(StringTable.format(13,
								new String[]
								{ "" + game.splitHand.getBestScore() }));
						if (game.splitHand.canHit()) game.setState(7);
						else if (game.splitHand.isBust())
						{
							showMessage(StringTable.get(49));
							game.pause = 20;
							game.setState(9);
						}
						else if (game.splitHand.isBlackjack()) game.returnToMainHand();
						else
						{
							game.returnToMainHand();
						}
					}
			}
			else if (game.state == 1 || game.state == 3)
			{ // cards were dealt
				if (game.playerHand.allCardsStopped() && game.dealerHand.allCardsStopped())
				{
					game.playerHand.computeValues();
					showMessage(StringTable.format(14,
							new String[]
							{ "" + game.playerHand.getBestScore() }));
					// determine what to show: menu, BJ etc.
					if (game.dealerHand.cards != null
							&& ((Tween) game.dealerHand.cards.elementAt(1)).getPoints() == 1
							&& !game.insuranceOffered && game.playerHand.money >= (game.playerHand.bet / 2))
					{
						game.setState(11);
					}
					else if (game.playerHand.canHit())
					{ // waiting for input (hit,stay,etc.)
						game.setState(2);
					}
					else if (game.playerHand.isBust())
					{
						// With the split hand still live, the main hand's loss is shown inline and
						// state 10 hands over to the dealer after 20 frames.
						if (game.splitHand.isBust() || !game.playerHand.split)
						{
							game.setState(1029); // player lose
						}
						else
						{
							// split hand still in play
							scrollPause = 0;
							game.playerHand.addMoney(0);
							Input.showMessage(StringTable.get(22) + "!");
							game.playerHand.faceFrame = 2;
							game.dealerHand.faceFrame = 1;
							game.playerHand.setMode((short) 3);
							game.pause = 20;
							game.setState(10);
						}
					}
					else if (game.playerHand.isBlackjack()) game.settleRound(); //END GAME!!
					else game.startDealerTurn();
				}
			}
			else if (game.state == 4)
			{ // Hands - dealer turn
				if (game.dealerHand.allCardsStopped())
				{
					game.dealerHand.computeValues();
					int dealerScore;
					// A best score of 0 falls back to the minimum score for display.
					if ((dealerScore = game.dealerHand.getBestScore()) == 0) dealerScore = game.dealerHand
							.getMinScore();
					showMessage(StringTable.format(129,
							new String[]
							{ "" + dealerScore }));
					// setState(4) again deals or releases another dealer card. Once the dealer
					// stands, settleDelay 20 delays settlement until the 22nd frame.
					if (game.dealerHand.canHit()) game.setState(4);
					else if (game.settleDelay-- < 0)
					{
						game.settleRound();
					}
				}
			}
		}
		else if (phase == 8) // player lost his money (has to reset game etc.)
		{
			showMessage(StringTable.get(112));
			ScreenHolder.drawBackground();
			ScreenHolder.resetClip();
			ScreenHolder.drawShadowString(StringTable.get(79), 5, 50);
			ScreenHolder.drawShadowString(StringTable.get(88), 5, 70);
			Font font = Font.getFont(0, 0, 16);
			String title = StringTable.get(165);
			ScreenHolder.drawShadowString(title, ScreenHolder.centerOffset(title, font,
					Layout.screenWidth), 135);
		}

		ScreenHolder.drawImage(211, 301, 42, 20);
	}

	/**
	 * @return false while the pending text is still being shown
	 */
	private static boolean drawPending()
	{
		ScreenHolder.drawBackground();
		ScreenHolder.resetClip();
		return scrollMessage(pendingText);
	}

	private static boolean scrollMessage(String pending)
	{
		boolean enough = true;

		if (textTimer < 0)
		{
			textTimer = 0;
			pending = "";
			upperText = "";
		}
		textTimer--;
		if (pending != null && pending.length() != 0)
		{
			int width = 0;
			try
			{
				Font f = Font.getFont(0, 0, 8);
				width = f.stringWidth(pending);
			}
			catch (Exception e)
			{
			}
			// if new text was setted, change text
			if (!pending.equals(upperText) && framesShown > 5)
			{
				upperText = pending;
				framesShown = 0;
				// The start offset and the scroll direction depend on string entry 2 reading "1".
				if (StringTable.get(2).equals("1")) scrollX = -pending.length() * 5;
				else
					scrollX = 96;
			}
			else pending = upperText;
			// scroll it
			if (width > 225)
			{
				// Each direction wraps once the text has left the strip on its far side.
				if (StringTable.get(2).equals("1"))
				{
					scrollX += 8;
					if (scrollX >= Layout.screenWidth) scrollX = -pending.length() * 5;
				}
				else
				{
					scrollX -= 8;
					if (scrollX <= -width - 10) scrollX = 96;
				}
			}
			else
			{
				scrollX = 0;
			}

			ScreenHolder.graphics.setFont(Font.getFont(0, 0, 8));
			ScreenHolder.graphics.setColor(255, 255, 255);
			ScreenHolder.drawImage(0, 0, 6, 20);
			// draw
			if (scrollPause <= 0)
			{
				ScreenHolder.graphics.drawString(pending, scrollX + 3,
						8 + Layout.verticalTextOffset, Graphics.TOP | Graphics.LEFT);
				framesShown++;
				scrollPause = 0;

				// sustaining of text
				if (textLife-- <= 0)
				{
					enough = true;
					textLife = 0;
				}
				else
					enough = false;
			}
			else
			{ // pause
				scrollPause--;
			}
		}
		else
		{
			enough = true;
			ScreenHolder.drawImage(0, 0, 6, 20);
		}

		return enough;
	}

	/**
	 * draws messages for given duration of time
	 */
	public static void showMessage(String message)
	{
		// Replaces any pending text and restarts its 12 frame timer and sustain.
		pendingText = message;
		textTimer = 12;
		textLife = 12;
	}

	//#########################################################################
	//#############                     EVENTS         #########################
	//#########################################################################

	/**
	 * low level handler for keys
	 *
	 */
	static void handleKey(int key)
	{
		// state independent events
		if (key == -7) GameCanvas2.midlet.suspendGame();

		// state dependent events
		if (phase != 0 && phase != 2 && phase == 4)
		{
			game.handleKey(key);
		}

		if (phase == 8) // quit
			GameCanvas2.midlet.showEndScreen();
	}

	// #########################   CONSTRUCTOR   ###########################################
	public Input()
	{
		dealerHand = new PlayerHand();
		dealerHand.setLayout(-20);
		dealerHand.dealer = true;
		dealerHand.hidden = true;
		playerHand = new PlayerHand();
		StringTable.get(26);
		playerHand.setLayout(198);
		splitHand = new PlayerHand();
		StringTable.get(26);
		splitHand.hidden = true;
		splitHand.setLayout(158);
		game = null;
		textTimer = 0;

		// load general data
		playerHand.faceImage = SettingStore.getSetting((short) 254);
		// The split hand always uses the main hand's face image.
		splitHand.faceImage = playerHand.faceImage;
		//load game data
		playerHand.money = SettingStore.getSetting((short) 253);
		//####### set up phase #############
		Input.phase = 1;
	}

	/**
	 * Called by BlackjackGame when fewer than 5 remain at betting time.
	 */
	public static void showOutOfMoney()
	{
		Input.phase = 8;
	}
}
