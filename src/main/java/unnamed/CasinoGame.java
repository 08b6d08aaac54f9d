/*
 * Runs one five-seat card table as a state machine driven by frames. update() draws and advances
 * the current state each frame, and handleKey() reacts to input. State 1 slides the players to
 * their seats and shows queued elimination notices. State 3 picks the dealer, state 4 runs betting
 * turns through runBettingTurn and processDecision, state 6 pays out and shows the winners, and
 * state 8 ends the game. All state is static and shared, so the constructor must run before update
 * or handleKey; seat 0 holds the local player, and PokerTable2 and TableRenderer do the table
 * rules and the drawing.
 */
package unnamed;

import com.nokia.mid.appl.casino.common.CasinoMIDlet;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class CasinoGame {
   /**
    * Current state code: 1 seat intro, 3 hand start, 4 betting, 6 payout, 8 game over, with 0 as
    * the face-selection step read by handleKey; -1 stays until the constructor sets 1, and
    * handleKey ignores keys in state 2.
    */
   static short state = -1;
   public static int spare;
   /**
    * Five seats indexed 0 to 4; seat 0 is the local player, and the others hold opponents or null
    * when empty or eliminated.
    */
   public static Player2[] players;
   /**
    * Seat of the current dealer; -1 before the first hand, so nextActivePlayer(-1) starts its
    * search at seat 0.
    */
   public static int dealer;
   /**
    * Seat whose turn state 4 is currently animating and resolving through runBettingTurn.
    */
   public static int activeIndex;
   public static boolean redrawPending;
   public static short savedValue;
   /**
    * Horizontal offset of the message text; drawMessage resets it whenever the message text
    * changes.
    */
   private static int scrollX = -100;
   private static GameCanvas canvas;
   /**
    * Next seat the state-1 intro walks over while sliding players in; 5 means every seat has been
    * handled.
    */
   private static int seatIndex;
   /**
    * Half the width of image 5, worked out once in the constructor.
    */
   public static int cardWidth;
   private static PokerTable2 table;
   /**
    * Text for the top message bar; null draws an empty bar and makes drawMessage return true at
    * once.
    */
   private static String message;
   /**
    * Last text drawMessage received, compared so that scrolling restarts only when the text
    * changes.
    */
   private static String lastMessage;
   /**
    * Frames passed to advanceMove after a decision; every new turn sets 30, and any key in state 4
    * drops it to 1, which shortens the current move.
    */
   private static int actionDelay = 30;
   /**
    * Hold countdown that drawMessage decrements on each call with non-null text; the state steps
    * that wait on renderTable or drawMessage proceed only once it has run out.
    */
   private static int stateTimer;
   /**
    * Number of hands shown through decision 16 in the current hand; state 3 resets it for each new
    * hand.
    */
   public static int handsShown;
   /**
    * True while the local action menu is built or animating; it keeps runBettingTurn on the menu
    * path until a choice completes, even after the decision is no longer 256.
    */
   private static boolean menuOpen;
   /**
    * Frames a paid winner stays in view after collecting the pot, starting from 8.
    */
   private static short delayCounter;
   /**
    * Queue of formatted elimination notices, shown one at a time in state 1.
    */
   private static Vector eliminatedPlayers;
   /**
    * Winners of the last hand without duplicates; after payout the list is rotated to cycle which
    * one is displayed.
    */
   private static Vector winners;
   /**
    * Menu items for the local player's action choice, rebuilt whenever Selector.menuBuilt is
    * false.
    */
   private static Selector[] menuItems;
   /**
    * False makes state 3 create a new PokerTable2 and move the dealer on; handleKey clears it on
    * any key in state 6.
    */
   private static boolean gameStarted;

   /**
    * Seats the local player at seat 0, fills the opponent seats through initPlayers and enters the
    * intro state. Setting 254 supplies the face id and setting 253 the bankroll, which is also
    * copied into handStartBank.
    */
   public CasinoGame(GameCanvas canvas, Player2 player) {
      Selector.menuBuilt = false;
      gameStarted = false;
      Player2.defaultStartX = 35;
      Player2.defaultStartY = 110;
      eliminatedPlayers = new Vector();
      winners = new Vector();
      menuOpen = false;
      handsShown = 0;
      message = null;
      dealer = -1;
      CasinoGame.canvas = canvas;
      // Every seat is cleared first so initPlayers finds seats 1 to 4 empty and creates an
      // opponent for each.
      players = new Player2[5];

      for(int seat = 0; seat < 5; ++seat) {
         players[seat] = null;
      }

      players[0] = player;
      players[0].startX = 35;
      players[0].startY = 110;
      Selector.startX = 52;
      Selector.startY = 132;
      TableRenderer.getImageWidth(29);
      Player2.initPlayerIds();
      players[0].targetX = 50;
      players[0].targetY = Layout.screenHeight;
      TableRenderer.getImageHeight(5);
      cardWidth = TableRenderer.getImageWidth(5) / 2;
      players[0].playerId = (short)SettingStore.getSetting((short)254);
      // Face ids are playerId minus 7, so playerId 7 is stored as "0"; it goes into
      // Player2.usedPlayerIds before initPlayers creates the opponents.
      int faceId = players[0].playerId - 7;
      Player2.usedPlayerIds.addElement("" + faceId);
      players[0].bankroll = SettingStore.getSetting((short)253);
      players[0].handStartBank = players[0].bankroll;
      initPlayers();
      PokerTable2.pot = 0;
      setState((short)1);
   }

   /**
    * Stores the new state code after running that state's entry work; states 3 and 4 have no entry
    * step and only store the code.
    */
   private static void setState(short newState) {
      // Entering the intro restarts the seat walk at seat 0, sets a hold of 12 timer steps, and
      // zeroes each player's current position so every slide starts fresh.
      if(newState == 1) {
         seatIndex = 0;
         stateTimer = 12;

         for(int seat = 0; seat < 5; ++seat) {
            if(players[seat] != null) {
               players[seat].currentX = 0;
               players[seat].currentY = 0;
            }
         }
      } else if(newState == 6) {
         table.resetRound();
         winners.removeAllElements();
         // The pot is shared between all winners
         if(table.winners.size() > 1) {
            // The share uses integer division: a pot of 100 with 3 winners gives 33 each, and the
            // remaining 1 is not paid out because the pot is set to 0 just below.
            PokerTable2.winnerShare = PokerTable2.pot / table.winners.size();
         } else {
            PokerTable2.winnerShare = PokerTable2.pot;
         }

         // The pot is cleared before winners are updated, so each winner's share is held only in
         // winnerShare.
         PokerTable2.pot = 0;

         for(int seat = 0; seat < 5; ++seat) {
            if(players[seat] != null) {
               table.updateWinners(seat);
               // Each seated player's face switches to frame 1 for the payout view.
               players[seat].faceFrame = 1;
            }
         }

         table.resetRound();
      } else if(newState == 8) {
         // Entering state 8 stops the canvas game, resets the renderer and shows the end screen
         // before the new code is stored.
         GameCanvas.stopGame();
         TableRenderer.reset();
         GameCanvas.midlet.showEndScreen();
      }

      state = newState;
   }

   /**
    * Draws the message bar and returns whether the message's hold has run out. Null text draws an
    * empty bar and returns true without touching stateTimer. Otherwise the test uses a
    * post-decrement: with stateTimer at 12, the first 12 calls return false and the 13th returns
    * true, leaving the timer at 0.
    */
   private static boolean drawMessage(String text) {
      if(text == null) {
         TableRenderer.drawImage(0, 0, 6, 20);
         return true;
      } else {
         // The width is measured with the same font that is set for drawing below, so the
         // 225-pixel scroll threshold matches the drawn text.
         int textWidth = Font.getFont(0, 0, 8).stringWidth(text);
         if(!text.equals(lastMessage)) {
            lastMessage = text;
            // StringTable entry 2 sets the scroll direction. With "1", the text starts off-screen
            // to the left at five pixels per character and moves right; a 40-character text starts
            // at -200. Any other value starts it at x 96 and moves it left.
            if(StringTable.get(2).equals("1")) {
               scrollX = -text.length() * 5;
            } else {
               scrollX = 96;
            }
         }

         // Texts wider than the message bar scroll by 8 pixels per frame
         if(textWidth > 225) {
            // Once the text has scrolled fully past the edge it wraps back to where it started: in
            // the "1" direction past the right edge, else past the left edge plus a 10-pixel
            // margin, back to 96.
            if(StringTable.get(2).equals("1")) {
               scrollX += 8;
               if(scrollX >= Layout.screenWidth) {
                  scrollX = -text.length() * 5;
               }
            } else {
               scrollX -= 8;
               if(scrollX <= -textWidth - 10) {
                  scrollX = 96;
               }
            }
         } else {
            // Text that fits is pinned at offset 0 and so drawn at x 3.
            scrollX = 0;
         }

         TableRenderer.graphics.setFont(Font.getFont(0, 0, 8));
         TableRenderer.graphics.setColor(255, 255, 255);
         TableRenderer.drawImage(0, 0, 6, 20);
         TableRenderer.graphics.drawString(text, scrollX + 3, 8 + Layout.verticalTextOffset, 20);
         if(stateTimer-- <= 0) {
            stateTimer = 0;
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Returns the next seat after the given one, wrapping from 4 to 0, that holds a player who has
    * not folded. Each occupied seat it passes is marked in the table's cycle. Folded seats are
    * also marked as acted, which can flag a new round when the dealer's seat is skipped. The loop
    * ends only when such a seat exists. Example: from dealer 4, with seat 0 folded and seat 1
    * empty, it returns 2.
    */
   public static int nextActivePlayer(int seat) {
      while(true) {
         ++seat;
         if(seat >= 5) {
            seat = 0;
         }

         if(players[seat] != null) {
            table.markCycle(seat);
            if(players[seat].folded) {
               markActed(seat);
               continue;
            }

            return seat;
         }
      }
   }

   /**
    * Draws the table, the pot, the opponent seats, the local panel and then the message bar. Its
    * result is drawMessage's, so callers read true as "message hold finished". In state 6 the pot,
    * seats and local panel are left out.
    */
   private static boolean renderTable() {
      TableRenderer.drawBackground();
      TableRenderer.drawImage(211, 301, 42, 20);
      if(state != 6) {
         TableRenderer.drawImage(0, 27, 28, 0);
         TableRenderer.drawNumber("" + PokerTable2.pot, 4, 43);

         // Opponent seat s is drawn at x 20 + 32*s, so seats 1 to 4 land at 52, 84, 116 and 148.
         // An empty seat gets a black box with text 77, a folded seat text 115, and an all-in seat
         // a grey box with text 168.
         for(int seat = 1; seat < 5; ++seat) {
            Player2 player = players[seat];
            TableRenderer.graphics.setClip(0, 0, 240, 320);
            if(player == null) {
               TableRenderer.graphics.setColor(0, 0, 0);
               TableRenderer.graphics.fillRect(20 + (seat << 5), 32, 32, 18);
               TableRenderer.graphics.setColor(255, 255, 255);
               TableRenderer.graphics.setFont(Layout.smallFont);
               TableRenderer.drawString(StringTable.get(77), 21 + (seat << 5), 34);
            } else {
               TableRenderer.drawImageRotated(20 + (seat << 5), 27, player.playerId, player.faceFrame, 0);
               if(player.folded) {
                  TableRenderer.graphics.setColor(0, 0, 0);
                  TableRenderer.graphics.fillRect(20 + (seat << 5), 32, 32, 18);
                  TableRenderer.graphics.setColor(255, 255, 255);
                  TableRenderer.graphics.setFont(Layout.smallFont);
                  TableRenderer.drawString(StringTable.get(115), 21 + (seat << 5), 34);
               } else if(player.allIn) {
                  TableRenderer.graphics.setColor(80, 80, 80);
                  TableRenderer.graphics.fillRect(20 + (seat << 5), 32, 32, 18);
                  TableRenderer.graphics.setColor(255, 255, 255);
                  TableRenderer.graphics.setFont(Layout.smallFont);
                  TableRenderer.drawString(StringTable.get(168), 21 + (seat << 5), 34);
               }
            }
         }

         // The local panel appears only once the local player has reached its target, 60 pixels
         // above the bottom edge.
         if(players[0].reachedTarget()) {
            TableRenderer.paintSeat(players[0]);
            int top = Layout.screenHeight - 60;
            TableRenderer.drawImage(0, top, 37, 0);
            TableRenderer.drawImageRotated(6, top + 21, players[0].playerId, players[0].faceFrame, 0);
            TableRenderer.drawNumber("" + players[0].bankroll, 5, top + 4);
         }
      }

      TableRenderer.resetClip();
      return drawMessage(message);
   }

   /**
    * Applies the seat's decision code to the table, sets the matching message and sound, then
    * marks the seat as acted; once turnDone is set, it does nothing. The codes follow the menu
    * labels: 8192 ante, 16384 draw, 1 call, 2 check, 4 fold, 512 max pot, 128 all in, 8 raise and
    * 16 show hand.
    */
   private static void processDecision(int seat) {
      Player2 player = players[seat];
      boolean isLocal = seat == 0;
      if(!player.turnDone) {
         if(player.decision == 8192) {
            // A bankroll at or below the first small blind, for example exactly equal to it,
            // cannot post the ante, so the seat goes all in instead.
            if(player.bankroll <= Layout.smallBlinds[0]) {
               // The recursion ends after one level, because 128 is no longer 8192; it settles the
               // all in and marks the seat as acted, so this call ends here.
               player.decision = 128;
               processDecision(seat);
               return;
            } else if(table.currentBet == players[seat].matchedBet) {
               table.raise(seat, Layout.smallBlinds[0]);
            } else {
               table.collectDebt(seat);
            }

            if(isLocal) {
               message = StringTable.format(25, new String[]{"" + player.lastPayment});
            } else {
               message = StringTable.format(74, new String[]{player.playerName, "" + player.lastPayment});
            }

            MidiPlayer.getInstance().playSound(1);
         }

         // For a draw, dealCards returns the number of cards drawn, and player is replaced by the
         // Player2 that evaluateHand returns; the later checks in this method read that object.
         // Zero drawn uses message 12 or 63, one card uses the singular unit and more the plural.
         if(player.decision == 16384) {
            int drawn = player.dealCards();
            player = PokerTable2.evaluateHand(seat);
            if(drawn <= 0) {
               if(isLocal) {
                  message = StringTable.get(12);
               } else {
                  message = StringTable.format(63, new String[]{player.playerName});
               }
            } else {
               String unit = Labels.cardText;
               if(drawn > 1) {
                  unit = Labels.cardsText;
               }

               if(isLocal) {
                  message = StringTable.format(18, new String[]{"" + drawn, unit});
               } else {
                  message = StringTable.format(68, new String[]{player.playerName, "" + drawn, unit});
               }
            }

            MidiPlayer.getInstance().playSound(1);
         } else if(player.decision == 1) {
            table.collectDebt(seat);
            if(player.lastPayment != 0) {
               if(table.round == 0) {
                  if(isLocal) {
                     message = StringTable.format(24, new String[]{"" + player.lastPayment});
                  } else {
                     message = StringTable.format(73, new String[]{player.playerName, "" + player.lastPayment});
                  }
               } else if(isLocal) {
                  message = StringTable.get(21);
               } else {
                  message = StringTable.format(71, new String[]{player.playerName});
               }

               MidiPlayer.getInstance().playSound(1);
            } else {
               player.decision = 2;
            }
         }

         if(player.decision == 2) {
            if(isLocal) {
               message = StringTable.get(19);
            } else {
               message = StringTable.format(69, new String[]{player.playerName});
            }

            MidiPlayer.getInstance().playSound(3);
         } else if(player.decision == 4) {
            if(isLocal) {
               message = StringTable.get(17);
            } else {
               message = StringTable.format(67, new String[]{player.playerName});
            }

            MidiPlayer.getInstance().playSound(3);
         } else if(player.decision == 512) {
            System.out.println("PLAYER.DECISION == MAXPOT");
            // Max pot settles up to the second-richest player's bankroll; when secondRichestId
            // gives -1, this seat's own bankroll is used.
            int secondRichest = PokerTable2.secondRichestId();
            if(secondRichest == -1) {
               secondRichest = seat;
            }

            System.out.println("SECOND RICHEST: " + secondRichest);
            System.out.println("SECOND RICHEST BANK: " + players[secondRichest].bankroll);
            table.settleBank(seat, players[secondRichest].bankroll);
            if(isLocal) {
               message = StringTable.get(16);
            } else {
               message = StringTable.format(66, new String[]{player.playerName});
            }

            MidiPlayer.getInstance().playSound(0);
         } else if(player.decision == 128) {
            System.out.println("PLAYER: " + seat + " IS ALLIN");
            // All in settles the player's whole bankroll.
            table.settleBank(seat, player.bankroll);
            if(isLocal) {
               message = StringTable.get(16);
            } else {
               message = StringTable.format(66, new String[]{player.playerName});
            }

            MidiPlayer.getInstance().playSound(0);
         } else if(player.decision == 8) {
            table.raise(seat, PokerTable2.minBet);
            // A difference of zero means the raise left lastPayment equal to minBet, and the first
            // message is used; any other amount uses the second message.
            int difference = player.lastPayment - PokerTable2.minBet;
            if(isLocal) {
               if(difference == 0) {
                  message = StringTable.format(24, new String[]{"" + PokerTable2.minBet});
               } else {
                  message = StringTable.format(20, new String[]{"" + PokerTable2.minBet});
               }
            } else if(difference == 0) {
               message = StringTable.format(73, new String[]{player.playerName, "" + PokerTable2.minBet});
            } else {
               message = StringTable.format(70, new String[]{player.playerName, "" + PokerTable2.minBet});
            }

            MidiPlayer.getInstance().playSound(4);
         } else if(player.decision == 16) {
            // Shows the hand rank name from Labels.rankNames and counts the hand in handsShown.
            System.out.println("PLAYER.DECITION == GAME.DISPLAY");
            if(isLocal) {
               message = StringTable.format(15, new String[]{Labels.rankNames[player.handRank]});
            } else {
               message = StringTable.format(65, new String[]{player.playerName, Labels.rankNames[player.handRank]});
            }

            MidiPlayer.getInstance().playSound(3);
            ++handsShown;
         }

         // Reached for every code, including codes no branch above handles, so each call ends the
         // seat's turn.
         markActed(seat);
      }
   }

   /**
    * Marks a seat as done for this turn; when the dealer acts after the table has completed its
    * cycle, it also flags a new betting round on the table.
    */
   private static void markActed(int seat) {
      players[seat].turnDone = true;
      if(seat == dealer && table.cycleDone) {
         table.newRound = true;
      }

   }

   /**
    * Runs one frame of the active seat's turn and returns true once the turn is over. Folded
    * seats, and all-in seats outside round 2 and rounds 4 and later, are marked acted and finish
    * at once. Otherwise the seat slides into place first. Its decision then comes either
    * automatically or from the local menu, processDecision applies it, and the move back runs for
    * actionDelay frames.
    */
   private static boolean runBettingTurn() {
      if(!players[activeIndex].folded && (!players[activeIndex].allIn || table.round >= 4 || table.round == 2)) {
         if(players[activeIndex].stepTowardStart(2)) {
            boolean decided;
            // The menu is skipped in three cases: round 0 with seat 0 dealing before the cycle
            // completes; a decision other than 256 with no menu open; or round 4 and later. So 256
            // is the code that waits for the local player.
            if(table.round == 0 && dealer == 0 && !table.cycleDone || players[activeIndex].decision != 256 && !menuOpen || table.round >= 4) {
               decided = true;
            } else {
               menuOpen = true;
               int optionCount = 0;
               if(!Selector.menuBuilt) {
                  // getOptions returns a bit set of allowed actions, and each set bit counts as
                  // one item; for example, options 13 (bits 1, 4 and 8) give three items.
                  int options = table.getOptions(0);
                  System.out.println("OPTIONS: " + options);

                  // One menu entry per option bit
                  for(int bit = 1; bit <= options; bit <<= 1) {
                     if((bit & options) == bit) {
                        ++optionCount;
                     }
                  }

                  menuItems = new Selector[optionCount];
                  Selector.maxIndex = menuItems.length;
                  int slot = 0;
                  // This is the amount the local player still owes. With a current bet of 20, 10
                  // already matched and a minBet of 10, the call item shows 10 and the raise item
                  // 20; when nothing is owed, the raise item is labelled as a bet.
                  int toCall = table.currentBet - players[0].matchedBet;
                  if((options & 16384) == 16384) {
                     System.out.println("LOAD MENU DRAW");
                     // Items fill in the order draw, ante, check, call, raise, all in, max pot,
                     // fold; draw takes slot 0 when offered, and fold, being last, does not
                     // advance the slot.
                     menuItems[0] = new Selector((short)0, Labels.drawText);
                     ++slot;
                     menuItems[0].action = 16384;
                  }

                  if((options & 8192) == 8192) {
                     System.out.println("LOAD MENU DRAW 3");
                     menuItems[slot] = new Selector((short)slot, Labels.anteText);
                     menuItems[slot++].action = 8192;
                  }

                  if((options & 2) == 2) {
                     System.out.println("LOAD MENU DRAW 4");
                     menuItems[slot] = new Selector((short)slot, Labels.checkText);
                     menuItems[slot++].action = 2;
                  }

                  if((options & 1) == 1) {
                     System.out.println("LOAD MENU DRAW 2");
                     String callLabel = Labels.callText;
                     if(table.round == 0) {
                        callLabel = Labels.betText;
                     }

                     menuItems[slot] = new Selector((short)slot, callLabel, toCall);
                     menuItems[slot++].action = 1;
                  }

                  if((options & 4096) == 4096) {
                     System.out.println("LOAD MENU DRAW 5");
                  }

                  if((options & 8) == 8) {
                     System.out.println("LOAD MENU DRAW 6");
                     String betLabel = Labels.raiseText;
                     if(toCall == 0) {
                        betLabel = Labels.betText;
                     }

                     menuItems[slot] = new Selector((short)slot, betLabel, toCall + PokerTable2.minBet);
                     menuItems[slot++].action = 8;
                  }

                  if((options & 128) == 128 && !players[0].allIn) {
                     System.out.println("LOAD MENU DRAW 1");
                     menuItems[slot] = new Selector((short)slot, Labels.allInText);
                     menuItems[slot++].action = 128;
                  }

                  if((options & 512) == 512) {
                     System.out.println("LOAD MENU DRAW 8");
                     menuItems[slot] = new Selector((short)slot, Labels.maxPotText);
                     menuItems[slot++].action = 512;
                  }

                  if((options & 4) == 4) {
                     System.out.println("LOAD MENU DRAW 7");
                     menuItems[slot] = new Selector((short)slot, Labels.foldText);
                     menuItems[slot].action = 4;
                  }

                  Selector.menuBuilt = true;
               } else if(Selector.pendingIndex >= 0 && menuItems[Selector.pendingIndex].action == 16384 && !Selector.active) {
                  System.out.println("LOAD MENU DRAW 9");
                  players[0].markRedeal();
                  menuItems = new Selector[1];
                  Selector.maxIndex = menuItems.length;

                  for(int item = 0; item <= 0; ++item) {
                     menuItems[0] = new Selector((short)8, Labels.continueText);
                     menuItems[0].action = 16384;
                  }

                  Selector.pendingIndex = -1;
                  Selector.active = true;
               }

               // While nothing is chosen, item i slides to y startY + 23 + 30*i, which gives 155,
               // 185 and so on with startY 132. After a choice, all items slide back to the menu
               // origin, and the decision is taken only when every item has arrived.
               if(players[0].stepTowardStart(2)) {
                  int arrived = 0;

                  for(int item = 0; item < menuItems.length; ++item) {
                     if(menuItems[item] != null) {
                        if(Selector.pendingIndex < 0) {
                           menuItems[item].moveToward(Selector.startX, Selector.startY + 23 + item * 30);
                           menuItems[item].draw();
                        } else if(!menuItems[item].moveToward(Selector.startX, Selector.startY)) {
                           menuItems[item].draw();
                        } else {
                           ++arrived;
                        }
                     }
                  }

                  if(arrived == menuItems.length) {
                     // The chosen item's action becomes the seat's decision, and
                     // Selector.resetState clears the selection before processDecision applies it.
                     players[activeIndex].decision = menuItems[Selector.pendingIndex].action;
                     menuOpen = false;
                     message = null;
                     players[activeIndex].recordOutcome();
                     Selector.resetState();
                     decided = true;
                  } else {
                     decided = false;
                  }
               } else {
                  decided = false;
               }
            }

            if(decided) {
               processDecision(activeIndex);
               // advanceMove returns true when the seat's move back completes after actionDelay
               // frames, and only then does the turn end. processDecision is called again on each
               // of those frames but acts only once, because it sets turnDone.
               if(players[activeIndex].advanceMove(actionDelay)) {
                  message = null;
                  players[activeIndex].recordOutcome();
                  return true;
               }
            }
         }

         TableRenderer.paintSeat(players[activeIndex]);
         return false;
      }

      if(activeIndex == 0 && players[activeIndex].folded) {
         System.out.println("YOU JUST FOLDED!");
      }

      markActed(activeIndex);
      return true;
   }

   /**
    * Sends play back to state 1 while elimination notices are queued, so they are shown before
    * play goes on; returns true then, so the caller stops this frame.
    */
   private static boolean advanceIfQueued() {
      if(eliminatedPlayers.size() > 0) {
         setState((short)1);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Ends a hand early after the local player folds. Example: two opponents still in, holding 50
    * and 5 chips, with betUnits[0] at 10, end with 40 and 0 and add 15 to the pot. The fold chance
    * per opponent is one in three, from nextInt(3) returning 1.
    */
   private static void settleRound() {
      // The opponents' random folds and antes come first, then the winners are gathered from the
      // seats still in, and state 6 splits the pot among them.
      int opponentsIn = 0;

      for(int seat = 1; seat < 5; ++seat) {
         if(players[seat] != null && !players[seat].folded) {
            ++opponentsIn;
         }
      }

      for(int seat = 1; seat < 5; ++seat) {
         System.out.println("PLAYER: " + seat);
         if(players[seat] != null && !players[seat].folded) {
            System.out.println("IN FIRST LOOP");
            // The last opponent still in never folds here, so at least one opponent keeps playing.
            if(opponentsIn == 1) {
               System.out.println("WINNER IS LAST PLAYER");
            } else if((new Random()).nextInt(3) == 1) {
               System.out.println("PLAYER FOLDED: " + seat);
               players[seat].folded = true;
               --opponentsIn;
            } else {
               System.out.println("ALLPLAYERSFOLDED = FALSE");
            }
         }
      }

      for(int seat = 1; seat < 5; ++seat) {
         if(players[seat] != null && !players[seat].folded) {
            System.out.println("IN SECOND LOOP IF");
            System.out.println("PLAYER: " + seat);
            // A player short of the ante pays their whole bank into the pot and is left at zero.
            if(players[seat].bankroll < Layout.betUnits[0]) {
               PokerTable2.pot += players[seat].bankroll;
               players[seat].bankroll = 0;
            } else {
               System.out.println("BEFORE GAME.WINPOT: " + PokerTable2.pot);
               System.out.println("BF PLAYER ID BANK: " + seat + " " + players[seat].bankroll);
               PokerTable2.pot += Layout.betUnits[0];
               players[seat].bankroll -= Layout.betUnits[0];
               System.out.println("AFTER GAME.WINPOT: " + PokerTable2.pot);
               System.out.println("AF PLAYER ID BANK: " + seat + " " + players[seat].bankroll);
            }
         }
      }

      for(int seat = 0; seat < 5; ++seat) {
         if(players[seat] != null) {
            table.updateWinners(seat);
         }
      }

      setState((short)6);
   }

   /**
    * Advances the current state by one frame and draws it; it must be called once per frame after
    * the constructor. In states 4 and 6 the logic runs only as far as animations and message
    * timers allow, while handleKey moves play from one hand to the next.
    */
   public static void update() {
      if(state == 1) {
         // renderTable already calls drawMessage, so with a non-null message stateTimer counts
         // down twice per frame here, and the second result decides.
         renderTable();
         if(drawMessage(message)) {
            TableRenderer.graphics.setColor(255, 255, 255);
            // Each frame either skips one empty seat or slides the current seat's player in with
            // stepTowardStart(1) and advanceMove(0); the walk moves to the next seat only when
            // both finish.
            if(seatIndex < 5) {
               if(players[seatIndex] == null) {
                  ++seatIndex;
                  return;
               }

               if(eliminatedPlayers.contains(players[seatIndex].playerName)) {
                  message = Labels.newPlayerText;
               } else {
                  message = null;
               }

               TableRenderer.paintSeat(players[seatIndex]);
               if(players[seatIndex].stepTowardStart(1) && players[seatIndex].advanceMove(0)) {
                  players[seatIndex].recordOutcome();
                  ++seatIndex;
               }
            } else if(eliminatedPlayers.size() > 0) {
               // After the last seat, each queued elimination notice is held for 20 timer steps;
               // once the queue is empty, it is replaced, the walk resets and state 3 starts the
               // hand.
               stateTimer = 20;
               message = (String)eliminatedPlayers.elementAt(0);
               eliminatedPlayers.removeElementAt(0);
            } else {
               eliminatedPlayers = new Vector();
               seatIndex = 0;
               setState((short)3);
            }
         }
      } else if(state == 3) {
         // A new table and dealer are set up only when gameStarted is false; after a state-1
         // detour during a hand, the same table and dealer stay and only the dealer message is set
         // again.
         if(!gameStarted) {
            System.out.println("new STATE GAME_START");
            table = new PokerTable2();
            dealer = nextActivePlayer(dealer);
            message = Labels.dealerPrefix + players[dealer].playerName;
            activeIndex = dealer;
            players[dealer].isDealer = true;
            gameStarted = true;
         } else {
            message = Labels.dealerPrefix + players[dealer].playerName;
         }

         handsShown = 0;
         setState((short)4);
      } else if(state == 4) {
         if(advanceIfQueued()) {
            return;
         }

         if(renderTable()) {
            // tryFinish is read before the turn runs, so a hand already finished moves to payout
            // when this turn ends. Otherwise the next unfolded seat gets a fresh turn, with its
            // decision from decideAction and a move delay of 30 frames.
            boolean finished = table.tryFinish();
            if(runBettingTurn()) {
               if(finished) {
                  setState((short)6);
               } else {
                  activeIndex = nextActivePlayer(activeIndex);
                  players[activeIndex].turnDone = false;
                  table.markCycle(activeIndex);
                  table.endRound(activeIndex);
                  int action = table.decideAction(activeIndex);
                  players[activeIndex].decision = action;
                  actionDelay = 30;
               }
            }
         }

         // A folded local player sees hint text 53 at the bottom, clipped to its width; a key
         // press then ends the hand through settleRound.
         if(players[0].folded) {
            TableRenderer.graphics.setColor(255, 255, 255);
            Font font = Font.getFont(0, 1, 8);
            TableRenderer.graphics.setFont(font);
            TableRenderer.graphics.setClip(7, canvas.getHeight() - font.getHeight() - 2, font.stringWidth(StringTable.get(53)), font.getHeight());
            TableRenderer.drawString(StringTable.get(53), 7, canvas.getHeight() - font.getHeight());
         }
      } else if(state == 6) {
         renderTable();
         // Winners are paid one at a time. The first in table.winners slides into place, collects
         // winnerShare once and then waits: --delayCounter reaches 0 on the 8th following frame.
         // Then it is removed, and the next winner's turnDone is cleared so it animates in turn.
         if(table.winners.size() > 0) {
            Player2 winner = (Player2)table.winners.elementAt(0);
            if(!winners.contains(winner)) {
               winners.addElement(winner);
            }
            int winPot = PokerTable2.winnerShare;
            // The local player is recognised by a name equal to text 26.
            boolean isLocal = winner.playerName.equals(StringTable.get(26));
            boolean finished = false;
            if(winner.stepTowardStart(2)) {
               if(!winner.collected) {
                  if(isLocal) {
                     MidiPlayer.getInstance().playSound(2);
                  } else {
                     MidiPlayer.getInstance().playSound(0);
                  }

                  winner.bankroll += winPot;
                  winner.collected = true;
                  winner.turnDone = true;
                  delayCounter = 8;
               } else {
                  finished = --delayCounter <= 0;
               }
            }

            TableRenderer.paintSeat(winner);
            if(isLocal) {
               message = StringTable.format(10, new String[]{Labels.rankNames[winner.handRank]});
            } else {
               message = StringTable.format(44, new String[]{winner.playerName, Labels.rankNames[winner.handRank]});
            }

            if(finished) {
               delayCounter = 8;
               table.winners.removeElementAt(0);
               stateTimer = 10;
               if(table.winners.size() > 0) {
                  ((Player2)table.winners.elementAt(0)).turnDone = false;
                  message = null;
               }
            }
         } else {
            // Cycle through the winners shown at the end of the hand
            Player2 shown = (Player2)winners.elementAt(0);
            // After every winner is paid, the displayed winner moves to the back of the list each
            // time it finishes its move, so several winners take turns; a single winner stays
            // shown.
            if(shown.stepTowardStart(2000) && winners.size() > 1 && shown.advanceMove(50)) {
               shown.recordOutcome();
               winners.removeElementAt(0);
               winners.addElement(shown);
            }

            TableRenderer.paintSeat(shown);
            if(shown.playerName.equals(StringTable.get(26))) {
               message = StringTable.format(10, new String[]{Labels.rankNames[shown.handRank]});
            } else {
               message = StringTable.format(44, new String[]{shown.playerName, Labels.rankNames[shown.handRank]});
            }

            TableRenderer.resetClip();
            TableRenderer.graphics.setFont(Layout.boldFont);
            TableRenderer.drawString(Labels.nextHandText, 5, Layout.screenHeight - Layout.boldFont.getHeight());
            TableRenderer.graphics.setFont(Layout.smallFont);
         }
      } else if(state == 8) {
         // In game over the saved game is removed on every frame while the end message is drawn.
         clearSavedGame();
         TableRenderer.drawBackground();
         message = Labels.gameOverText;
         TableRenderer.graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
         TableRenderer.drawImage(Layout.centerX, 30, 1, 17);
         drawMessage(message);
      }

   }

   /**
    * Creates opponents for empty seats 1 to 4. For a saved game only seats flagged in savedSeats
    * are filled; otherwise every empty seat is. Each starts off-screen: seat 1 left at y 110, seat
    * 2 left at y 0, seat 3 right at y 0 and seat 4 right at y 110. A seat whose selectPlayer fails
    * stays null, and each new opponent gets startingChips[0].
    */
   private static void initPlayers() {
      int leftX = -TableRenderer.getImageWidth(29);

      for(int seat = 1; seat < 5; ++seat) {
         if(players[seat] == null) {
            System.out.println("INITPLAYER: " + seat);
            System.out.println("RECORD.SAVEDGAME: " + SettingStore.savedGame);
            if(SettingStore.savedGame) {
               if(SettingStore.savedSeats[seat]) {
                  players[seat] = new Player2();
                  System.out.println("PLAYER IS SAVED: " + players[seat].playerId);
                  int startX = leftX;
                  short startY = Player2.defaultStartY;
                  if(seat == 2) {
                     startY = 0;
                  } else if(seat == 3) {
                     startX = Layout.screenWidth;
                     startY = 0;
                  } else if(seat == 4) {
                     startX = Layout.screenWidth;
                  }

                  // If init fails, the seat is set to null and stays empty, skipping the bank
                  // assignment below.
                  if(!players[seat].selectPlayer(startX, startY)) {
                     players[seat] = null;
                     continue;
                  } else {
                     players[seat].currentX = 0;
                     players[seat].currentY = 0;
                  }

                  players[seat].bankroll = Layout.startingChips[0];
                  players[seat].handStartBank = players[seat].bankroll;
               }
            } else {
               System.out.println("THIS SHOULD PRINT OUT IF A NEW GAME");
               players[seat] = new Player2();
               int startX = leftX;
               short startY = Player2.defaultStartY;
               if(seat == 2) {
                  startY = 0;
               } else if(seat == 3) {
                  startX = Layout.screenWidth;
                  startY = 0;
               } else if(seat == 4) {
                  startX = Layout.screenWidth;
               }

               if(!players[seat].selectPlayer(startX, startY)) {
                  players[seat] = null;
                  continue;
               } else {
                  players[seat].currentX = 0;
                  players[seat].currentY = 0;
               }

               players[seat].bankroll = Layout.startingChips[0];
               players[seat].handStartBank = players[seat].bankroll;
            }
         }
      }

   }

   /**
    * Handles one key press. Key -7 suspends or leaves the game, except in state 6 with at least
    * four seats out, where it does nothing. Other keys depend on the state: face choice in state
    * 0, the menu and discards in state 4, and the move to the next hand in state 6.
    */
   protected static void handleKey(int key) {
      if(key == -7) {
         System.out.println("MY BANK: " + players[0].bankroll);
         System.out.println("GAME STATE: " + state);
         // A seat counts as out when it is empty or its bankroll is 0 or less.
         int playersOut = 0;

         for(int seat = 0; seat < 5; ++seat) {
            if(players[seat] == null || players[seat].bankroll <= 0) {
               ++playersOut;
            }
         }

         if(state != 8) {
            System.out.println("NUM OF PLAYERS OUT: " + playersOut);
            if(state == 6 && playersOut < 4) {
               CasinoMIDlet.suspendGame();
               return;
            }

            if(state == 6 && playersOut >= 4) {
               System.out.println("BLAH");
               return;
            }

            CasinoMIDlet.suspendGame();
            return;
         }

         // On game over the bankroll is stored in setting 253 before leaving, unless it is 0.
         if(players[0].bankroll != 0) {
            SettingStore.setAndLog((short)253, players[0].bankroll);
         }

         CasinoMIDlet.exitToEndScreen();
         return;
      }

      if(state == 0) {
         if(key == -3) {
            MidiPlayer.getInstance().playSound(3);
            // In state 0 the left and right keys cycle playerId through 7..26 and wrap at both
            // ends. The logged value is offset by 7, so it runs from 0 to 19.
            short value = (short)(players[0].playerId - 1);
            if(value < 7) {
               value = 26;
            }

            players[0].playerId = value;
         } else if(key == -4) {
            MidiPlayer.getInstance().playSound(1);
            short value = (short)(players[0].playerId + 1);
            if(value > 26) {
               value = 7;
            }

            players[0].playerId = value;
         } else if(key == -6) {
            setState((short)1);
            int faceId = players[0].playerId - 7;
            Player2.usedPlayerIds.addElement("" + faceId);
            initPlayers();
            MidiPlayer.getInstance().playSound(0);
         }
      } else if(state != 2) {
         if(state == 4) {
            if(menuOpen) {
               if(Selector.pendingIndex < 0 && !Selector.active) {
                  // Number keys 1 to 5 (codes 49 to 53) or the paired letter codes select that
                  // menu item number directly.
                  if(key == 49 || key == 114) {
                     Selector.selectIndex(1);
                  } else if(key == 50 || key == 116) {
                     Selector.selectIndex(2);
                  } else if(key == 51 || key == 121 || key == 122) {
                     Selector.selectIndex(3);
                  } else if(key == 52 || key == 102) {
                     Selector.selectIndex(4);
                  } else if(key == 53 || key == 103) {
                     Selector.selectIndex(5);
                  } else if(key == -2) {
                     if(Selector.getSelectedNumber() >= menuItems.length) {
                        Selector.setSelectedNumber(1);
                     } else {
                        Selector.setSelectedNumber(Selector.getSelectedNumber() + 1);
                     }
                  } else if(key == -1) {
                     if(Selector.getSelectedNumber() <= 1) {
                        Selector.setSelectedNumber(menuItems.length);
                     } else {
                        Selector.setSelectedNumber(Selector.getSelectedNumber() - 1);
                     }
                  } else if(key == -5) {
                     Selector.selectIndex(Selector.getSelectedNumber());
                     Selector.setSelectedNumber(1);
                  }
               }

               // Discard step: keys 1 to 5 toggle cards 0 to 4, and key 9 (code 57) or code 110
               // chooses the continue item.
               if(Selector.active) {
                  if(key == 49 || key == 114) {
                     players[0].toggleDiscard(0);
                  } else if(key == 50 || key == 116) {
                     players[0].toggleDiscard(1);
                  } else if(key == 51 || key == 121 || key == 122) {
                     players[0].toggleDiscard(2);
                  } else if(key == 52 || key == 102) {
                     players[0].toggleDiscard(3);
                  } else if(key == 53 || key == 103) {
                     players[0].toggleDiscard(4);
                  } else if(key == 57 || key == 110) {
                     Selector.selectIndex(1);
                  } else if(key == -2 || key == -4) {
                     // In the second phase, index 9 stands for the continue item and the card cursor
                     // ranges over 1..5. Moving past either end lands on 9, and moving from
                     // 9 wraps to the far end.
                     if(Selector.getSelectedNumber() == 9) {
                        TableRenderer.setCardCursor(1);
                        Selector.setSelectedNumber(0);
                     } else if(TableRenderer.getCardCursor() >= 5) {
                        TableRenderer.setCardCursor(0);
                        Selector.setSelectedNumber(9);
                     } else {
                        TableRenderer.setCardCursor(TableRenderer.getCardCursor() + 1);
                        Selector.setSelectedNumber(0);
                     }
                  } else if(key == -1 || key == -3) {
                     if(Selector.getSelectedNumber() == 9) {
                        TableRenderer.setCardCursor(5);
                        Selector.setSelectedNumber(0);
                     } else if(TableRenderer.getCardCursor() <= 1) {
                        TableRenderer.setCardCursor(0);
                        Selector.setSelectedNumber(9);
                     } else {
                        TableRenderer.setCardCursor(TableRenderer.getCardCursor() - 1);
                        Selector.setSelectedNumber(0);
                     }
                  } else if(key == -5) {
                     if(Selector.getSelectedNumber() == 9) {
                        Selector.selectIndex(1);
                        Selector.setSelectedNumber(1);
                     } else {
                        // Cursor positions 1..5 map to cards 0..4.
                        players[0].toggleDiscard(TableRenderer.getCardCursor() - 1);
                     }
                  }
               }
            }

            // A folded local player can end the hand at once with -6 or -5 through settleRound.
            if(players[0].folded && (key == -6 || key == -5)) {
               settleRound();
            }

            // Any key in state 4 shortens the current move back to 1 frame.
            actionDelay = 1;
         } else if(state == 6) {
            // Works only after every winner has been paid. Seats at or below betUnits[0] are
            // removed, so exactly the ante amount is not enough. A broke seat 0 ends the game,
            // while broke opponents get a queued notice and their seat is cleared; empty seats
            // also count as out.
            if((key == -6 || key == -5) && table.winners.size() <= 0) {
               int playersOut = 0;

               for(int seat = 0; seat < 5; ++seat) {
                  if(players[seat] != null) {
                     if(players[seat].bankroll <= Layout.betUnits[0]) {
                        if(seat == 0) {
                           setState((short)8);
                           CasinoMIDlet.exitToEndScreen();
                           return;
                        } else {
                           eliminatedPlayers.addElement(StringTable.format(64, new String[]{players[seat].playerName}));
                           players[seat] = null;
                           ++playersOut;
                        }
                     }

                     // Surviving players are snapped to their target position and have their
                     // outcome recorded.
                     if(players[seat] != null) {
                        players[seat].recordOutcome();
                        players[seat].currentX = players[seat].targetX;
                        players[seat].currentY = players[seat].targetY;
                     }
                  } else {
                     ++playersOut;
                  }
               }

               // With all four opponents out, the local player gets whatever is left in the pot
               // and the game ends; with fewer out, state 3 starts the next hand.
               if(playersOut == 4) {
                  players[0].addBankroll(PokerTable2.pot);
                  setState((short)8);
                  clearSavedGame();
                  CasinoMIDlet.exitToEndScreen();
               }

               if(playersOut < 4) {
                  setState((short)3);
               }
            }

            // Any key in state 6 makes the next state 3 build a new table and move the dealer on.
            gameStarted = false;
         }
      }

      // Also runs straight after the state-6 branch has switched to 8 in this same call, so
      // clearSavedGame and exitToEndScreen then run a second time.
      if(state == 8) {
         clearSavedGame();
         CasinoMIDlet.exitToEndScreen();
      }

   }

   /**
    * Marks that no game is saved, clears every seat flag, deletes settings 1 to 9 and writes the
    * store.
    */
   private static void clearSavedGame() {
      SettingStore.savedGame = false;

      for(int seat = 0; seat < 5; ++seat) {
         SettingStore.savedSeats[seat] = false;
      }

      SettingStore.removeSetting((short)1);
      SettingStore.removeSetting((short)2);
      SettingStore.removeSetting((short)3);
      SettingStore.removeSetting((short)4);
      SettingStore.removeSetting((short)5);
      SettingStore.removeSetting((short)6);
      SettingStore.removeSetting((short)7);
      SettingStore.removeSetting((short)8);
      SettingStore.removeSetting((short)9);
      SettingStore.save();
   }

}
