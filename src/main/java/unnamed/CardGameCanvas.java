package unnamed;

import com.nokia.mid.appl.casino.common.CasinoMIDlet;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas state machine: 3 runs the game, 0 and 1 wait for two key presses before moving to 2, 7
 * saves on -6 and 8 ignores it, and any -7 there or a key in 5 moves to 2.
 */
public final class CardGameCanvas extends FullCanvas implements CommandListener {
   public static CasinoMIDlet midlet;
   private static int state;
   private static boolean exitArmed = false;
   private int pressX;
   private int pressY;
   private boolean pressActive;

   /**
    * Layout and Renderer are built before setState(3), which calls Renderer.init and starts the
    * engine.
    */
   public CardGameCanvas(CasinoMIDlet owner) {
      midlet = owner;
      new Layout(this.getWidth(), this.getHeight());
      new Renderer();
      Renderer.graphics = null;
      this.setState(3);
   }

   public final void paint(Graphics g) {
      // Lights are set again on every paint, so the backlight stays on while the game is drawing.
      DeviceControl.setLights(0, 100);
      Renderer.graphics = g;
      switch(state) {
         case 0:
         default:
            break;
         case 1:
            if(Renderer.graphics == null) {
               Renderer.graphics = g;
            }

            Renderer.drawBackground();
            this.setState(2);
            break;
         case 3:
            try {
               // Any exception from a game tick is caught and moves the canvas to state 2 rather
               // than leaving it in state 3.
               GameEngine.update();
               // With no pointer held, the touch highlight is cleared on every frame.
               if(!this.pressActive) {
                  Selector.select(-1);
               }
            } catch (Exception e) {
               System.out.println("Fatal Error: Restarting application");
               System.out.println(e.getMessage());
               GameEngine.extraFlag = false;
               this.setState(2);
            }
      }
   }

   public final void commandAction(Command command, Displayable displayable) {
   }

   /**
    * State 4 releases the renderer and then enters state 3 without running the state-3 loading,
    * because that branch has already been passed.
    */
   private void setState(int newState) {
      if(newState == 3) {
         // Setting 65 holds the saved level; without it a fresh start begins at level 0.
         if(SettingStore.hasSetting((short)65)) {
            GameEngine.level = (short)SettingStore.getSetting((short)65);
         } else {
            GameEngine.level = 0;
         }

         Renderer.reset();
         new GameEngine(this, new Player3());
         // Setting 40 is written only by saveGame, so its presence means there is a saved table to
         // restore.
         if(SettingStore.hasSetting((short)40)) {
            Player3.initUsedList();
            GameEngine.dealerSeat = SettingStore.getSetting((short)40);
            GameEngine.retiredFaces = 0;

            int index;
            // Faces whose stored chip count is -999 are taken, so no new opponent gets them
            for(index = 7; index <= 26; ++index) {
               short faceId = (short)(index - 7);
               if(SettingStore.getSetting((short)(faceId + 41)) == -999) {
                  Player3.usedFaces.addElement("" + faceId);
                  ++GameEngine.retiredFaces;
               }
            }

            for(index = 0; index < 4; ++index) {
               short key;
               int value = SettingStore.getSetting(key = (short)(index + 61));
               System.out.println("Loading for position (" + key + " / " + index + "): " + value);
            }

            index = 0;

            while(true) {
               int faceId;
               if(index >= 4) {
                  break;
               }

               faceId = 0;
               // Settings 61..64 hold the saved face id for seats 1..4, or -1 for an empty seat,
               // which becomes null here.
               if((faceId = SettingStore.getSetting((short)(index + 61))) >= 0) {
                  int chips = SettingStore.getSetting((short)(faceId + 41));
                  System.out.println("creating player: " + faceId + " @" + index);
                  // Seat 0 is left untouched; only seats 1..4 are restored.
                  GameEngine.players[index + 1].setFace((short)faceId);
                  GameEngine.players[index + 1].chips = chips;
                  // handStartChips starts equal to chips, so a restored player resumes with the saved
                  // count on both fields.
                  GameEngine.players[index + 1].handStartChips = chips;
                  ++index;
               } else {
                  GameEngine.players[index + 1] = null;
                  ++index;
               }
            }
            GameEngine.removeBustedPlayers();
         }
      } else if(newState == 1) {
         exitArmed = false;
      } else if(newState != 5 && newState != 6) {
         if(newState == 2) {
            Renderer.reset();
         } else if(newState == 4) {
            Renderer.reset();
            newState = 3;
         }
      }

      state = newState;
   }

   /**
    * The saved table and credits are dropped, but the score in setting 253 is still written so it
    * survives.
    */
   public static void resetStorage() {
      SettingStore.removeSetting((short)61);
      SettingStore.removeSetting((short)62);
      SettingStore.removeSetting((short)63);
      SettingStore.removeSetting((short)64);
      SettingStore.removeSetting((short)40);
      SettingStore.removeSetting((short)65);
      SettingStore.setSetting((short)253, GameEngine.getChips());
      SettingStore.save();
   }

   public static void saveGame() {
      GameEngine.resetMessageTimer();
      SettingStore.setSetting((short)253, GameEngine.getChips());
      short dealerRow = GameEngine.players[0].faceImage;

      // Row 26 is included, as in the load loop, so settings 41 to 60 are all written.
      for(int row = 7; row <= 26; ++row) {
         boolean occupied = false;
         // A row that no seat occupies keeps -999 (taken) only if it was already in usedFaces;
         // otherwise it is stored as 0 chips.
         int chips = -999;

         for(int seat = 0; seat < 4; ++seat) {
            Player3 player = GameEngine.players[seat + 1];
            short key = (short)(seat + 61);
            if(player == null) {
               SettingStore.setSetting(key, -1);
            } else if(player.faceImage == row) {
               SettingStore.setSetting(key, row - 7);
               // In state 6 the live chips are saved; in other states handStartChips is saved instead.
               if(GameEngine.state == 6) {
                  chips = player.chips;
               } else {
                  chips = player.handStartChips;
               }

               System.out.println("Saving for position (" + key + " / " + seat + "): " + (row - 7));
               if(player.isDealer) {
                  dealerRow = player.faceImage;
               }

               occupied = true;
            }
         }

         if(!occupied && !Player3.usedFaces.contains("" + (row - 7))) {
            chips = 0;
         }

         SettingStore.setSetting((short)(row - 7 + 41), chips);
      }

      SettingStore.setSetting((short)40, dealerRow);
      SettingStore.setSetting((short)65, GameEngine.level);
      // This runs after the row loop so that seat 0's own row is always stored as taken (-999),
      // overriding anything the loop wrote.
      SettingStore.setSetting((short)(41 + (GameEngine.players[0].faceImage - 7)), -999);
      SettingStore.save();
   }

   public final void keyPressed(int key) {
      if(state == 3) {
         GameEngine.onKey(key);
      } else if(state == 0) {
         this.setState(1);
      } else if(state == 1) {
         if(exitArmed) {
            this.setState(2);
         } else {
            exitArmed = true;
         }
      } else if(state == 8) {
         if(key == -6) {
            ;
         } else if(key == -7) {
            this.setState(2);
         }
      } else if(state == 7) {
         if(key == -6) {
            saveGame();
            this.setState(2);
         } else if(key == -7) {
            this.setState(2);
         }
      } else if(state != 2 && state == 5) {
         this.setState(2);
      }

   }

   protected final void pointerDragged(int x, int y) {
      // A drag of more than 10 pixels on either axis cancels the tap, so the release will not
      // count as a press.
      if(Math.abs(this.pressX - x) > 10 || Math.abs(this.pressY - y) > 10) {
         this.pressActive = false;
      }

   }

   protected final void pointerPressed(int x, int y) {
      this.pressX = x;
      this.pressY = y;
      this.pressActive = true;
      Selector.select(getOptionRow(x, y) + 1);
   }

   protected final void pointerReleased(int x, int y) {
      Selector.select(-1);
      this.pressActive = false;
      // A release counts as a tap only within 10 pixels of the press point.
      if(Math.abs(this.pressX - x) <= 10 && Math.abs(this.pressY - y) <= 10) {
         if(Buttons.isRightZone(x, y)) {
            GameEngine.onKey(-7);
         } else if(Buttons.isLeftZone(x, y)) {
            GameEngine.onKey(-6);
         }

         int row;
         // A tap on a list row acts like pressing the digit key for that row
         if((row = getOptionRow(x, y)) != -1) {
            // 49 is the '1' key code, so row 0 maps to '1' and row 9 maps to ':'.
            GameEngine.onKey(row + 49);
         }

      }
   }

   private static int getOptionRow(int x, int y) {
      // Only in state 4 are rows 30 pixels high, starting at y=144 and between x 95 and 230. Edges
      // are inclusive, so y=174 falls in row 0.
      if(GameEngine.state == 4 && x >= 95 && x <= 230) {
         for(int row = 0; row < 10; ++row) {
            int top = 144 + row * 30;
            int bottom = 144 + (row + 1) * 30;
            if(y >= top && y <= bottom) {
               return row;
            }
         }
      }

      return -1;
   }
}
