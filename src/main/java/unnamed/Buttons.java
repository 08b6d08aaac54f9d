/*
 * Full-screen canvas run as a small state machine by paint and input. The first constructor starts
 * at state 0, which paint turns into a timed splash (state 1) that ends by calling the midlet's
 * showEndScreen as state 2. The second constructor starts at state 3, a profile panel showing the
 * face and balance read from settings 254 and 253, whose keys and touch zones call the end
 * screen's showScreen. Both constructors create ScreenHolder and Layout first, since paint draws
 * through ScreenHolder's shared graphics and images.
 */
package unnamed;

import com.nokia.mid.appl.casino.common.CasinoMIDlet;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Buttons extends FullCanvas implements CommandListener {
  private static CasinoMIDlet midlet;
  private int state = 0;
  private int frameCount = 0;
  private int pointerX;
  private int pointerY;

  /**
   * Layout is built twice, so the shared screen size ends up 240 by 320 whatever the canvas
   * reports.
   */
  public Buttons(CasinoMIDlet midlet, byte variant) {
    Buttons.midlet = midlet;
    new ScreenHolder();
    new Layout(this.getWidth(), this.getHeight());
    new Layout(240, 320);
    this.setState(0);
  }

  public Buttons(CasinoMIDlet midlet) {
    Buttons.midlet = midlet;
    new ScreenHolder();
    new Layout(this.getWidth(), this.getHeight());
    this.setState(3);
  }

  public final void paint(Graphics g) {
    try {
      ScreenHolder.graphics = g;
      if (this.state == 0) {
        System.out.println("LOADING ");
        // Falls straight into the state 1 block in this same paint, so the splash shows on the
        // first frame.
        this.setState(1);
      }

      if (this.state == 1) {
        // Post-increment: counts 0 to 20 pass, so the switch happens on the 22nd splash frame, and
        // that frame still draws below.
        if(this.frameCount++ > 20) {
          this.setState(2);
        }

        ScreenHolder.resetClip();
        ScreenHolder.drawImage(0, 0, 40, 0);
      }

      if (this.state == 3) {
        ScreenHolder.graphics.drawImage(ScreenHolder.getImage(0), 0, 0, 20);
        // Second copy drawn from mid-width with the horizontal-flip flag, mirroring the background
        // across the right half.
        DirectUtils.getDirectGraphics(ScreenHolder.graphics).drawImage(ScreenHolder.getImage(0), this.getWidth() / 2, 0, 20, 8192);
        DirectUtils.getDirectGraphics(ScreenHolder.graphics).fillPolygon(new int[]{0, this.getWidth(), this.getWidth(), 0}, 0, new int[]{0, 0, this.getHeight(), this.getHeight()}, 0, 4, -1711276032);
        Image panel = ScreenHolder.getImage(38);
        ScreenHolder.graphics.drawImage(panel, this.getWidth() / 2 - panel.getWidth() / 2, this.getHeight() / 2 - panel.getHeight() / 2, 20);
        ScreenHolder.drawImageRotated(52, 142, SettingStore.getSetting((short)254), 1, 0);
        ScreenHolder.resetClip();
        ScreenHolder.graphics.setFont(Font.getFont(0, 0, 8));
        ScreenHolder.graphics.setColor(255, 255, 255);
        String faceName = Labels.faceNames[SettingStore.getSetting((short)254) - 7];
        ScreenHolder.graphics.drawString(faceName, 91, 143, 20);
        int balance;
        // Large balances are shortened to thousands: 123456 gives 123k, while 99999 is shown
        // whole.
        String balanceText = (balance = SettingStore.getSetting((short)253)) >= 100000?balance / 1000 + "k":balance + "";
        String balanceLine = StringTable.format(156, new String[]{balanceText});
        ScreenHolder.graphics.drawString(balanceLine, 91, 161, 20);
        ScreenHolder.graphics.setFont(Font.getFont(0, 0, 0));
        ScreenHolder.graphics.drawString(StringTable.get(8), this.getWidth() / 2, this.getHeight() - 24, 17);
        ScreenHolder.graphics.setFont(Font.getFont(0, 0, 0));
        ScreenHolder.graphics.drawString(StringTable.get(9), this.getWidth(), this.getHeight() - 2, 40);

      }
    } catch (Exception e) {
      // Exceptions are logged instead of thrown, so a failure ends only this frame's drawing.
      System.out.println("-- paint error --------------------");
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }

  public final void commandAction(Command command, Displayable displayable) {
  }

  /**
   * Entering state 1 restarts the splash frame count; entering state 2 asks the midlet for its end
   * screen before the state is stored.
   */
  private void setState(int newState) {
    if(newState == 1) {
      this.frameCount = 0;
    }else if(newState == 2) {
      midlet.showEndScreen();
    }

    this.state = newState;
  }

  public final void keyPressed(int keyCode) {
    // Any key skips the rest of the splash; in the profile state only codes -7 and -5 act and
    // others are ignored.
    if (this.state == 1) {
      this.setState(2);
    } else if (this.state == 3) {
      switch (keyCode) {
        case -7:
          CasinoMIDlet.endScreen.showScreen((short)0);
          break;
        case -5:
          CasinoMIDlet.endScreen.showScreen((short)1);
      }
    }
  }

  protected final void pointerDragged(int x, int y) {
    if (Math.abs(this.pointerX - x) <= 10) {
      Math.abs(this.pointerY - y);
    }
  }

  protected final void pointerPressed(int x, int y) {
    // The press point is stored for drag handling, and a press during the splash skips it as a key
    // does.
    this.pointerX = x;
    this.pointerY = y;
    if (this.state == 1) {
      this.setState(2);
    }
  }

  protected final void pointerReleased(int x, int y) {
    // A release below y 275 with x above 160 acts as key -7; x of 80 or less does nothing here.
    if (this.state == 3) {
      // middle of the bottom strip acts as the select key
      if (y > 275 && x > 80 && x <= 160) {
        this.keyPressed(-5);
      } else if(isRightZone(x, y)) {
        this.keyPressed(-7);
      }
    }

  }

  public static boolean isLeftZone(int x, int y) {
    return y > 275 && x <= 80;
  }

  public static boolean isRightZone(int x, int y) {
    return y > 275 && x > 160;
  }
}
