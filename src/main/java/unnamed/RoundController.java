/*
 * Runs one video poker round as a static state machine. update advances the current state each
 * call, paintFrame draws the table, hand and credits, and handleKey changes state on input. State
 * 1 is a timed intro, 2 takes the bet, 3 reveals the cards, waits for holds and draws
 * replacements, 5 shows the result, and 4 is game over. The constructor resets all counters and
 * creates the table, status bar, wallet and hand, so it must run before update, paintFrame or
 * handleKey.
 */
package unnamed;

final class RoundController {
   private static boolean betScreenReady = false;
   private static boolean paused = false;
   public static int gameState = 1;
   /**
    * tickCount rises once per paintFrame, while stepCounter is the step within the current state;
    * each state resets stepCounter to 0 when it hands over to the next one.
    */
   private static int tickCount = 0;
   private static int stepCounter = 0;
   private static MenuCanvas canvas;
   private static PokerTable table;
   private static StatusBar hud;
   static Wallet wallet;
   private static Hand hand;

   public RoundController(MenuCanvas menu) {
      paused = false;
      tickCount = 0;
      stepCounter = 0;
      gameState = 1;
      betScreenReady = false;
      canvas = menu;
      table = new PokerTable();
      hud = new StatusBar();
      wallet = new Wallet();
      hand = new Hand();
   }

   public static void update() {
      PokerTable.tickSlots();
      if(gameState == 1) {
         // The intro runs off tickCount, which paintFrame increments on every frame.
         if(stepCounter == 0 && tickCount == 1) {
            MidiPlayer.getInstance().playSound(0);
         }

         if(stepCounter == 0 && tickCount >= 4) {
            ++stepCounter;

            for(int slot = 0; slot < 9; ++slot) {
               PokerTable.setSlot(slot, 50, slot + 2);
            }
         }

         if(stepCounter == 1 && tickCount >= 16) {
            ++stepCounter;

            for(int slot = 0; slot < 9; ++slot) {
               PokerTable.setSlot(slot, 40, slot);
            }
         }

         // With stepCounter at 2 the intro ends on the first painted frame after 29 and moves to
         // betting.
         if(stepCounter == 2 && tickCount > 29) {
            gameState = 2;
            stepCounter = 0;
         }
      } else if(gameState == 2) {
         // betScreenReady makes this setup run once per bet screen: the new deal, cleared slots
         // and message 75. Clearing it again, as a bet that wraps to 0 does, redeals on the next
         // update.
         if(!betScreenReady) {
            hand.redeal();
            PokerTable.clearAllSlots();
            PokerTable.clearHolds();
            betScreenReady = true;
            StatusBar.messageId = 75;
            PokerTable.setSlot(7, 30, 4);
            PokerTable.setSlot(8, 30, 0);
            PokerTable.setSlot(0, 10, 0);
         }
      } else if(gameState == 3) {
         // Step 0 prepares the slots. Steps 1 to 5 each reveal one more card, so at step 6 all
         // five are shown.
         if(stepCounter == 0) {
            ++stepCounter;

            for(int slot = 1; slot < 6; ++slot) {
               PokerTable.setSlot(slot, 30, slot);
            }

            PokerTable.setSlot(0, 20, 0);
            PokerTable.setSlot(6, 10, 0);
            StatusBar.messageId = 100;
         } else if(stepCounter < 6) {
            if(stepCounter == 1) {
               MidiPlayer.getInstance().playSound(3);
            }

            ++stepCounter;
            ++Hand.shownCards;
         } else if(stepCounter < 12 && stepCounter > 6) {
            // Draw replacements for cards that are not held
            if(!PokerTable.isHeld(stepCounter - 6)) {
               // Hold slots are numbered 1 to 5 and cards 0 to 4. For example, step 7 checks hold
               // 1 and may replace card 0, and step 11 checks hold 5 and card 4.
               hand.replaceCard(stepCounter - 7);
            }

            ++stepCounter;
         } else if(stepCounter == 12) {
            PokerTable.releaseHolds();
            PokerTable.clearSlot(6);
            gameState = 5;
            PokerTable.setSlot(0, 20, 0);
            stepCounter = 0;
            StatusBar.messageId = 0;
            // payout has already moved the bet and the winnings into the wallet; the returned
            // amount is only shown.
            StatusBar.score = wallet.payout(hand.evaluate());
         }
      } else if(gameState == 5) {
         ++stepCounter;
         // A hand scored 0 skips the message at step 8 and goes to 16. Otherwise the messages
         // cycle every 24 updates: the hand code, then -3241, then 165.
         if(stepCounter == 8 && hand.evaluate() == 0) {
            stepCounter = 16;
         }

         if(stepCounter == 8) {
            System.out.println("HAND VALUE: " + hand.evaluate());
            StatusBar.messageId = hand.evaluate();
         } else if(stepCounter == 16) {
            StatusBar.messageId = -3241;
         } else if(stepCounter == 24) {
            StatusBar.messageId = 165;
            stepCounter = 0;
         }
      } else if(gameState == 4) {
         ++stepCounter;
         if(stepCounter == 8) {
            StatusBar.messageId = 112;
         } else if(stepCounter == 16) {
            StatusBar.messageId = 165;
            stepCounter = 0;
         }
      }

   }

   public static int getCredits() {
      return wallet.credits;
   }

   public static void paintFrame() {
      ++tickCount;
      ScreenRenderer.drawImage(0, 0, 0);
      PokerTable.paintSlots();
      StatusBar.drawStatus();
      wallet.showCredits();
      hand.renderHand();
   }

   /**
    * Key codes are character codes. '1' to '5' (49 to 53), 'r', 't', 'y' or 'z', 'f' and 'g'
    * toggle holds. '7' or 'v' raises the bet by one, '8' or 'b' sets the maximum bet, and '9' or
    * 'n' confirms.
    */
   public static void handleKey(int key) {
      System.out.println("gamestate:" + gameState);
      if(gameState == 2) {
         switch(key) {
         case 55:
         case 56:
         case 98:
         case 118:
            MidiPlayer.getInstance().playSound(1);
            PokerTable.clearSlot(0);
            PokerTable.setSlot(6, 10, 0);
            PokerTable.startFlash();
            if(key != 55 && key != 118) {
               wallet.maxBet();
            } else {
               wallet.increaseBet();
            }

            // increaseBet wraps to 0 after its limit, which returns to a fresh bet screen.
            if(wallet.bet == 0) {
               betScreenReady = false;
            }
            break;
         case 57:
         case 110:
            // With no bet placed the deal does not start.
            if(wallet.bet != 0) {
               PokerTable.clearAllSlots();
               StatusBar.messageId = 0;
               gameState = 3;
               stepCounter = 0;
            }
         }
      } else if(gameState == 3) {
         switch(key) {
         case 49:
         case 114:
            PokerTable.toggleHold(1);
            break;
         case 50:
         case 116:
            PokerTable.toggleHold(2);
            break;
         case 51:
         case 121:
         case 122:
            PokerTable.toggleHold(3);
            break;
         case 52:
         case 102:
            PokerTable.toggleHold(4);
            break;
         case 53:
         case 103:
            PokerTable.toggleHold(5);
         }

         if(key == 57 || key == 110) {
            // This advances only while the round waits at step 6 with all cards shown, so a press
            // during the reveal or the draw does nothing.
            if(Hand.shownCards == 5 && stepCounter == 6) {
               ++stepCounter;
            }
         }
      } else if(gameState == 5) {
         // Any key leaves the result. With no credits left, the round goes to game over: the cards
         // are hidden and all nine slots are set.
         if(wallet.credits == 0) {
            Hand.shownCards = 0;
            stepCounter = 0;
            gameState = 4;

            for(int slot = 0; slot < 9; ++slot) {
               PokerTable.setSlot(slot, 20, slot % 3);
            }
         } else {
            gameState = 2;
            betScreenReady = false;
         }
      } else if(gameState == 4) {
         // Clears settings 10 to 20 and 31 to 34, then stores the remaining credits in setting
         // 253, which Wallet reads as its starting balance. The return skips the -7 check below.
         SettingStore.removeSetting((short)31);
         SettingStore.removeSetting((short)32);
         SettingStore.removeSetting((short)33);
         SettingStore.removeSetting((short)34);
         SettingStore.removeSetting((short)10);

         for(short settingKey = 11; settingKey < 21; ++settingKey) {
            SettingStore.removeSetting(settingKey);
         }

         SettingStore.setSetting((short)253, wallet.credits);
         SettingStore.save();
         MenuCanvas.returnToMenu();
         return;
      }

      // -7 opens the quit confirmation every time.
      if(key == -7) {
         MenuCanvas.exitGame();
      }
   }
}
