/*
 * Runs a five-seat card table as a static state machine that the canvas drives through update()
 * once per frame and onKey() for each key press. The state field picks the phase: 1 walks seated
 * players into place and shows queued messages, 3 creates a PokerBot and picks the dealer, 4 plays
 * turns seat by seat, 6 pays the best hands and cycles the winners' panels, and 8 shows the
 * closing message. onKey also handles a face-picking phase 0. All data is held in static fields
 * shared by every method, such as the players array, table cards, bot, message text and timers.
 * The constructor must run first, because it creates the vectors, the seat array and the local
 * player's seat. Between hands, onKey drops opponents who are short of chips, queues a message for
 * each, and moves to the next level once no opponent is left.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Every member is static, so building an instance resets the one shared table rather than creating
 * a separate one.
 */
public final class GameEngine {

    /**
     * Starts at -1. update acts on none of that value and onKey then only reacts to key -7, until
     * the constructor moves it to 1.
     */
    static short state = -1;

    /**
     * Set to 1 by the constructor and raised by 4 in onKey each time a level's opponents are all
     * gone.
     */
    public static int retiredFaces;

    /**
     * Holds formatted elimination messages. State 1 shows them one at a time, and advanceQueue
     * sends state 4 back to state 1 while any are waiting.
     */
    private static Vector messageQueue;
    /**
     * Players paid during state 6, with no duplicates. Cleared on entering state 6 and rotated for
     * display once bestHands is empty.
     */
    private static Vector winners;

    /**
     * Five seats. Index 0 is the local player and 1 to 4 are opponents. null marks an empty seat,
     * and eliminated seats are set back to null.
     */
    public static Player3[] players;

    /**
     * Horizontal offset of the message text. showMessage resets it whenever the text changes.
     */
    private static int textScrollX = -100;

    private static CardGameCanvas canvas;
    /**
     * Seat being walked into place during state 1. It runs from 0 up to 5, one seat at a time.
     */
    private static int enteringSeat;

    /**
     * Top-left corner of the community card row. tableY puts the bottom of image 5 on the screen's
     * bottom edge.
     */
    private static int tableX;
    private static int tableY;
    /**
     * Step between community cards: half the width of image 5, plus 1 in drawCards.
     */
    private static int halfCardWidth;
    /**
     * Community cards. drawCards and setState(6) read indexes 0 to 4 without a null check, so all
     * five must exist by then.
     */
    public static Card2[] tableCards;

    /**
     * Replaced with a new PokerBot in state 3 whenever botReady is false. It holds the pot, stage,
     * bestHands and per-hand flags.
     */
    private static PokerBot bot;

    /**
     * Starts at -1 in the constructor, so the first nextSeat call begins at seat 0.
     */
    public static int dealerSeat;
    /**
     * Seat whose turn runs in state 4. update moves it on with nextSeat after takeTurn reports the
     * turn finished.
     */
    public static int currentSeat;

    public static boolean extraFlag;

    /**
     * Set after state 3 builds the bot and dealer. onKey clears it after the showdown, so the next
     * hand gets a fresh bot.
     */
    private static boolean botReady = false;

    /**
     * Current message line drawn by drawScreen. null draws only the bar image, and showMessage
     * then reports it finished at once.
     */
    public static String message;
    private static String lastMessage;
    /**
     * Frames passed to advance after a seat acts. Reset to 30 for each new seat and cut to 1 by
     * any key in state 4.
     */
    private static int turnDelay = 30;
    /**
     * Countdown of frames that showMessage keeps a message before returning true, which lets
     * update leave a phase.
     */
    private static int messageTimer;

    /**
     * Counts flag-16 actions in applyAction and is reset to 0 when state 3 starts a hand.
     */
    public static int handsShown;

    /**
     * Indexes the per-level tables Layout.smallBlinds, bigBlindRaises, betUnits and startingChips,
     * so it must stay between 0 and 3 while those are read. It is shown as round level + 1, and
     * reaching 4 ends the game.
     */
    public static short level;

    /**
     * Menu entries for the local player's choice, rebuilt in takeTurn each time Selector.menuBuilt
     * is false.
     */
    private static Selector[] options;
    private static boolean selectingOption;

    /**
     * Frames a paid winner stays in view in state 6 before the next best hand comes up.
     */
    private static short pauseTicks;

    /* Constructor */

    public GameEngine(final CardGameCanvas gameCanvas, final Player3 localPlayer) {
        botReady = false;
        Player3.homeXDefault = 50;
        Player3.homeYDefault = 100;
        messageQueue = new Vector();
        winners = new Vector();
        retiredFaces = 1;
        selectingOption = false;
        handsShown = 0;
        message = null;
        dealerSeat = -1;
        GameEngine.canvas = gameCanvas;

        // All five seats are cleared before seat 0 takes the given player. createOpponents then
        // fills seats 1 to 4.
        players = new Player3[5];
        for (int i = 0; i < 5; ++i) {
            players[i] = null;
        }

        players[0] = localPlayer;
        players[0].homeX = 50;
        players[0].homeY = 100;
        Selector.startX = 95;
        Selector.startY = 120;

        // Minus the width of image 29. For example, a 40 px image gives a target x of 54 - 40 = 14
        // for the local player.
        final int offscreenX = -Renderer.getImageWidth(29);
        Player3.initUsedList();

        players[0].targetX = 54 + offscreenX;
        players[0].targetY = Layout.screenHeight - Renderer.getImageHeight(29) - 60;

        tableX = 50;
        // Places the community cards so that the bottom of image 5 touches the screen bottom.
        tableY = Layout.screenHeight - Renderer.getImageHeight(5);

        halfCardWidth = Renderer.getImageWidth(5) / 2;

        // The face and chip count both come from stored settings, keys 254 and 253.
        players[0].faceImage = (short) SettingStore.getSetting((short) 254);
        final int faceId = players[0].faceImage - 7;
        // The chosen faceImage is stored as faceImage - 7 in string form.
        Player3.usedFaces.addElement("" + faceId);
        createOpponents();

        players[0].chips = SettingStore.getSetting((short) 253);
        // handStartChips keeps the count the local player starts from, next to the live chips
        // value.
        players[0].handStartChips = players[0].chips;
        bot.pot = 0;

        // Entering state 1 starts the walk-in of every seat and shows the round text.
        setState((short) 1);
    }

    public static int getChips() {
        // Returns 0 when seat 0 is empty.
        if (players[0] != null) {
            return players[0].chips;
        }
        return 0;
    }

    /**
     * Does the entry work for a state and then stores it. Entering 1 un-deals the table cards,
     * rewinds seating and sets the round text. Entering 6 ranks every hand, reveals all cards and
     * splits the pot. Entering 8 clears storage and asks the midlet for its end screen.
     */
    private static void setState(final short newState) {
        if (newState == 1) {
            // Table cards are flagged as not dealt so drawing starts fresh for the new hand.
            if (tableCards != null) {
                for (int i = 0; i < tableCards.length; ++i) {
                    if (tableCards[i] != null) {
                        tableCards[i].dealt = false;
                    }
                }
            }
            enteringSeat = 0;
            messageTimer = 12;
            // For example, level 0 shows message 58 with "1", and level 3 gives round 4, which
            // uses finalRoundText instead.
            final int round = level + 1;
            if (round == 4) {
                message = Labels.finalRoundText;
            } else {
                message = StringTable.format(58, new String[]{"" + round});
            }
            for (int i = 0; i < 5; ++i) {
                if (players[i] != null) {
                    // Each occupied seat's posX and posY go back to 0 before the walk-in driven by
                    // enteringSeat.
                    players[i].posX = 0;
                    players[i].posY = 0;
                }
            }
        }
        else if (newState == 6) {
            bot.resetRound();
            winners.removeAllElements();
            for (int i = 0; i < 5; ++i) {
                if (players[i] != null) {
                    // Each occupied seat is scored and has its face frame set to 1 and both hole
                    // cards revealed.
                    bot.updateBestHand(i);
                    players[i].faceFrame = 1;
                    players[i].firstCard.revealed = 1;
                    players[i].secondCard.revealed = 1;
                }
            }
            // The pot is split evenly among the tied best hands by integer division, so a pot of
            // 301 with 2 hands gives each 150. The pot is then zeroed, and state 6 pays
            // winnerShare to each winner.
            if (bot.bestHands.size() > 1) {
                bot.winnerShare = bot.pot / bot.bestHands.size();
            }
            else {
                bot.winnerShare = bot.pot;
            }
            bot.pot = 0;
            for (int i = 0; i < 5; ++i) {
                GameEngine.tableCards[i].revealed = 1;
            }
            bot.resetRound();
        }
        else if (newState == 8) {
            // Storage is reset before the end screen is requested.
            canvas.resetStorage();
            canvas.midlet.showEndScreen();
        }
        // The field is written after the branch work for the new state.
        GameEngine.state = newState;
    }

    // Draws the message line (scrolling it when too wide); returns true once the message timer has run out.
    private static boolean showMessage(final String message) {
        int messageWidth = 0;
        // A null message takes this branch without touching messageTimer, so it counts as finished
        // on every frame.
        if (message == null) {
            Renderer.drawImage(0, 0, 6, 20);
            return true;
        }
        // If measuring fails, the width stays 0 and the text takes the non-scrolling branch.
        try {
            messageWidth = Font.getFont(0, 0, 8).stringWidth(message);
        }
        catch (Exception ex) {}
        // New text restarts the scroll. When string 2 is "1", the text starts left of the screen
        // at -length * 5 and moves right (a 20-character message starts at -100). Otherwise it
        // starts at 96 and moves left.
        if (!message.equals(GameEngine.lastMessage)) {
            GameEngine.lastMessage = message;
            if (StringTable.get(2).equals("1")) {
                textScrollX = -message.length() * 5;
            }
            else {
                textScrollX = 96;
            }
        }
        // Only text wider than 225 px scrolls, 8 px per frame. Right-moving text wraps once past
        // the screen width, and left-moving text wraps once its right end is 10 px past the left
        // edge.
        if (messageWidth > 225) {
            if (StringTable.get(2).equals("1")) {
                textScrollX += 8;
                if (textScrollX >= Layout.screenWidth) {
                    textScrollX = -message.length() * 5;
                }
            }
            else {
                textScrollX -= 8;
                if (textScrollX <= -messageWidth - 10) {
                    textScrollX = 96;
                }
            }
        }
        else {
            textScrollX = 0;
        }
        Renderer.graphics.setFont(Font.getFont(0, 0, 8));
        Renderer.graphics.setColor(255, 255, 255);
        Renderer.drawImage(0, 0, 6, 20);
        Renderer.graphics.drawString(message, textScrollX + 3, 8 + Layout.verticalTextOffset, 20);
        // Post-decrement check. With the timer at 12, calls 1 to 12 return false and the 13th
        // returns true. It then stays at 0, so later calls return true at once until the timer is
        // set again.
        if (messageTimer-- <= 0) {
            messageTimer = 0;
            return true;
        }
        return false;
    }

    public static void resetMessageTimer() {
        // Gives the current message 18 more frames, so showMessage returns true on the 19th call.
        messageTimer = 18;
    }

    /**
     * Walks the seats after the given one, wrapping from 4 to 0. Empty seats are skipped, and folded
     * seats are marked as acted and skipped. At least one occupied seat that has not folded must
     * exist, or the loop never ends.
     */
    public static int nextSeat(int seat) {
        while (true) {
            // For example, from seat 3 with seat 4 empty and seat 0 folded, seat 0 is marked as
            // acted and the search goes on to seat 1.
            if (++seat >= 5) {
                seat = 0;
            }
            if (GameEngine.players[seat] != null) {
                // Every occupied seat visited is flagged with the bot, including the folded ones
                // skipped below.
                bot.markDealerReached(seat);
                if (GameEngine.players[seat].folded) {
                    markActed(seat);
                    continue;
                }
                return seat;
            }
        }
    }

    /**
     * Draws one full frame and returns whether the message has finished. Callers use that result
     * as the gate for moving to the next step. In state 6, the pot, the opponent badges and the
     * local panel are left out, and only the cards and message are drawn over the background.
     */
    private static boolean drawScreen() {
        Renderer.drawBackground();
        Renderer.drawImage(211, 301, 42, 20);
        if (state != 6) {
            Renderer.drawImage(0, 27, 28, 0);
            Renderer.drawNumber("" + bot.pot, 4, 43);
            // Only seats 1 to 4 get badges here. The clip is reset to the full 240 by 320 area
            // each time, because drawPlayerPanel and other calls may narrow it.
            for (int seat = 1; seat < 5; ++seat) {
                final Player3 player = GameEngine.players[seat];
                Renderer.graphics.setClip(0, 0, 240, 320);
                // An empty seat gets a black box with text 77. A folded seat gets black with text
                // 115, and an all-in seat gets grey with text 168.
                if (player == null) {
                    Renderer.graphics.setColor(0, 0, 0);
                    // Seats 1 to 4 sit 32 px apart at x = 20 + seat * 32, so seat 1 is at 52 and
                    // seat 4 at 148.
                    Renderer.graphics.fillRect(20 + (seat << 5), 32, 32, 18);
                    Renderer.graphics.setColor(255, 255, 255);
                    Renderer.graphics.setFont(Layout.smallFont);
                    Renderer.drawString(StringTable.get(77), 21 + (seat << 5), 34);
                }
                else {
                    Renderer.drawImageRotated(20 + (seat << 5), 27, player.faceImage, player.faceFrame, 0);
                    if (player.folded) {
                        Renderer.graphics.setColor(0, 0, 0);
                        Renderer.graphics.fillRect(20 + (seat << 5), 32, 32, 18);
                        Renderer.graphics.setColor(255, 255, 255);
                        Renderer.graphics.setFont(Layout.smallFont);
                        Renderer.drawString(StringTable.get(115), 21 + (seat << 5), 34);
                    }
                    else if (player.allIn) {
                        Renderer.graphics.setColor(80, 80, 80);
                        Renderer.graphics.fillRect(20 + (seat << 5), 32, 32, 18);
                        Renderer.graphics.setColor(255, 255, 255);
                        Renderer.graphics.setFont(Layout.smallFont);
                        Renderer.drawString(StringTable.get(168), 21 + (seat << 5), 34);
                    }
                }
            }
            // The local panel appears only once seat 0 has reached its target. Its box, face and
            // chip count sit 60 px above the bottom.
            if (GameEngine.players[0].atTarget()) {
                Renderer.drawPlayerPanel(GameEngine.players[0]);
                final int panelY = Layout.screenHeight - 60;
                Renderer.drawImage(0, panelY, 37, 0);
                Renderer.drawImageRotated(6, panelY + 21, GameEngine.players[0].faceImage, GameEngine.players[0].faceFrame, 0);
                Renderer.drawNumber("" + GameEngine.players[0].chips, 5, panelY + 4);
            }
        }
        Renderer.resetClip();
        drawCards();
        return showMessage(GameEngine.message);
    }

    /**
     * Turns a seat's actionFlags into a bot call, a message and a sound, then marks the seat as
     * acted. Blinds are 32 and 64, call is 1, check 2, fold 4, raise 8, show hand 16, all-in 128,
     * and match 512. It has no effect once actionShown is set, so takeTurn can call it on every
     * frame.
     */
    private static void applyAction(final int seat) {
        final Player3 player = GameEngine.players[seat];
        final boolean isHuman = seat == 0;
        // actionShown works as the acted-this-turn marker. markActed sets it and the turn loop clears
        // it when the seat comes up again, so a seat that already acted is skipped here.
        if (!player.actionShown) {
            if (player.actionFlags == 32) {
                // The blind is paid only when chips are strictly greater than it. Otherwise the
                // flag becomes 128 and applyAction runs again, which takes the all-in path.
                if (player.chips > Layout.smallBlinds[level]) {
                    bot.raiseBy(seat, Layout.smallBlinds[level]);
                }
                else {
                    player.actionFlags = 128;
                    applyAction(seat);
                }
                if (isHuman) {
                    GameEngine.message = StringTable.format(23, new String[]{"" + player.lastPaid, Labels.smallBlindText});
                }
                else {
                    GameEngine.message = StringTable.format(72, new String[]{player.name, "" + player.lastPaid, Labels.smallBlindText});
                }
                MidiPlayer.getInstance().playSound(3);
            }
            else if (player.actionFlags == 64) {
                if (player.chips > Layout.bigBlindRaises[level]) {
                    bot.raiseBy(seat, Layout.bigBlindRaises[level]);
                }
                else {
                    player.actionFlags = 128;
                    applyAction(seat);
                }
                if (isHuman) {
                    GameEngine.message = StringTable.format(23, new String[]{"" + player.lastPaid, Labels.bigBlindText});
                }
                else {
                    GameEngine.message = StringTable.format(72, new String[]{player.name, "" + player.lastPaid, Labels.bigBlindText});
                }
                MidiPlayer.getInstance().playSound(1);
            }
            else if (player.actionFlags == 1) {
                bot.callBet(seat);
                // A call that paid nothing is turned into a check, flag 2. The chain below is a
                // separate if rather than else-if so that this switch is handled in the same call.
                if (player.lastPaid != 0) {
                    // At stage 0 the message includes the amount paid (24 or 73). Later stages use
                    // the fixed texts 21 and 71.
                    if (bot.stage == 0) {
                        if (isHuman) {
                            GameEngine.message = StringTable.format(24, new String[]{"" + player.lastPaid});
                        }
                        else {
                            GameEngine.message = StringTable.format(73, new String[]{player.name, "" + player.lastPaid});
                        }
                    }
                    else if (isHuman) {
                        GameEngine.message = StringTable.get(21);
                    }
                    else {
                        GameEngine.message = StringTable.format(71, new String[]{player.name});
                    }
                    MidiPlayer.getInstance().playSound(1);
                }
                else {
                    player.actionFlags = 2;
                }
            }
            if (player.actionFlags == 2) {
                if (isHuman) {
                    GameEngine.message = StringTable.get(19);
                }
                else {
                    GameEngine.message = StringTable.format(69, new String[]{player.name});
                }
                MidiPlayer.getInstance().playSound(3);
            }
            else if (player.actionFlags == 4) {
                if (isHuman) {
                    GameEngine.message = StringTable.get(17);
                }
                else {
                    GameEngine.message = StringTable.format(67, new String[]{player.name});
                }
                MidiPlayer.getInstance().playSound(3);
            }
            else if (player.actionFlags == 128) {
                bot.placeBet(seat, player.chips);
                if (isHuman) {
                    GameEngine.message = StringTable.get(16);
                }
                else {
                    GameEngine.message = StringTable.format(66, new String[]{player.name});
                }
                MidiPlayer.getInstance().playSound(0);
            }
            else if (player.actionFlags == 512) {
                int opponent;
                // When findSecondRichestSeat returns -1, the acting seat is used instead, so the match
                // uses this player's own chips.
                if ((opponent = bot.findSecondRichestSeat()) == -1) {
                    opponent = seat;
                }
                bot.matchBet(seat, GameEngine.players[opponent].chips);
                if (isHuman) {
                    GameEngine.message = StringTable.get(16);
                }
                else {
                    GameEngine.message = StringTable.format(66, new String[]{player.name});
                }
                MidiPlayer.getInstance().playSound(0);
            }
            else if (player.actionFlags == 8) {
                bot.raiseBy(seat, bot.betUnit);
                // owed is what this seat paid beyond the raise itself. For example, lastPaid 30
                // with betUnit 10 gives 20, which picks messages 20 and 70.
                final int owed = player.lastPaid - bot.betUnit;
                if (isHuman) {
                    // Nothing owed before the raise uses the same message ids as a plain call (24
                    // and 73); otherwise 20 and 70 are used.
                    if (owed == 0) {
                        GameEngine.message = StringTable.format(24, new String[]{"" + bot.betUnit});
                    }
                    else {
                        GameEngine.message = StringTable.format(20, new String[]{"" + bot.betUnit});
                    }
                }
                else if (owed == 0) {
                    GameEngine.message = StringTable.format(73, new String[]{player.name, "" + bot.betUnit});
                }
                else {
                    GameEngine.message = StringTable.format(70, new String[]{player.name, "" + bot.betUnit});
                }
                MidiPlayer.getInstance().playSound(4);
            }
            else if (player.actionFlags == 16) {
                if (isHuman) {
                    // The message names the seat's hand from Labels.rankNames, indexed by
                    // handRank.
                    GameEngine.message = StringTable.format(15, new String[]{Labels.rankNames[player.handRank]});
                }
                else {
                    GameEngine.message = StringTable.format(65, new String[]{player.name, Labels.rankNames[player.handRank]});
                }
                MidiPlayer.getInstance().playSound(3);
                ++handsShown;
            }
            // Every branch ends here, which sets actionShown and may tell the bot the round has
            // started.
            markActed(seat);
        }
    }

    private static void drawCards() {
        // The row is drawn only after the bot reports the cards dealt.
        if (!bot.cardsDealt) {
            return;
        }
        int x = tableX + 1;
        // Cards overlap left to right. With halfCardWidth 15 and tableX 50, they sit at x = 51,
        // 67, 83, 99 and 115.
        for (int i = 0; i < 5; ++i) {
            Renderer.drawCard(x, tableY, tableCards[i]);
            x += halfCardWidth + 1;
        }
    }

    /**
     * Settles the rest of the hand without animation once the local player has folded: random
     * folds among opponents, forced payments from the others, then the showdown in state 6.
     */
    private static void finishBetting() {
        GameEngine.players[0].folded = true;
        final Random rng = new Random();
        // Counts the opponents still in, all-in seats included. This count sets the cap on random
        // folds below.
        int activeCount = 0;
        for (int i = 1; i < 5; ++i) {
            if (GameEngine.players[i] != null && !GameEngine.players[i].folded) {
                ++activeCount;
            }
        }
        int foldCount = 0;
        for (int seat = 1; seat < 5; ++seat) {
            if (GameEngine.players[seat] != null && !GameEngine.players[seat].folded && !GameEngine.players[seat].allIn) {
                // Each eligible opponent folds with a 1 in 3 chance, but foldCount is capped at
                // activeCount - 1. activeCount counts the seats 1 to 4 still in, all-in ones
                // included, so at least one of them stays in.
                if (rng.nextInt(3) == 1 && foldCount < activeCount - 1) {
                    GameEngine.players[seat].folded = true;
                    ++foldCount;
                }
                else {
                    // An opponent that stays in pays betUnits once for each stage from bot.stage
                    // to 3. Stage 1, for example, means three payments moved from its chips into
                    // the pot.
                    for (int stage = bot.stage; stage <= 3; ++stage) {
                        GameEngine.players[seat].chips -= Layout.betUnits[level];
                        bot.pot += Layout.betUnits[level];
                    }
                }
            }
        }
        setState((short)6);
    }

    /**
     * Sets the seat's acted flag. roundStarted is set only when the dealer seat acts while
     * bot.dealerReached is true.
     */
    private static void markActed(final int seat) {
        GameEngine.players[seat].actionShown = true;
        if (seat == dealerSeat && bot.dealerReached) {
            bot.roundStarted = true;
        }
    }

    private static boolean advanceQueue() {
    	// Waiting elimination messages send play back to state 1, which walks the seats in again
    	// and shows each message before a new hand.
    	if (messageQueue.size() > 0) {
    		setState((short)1);
    		return true;
    	}
    	return false;
    }

    /**
     * Runs one frame of the current seat's turn and returns true once it has finished, so update
     * can choose the next seat. The seat first moves home. Then it either acts at once or, when
     * its flag is 256, waits for the local player to pick from the option menu. After acting it
     * waits turnDelay frames through advance.
     */
    private static boolean takeTurn() {
        // Folded seats, and all-in seats before stage 4, are passed over at once without
        // animation.
        if (GameEngine.players[currentSeat].folded || (GameEngine.players[currentSeat].allIn && bot.stage < 4)) {
            markActed(currentSeat);
            return true;
        }
        if (GameEngine.players[currentSeat].stepHome(2)) {
            boolean readyToApply = false;
            // Acting at once needs one of three cases: stage 0 with the dealer at seat 0 before
            // dealerReached, a flag other than 256 while no menu is open, or stage 4 and later.
            if (bot.stage == 0 && dealerSeat == 0 && !bot.dealerReached
                    || GameEngine.players[currentSeat].actionFlags != 256 && !selectingOption
                    || bot.stage >= 4) {
                readyToApply = true;
            }
            else {
                selectingOption = true;
                int optionCount = 0;
                // The menu is built once per choice; menuBuilt stays set until
                // Selector.resetState runs.
                if (!Selector.menuBuilt) {
                    final int allowed = bot.getAllowedActions(0);
                    // one option per set bit of the allowed-actions mask
                    for (int bit = 1; bit <= allowed; bit <<= 1) {
                        if ((bit & allowed) == bit) {
                            ++optionCount;
                        }
                    }
                    options = new Selector[optionCount];
                    Selector.maxIndex = options.length;
                    int idx = 0;
                    // owed is what the local player still has to match. For example, currentBet 40
                    // with betThisRound 10 gives a call of 30 and a raise of 30 + betUnit.
                    final int owed = bot.currentBet - players[0].betThisRound;
                    if ((allowed & 2) == 2) {
                        options[0] = new Selector((short)0, Labels.checkText);
                        ++idx;
                        options[0].action = 2;
                    }
                    if ((allowed & 0x1) == 0x1) {
                        String label = Labels.callText;
                        if (bot.stage == 0) {
                            label = Labels.betText;
                        }
                        options[idx] = new Selector((short)idx, label, owed);
                        options[idx++].action = 1;
                    }
                    if ((allowed & 0x8) == 0x8) {
                        String label = Labels.raiseText;
                        if (owed == 0) {
                            label = Labels.betText;
                        }
                        options[idx] = new Selector((short)idx, label, owed + bot.betUnit);
                        options[idx++].action = 8;
                    }
                    if ((allowed & 0x80) == 0x80) {
                        options[idx] = new Selector((short)idx, Labels.allInText);
                        options[idx++].action = 128;
                    }
                    if ((allowed & 0x200) == 0x200) {
                        options[idx] = new Selector((short)idx, Labels.maxPotText);
                        options[idx++].action = 512;
                    }
                    if ((allowed & 0x4) == 0x4) {
                        options[idx] = new Selector((short)idx, Labels.foldText);
                        options[idx].action = 4;
                    }
                    Selector.menuBuilt = true;
                }
                // The menu animates only while seat 0 is home. Before a choice, the entries slide
                // to a column 30 px apart, so with startY 120 entry 2 goes to y = 203.
                if (GameEngine.players[0].stepHome(2)) {
                    int arrived = 0;
                    for (int k = 0; k < options.length; ++k) {
                        if (Selector.pendingIndex < 0) {
                            options[k].moveToward(Selector.startX, 23 + Selector.startY + k * 30);
                            options[k].draw();
                        }
                        else if (!options[k].moveToward(Selector.startX, Selector.startY)) {
                            options[k].draw();
                        }
                        else {
                            ++arrived;
                        }
                    }
                    if (arrived == options.length) {
                        GameEngine.players[currentSeat].actionFlags = options[Selector.pendingIndex].action;
                        selectingOption = false;
                        GameEngine.message = null;
                        GameEngine.players[currentSeat].markHand();
                        Selector.resetState();
                        readyToApply = true;
                    }
                }
            }
            // Runs every frame until advance(turnDelay) returns true. The actionShown guard in
            // applyAction makes only the first call take effect.
            if (readyToApply) {
            	applyAction(currentSeat);
                if (GameEngine.players[currentSeat].advance(turnDelay)) {
                    GameEngine.message = null;
                    GameEngine.players[currentSeat].markHand();
                    return true;
                }
            }
        }
        // The seat's panel stays drawn for every frame its turn is still running.
        Renderer.drawPlayerPanel(GameEngine.players[currentSeat]);
        return false;
    }

    /**
     * Advances the current state by one frame. Most steps wait for drawScreen to return true, so
     * each message gets its full timer before play moves on.
     */
    public static void update() {
        if (state == 1) {
            if (drawScreen()) {
                Renderer.graphics.setColor(255, 255, 255);
                // Seats enter in order from 0 to 4. An empty seat only moves the index, and an
                // occupied one counts as entered once stepHome(1) and advance(0) both return true.
                if (enteringSeat < 5) {
                    if (GameEngine.players[enteringSeat] == null) {
                        ++enteringSeat;
                    }
                    else {
                        // A seat whose name is in the queue shows newPlayerText while it moves in.
                        if (messageQueue.contains(GameEngine.players[enteringSeat].name)) {
                            GameEngine.message = Labels.newPlayerText;
                        }
                        else {
                            GameEngine.message = null;
                        }
                        Renderer.drawPlayerPanel(GameEngine.players[enteringSeat]);
                        if (GameEngine.players[enteringSeat].stepHome(1) && GameEngine.players[enteringSeat].advance(0)) {
                            GameEngine.players[enteringSeat].markHand();
                            ++enteringSeat;
                        }
                    }
                }
                else {
                    // After all seats are in, queued messages come up one per finished timer, each
                    // given 20 frames. An empty queue is replaced and the table moves to state 3.
                    if (messageQueue.size() > 0) {
                        messageTimer = 20;
                        GameEngine.message = (String)messageQueue.elementAt(0);
                        messageQueue.removeElementAt(0);
                    }
                    else {
                        messageQueue = new Vector();
                        enteringSeat = 0;
                        setState((short)3);
                    }
                }
            }
        }
        else if (state == 3) {
            // The bot and the opening seat are set up once per hand; botReady is cleared after
            // each showdown. dealerSeat starts at -1, so the first hand opens at seat 0 when it
            // is occupied.
            if (!botReady) {
                bot = new PokerBot();
                currentSeat = dealerSeat = nextSeat(dealerSeat);
                GameEngine.players[dealerSeat].isDealer = true;
                botReady = true;
            }
            // The dealer is announced on every pass through state 3, and play goes straight to
            // state 4 on the next frame.
            GameEngine.message = Labels.dealerPrefix + GameEngine.players[dealerSeat].name;
            handsShown = 0;
            setState((short)4);
        }
        else if (state == 4) {
            // Waiting elimination messages take precedence, and nothing else is drawn this frame.
            if (advanceQueue()) {
            	return;
            }
            if (drawScreen()) {
                if (takeTurn()) {
                    // When the bot can settle the hand, play goes to the showdown. Otherwise the
                    // next active seat has its acted flag cleared and is told to the bot, and the
                    // seat's action comes from bot.chooseAction.
                    if (bot.tryShowdown()) {
                        setState((short)6);
                    }
                    else {
                        currentSeat = nextSeat(currentSeat);
                        GameEngine.players[currentSeat].actionShown = false;
                        bot.markDealerReached(currentSeat);
                        bot.advanceRound(currentSeat);
                        final int action = bot.chooseAction(currentSeat);
                        GameEngine.players[currentSeat].actionFlags = action;
                        turnDelay = 30;
                    }
                }
            }
            // While the local player has folded, text 53 is drawn at the bottom-left, clipped to
            // its own width. The zh-CN, zh-HK and zh-TW locales draw it 3 px higher.
            if (GameEngine.players[0].folded) {
                Renderer.graphics.setColor(255, 255, 255);
                final Font font = Font.getFont(0, 1, 8);
                Renderer.graphics.setFont(font);
                Renderer.graphics.setClip(7, canvas.getHeight() - font.getHeight() - 2, font.stringWidth(StringTable.get(53)), font.getHeight());
                final String locale = System.getProperty("microedition.locale");
                if (locale.equals("zh-CN") || locale.equals("zh-HK") || locale.equals("zh-TW")) {
                    Renderer.drawString(StringTable.get(53), 7, canvas.getHeight() - font.getHeight() - 3);
                }
                else {
                    Renderer.drawString(StringTable.get(53), 7, canvas.getHeight() - font.getHeight());
                }
            }
        }
        else if (state == 6) {
            drawScreen();
            // Best hands are paid one at a time, the first in the vector each time. The paid
            // winner is recorded in winners for the display that follows.
            if (bot.bestHands.size() > 0) {
                final Player3 winner = (Player3)bot.bestHands.elementAt(0);
                if (!winners.contains(winner)) {
                    winners.addElement(winner);
                }
                final int share = bot.winnerShare;
                final boolean isHuman = winner.name.equals(StringTable.get(26));
                boolean forceNext = false;
                // The winner is paid its share (winnerShare) once, on arrival; the paid flag
                // blocks a repeat payment. After 8 more frames the next best hand comes up.
                if (winner.stepHome(2)) {
                    if (!winner.paid) {
                        if (isHuman) {
                            MidiPlayer.getInstance().playSound(2);
                        }
                        else {
                            MidiPlayer.getInstance().playSound(0);
                        }
                        winner.chips += share;
                        winner.paid = true;
                        winner.actionShown = true;
                        pauseTicks = 8;
                    }
                    else if (--pauseTicks <= 0) {
                        forceNext = true;
                    }
                }
                Renderer.drawPlayerPanel(winner);
                // handOver selects the winner texts 27 and 28. Otherwise the message names the
                // winning hand rank with 10 or 44.
                if (bot.handOver) {
                    if (isHuman) {
                        GameEngine.message = StringTable.get(27);
                    }
                    else {
                        GameEngine.message = StringTable.format(28, new String[]{winner.name});
                    }
                }
                else if (isHuman) {
                    GameEngine.message = StringTable.format(10, new String[]{Labels.rankNames[winner.handRank]});
                }
                else {
                    GameEngine.message = StringTable.format(44, new String[]{winner.name, Labels.rankNames[winner.handRank]});
                }
                boolean advance = false;
                if (forceNext) {
                    pauseTicks = 8;
                    advance = true;
                }
                // The paid hand is dropped and the message timer set to 10. The next best hand has
                // actionShown cleared and the message line emptied.
                if (advance) {
                    bot.bestHands.removeElementAt(0);
                    messageTimer = 10;
                    if (bot.bestHands.size() > 0) {
                        ((Player3)bot.bestHands.elementAt(0)).actionShown = false;
                        GameEngine.message = null;
                    }
                }
            }
            else {
                // With bestHands empty, winners holds at least the first winner paid above, so
                // element 0 exists here.
                final Player3 player = (Player3) winners.elementAt(0);
                // Once all winners are paid, they take turns, each shown until
                // advance(50) completes. A single one stays shown.
                if (player.stepHome(2000) && winners.size() > 1 && player.advance(50)) {
                	player.markHand();
                    winners.removeElementAt(0);
                    winners.addElement(player);
                }
                Renderer.drawPlayerPanel(player);
                if (bot.handOver) {
                    if (player.name.equals(StringTable.get(26))) {
                        GameEngine.message = StringTable.get(27);
                    }
                    else {
                        GameEngine.message = StringTable.format(28, new String[]{player.name});
                    }
                }
                else if (player.name.equals(StringTable.get(26))) {
                    GameEngine.message = StringTable.format(10, new String[]{Labels.rankNames[player.handRank]});
                }
                else {
                    GameEngine.message = StringTable.format(44, new String[]{player.name, Labels.rankNames[player.handRank]});
                }
                Renderer.resetClip();
                Renderer.graphics.setFont(Layout.boldFont);
                // nextHandText prompts for the confirm key that onKey handles in state 6.
                Renderer.drawString(Labels.nextHandText, 5, Layout.screenHeight - Layout.boldFont.getHeight());
                Renderer.graphics.setFont(Layout.smallFont);
            }
        }
        else if (state == 8) {
            // Level 4 is reached only through onKey going past level 3. With chips left, that
            // shows youWinText; any other way here shows gameOverText.
            Renderer.drawBackground();
            // level reaches 4 only after the last level's opponents are all gone; with chips left,
            // that shows youWinText.
            if (level == 4 && GameEngine.players[0].chips > 0) {
                GameEngine.message = Labels.youWinText;
            }
            else {
                GameEngine.message = Labels.gameOverText;
            }
            showMessage(GameEngine.message);
        }
    }

    /**
     * Replaces seats 1 to 4 with new opponents that start off-screen. A seat whose assignFace call
     * fails stays empty. Each opponent gets the current level's starting chips.
     */
    private static void createOpponents() {
        final int offscreenX = -Renderer.getImageWidth(29);
        for (int seat = 1; seat < 5; ++seat) {
            GameEngine.players[seat] = new Player3();
            // x starts one image-29 width left of the screen, so seats 1 and 2 come in from the
            // left and seats 3 and 4 from the right edge.
            int x = offscreenX;
            short y = Player3.homeYDefault;
            // Seat 1 is left at homeYDefault, 2 is top-left, 3 is top-right and 4 is right at
            // homeYDefault.
            if (seat == 2) {
                y = 0;
            }
            else if (seat == 3) {
                x = Layout.screenWidth;
                y = 0;
            }
            else if (seat == 4) {
                x = Layout.screenWidth;
            }
            if (!GameEngine.players[seat].assignFace(x, y)) {
                GameEngine.players[seat] = null;
                continue;
            }
            else {
                GameEngine.players[seat].posX = 0;
                GameEngine.players[seat].posY = 0;
            }
            GameEngine.players[seat].chips = Layout.startingChips[level];
            GameEngine.players[seat].handStartChips = GameEngine.players[seat].chips;
        }
    }

    /* Key events */

    protected static void onKey(final int key) {
        if (key == -7) {
            CardGameCanvas.midlet.suspendGame();
        }
        if (state == 0) {
            if (key == -3) {
                MidiPlayer.getInstance().playSound(3);
                short faceImage = (short)(GameEngine.players[0].faceImage - 1);
                // faceImage cycles through 7 to 26 and wraps both ways: 7 - 1 gives 26, and 26 + 1
                // gives 7.
                if (faceImage < 7) {
                    faceImage = 26;
                }
                GameEngine.players[0].faceImage = faceImage;
                return;
            }
            if (key == -4) {
                MidiPlayer.getInstance().playSound(1);
                short faceImage = (short)(GameEngine.players[0].faceImage + 1);
                if (faceImage > 26) {
                    faceImage = 7;
                }
                GameEngine.players[0].faceImage = faceImage;
                return;
            }
            // Confirming enters state 1 first, then records the face and creates the opponents.
            // setState(1) only resets seats that already exist, so the new opponents keep the
            // positions createOpponents gave them.
            if (key == -6) {
                setState((short)1);
                // The pick is recorded as faceImage - 7 in string form, as in the constructor, before
                // opponents are created.
                final int faceId = GameEngine.players[0].faceImage - 7;
                Player3.usedFaces.addElement("" + faceId);
                createOpponents();
                MidiPlayer.getInstance().playSound(0);
                return;
            }
        }
        else if (state != 2) {
            if (state == 4) {
                // Keys count only while the menu is open and nothing is chosen yet. The pairs
                // 49/114, 50/116, 51/121/122, 52/102 and 53/103 pick entries 1 to 5 directly.
                if (selectingOption && Selector.pendingIndex < 0) {
                    if (key != 49 && key != 114) {
                        if (key != 50 && key != 116) {
                            if (key != 51 && key != 121 && key != 122) {
                                if (key != 52 && key != 102) {
                                    if (key != 53 && key != 103) {
                                        // Keys -2 and -1 move the selection within 1 to
                                        // options.length and wrap at both ends. With three
                                        // entries, -2 from 3 gives 1 and -1 from 1 gives 3. Key -5
                                        // picks the current entry and resets the selection to 1.
                                        if (key == -2) {
                                            if (Selector.getSelectedNumber() >= options.length) {
                                                Selector.setSelectedNumber(1);
                                            }
                                            else {
                                                Selector.setSelectedNumber(Selector.getSelectedNumber() + 1);
                                            }
                                        }
                                        else if (key == -1) {
                                            if (Selector.getSelectedNumber() <= 1) {
                                                Selector.setSelectedNumber(options.length);
                                            }
                                            else {
                                                Selector.setSelectedNumber(Selector.getSelectedNumber() - 1);
                                            }
                                        }
                                        else if (key == -5) {
                                            Selector.selectIndex(Selector.getSelectedNumber());
                                            Selector.setSelectedNumber(1);
                                        }
                                    }
                                    else {
                                        Selector.selectIndex(5);
                                    }
                                }
                                else {
                                    Selector.selectIndex(4);
                                }
                            }
                            else {
                                Selector.selectIndex(3);
                            }
                        }
                        else {
                            Selector.selectIndex(2);
                        }
                    }
                    else {
                        Selector.selectIndex(1);
                    }
                }
                // Any key in state 4 cuts the wait after the current action to 1 frame, until the
                // next seat resets it to 30.
                turnDelay = 1;
                // After folding, a confirm key lets the remaining opponents finish automatically.
                if (GameEngine.players[0].folded && (key == -6 || key == -5)) {
                    finishBetting();
                }
            }
            else if (state == 6 && (key == -6 || key == -5) && bot.bestHands.size() <= 0) {
                int eliminated = 0;
                bot.handOver = false;
                for (int seat = 0; seat < 5; ++seat) {
                    if (GameEngine.players[seat] != null) {
                        // A seat holding no more than the level's betUnits is out. For the local
                        // player, this ends the game.
                        if (players[seat].chips <= Layout.betUnits[level]) {
                            if (seat == 0) {
                                setState((short)8);
                                return;
                            }
                            messageQueue.addElement(StringTable.format(64, new String[]{players[seat].name}));
                            players[seat] = null;
                            ++eliminated;
                        }
                        if (GameEngine.players[seat] != null) {
                        	players[seat].markHand();
                            // Survivors have their position set straight to their target, so the
                            // next walk-in starts from there.
                            GameEngine.players[seat].posX = GameEngine.players[seat].targetX;
                            GameEngine.players[seat].posY = GameEngine.players[seat].targetY;
                        }
                    }
                    else {
                        // eliminated counts empty seats too, so 4 means no opponent is left; seat
                        // 0 never adds to it, because it returns above.
                        ++eliminated;
                    }
                }
                // Four means seats 1 to 4 are all empty or just removed.
                if (eliminated == 4) {
                    // Clearing a level adds 4 to retiredFaces and seats new opponents. Going past
                    // level 3 gives the local player the pot and ends the game.
                    if (++level >= 4) {
                        players[0].addChips(bot.pot);
                        setState((short)8);
                        return;
                    }
                    retiredFaces += 4;
                    createOpponents();
                }
                // Clearing botReady makes state 3 build a new bot and move the dealer to the next
                // seat.
                botReady = false;
                setState((short)3);
            }
        }
    }

    /**
     * Removes every opponent whose chips are at or below the level's betUnits, with no message
     * queued and no level change. When all four opponent seats end up empty, the local player
     * takes the pot and the game ends.
     */
    public static void removeBustedPlayers() {
        int removed = 0;
        if (bot != null) {
            bot.handOver = false;
        }
        for (int seat = 1; seat < 5; ++seat) {
            if (players[seat] != null) {
                if (players[seat].chips <= Layout.betUnits[level]) {
                	players[seat] = null;
                }
                else {
                    continue;
                }
            }
            // Counts both seats that were already empty and seats just removed. Remaining
            // opponents skip this through continue.
            ++removed;
        }
        if (removed == 4) {
            GameEngine.players[0].addChips(GameEngine.bot.pot);
            setState((short)8);
        }
    }
}
