/*
 * Routes input for a full-screen canvas to Input while state is 3, the only state the constructor
 * sets. A press highlights the row under the pointer through Selector, and a drag of more than 10
 * px cancels the tap. A release near the start point sends key codes to Input.handleKey. Each
 * paint calls Input.update and clears the selection unless a tap is in progress.
 */
package unnamed;

import com.nokia.mid.appl.casino.common.CasinoMIDlet;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas2 extends FullCanvas implements CommandListener {
  /**
   * Static, so each new canvas replaces the MIDlet that paint's recovery path uses.
   */
  public static CasinoMIDlet midlet;
  private static int state;
  private int startY;
  private int startX;
  private boolean tapping;

  public GameCanvas2(CasinoMIDlet newMidlet) {
    midlet = newMidlet;
    new Layout(getWidth(), getHeight());
    new ScreenHolder();
    ScreenHolder.graphics = null;
    new Input();
    state = 3;
  }

  public final void commandAction(Command command, Displayable displayable) {
  }

  protected final void keyPressed(int keyCode) {
    if (state == 3) {
      Input.handleKey(keyCode);
      return;
    }
  }

  protected final void paint(Graphics g) {
    DeviceControl.setLights(0, 100);
    ScreenHolder.graphics = g;
    if (state == 3)
      try {
        Input.update();
        if (!this.tapping) {
          Selector.select(-1);
        }

        return;
      } catch (Exception e) {
        System.out.println("Fatal Error: Restarting application");
        System.out.println(e.getMessage());
        e.printStackTrace();
        CasinoMIDlet.exitToEndScreen();
        midlet.scheduleGameTask();
        return;
      }
  }

  protected final void pointerDragged(int x, int y) {
    // Only a move of more than 10 px on either axis ends the tap, so a move of exactly 10 px still
    // counts, as in pointerReleased.
    if (Math.abs(this.startX - x) > 10 || Math.abs(this.startY - y) > 10)
      this.tapping = false;
  }

  protected final void pointerPressed(int x, int y) {
    this.startX = x;
    this.startY = y;
    this.tapping = true;
    // cellAt gives -1 off the grid, so this selects 0 for a miss and 1 to 10 for rows 0 to 9.
    Selector.select(cellAt(x, y) + 1);
  }

  protected final void pointerReleased(int x, int y) {
    Selector.select(-1);
    this.tapping = false;
    if (Math.abs(this.startX - x) <= 10 && Math.abs(this.startY - y) <= 10) {
      if (Buttons.isRightZone(x, y)) {
        Input.handleKey(-7);
      }
      int cellIndex = cellAt(x, y);
      // 49 is the key code of '1', so row 0 sends 49 and row 2 sends 51. A release in the right
      // zone that is also on a row sends both codes, -7 first.
      if (cellIndex != -1)
        Input.handleKey(cellIndex + 49);
    }
  }

  /**
   * Rows are 30 px tall starting at y 125, within x 80 to width minus 15. A shared edge goes to
   * the upper row, so y 155 gives 0 and y 170 gives 1.
   */
  private int cellAt(int x, int y) {
    if ((x >= 80) && (x <= getWidth() - 15)) {
      for (int i = 0; i < 10; i++) {
        if ((y >= 125 + i * 30)
            && (y <= 125 + (i + 1) * 30))
          return i;
      }
    }
    return -1;
  }

  public static void saveMoney() {
    SettingStore.setSetting((short) 253, Input.playerHand.money);
    SettingStore.save();
  }
}
