/*
 * Runs a five-seat poker table as a frame-driven state machine held in static fields. update()
 * draws and advances the current phase each frame, and handleKey() feeds key presses into the same
 * state. The constructor puts the local player in seat 0 and fills seats 1 to 4, then enters phase
 * 1, where players slide in and queued messages are shown. Phase 3 starts a hand, phase 4 runs
 * turns through runTurn and processPlayerAction against a BettingRound, phase 6 pays winners and
 * phase 8 ends the game. Phases 1 and 4 advance only after drawScrollingMessage's countdown in
 * messageTimer runs out.
 */
package unnamed;

import com.nokia.mid.appl.casino.common.CasinoMIDlet;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class Game {
   public static int round;
   /**
    * Seats 0 to 4, where seat 0 is the local player and a null entry is an empty seat; the
    * per-seat loops skip nulls.
    */
   public static Player3[] players;
   /**
    * Five community cards; setPhase(6) and drawTableCards index all five without a null check,
    * while setPhase(1) tolerates null entries.
    */
   public static Card2[] tableCards;
   private static GameCanvas3 view;

   /**
    * Seat whose turn runTurn is playing in phase 4.
    */
   public static int currentSeat;
   private static boolean initialized;
   /**
    * Half a card image width; drawTableCards steps by this plus one, so each card overlaps the
    * previous one by about half.
    */
   private static int cardSpacing;
   /**
    * Horizontal offset of the status text, added to a 3-pixel margin when drawn.
    */
   private static int messageScroll;
   /**
    * Compared with each incoming message so the scroll restarts only when the text changes.
    */
   private static String lastMessage;
   /**
    * Starts at -1 so the first dealer search in nextActivePlayer begins at seat 0.
    */
   public static int dealerSeat;
   /**
    * Stays true while the action menu is on screen, which keeps runTurn in the menu branch across
    * frames until a choice arrives.
    */
   private static boolean showingMenu;
   private static Selector[] menuOptions;
   /**
    * Frames left before drawScrollingMessage reports the current message as shown.
    */
   private static int messageTimer;
   /**
    * Reset to 0 when phase 3 starts a hand and incremented for each flag-16 action.
    */
   public static int actionCount;
   public static boolean dealt;
   /**
    * Frames to wait after paying a winner before moving to the next one.
    */
   private static short delayTimer;
   /**
    * Passed to Player3.advance when an action has run; reset to 30 for each new seat and set to 1
    * by any key press in phase 4.
    */
   private static int actionTimeout;
   public static short tickCount;
   /**
    * Betting state for the current hand; replaced only when phase 3 runs with initialized false.
    */
   private static BettingRound hand;
   /**
    * Messages for players who left the table, shown one by one at the end of phase 1.
    */
   private static Vector pendingMessages;
   /**
    * Winners already paid this hand, kept for the rotating display once payout is finished.
    */
   private static Vector winners;
   /**
    * Text drawn on the status bar each frame; null draws an empty bar and counts as already shown.
    */
   public static String statusMessage;
   private static int tableX;
   private static int tableY;
   /**
    * -1 before construction, 0 face selection, 1 intro, 3 hand start, 4 turns, 6 payout, 8 game
    * over.
    */
   static short phase;
   /**
    * Next seat to introduce in phase 1.
    */
   private static int introSeat;

   /**
    * Returns 0 when seat 0 is empty.
    */
   public static int getChips() {
      return players[0] != null ? players[0].chips : 0;
   }

   /**
    * Runs the entry work for phases 1, 6 and 8 and then stores the new phase; any other value is
    * only stored.
    */
   private static void setPhase(short newPhase) {
      if (newPhase == 1) {
         if (tableCards != null) {
            for (int i = 0; i < tableCards.length; i++) {
               if (tableCards[i] != null) {
                  tableCards[i].dealt = false;
               }
            }
         }

         // The intro restarts at seat 0 with a 12-frame message hold, and every seated player's
         // position is zeroed before it slides in again.
         introSeat = 0;
         messageTimer = 12;

         for (int seat = 0; seat < 5; seat++) {
            if (players[seat] != null) {
               players[seat].posX = 0;
               players[seat].posY = 0;
            }
         }
      } else if (newPhase == 6) {
         hand.resetRound();
         winners.removeAllElements();
         // Each seated player's hand goes through updateBest before bestHands is read below, and
         // the face frame and both hole cards are switched to shown.
         for (int seat = 0; seat < 5; seat++) {
            if (players[seat] != null) {
               hand.updateBest(seat);
               players[seat].faceFrame = 1;
               players[seat].firstCard.revealed = 1;
               players[seat].secondCard.revealed = 1;
            }
         }

         // the pot is split evenly between all winning hands
         if (hand.bestHands.size() > 1) {
            // BettingRound.winnerShare holds the payout per winner, and phase 6 reads it back
            // for each entry in bestHands.
            BettingRound.winnerShare = BettingRound.pot / hand.bestHands.size();
         } else {
            BettingRound.winnerShare = BettingRound.pot;
         }

         // The pot is emptied once the share is fixed; with integer division a pot of 100 split
         // three ways pays 33 to each winner.
         BettingRound.pot = 0;

         for (int i = 0; i < 5; i++) {
            tableCards[i].revealed = 1;
         }

         hand.resetRound();
      } else if (newPhase == 8) {
         // The saved game is cleared before the end screen is shown.
         GameCanvas3.clearSavedGame();
         GameCanvas3.midlet.showEndScreen();
      }

      phase = newPhase;
   }

   /**
    * Draws the status bar and returns true once the current message has had its time. A null
    * message draws the empty bar and returns true at once. Otherwise messageTimer drops by one per
    * call: from 12 the call returns false twelve times and true on the thirteenth. The timer then
    * stays at 0, so later calls return true until the timer is set again.
    */
   private static boolean drawScrollingMessage(String message) {
      int width = 0;
      if (message == null) {
         Renderer.drawImage(0, 0, 6, 20);
         return true;
      } else {
         // If the font lookup throws, width stays 0 and the text is drawn without scrolling.
         try {
            Font font = Font.getFont(0, 0, 8);
            width = font.stringWidth(message);
         } catch (Exception e) {
         }

         // A new message restarts its scroll. When string 2 of the table is "1", it starts left of
         // the bar at five pixels per character and moves right, so 20 characters start at -100.
         // Otherwise it starts at x 96 and moves left.
         if (!message.equals(lastMessage)) {
            lastMessage = message;
            if (StringTable.get(2).equals("1")) {
               messageScroll = -message.length() * 5;
            } else {
               messageScroll = 96;
            }
         }

         // messages wider than the status line scroll across it
         if (width > 225) {
            if (StringTable.get(2).equals("1")) {
               messageScroll += 8;
               // Scrolling moves 8 pixels per call and wraps. Rightward text restarts once it
               // passes the screen width, and leftward text restarts at 96 once it is 10 pixels
               // beyond its own width past the left edge.
               if (messageScroll >= Layout.screenWidth) {
                  messageScroll = -message.length() * 5;
               }
            } else {
               messageScroll -= 8;
               if (messageScroll <= -width - 10) {
                  messageScroll = 96;
               }
            }
         } else {
            // Messages that fit are pinned at the left margin.
            messageScroll = 0;
         }

         Renderer.graphics.setFont(Font.getFont(0, 0, 8));
         Renderer.graphics.setColor(255, 255, 255);
         Renderer.drawImage(0, 0, 6, 20);
         Renderer.graphics.drawString(message, messageScroll + 3, 8 + Layout.verticalTextOffset, 20);
         if (messageTimer-- <= 0) {
            messageTimer = 0;
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Gives the current message 18 more frames before drawScrollingMessage reports it done.
    */
   public static void resetMessageTimer() {
      messageTimer = 18;
   }

   /**
    * This requires at least one occupied seat whose player has not folded; otherwise the loop never
    * returns. Seats wrap from 4 to 0, so a start of -1 yields the first occupied seat from 0.
    */
   public static int nextActivePlayer(int seat) {
      while (true) {
         if (++seat >= 5) {
            seat = 0;
         }

         if (players[seat] != null) {
            // Every occupied seat passed over, folded or not, is reported to markDealerActed.
            // Folded seats are also marked as acted, so betting can open when the search runs past
            // the dealer.
            hand.markDealerActed(seat);
            if (players[seat].folded) {
               markActed(seat);
               continue;
            }

            return seat;
         }
      }
   }

   /**
    * Draws the table for one frame and returns drawScrollingMessage's result, which phases 1 and 4
    * use as a gate before advancing. Outside phase 6 it also draws the pot and seats 1 to 4 in
    * 32-pixel columns at x = 20 + seat * 32, so seat 1 is at 52 and seat 4 at 148.
    */
   private static boolean drawTable() {
      Renderer.drawBackground();
      Renderer.drawImage(211, 301, 42, 20);
      if (phase != 6) {
         Renderer.drawImage(0, 27, 28, 0);
         Renderer.drawNumber("" + BettingRound.pot, 4, 43);

         for (int seat = 1; seat < 5; seat++) {
            Player3 player = players[seat];
            Renderer.graphics.setClip(0, 0, 240, 320);
            // Empty seats get a black box with string 77. A folded player gets a black box with
            // string 115, and an all-in player a grey box with string 168, over the face.
            if (player == null) {
               Renderer.graphics.setColor(0, 0, 0);
               Renderer.graphics.fillRect(20 + (seat << 5), 32, 32, 18);
               Renderer.graphics.setColor(255, 255, 255);
               Renderer.graphics.setFont(Layout.smallFont);
               Renderer.drawString(StringTable.get(77), 21 + (seat << 5), 34);
            } else {
               Renderer.drawImageRotated(20 + (seat << 5), 27, player.faceImage, player.faceFrame, 0);
               if (player.folded) {
                  Renderer.graphics.setColor(0, 0, 0);
                  Renderer.graphics.fillRect(20 + (seat << 5), 32, 32, 18);
                  Renderer.graphics.setColor(255, 255, 255);
                  Renderer.graphics.setFont(Layout.smallFont);
                  Renderer.drawString(StringTable.get(115), 21 + (seat << 5), 34);
               } else if (player.allIn) {
                  Renderer.graphics.setColor(80, 80, 80);
                  Renderer.graphics.fillRect(20 + (seat << 5), 32, 32, 18);
                  Renderer.graphics.setColor(255, 255, 255);
                  Renderer.graphics.setFont(Layout.smallFont);
                  Renderer.drawString(StringTable.get(168), 21 + (seat << 5), 34);
               }
            }
         }

         // The local player's panel and chip count appear only once that player has reached its
         // target position.
         if (players[0].atTarget()) {
            Renderer.drawPlayerPanel(players[0]);
            int panelY = Layout.screenHeight - 60;
            Renderer.drawImage(0, panelY, 37, 0);
            Renderer.drawImageRotated(6, panelY + 21, players[0].faceImage, players[0].faceFrame, 0);
            Renderer.drawNumber("" + players[0].chips, 5, panelY + 4);
         }
      }

      Renderer.resetClip();
      drawTableCards();
      return drawScrollingMessage(statusMessage);
   }

   /**
    * Carries out the action coded in the seat's actionFlags once per turn, guarded by actionShown,
    * and sets the status text and sound for it. Flags 32 and 64 post the small and big blind, 1
    * calls, 8 raises by one unit, 128 goes all in, and 512 bets against the stack of the seat from
    * runnerUpSeat. Flags 2 and 4 (check and fold in the menu) and 16 (hand rank) only set the
    * message and sound. Seat 0 gets the first-person strings, other seats the strings that take
    * their name.
    */
   private static void processPlayerAction(int seat) {
      Player3 player = players[seat];
      boolean isHuman = seat == 0;
      if (!player.actionShown) {
         // A blind is posted only when the stack is strictly larger than it; with a blind of 10
         // and exactly 10 chips, the action becomes all-in through a nested call with flag 128.
         if (player.actionFlags == 32) {
            if (player.chips > Layout.smallBlinds[0]) {
               hand.raiseBet(seat, Layout.smallBlinds[0]);
            } else {
               player.actionFlags = 128;
               processPlayerAction(seat);
            }

            if (isHuman) {
               statusMessage = StringTable.format(23, new String[]{"" + player.lastPaid, Labels.smallBlindText});
            } else {
               statusMessage = StringTable.format(72, new String[]{player.name, "" + player.lastPaid, Labels.smallBlindText});
            }

            MidiPlayer.getInstance().playSound(3);
         } else if (player.actionFlags == 64) {
            if (player.chips > Layout.bigBlindRaises[0]) {
               hand.raiseBet(seat, Layout.bigBlindRaises[0]);
            } else {
               player.actionFlags = 128;
               processPlayerAction(seat);
            }

            if (isHuman) {
               statusMessage = StringTable.format(23, new String[]{"" + player.lastPaid, Labels.bigBlindText});
            } else {
               statusMessage = StringTable.format(72, new String[]{player.name, "" + player.lastPaid, Labels.bigBlindText});
            }

            MidiPlayer.getInstance().playSound(1);
         } else if (player.actionFlags == 1) {
            // callBet sets lastPaid. At stage 0 a paid call is reported with the amount, and later
            // stages use strings 21 and 71 without it.
            hand.callBet(seat);
            if (player.lastPaid != 0) {
               if (hand.stage == 0) {
                  if (isHuman) {
                     statusMessage = StringTable.format(24, new String[]{"" + player.lastPaid});
                  } else {
                     statusMessage = StringTable.format(73, new String[]{player.name, "" + player.lastPaid});
                  }
               } else if (isHuman) {
                  statusMessage = StringTable.get(21);
               } else {
                  statusMessage = StringTable.format(71, new String[]{player.name});
               }

               MidiPlayer.getInstance().playSound(1);
            } else {
               player.actionFlags = 2;
            }
         }

         // This is a separate if, not an else-if. A call with nothing owed (lastPaid 0) was
         // rewritten to flag 2 above and is reported here as that action.
         if (player.actionFlags == 2) {
            if (isHuman) {
               statusMessage = StringTable.get(19);
            } else {
               statusMessage = StringTable.format(69, new String[]{player.name});
            }

            MidiPlayer.getInstance().playSound(3);
         } else if (player.actionFlags == 4) {
            if (isHuman) {
               statusMessage = StringTable.get(17);
            } else {
               statusMessage = StringTable.format(67, new String[]{player.name});
            }

            MidiPlayer.getInstance().playSound(3);
         } else if (player.actionFlags == 128) {
            hand.placeBet(seat, player.chips);
            if (isHuman) {
               statusMessage = StringTable.get(16);
            } else {
               statusMessage = StringTable.format(66, new String[]{player.name});
            }

            MidiPlayer.getInstance().playSound(0);
         } else if (player.actionFlags == 512) {
            int target;
            // When runnerUpSeat gives -1, the bet is sized by this seat's own chips.
            if ((target = BettingRound.runnerUpSeat()) == -1) {
               target = seat;
            }

            hand.callOrRaise(seat, players[target].chips);
            if (isHuman) {
               statusMessage = StringTable.get(16);
            } else {
               statusMessage = StringTable.format(66, new String[]{player.name});
            }

            MidiPlayer.getInstance().playSound(0);
         } else if (player.actionFlags == 8) {
            hand.raiseBet(seat, BettingRound.unit);
            // toCall is what the raise paid beyond one unit. With a unit of 10, lastPaid 10 gives
            // 0 and the opening-bet strings 24 and 73; lastPaid 25 gives 15 and the raise strings
            // 20 and 70.
            int toCall = player.lastPaid - BettingRound.unit;
            if (isHuman) {
               if (toCall == 0) {
                  statusMessage = StringTable.format(24, new String[]{"" + BettingRound.unit});
               } else {
                  statusMessage = StringTable.format(20, new String[]{"" + BettingRound.unit});
               }
            } else if (toCall == 0) {
               statusMessage = StringTable.format(73, new String[]{player.name, "" + BettingRound.unit});
            } else {
               statusMessage = StringTable.format(70, new String[]{player.name, "" + BettingRound.unit});
            }

            MidiPlayer.getInstance().playSound(4);
         } else if (player.actionFlags == 16) {
            if (isHuman) {
               statusMessage = StringTable.format(15, new String[]{Labels.rankNames[player.handRank]});
            } else {
               statusMessage = StringTable.format(65, new String[]{player.name, Labels.rankNames[player.handRank]});
            }

            MidiPlayer.getInstance().playSound(3);
            actionCount++;
         }

         markActed(seat);
      }
   }

   /**
    * Draws the five community cards left to right from tableX + 1, only after BettingRound reports
    * them dealt. With a 40-pixel card the spacing is 20, so the cards start at 51, 72, 93, 114 and
    * 135.
    */
   private static void drawTableCards() {
      if (!BettingRound.dealt) {
         return;
      }

      int x = tableX + 1;

      for (int i = 0; i < 5; i++) {
         Renderer.drawCard(x, tableY, tableCards[i]);
         x += cardSpacing + 1;
      }
   }

   /**
    * This hands the rest of the round to the computer once the human has folded. A staying opponent
    * pays betUnits for every stage from the current one to 3, so at stage 1 that is 3 payments.
    */
   private static void runComputerTurns() {
      // Seat 0 is marked folded here even if it got here without a fold, and then the opponents
      // still in are counted.
      players[0].folded = true;
      Random random = new Random();
      int opponents = 0;

      for (int seat = 1; seat < 5; seat++) {
         if (players[seat] != null && !players[seat].folded) {
            opponents++;
         }
      }

      int folds = 0;

      for (int seat = 1; seat < 5; seat++) {
         System.out.println("PLayer: " + seat);
         // All-in and folded opponents are left as they are; each other opponent folds with a
         // one-in-three chance.
         if (players[seat] != null && !players[seat].allIn && !players[seat].folded) {
            // at least one opponent always stays in
            if (random.nextInt(3) == 1 && folds < opponents - 1) {
               System.out.println("folding");
               players[seat].folded = true;
               folds++;
            } else {
               System.out.println("betting");

               for (int stage = hand.stage; stage <= 3; stage++) {
                  players[seat].chips -= Layout.betUnits[0];
                  BettingRound.pot += Layout.betUnits[0];
               }
            }
         }
      }

      // The showdown is entered directly, and no further turns are played.
      setPhase((short)6);
   }

   /**
    * actionShown marks "has acted this round". processPlayerAction skips seats already
    * marked, and phase 4 clears it for the seat about to act. Once the dealer acts after
    * dealerActed is set, betting opens.
    */
   private static void markActed(int seat) {
      players[seat].actionShown = true;
      if (seat == dealerSeat && hand.dealerActed) {
         hand.bettingOpen = true;
      }
   }

   /**
    * Plays one frame of the current seat's turn and returns true when the turn is finished, so
    * phase 4 can pick the next seat. Folded seats, and all-in seats before stage 4, finish at once
    * after being marked as acted. Otherwise the seat first moves home, then either shows the
    * action menu or acts on its chosen flag. The turn ends when advance(actionTimeout) reports the
    * pause over.
    */
   private static boolean runTurn() {
      if (!players[currentSeat].folded && (!players[currentSeat].allIn || hand.stage >= 4)) {
         if (players[currentSeat].stepHome(2)) {
            boolean act = false;
            // The menu is used when the seat's flag is 256 or a menu is already open, and never
            // from stage 4 on. At stage 0 it is also held back while seat 0 is the dealer and
            // dealerActed is not yet set.
            if ((hand.stage != 0 || dealerSeat != 0 || hand.dealerActed) && (players[currentSeat].actionFlags == 256 || showingMenu) && hand.stage < 4) {
               showingMenu = true;
               int optionCount = 0;
               // Entries are built from the actions allowed for seat 0, and menuBuilt stops later
               // frames from rebuilding them.
               if (!Selector.menuBuilt) {
                  int allowed = hand.allowedActions(0);

                  // one menu entry per allowed action bit
                  for (int bit = 1; bit <= allowed; bit <<= 1) {
                     // For allowed 13 (1 + 4 + 8) the loop tests bits 1, 2, 4 and 8 and counts 3
                     // entries.
                     if ((bit & allowed) == bit) {
                        optionCount++;
                     }
                  }

                  Selector.maxIndex = (menuOptions = new Selector[optionCount]).length;
                  int index = 0;
                  // toCall is what the local player owes to match the round's bet; the call entry
                  // shows it, and the raise entry shows it plus one unit.
                  int toCall = hand.roundBet - players[0].betThisRound;
                  // Entries follow a fixed order: check, call, raise, all-in, max pot, fold. index
                  // counts only the entries added, so check, when allowed, is entry 0.
                  if ((allowed & 2) == 2) {
                     menuOptions[0] = new Selector((short)0, Labels.checkText);
                     menuOptions[index++].action = 2;
                  }

                  String label;
                  if ((allowed & 1) == 1) {
                     label = Labels.callText;
                     // At stage 0 the call entry is labelled as a bet.
                     if (hand.stage == 0) {
                        label = Labels.betText;
                     }

                     menuOptions[index] = new Selector((short)index, label, toCall);
                     menuOptions[index++].action = 1;
                  }

                  if ((allowed & 8) == 8) {
                     label = Labels.raiseText;
                     // With nothing owed, the raise entry is labelled as a bet.
                     if (toCall == 0) {
                        label = Labels.betText;
                     }

                     menuOptions[index] = new Selector((short)index, label, toCall + BettingRound.unit);
                     menuOptions[index++].action = 8;
                  }

                  if ((allowed & 128) == 128) {
                     menuOptions[index] = new Selector((short)index, Labels.allInText);
                     menuOptions[index++].action = 128;
                  }

                  if ((allowed & 512) == 512) {
                     menuOptions[index] = new Selector((short)index, Labels.maxPotText);
                     menuOptions[index++].action = 512;
                  }

                  if ((allowed & 4) == 4) {
                     menuOptions[index] = new Selector((short)index, Labels.foldText);
                     menuOptions[index].action = 4;
                  }

                  Selector.menuBuilt = true;
               }

               // Entries move only once the local player is home. With no choice pending they
               // slide to rows 30 pixels apart, starting 23 below startY; after a choice, all of
               // them slide back to startY.
               if (players[0].stepHome(2)) {
                  int arrived = 0;

                  for (int i = 0; i < menuOptions.length; i++) {
                     if (Selector.pendingIndex < 0) {
                        menuOptions[i].moveToward(Selector.startX, Selector.startY + 23 + i * 30);
                        menuOptions[i].draw();
                     } else if (!menuOptions[i].moveToward(Selector.startX, Selector.startY)) {
                        menuOptions[i].draw();
                     } else {
                        arrived++;
                     }
                  }

                  // When every entry has reached startY, the chosen entry's action becomes the
                  // seat's flag, the menu is closed and the action runs in this same frame.
                  if (arrived == menuOptions.length) {
                     players[currentSeat].actionFlags = menuOptions[Selector.pendingIndex].action;
                     showingMenu = false;
                     statusMessage = null;
                     players[currentSeat].markHand();
                     Selector.resetState();
                     act = true;
                  }
               } else {
                  act = false;
               }
            } else {
               act = true;
            }

            // On the frames spent waiting in advance, processPlayerAction's actionShown guard
            // keeps the action from running again.
            if (act) {
               processPlayerAction(currentSeat);
               if (players[currentSeat].advance(actionTimeout)) {
                  statusMessage = null;
                  players[currentSeat].markHand();
                  return true;
               }
            }
         }

         Renderer.drawPlayerPanel(players[currentSeat]);
         return false;
      } else {
         markActed(currentSeat);
         return true;
      }
   }

   /**
    * Sends the table back to phase 1 whenever messages are queued, so they are shown before
    * betting goes on, and returns whether it did.
    */
   private static boolean resumeFromQueue() {
      if (pendingMessages.size() > 0) {
         setPhase((short)1);
         return true;
      } else {
         return false;
      }
   }

   public static void update() {
      if (phase == 1) {
         if (drawTable()) {
            Renderer.graphics.setColor(255, 255, 255);
            // Seats are introduced in order from 0 to 4; an empty seat costs one frame, and each
            // step also waits for the message gate in drawTable.
            if (introSeat < 5) {
               if (players[introSeat] == null) {
                  introSeat++;
                  return;
               }

               if (pendingMessages.contains(players[introSeat].name)) {
                  statusMessage = Labels.flopText;
               } else {
                  statusMessage = null;
               }

               Renderer.drawPlayerPanel(players[introSeat]);
               if (players[introSeat].stepHome(1)) {
                  if (players[introSeat].advance(0)) {
                     players[introSeat].markHand();
                     introSeat++;
                     return;
                  }
               }
            } else {
               // After the intro, queued messages are shown one at a time for 20 frames each; then
               // the queue is replaced and phase 3 starts.
               if (pendingMessages.size() > 0) {
                  messageTimer = 20;
                  statusMessage = (String)pendingMessages.elementAt(0);
                  pendingMessages.removeElementAt(0);
                  return;
               }

               pendingMessages = new Vector();
               introSeat = 0;
               setPhase((short)3);
               return;
            }
         }
      } else {
         if (phase == 3) {
            // A new BettingRound and dealer are set up only when initialized is false. Returning
            // here through the message queue keeps the same hand and dealer.
            if (!initialized) {
               hand = new BettingRound();
               // The dealer moves to the next active seat and also takes the first turn.
               currentSeat = dealerSeat = nextActivePlayer(dealerSeat);
               players[dealerSeat].isDealer = true;
               initialized = true;
            }

            statusMessage = Labels.dealerPrefix + players[dealerSeat].name;
            actionCount = 0;
            setPhase((short)4);
            return;
         }

         if (phase == 4) {
            // Queued messages take priority over the turn.
            if (resumeFromQueue()) {
               return;
            }

            if (drawTable() && runTurn()) {
               // When tryShowdown reports the hand decided, payout starts. Otherwise the next
               // active seat gets its acted flag cleared, the stage may advance, and chooseAction
               // picks its flag.
               if (hand.tryShowdown()) {
                  setPhase((short)6);
               } else {
                  currentSeat = nextActivePlayer(currentSeat);
                  players[currentSeat].actionShown = false;
                  hand.markDealerActed(currentSeat);
                  hand.advanceStage(currentSeat);
                  players[currentSeat].actionFlags = hand.chooseAction(currentSeat);
                  actionTimeout = 30;
               }
            }

            // While the local player sits out, hint string 53 is drawn at the bottom left, clipped
            // to its own width.
            if (players[0].folded) {
               Renderer.graphics.setColor(255, 255, 255);
               Font font = Font.getFont(0, 1, 8);
               Renderer.graphics.setFont(font);
               Renderer.graphics.setClip(7, view.getHeight() - font.getHeight() - 2, font.stringWidth(StringTable.get(53)), font.getHeight());
               String locale;
               // Chinese locales draw the hint slightly higher
               if ((locale = System.getProperty("microedition.locale")).equals("zh-CN") || locale.equals("zh-HK") || locale.equals("zh-TW")) {
                  Renderer.drawString(StringTable.get(53), 7, view.getHeight() - font.getHeight() - 3);
               } else {
                  Renderer.drawString(StringTable.get(53), 7, view.getHeight() - font.getHeight());
               }
            }
         } else if (phase == 6) {
            drawTable();
            // Winners are paid one at a time from the head of bestHands. The paid flag makes sure
            // the share is added once, and 8 frames pass before the next winner.
            if (hand.bestHands.size() > 0) {
               Player3 winner = (Player3)hand.bestHands.elementAt(0);
               if (!winners.contains(winner)) {
                  winners.addElement(winner);
               }
               int share = BettingRound.winnerShare;
               // The local player is recognised by name, compared with string 26, not by seat.
               boolean isHuman = winner.name.equals(StringTable.get(26));
               boolean done = false;
               if (winner.stepHome(2)) {
                  if (!winner.paid) {
                     if (isHuman) {
                        MidiPlayer.getInstance().playSound(2);
                     } else {
                        MidiPlayer.getInstance().playSound(0);
                     }

                     winner.chips += share;
                     winner.paid = true;
                     winner.actionShown = true;
                     delayTimer = 8;
                  } else {
                     done = --delayTimer <= 0;
                  }
               }

               Renderer.drawPlayerPanel(winner);
               boolean nextWinner = false;
               // With handOver set, strings 27 and 28 are used without a rank; otherwise strings
               // 10 and 44 name the winning hand's rank.
               if (hand.handOver) {
                  if (isHuman) {
                     statusMessage = StringTable.get(27);
                  } else {
                     statusMessage = StringTable.format(28, new String[]{winner.name});
                  }
               } else if (isHuman) {
                  statusMessage = StringTable.format(10, new String[]{Labels.rankNames[winner.handRank]});
               } else {
                  statusMessage = StringTable.format(44, new String[]{winner.name, Labels.rankNames[winner.handRank]});
               }

               if (done) {
                  delayTimer = 8;
                  nextWinner = true;
               }

               if (nextWinner) {
                  hand.bestHands.removeElementAt(0);
                  messageTimer = 10;
                  // The next winner's actionShown is cleared and the status emptied before its
                  // payment.
                  if (hand.bestHands.size() > 0) {
                     ((Player3)hand.bestHands.elementAt(0)).actionShown = false;
                     statusMessage = null;
                  }
               }

               return;
            }

            // cycle through the winners until a key is pressed
            Player3 shown;
            // winners must be non-empty here; it is filled while winners are paid above.
            // With more than one winner the display rotates through them until a key is pressed.
            if ((shown = (Player3)winners.elementAt(0)).stepHome(2000)) {
               // The shown winner moves to the back of the list after advance(50) completes, and
               // only when there are two or more winners.
               if (winners.size() > 1 && shown.advance(50)) {
                  shown.markHand();
                  winners.removeElementAt(0);
                  winners.addElement(shown);
               }
            }

            Renderer.drawPlayerPanel(shown);
            if (hand.handOver) {
               if (shown.name.equals(StringTable.get(26))) {
                  statusMessage = StringTable.get(27);
               } else {
                  statusMessage = StringTable.format(28, new String[]{shown.name});
               }
            } else if (shown.name.equals(StringTable.get(26))) {
               statusMessage = StringTable.format(10, new String[]{Labels.rankNames[shown.handRank]});
            } else {
               statusMessage = StringTable.format(44, new String[]{shown.name, Labels.rankNames[shown.handRank]});
            }

            // The next-hand prompt is drawn at the bottom in the bold font, and the small font is
            // then restored.
            Renderer.resetClip();
            Renderer.graphics.setFont(Layout.boldFont);
            Renderer.drawString(Labels.nextHandText, 5, Layout.screenHeight - Layout.boldFont.getHeight());
            Renderer.graphics.setFont(Layout.smallFont);
         } else if (phase == 8) {
            // Game over redraws the background and scrolls the game-over text each frame.
            Renderer.drawBackground();
            statusMessage = Labels.gameOverText;
            drawScrollingMessage(statusMessage);
         }
      }
   }

   /**
    * Fills seats 1 to 4 with new opponents. Seats 1 and 2 start off the left edge and seats 3 and
    * 4 at the right edge; seats 2 and 3 start at the top, and seats 1 and 4 at homeYDefault. A
    * seat whose assignFace fails stays empty. Each opponent starts with startingChips[0], which is
    * also copied into handStartChips.
    */
   public static void initPlayers() {
      int offscreenX = -Renderer.getImageWidth(29);

      for (int seat = 1; seat < 5; seat++) {
         players[seat] = new Player3();
         int x = offscreenX;
         short y = Player3.homeYDefault;
         if (seat == 2) {
            y = 0;
         } else if (seat == 3) {
            x = Layout.screenWidth;
            y = 0;
         } else if (seat == 4) {
            x = Layout.screenWidth;
         }

         if (!players[seat].assignFace(x, y)) {
            players[seat] = null;
            continue;
         } else {
            players[seat].posX = 0;
            players[seat].posY = 0;
         }

         players[seat].chips = Layout.startingChips[0];
         players[seat].handStartChips = players[seat].chips;
      }
   }

   /**
    * Handles one key press for the current phase. Key -7 suspends the game from any phase, and
    * processing goes on afterward. Phase 0 chooses a face, phase 4 drives the action menu and the
    * sit-out shortcut, phase 6 starts the next hand, and phase 2 ignores keys.
    */
   protected static void handleKey(int keyCode) {
      if (keyCode == -7) {
         CasinoMIDlet.suspendGame();
      }

      if (phase == 0) {
         if (keyCode == -3) {
            MidiPlayer.getInstance().playSound(3);
            short faceImage;
            // Left and right cycle faceImage through 7..26 with wrap-around: 7 goes to 26 and 26 goes
            // to 7.
            if ((faceImage = (short)(players[0].faceImage - 1)) < 7) {
               faceImage = 26;
            }

            players[0].faceImage = faceImage;
            return;
         }

         if (keyCode == -4) {
            MidiPlayer.getInstance().playSound(1);
            short faceImage;
            if ((faceImage = (short)(players[0].faceImage + 1)) > 26) {
               faceImage = 7;
            }

            players[0].faceImage = faceImage;
            return;
         }

         // Confirming records the face's slot in usedFaces before initPlayers runs; the slot is
         // faceImage minus 7, so face 7 is stored as "0".
         if (keyCode == -6) {
            setPhase((short)1);
            int slot = players[0].faceImage - 7;
            Player3.usedFaces.addElement("" + slot);
            initPlayers();
            MidiPlayer.getInstance().playSound(0);
         }
      } else if (phase != 2) {
         if (phase == 4) {
            // Menu keys count only while the menu is open and no choice is pending. Codes 49 to
            // 53, the digit keys 1 to 5, and the letter codes paired with them choose that entry
            // number directly. -2 and -1 move the highlight forward and back, wrapping between 1
            // and the entry count. -5 chooses the highlighted entry and puts the highlight back on
            // 1.
            if (showingMenu && Selector.pendingIndex < 0) {
               if (keyCode != 49 && keyCode != 114) {
                  if (keyCode != 50 && keyCode != 116) {
                     if (keyCode != 51 && keyCode != 121 && keyCode != 122) {
                        if (keyCode != 52 && keyCode != 102) {
                           if (keyCode != 53 && keyCode != 103) {
                              if (keyCode == -2) {
                                 if (Selector.getSelectedNumber() >= menuOptions.length) {
                                    Selector.setSelectedNumber(1);
                                 } else {
                                    Selector.setSelectedNumber(Selector.getSelectedNumber() + 1);
                                 }
                              } else if (keyCode == -1) {
                                 if (Selector.getSelectedNumber() <= 1) {
                                    Selector.setSelectedNumber(menuOptions.length);
                                 } else {
                                    Selector.setSelectedNumber(Selector.getSelectedNumber() - 1);
                                 }
                              } else if (keyCode == -5) {
                                 Selector.selectIndex(Selector.getSelectedNumber());
                                 Selector.setSelectedNumber(1);
                              }
                           } else {
                              Selector.selectIndex(5);
                           }
                        } else {
                           Selector.selectIndex(4);
                        }
                     } else {
                        Selector.selectIndex(3);
                     }
                  } else {
                     Selector.selectIndex(2);
                  }
               } else {
                  Selector.selectIndex(1);
               }
            }

            // Once the human has folded, a soft key or fire plays out the remaining turns.
            if (players[0].folded) {
               if (keyCode == -6 || keyCode == -5) {
                  runComputerTurns();
               }
            }

            // Any key in phase 4 cuts the pause after the current action to 1.
            actionTimeout = 1;
         } else if (phase == 6) {
            if (keyCode == -6 || keyCode == -5) {
               // This waits until every winner has been paid. Seats at or below betUnits then
               // leave with a queued message, and the local seat leaving ends the game.
               if (hand.bestHands.size() <= 0) {
                  int emptySeats = 0;
                  hand.handOver = false;

                  for (int seat = 0; seat < 5; seat++) {
                     if (players[seat] != null) {
                        if (players[seat].chips <= Layout.betUnits[0]) {
                           // Seat 0 at or below betUnits ends the game at once, before later seats
                           // are checked.
                           if (seat == 0) {
                              setPhase((short)8);
                              return;
                           }

                           pendingMessages.addElement(StringTable.format(64, new String[]{players[seat].name}));
                           players[seat] = null;
                           emptySeats++;
                        }

                        // Seats still present get markHand and are snapped to their target
                        // position.
                        if (players[seat] != null) {
                           players[seat].markHand();
                           players[seat].posX = players[seat].targetX;
                           players[seat].posY = players[seat].targetY;
                        }
                     } else {
                        emptySeats++;
                     }
                  }

                  // Four empty seats leave the local player alone, so the pot goes to seat 0 and
                  // the game ends.
                  if (emptySeats == 4) {
                     players[0].addChips(BettingRound.pot);
                     setPhase((short)8);
                     return;
                  }

                  // Clearing initialized makes phase 3 create a fresh BettingRound and move the
                  // dealer.
                  initialized = false;
                  setPhase((short)3);
               }
            }
         }
      }
   }

   /**
    * Empties seats 1 to 4 whose opponents are busted. When none remain, the pot goes to seat 0 and
    * the game ends. Seats that were already empty count toward the four, so two busted opponents
    * plus two empty seats also end it. It clears handOver when a hand exists.
    */
   public static void removeBustedPlayers() {
      int emptySeats = 0;
      if (hand != null) {
         hand.handOver = false;
      }

      for (int seat = 1; seat < 5; seat++) {
         // This uses the same exit rule as after a showdown: an opponent with chips at or below
         // betUnits loses the seat.
         if (players[seat] == null || players[seat].chips <= Layout.betUnits[0]) {
            players[seat] = null;
            emptySeats++;
         }
      }

      if (emptySeats == 4) {
         players[0].addChips(BettingRound.pot);
         setPhase((short)8);
      }
   }

   static {
      // These are defaults before any Game is built. Phase -1 matches none of update's branches,
      // so update does nothing until the constructor sets phase 1.
      initialized = false;
      lastMessage = null;
      showingMenu = false;
      messageTimer = 0;
      actionCount = 0;
      delayTimer = 0;
      actionTimeout = 30;
      phase = -1;
      statusMessage = null;
      introSeat = 0;
      messageScroll = -100;
   }

   /**
    * Resets the shared static state, so building a new Game replaces the previous table.
    * localPlayer goes in seat 0 with its face from setting 254 and its chips from setting 253.
    */
   public Game(GameCanvas3 canvas, Player3 localPlayer) {
      initialized = false;
      Player3.homeXDefault = (short)50;
      Player3.homeYDefault = (short)100;
      pendingMessages = new Vector();
      winners = new Vector();
      round = 1;
      showingMenu = false;
      actionCount = 0;
      statusMessage = null;
      dealerSeat = -1;
      view = canvas;
      players = new Player3[5];

      for (int seat = 0; seat < 5; seat++) {
         players[seat] = null;
      }

      players[0] = localPlayer;
      players[0].homeX = 50;
      players[0].homeY = 100;
      Selector.startX = 95;
      Selector.startY = 120;
      int offscreenX = -Renderer.getImageWidth(29);
      Player3.initUsedList();
      // The local player's target is 54 pixels right of an off-screen image 29 and 60 pixels above
      // the bottom; with a 40-pixel image that is x 14.
      players[0].targetX = offscreenX + 54;
      players[0].targetY = Layout.screenHeight - Renderer.getImageHeight(29) - 60;
      tableX = 50;
      tableY = Layout.screenHeight - Renderer.getImageHeight(5);
      cardSpacing = Renderer.getImageWidth(5) / 2;
      short faceImage;
      players[0].faceImage = faceImage = (short)SettingStore.getSetting((short)254);
      int slot = faceImage - 7;
      // The stored face is registered as used before the opponents are seated.
      Player3.usedFaces.addElement("" + slot);
      initPlayers();
      players[0].chips = SettingStore.getSetting((short)253);
      players[0].handStartChips = players[0].chips;
      BettingRound.pot = 0;
      // Play opens in the intro phase, not in face selection.
      setPhase((short)1);
   }
}
