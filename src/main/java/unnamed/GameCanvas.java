/*
 * Sets up and runs the card table screen: the constructor restores a saved table (computer
 * players, bank rolls and dealer) from SettingStore before handing play to CasinoGame. Saved games
 * use setting keys 1 to 4 for the four computer players' face ids, 5 to 8 for their bank rolls, 9
 * for the dealer seat and 253 for the human's bank roll; saveGame writes them and stopGame clears
 * 1 to 9. Key presses reach CasinoGame only once gameState is GAME_LOOP, and each paint advances
 * the game through CasinoGame.update. Taps are mapped to table slots and sent on as number or soft
 * key codes.
 */
package unnamed;

import com.nokia.mid.appl.casino.common.CasinoMIDlet;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements CommandListener
{

    
    /**
     * Static, so the static save methods and the paint error path reach the MIDlet that built the
     * latest table.
     */
    public static CasinoMIDlet midlet;
    
    
    public GameCanvas(CasinoMIDlet gameMidlet)
    {
        midlet = gameMidlet;
        
        new Layout(getWidth(), getHeight());
        
        new TableRenderer();
        // Stays null until the first paint hands in a Graphics.
        TableRenderer.graphics = null;
                
        runGameLoop(SET_TABLE_STATE);
    }
    
    private void runGameLoop(int gameState)
    {
    // Entered with SET_TABLE_STATE: that case loads the table, the state is stored, and the loop
    // goes round once more with GAME_LOOP, which matches no case, is stored, and returns. The
    // static gameState therefore ends as GAME_LOOP.
    for (;;){
            switch (gameState)
            {
              case SET_TABLE_STATE:
              {
                // Key 9 is the dealer seat written by saveGame, so its presence marks a saved
                // game.
                boolean recordExists = SettingStore.hasSetting((short) 9);  
                    
                System.out.println("loadGame()");
                // no record store file
                if (!recordExists)
                {
                    System.out.println("no record, sukkah");
                    SettingStore.savedGame = false;
                    for(int i = 0; i < 5; i++)
                    {
                        SettingStore.savedSeats[i] = false;
                    }
                }
                
                TableRenderer.reset();
                
                CasinoGame.savedValue = 0;
                
                Player2 human = new Player2();
                new CasinoGame(this, human);
               
                // load game players here
                if (recordExists)
                {
                    // Clears the used id list before setPlayer adds each restored face, so it
                    // holds only the faces loaded here.
                    Player2.initPlayerIds();
                    CasinoGame.dealer = SettingStore.getSetting((short) 9);
                    
                    // slots 1 to 4 hold the computer players
                    CasinoGame.spare     = 0;
                    for (int i = 0; i < 4; i++)
                    {
                        short keyFaceId = (short)(i + 1);
                        short keyBankId = (short)(i + 5);
                        short savedPlayerId = (short)SettingStore.getSetting(keyFaceId);
                        int savedBank = SettingStore.getSetting(keyBankId);
                        Player2 cpuPlayer = CasinoGame.players[1 + i];
                        System.out.println("Load Game face_id(" + keyFaceId + "): " + savedPlayerId + " bank_id(" + keyBankId + "): " + savedBank);
                        // saveGame writes -1 to both keys for an empty seat, so those seats come
                        // back as null.
                        if (savedPlayerId > 0 && savedBank > 0)
                        {
                            System.out.println("PLAYER ID INSIDE INIT IF: " + savedPlayerId + " BANK: " + savedBank);
                            // setPlayer stores faceId + 7 as playerId, so subtracting 7 undoes it:
                            // a saved id of 10 gives setPlayer(3), and playerId is 10 again.
                            cpuPlayer.setPlayer((short)(savedPlayerId-7));
                            cpuPlayer.bankroll = savedBank;
                            cpuPlayer.handStartBank = savedBank; 
                        }
                        else{
                            System.out.println("PLAYER ID INSIDE INIT ELSE: " + savedPlayerId);
                            CasinoGame.players[i+1] = null;
                        }
                        
                        System.out.println("whatever!: " + i);
                    }
                    System.out.println("whatever: " + Player2.usedPlayerIds.size());
                    for (int i = 0; i < 5; i++)
                    {
                        System.out.println(
                            "LEE'S CHECK: " + CasinoGame.players[i]);
                    }
                }
                break;
              }
              case DRAW_TABLE_STATE:
              {
                gameState = GAME_LOOP;
                break;
              }
            }
            GameCanvas.gameState = gameState;
            if (gameState != SET_TABLE_STATE)
            {
              return;
            }
            gameState = GAME_LOOP;
    }
    }

    
    public final void commandAction(Command c, Displayable d)
    {
        // Do nothing
    }

    
    /**
     * Keys pressed while the constructor is still loading the table are ignored.
     */
    public final void keyPressed(int keyCode)
    {
        if (gameState == GAME_LOOP)
        {
            CasinoGame.handleKey(keyCode);
        }
    }

    
    public final void paint(Graphics graphics)
    {        
        // Sets light 0 to level 100 on each paint.
        DeviceControl.setLights(0, 100);
        
        TableRenderer.graphics = graphics;
        if (gameState == GAME_LOOP)
        {
            try
            {
                CasinoGame.update();
                if(!pointerHeld) {                    
                    // The slot highlight set by pointerPressed stays only while the pointer is
                    // held.
                    Selector.select(-1);
                }
             }
            
             catch (Exception e)
             {
               System.out.println("Fatal Error: Restarting application");
               System.out.println(e.getMessage());
               e.printStackTrace();
               CasinoGame.redrawPending = false;
               // exitToEndScreen clears the canvas, task and timer, so the scheduleGameTask after
               // it only reads the period and schedules nothing.
               midlet.exitToEndScreen();
               midlet.scheduleGameTask();
             }  	    
        }
    }

    
    /**
     * Saves the bank rolls and the computer players to the record store.
     */
    public static void saveGame()
    {
        SettingStore.setSetting((short) 253, CasinoGame.players[0].bankroll); 
        int     dealerId = 0;
        // Seat i + 1 of the players array maps to face key i + 1 and bank key i + 5.
        for (short i = 0 ; i < 4; i++)
        {
        	Player2 cpuPlayer = CasinoGame.players[i+1];
        
            short keyFaceId = (short)(i + 1);
            short keyBankId = (short)(i + 5);
            System.out.println("SAVING PLAYER FACE ID: " + keyFaceId);
            if (cpuPlayer == null)
            {
             System.out.println("SAVING " + keyFaceId + "AS -1");
                SettingStore.setSetting(keyFaceId, -1);
                SettingStore.setSetting(keyBankId, -1);
                System.out.println("yee ha");
            }
            else
            {
                System.out.println("SAVING " + keyFaceId + "AS " + "blah");
                SettingStore.setSetting(keyFaceId, cpuPlayer.playerId);
                // Outside state 6, handStartBank is saved as the bank roll.
                if (CasinoGame.state == 6)
                {
                    SettingStore.setSetting(keyBankId, cpuPlayer.bankroll);
                }else{
                    SettingStore.setSetting(keyBankId, cpuPlayer.handStartBank);
                }
                
                // savedSeats has five entries, indexed by keys 1 to 4.
                SettingStore.savedSeats[keyFaceId] = true;
                if (cpuPlayer.isDealer)
                {
                    // Stores the seat number 1 to 4; 0 remains when no computer player is the
                    // dealer.
                    dealerId = i + 1;
                }
            }
           
            System.out.println("dana rules");
        }
        // store the dealer id
        SettingStore.setSetting((short) 9, dealerId);
        // write the settings out
        SettingStore.save();
        SettingStore.savedGame = true;
    }
    
    /**
     * Clears the saved game (keys 1 to 9) and stores the human's bank roll.
     */
    public static void stopGame()
    {
        SettingStore.savedGame = false;
        for (int i = 0; i < SettingStore.savedSeats.length; i++)
        {
            SettingStore.savedSeats[i] = false;
        }
        for (short i = 1; i <= 9; i++)
        {
            SettingStore.removeSetting(i);
        }
        SettingStore.setSetting((short) 253, CasinoGame.players[0].bankroll);
        SettingStore.save();
    }
    
    private static final int SET_TABLE_STATE = 8;
    private static final int DRAW_TABLE_STATE = 4;
    private static final int GAME_LOOP        = 3;

    /**
     * Static and shared by every instance: keyPressed and paint test it against GAME_LOOP.
     */
    private static int gameState;
    private int pressX, pressY;
    /**
     * True from a press until release or until a drag of more than 10 pixels.
     */
    private boolean pointerHeld;
    
    protected final void pointerDragged(final int atX, final int atY) {
     
      // More than 10 pixels on either axis counts as a drag: a press at (50, 50) dragged to (61,
      // 50) moves 11 pixels and cancels the hold.
      if((Math.abs(pressX - atX) > 10) || (Math.abs(pressY - atY) > 10))
        pointerHeld = false;      
    }
    
    protected final void pointerPressed(final int atX, final int atY) {
      pressX = atX;
      pressY = atY;
      pointerHeld = true;
     
      // A miss gives slotAt -1, so 0 is passed; slot 0 passes 1.
      Selector.select(slotAt(atX, atY) + 1);
    }
    
    protected final void pointerReleased(final int atX, final int atY) {
      Selector.select(-1);
      
      pointerHeld = false;
      // A release more than 10 pixels from the press is taken as a drag and sends no key.
      if((Math.abs(pressX - atX) > 10) || (Math.abs(pressY - atY) > 10)) {
        return;
      }
      // the soft key buttons work in any state
      if(Buttons.isRightZone(atX, atY))
               {
                   // -7 and -6 are the right and left soft key codes of the Nokia FullCanvas.
                   CasinoGame.handleKey(-7);
               }
               else if(Buttons.isLeftZone(atX, atY))
               {
                 CasinoGame.handleKey(-6);
               }
      
      int slot = -1;
            
      // A tap inside a soft key zone still goes on to this check, so it can also send a number key
      // when a slot covers that point.
      if((slot = slotAt(atX, atY)) != -1) {
        // Slot 0 becomes 49, KEY_NUM1, and slot 8 becomes 57, KEY_NUM9.
        int key = slot + 49;
        CasinoGame.handleKey(key); 
      }    
    }
    
    /*
     * Given a coordinate (click/tap) figure out which slot it corresponds to.
     * While a redeal is pending the five cards are slots 0-4 and the area
     * below them is slot 8; otherwise rows of 30 pixels from y 156 are slots 0-9.
     */
    private int slotAt(final int atX, final int atY) {
      // Slots exist only in state 4; every other state gives -1.
      if(CasinoGame.state == 4) {
        if(CasinoGame.players[0].redealPending == 1)
        {  
          for(int i = 0; i < 5; i++)
          {
             // Card i spans x from 36 + 29i up to but not including 60 + 29i: x = 70 falls in 65
             // to 88, so card 1.
             if((atX >= 36 + i*29) && 
                (atX <  60 + i*29) &&
                (atY >= 59) && (atY <= 112)) 
             {
                return i;
             }
          }     
          // The band leaves 52 pixels on each side: on a 176-pixel-wide screen x runs from 52 to
          // 123.
          if(atX >= 52 && atX <= getWidth() - 53) {
            if(atY >= 156 && atY <= 186) 
              return 8;
          }
        }
        else {
          if(atX >= 52 && atX <= getWidth() - 53) {
            for(int i = 0; i < 10; i++)
            {
               // Both ends are inclusive, so a shared edge goes to the upper row: y = 186 gives
               // slot 0, and y = 200 gives slot 1.
               if((atY >= 156 + i*30) && 
                  (atY <= 156 + (i+1)*30)) 
               {
                  return i;
               }
            }
          }
        }
      }
      
      return -1;
    }
    
    
}
