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

	private static String mUpperText = ""; // text shown in upper part of screen

	//############# SCROLLING SETTINGS #################

	private static String pendingText;

	/**
	 * showMessage sets 12; once it falls below zero, the shown text is cleared.
	 */
	private static int textTimer; // countdown until the shown text is cleared

	private static int scrollX; // text scroll value

	private static int textLife; // text sustain value

	private static int scrollPause, scrollStep;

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

			BlackjackGame b;
			b = game;
			b.dealerHand.update();
			b.splitHand.update();
			b.playerHand.update();
			if (b.state == 0 || b.state == 2)
			{
				b.handMoved = false;
				if (!b.playerHand.moving) b.menu.drawItems();

				b.highlightHand("player");
			}
			else if (b.state == 11)
			{ // The user may want to take insurance
				// handMoved latches once the hand has moved, so the menu appears only after the
				// dealt cards have stopped.
				b.handMoved |= b.playerHand.moving;
				//### Show menu
				if (!b.playerHand.moving && b.handMoved) b.menu.drawItems();
				else
					b.playerHand.setMode((short) 3);
			}
			else if (b.state == 7)
			{ // LHand has to choose whether to hit or stay
				// Draw menu
				if (!b.splitHand.moving) b.menu.drawItems();
				// Draw hand mark
				b.highlightHand("split");
			}
			else if ((b.state & 1 << 10) == 1 << 10)
			{
				if (!b.playerHand.moving)
				{
					if (b.playerHand.mode == 3) b.menu.drawItems();
					else b.playerHand.setMode((short) 3);
				}
				// Draw hand mark
				b.highlightHand("player");
			}
			else if ((b.state & 1 << 11) == 1 << 11)
			{
				if (!b.splitHand.moving) b.menu.drawItems();
				// Draw hand mark
				b.highlightHand("split");
			}
			else if (b.state == 8)
			{
				if (!b.playerHand.moving)
				{
					b.playerHand.delay = 8;
					b.setState(2);
				}
			}
			else if (b.state == 9)
			{
				// Post-decrement: pause 20 fires on the 21st frame.
				if (b.pause-- <= 0) b.returnToMainHand();
			}
			else if (b.state == 10)
			{
				if (b.pause-- <= 0) b.startDealerTurn();
			}
			else if (b.state == 12)
			{
				// Wait till the player sees the screen !
				if (b.pause-- <= 0)
				{
					b.setState(2);
				}
			}
			else if (b.state == 5 || b.state == 6)
			{
				// Delay 18 from state 5 fires on the 20th frame after the cards stop. State 6
				// leaves delay negative, so it fires as soon as the cards stop.
				if (b.splitHand.allCardsStopped())
					if (b.delay-- < 0)
					{
						b.splitHand.computeValues();
						Input.showMessage(StringTable.format(13,
								new String[]
								{ "" + b.splitHand.getBestScore() }));
						if (b.splitHand.canHit()) b.setState(7);
						else if (b.splitHand.isBust())
						{
							showMessage(StringTable.get(49));
							b.pause = 20;
							b.setState(9);
						}
						else if (b.splitHand.isBlackjack()) b.returnToMainHand();
						else
						{
							b.returnToMainHand();
						}
					}
			}
			else if (b.state == 1 || b.state == 3)
			{ // cards were dealt
				if (b.playerHand.allCardsStopped() && b.dealerHand.allCardsStopped())
				{
					b.playerHand.computeValues();
					showMessage(StringTable.format(14,
							new String[]
							{ "" + b.playerHand.getBestScore() }));
					// determine what to show: menu, BJ etc.
					if (b.dealerHand.cards != null
							&& ((Tween) b.dealerHand.cards.elementAt(1)).getPoints() == 1
							&& !b.insuranceOffered && b.playerHand.money >= (b.playerHand.bet / 2))
					{
						b.setState(11);
					}
					else if (b.playerHand.canHit())
					{ // waiting for input (hit,stay,etc.)
						b.setState(2);
					}
					else if (b.playerHand.isBust())
					{
						// With the split hand still live, the main hand's loss is shown inline and
						// state 10 hands over to the dealer after 20 frames.
						if (b.splitHand.isBust() || !b.playerHand.split)
						{
							b.setState(1029); // player lose
						}
						else
						{
							// split hand still in play
							scrollPause = 0;
							b.playerHand.addMoney(0);
							Input.showMessage(StringTable.get(22) + "!");
							b.playerHand.faceFrame = 2;
							b.dealerHand.faceFrame = 1;
							b.playerHand.setMode((short) 3);
							b.pause = 20;
							b.setState(10);
						}
					}
					else if (b.playerHand.isBlackjack()) b.settleRound(); //END GAME!!
					else b.startDealerTurn();
				}
			}
			else if (b.state == 4)
			{ // Hands - dealer turn
				if (b.dealerHand.allCardsStopped())
				{
					b.dealerHand.computeValues();
					int dealerScore;
					// A best score of 0 falls back to the minimum score for display.
					if ((dealerScore = b.dealerHand.getBestScore()) == 0) dealerScore = b.dealerHand
							.getMinScore();
					showMessage(StringTable.format(129,
							new String[]
							{ "" + dealerScore }));
					// setState(4) again deals or releases another dealer card. Once the dealer
					// stands, settleDelay 20 delays settlement until the 22nd frame.
					if (b.dealerHand.canHit()) b.setState(4);
					else if (b.settleDelay-- < 0)
					{
						b.settleRound();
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
		String pending = pendingText;
		return scrollMessage(pending);
	}

	private static boolean scrollMessage(String pending)
	{
		boolean enough = true;

		if (textTimer < 0)
		{
			textTimer = 0;
			pending = "";
			mUpperText = "";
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
			if (!pending.equals(mUpperText) && scrollStep > 5)
			{
				mUpperText = pending;
				scrollStep = 0;
				// The start offset and the scroll direction depend on string entry 2 reading "1".
				if (StringTable.get(2).equals("1")) scrollX = -pending.length() * 5;
				else
					scrollX = 96;
			}
			else pending = mUpperText;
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
				scrollStep++;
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
	public static void showIntro()
	{
		Input.phase = 8;
	}
}
