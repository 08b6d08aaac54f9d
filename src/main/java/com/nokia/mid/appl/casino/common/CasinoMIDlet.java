/*
 * Runs the casino MIDlet: one shared Display, the current full-screen canvas, a java.util.Timer
 * and the GameTask that drives it, all held in static fields. startApp first opens the "hrcasino"
 * record store; if it is full it shows an error alert whose dismissal exits. Otherwise the first
 * start builds a Buttons canvas and schedules its task. A screen change calls one of the create
 * methods and then scheduleGameTask, which shows the new canvas and runs its task at the
 * Period-Speed-ms period. Pausing, destroying and exiting all save through pauseCurrentCanvas,
 * which picks a save method by canvas type.
 */
package com.nokia.mid.appl.casino.common;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.StringTable;
import unnamed.GameCanvas;
import unnamed.CardGameCanvas;
import unnamed.MenuCanvas;
import unnamed.GameCanvas2;
import unnamed.GameTask;
import unnamed.Buttons;
import unnamed.Layout;
import unnamed.EndScreen;
import unnamed.SettingStore;
import unnamed.GameCanvas3;

public class CasinoMIDlet extends MIDlet implements CommandListener
{
    
    private static Display    display;
    private static FullCanvas currentCanvas;
    private static Timer      gameTimer;
    private static GameTask   gameTask;
    public static EndScreen  endScreen;
    /**
     * Static, so a second startApp after pauseApp does not rebuild the canvas or start another
     * timer.
     */
    private static boolean started = false;
    
    public final boolean moreGamesEnabled;
    public final String moreGamesUrl;
    
    public CasinoMIDlet()
    {
        System.out.println("There is error inside the code because something was moved.  ");
        new SettingStore();
        display = Display.getDisplay(this);
        // The application properties must define Vertical-Text-Offset as an integer, or
        // Integer.parseInt throws and the MIDlet cannot be built.
        Layout.verticalTextOffset = Integer.parseInt(getAppProperty("Vertical-Text-Offset"));
        // "on" in any letter case enables the extra games entry; a missing property gives null,
        // which equalsIgnoreCase treats as not equal.
        if ("on".equalsIgnoreCase(getAppProperty("more_games_status")))
        {
          moreGamesEnabled = true;
        }
        else
        {
          moreGamesEnabled = false;
        }
        moreGamesUrl = getAppProperty("more_games_url");
    }
    
    protected void startApp()
    {
        // Checked on every startApp, before the started test, so a full store blocks play even on
        // resume.
        if (hasStorageError())
        {
            Alert alert = new Alert(StringTable.get(87), StringTable.get(7), null, AlertType.ERROR);
            alert.setCommandListener(this);
            display.setCurrent(alert);
            return;
        }
        if (!started)
        {
            try
            {
                currentCanvas = new Buttons(this, (byte) 0);
                gameTimer = new Timer();
                gameTask  = new GameTask(currentCanvas);
            }
            catch (Exception exception){}
            // Runs even if canvas creation threw; scheduleGameTask then schedules nothing, because
            // it skips a null canvas.
            scheduleGameTask();
            started = true;
        }
       
    }

    /**
     * Each create method replaces the canvas, the timer and the task together, cancelling the old
     * timer, so a later scheduleGameTask drives the new canvas with a fresh timer.
     */
    public final void createGameCanvas()
    {
         try
         {
            currentCanvas = new GameCanvas(this);
            if (gameTimer != null) gameTimer.cancel();
            gameTimer = new Timer();
            gameTask  = new GameTask(currentCanvas);
        } 
         catch (Exception exception){}
    }
    public final void createCardGameCanvas()
    {
         try
         {
            currentCanvas = new CardGameCanvas(this);
            if (gameTimer != null) gameTimer.cancel();
            gameTimer = new Timer();
            gameTask  = new GameTask(currentCanvas);
        } 
         catch (Exception exception){}
    }
    public final void createGameCanvas3()
    {
      
            currentCanvas = new GameCanvas3(this);
            if (gameTimer != null) gameTimer.cancel();
            gameTimer = new Timer();
            gameTask  = new GameTask(currentCanvas);
    }
    public final void createGameCanvas2()
    {
         try
         {
            currentCanvas = new GameCanvas2(this);
            if (gameTimer != null) gameTimer.cancel();
            gameTimer = new Timer();
            gameTask  = new GameTask(currentCanvas);
        } 
         catch (Exception exception){}
    }
    public final void createButtonsCanvas()
    {
         try
         {
            currentCanvas = new Buttons(this);
            if (gameTimer != null) gameTimer.cancel();
            gameTimer = new Timer();
            gameTask  = new GameTask(currentCanvas);
        } 
         catch (Exception e)
         {
        	 e.printStackTrace();
         }
    }
    public final void createMenuCanvas()
    {
      
            currentCanvas = new MenuCanvas(this);
     
            if (gameTimer != null) gameTimer.cancel();
            gameTimer = new Timer();
            gameTask  = new GameTask(currentCanvas);
    }

    
    public final void scheduleGameTask()
    {
        String gameSpeed = getAppProperty("Period-Speed-ms");
        System.out.println("This is the current number " + gameSpeed);
        // The period is in milliseconds; for example "50" runs the task twenty times a second.
        int period = Integer.parseInt(gameSpeed);
        if (currentCanvas != null)
        {
           display.setCurrent(currentCanvas);
           // The first run is immediate (delay 0). A TimerTask can be scheduled only once, so each
           // new canvas needs the fresh task built by a create method.
           gameTimer.schedule(gameTask, 0, period);
        }
    }

    
    /**
     * The timer is cancelled before the references are dropped, so no old task keeps running.
     */
    public final void showEndScreen()
    {
        currentCanvas = null;
        gameTask      = null;
        if (gameTimer != null) gameTimer.cancel();
        gameTimer     = null;
        endScreen     = new EndScreen(this);
    }
    
    public static void suspendGame()
    {
        // Needs showEndScreen to have run first, or endScreen is still null.
        gameTask.paused = true;
        endScreen.showQuitConfirm();
        endScreen.showCurrent();
    }
    
    public final void resumeGame()
    {
    	System.out.println("I'm called after resuming the game.  " + currentCanvas);
    	try
    	{
	        gameTask.paused = false;
	        scheduleGameTask();
        }
    	catch (Exception e) {
		}
    }

    
    public static void exitToEndScreen()
    {
        currentCanvas = null;
        gameTask      = null;
        if (gameTimer != null) gameTimer.cancel();
        gameTimer     = null;
        // Unlike showEndScreen this reuses the existing EndScreen instead of building one.
        endScreen.showCurrent();
    }

    
    public static void showScreen(Displayable screen)
    {
        display.setCurrent(screen);
    }

    
    protected void pauseApp()
    {
    	System.out.println("pauseApp called");
        pauseCurrentCanvas();
    }
   
    
    public static void pauseCurrentCanvas()
    {
        if (currentCanvas == null)
        {
            return;
        }
        // The first matching type decides which save runs; a canvas of none of these types saves
        // nothing.
        if (currentCanvas instanceof MenuCanvas)
        {
            MenuCanvas menuCanvas = (MenuCanvas)currentCanvas;
            menuCanvas.saveScore();
        }
        else if (currentCanvas instanceof GameCanvas3)
        {
            GameCanvas3 gameCanvas = (GameCanvas3)currentCanvas;
            gameCanvas.saveGame();
        }
        else if (currentCanvas instanceof CardGameCanvas)
        {
            CardGameCanvas cardCanvas = (CardGameCanvas)currentCanvas;
            cardCanvas.saveGame();
        }
        else if (currentCanvas instanceof GameCanvas)
        {
            GameCanvas gameCanvas = (GameCanvas)currentCanvas;
            gameCanvas.saveGame();
        }
        else if (currentCanvas instanceof GameCanvas2)
        {
            GameCanvas2 gameCanvas2 = (GameCanvas2)currentCanvas;
            gameCanvas2.saveMoney();
        }
    }
    
        
    protected void destroyApp(boolean unconditional)
    {
        pauseCurrentCanvas();
    }

    
    public final void exitMidlet()
    {
        // notifyDestroyed does not call destroyApp itself, so it is called first to save the
        // current canvas.
        destroyApp(true);
        notifyDestroyed();
    }

    public void commandAction(Command command, Displayable displayable)
    {
        /*
         * Only the storage error alert reports to this listener.
         */
        if (!(displayable instanceof Alert))
        {
            return;
        }
        
        /*
         * we got here, so the Alert was dismissed.
         */
        if (command == Alert.DISMISS_COMMAND)
        {
            exitMidlet();
        }
    }
    
    /**
     * Tests the current state of the record store.
     * Returns true when the record store is full, so the
     * game cannot save its data.
     */
    private static boolean hasStorageError()
    {
        RecordStore rs = null;
        try
        {
            // Opened with createIfNecessary false, so a first run with no store ends in
            // RecordStoreNotFoundException and counts as no error; only RecordStoreFullException
            // returns true.
            rs = RecordStore.openRecordStore("hrcasino", false);
            rs.closeRecordStore();
        } catch (RecordStoreFullException e)
        {
            try
            {
              if (rs != null)
              {
                rs.closeRecordStore();
              }
              return true;
            }
            catch (RecordStoreNotOpenException nope){return true;}
            catch (RecordStoreException re){return true;}
        } catch (RecordStoreNotFoundException e)
        {
            return false;
        } catch (RecordStoreException e)
        {
            return false;
        }
        
        return false;
    }      
    
}
