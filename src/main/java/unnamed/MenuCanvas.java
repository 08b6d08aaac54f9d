/*
 * Drives a video poker screen through a small state machine: slide to play, play, slide to menu,
 * menu, paused and quitting. The constructor reads the sound flag from SettingsStore and the cash
 * from setting 253. It builds the menu with "Resume game" only when that cash is nonzero. Each
 * paint either animates backgroundY toward a target, draws the menu, runs and draws the
 * RoundController, or draws the pause message. Key releases are read by state, and touch releases
 * are turned into the same key codes. hideNotify pauses the screen and showNotify jumps straight
 * to play.
 */
package unnamed;

import com.nokia.mid.appl.casino.common.CasinoMIDlet;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Video poker canvas, with its own small menu. The constructor builds the table, the game, the
 * settings and the images before the first paint.
 */
public final class MenuCanvas extends FullCanvas implements CommandListener {
  private static CasinoMIDlet midlet;

  /**
   * Kept only so put and save can be called; reads go through the static get.
   */
  private static SettingsStore settings;

  private static final int STATE_MENU = 1;
  private static final int STATE_PLAYING = 2;
  private static final int STATE_TO_PLAYING = 3;
  private static final int STATE_TO_MENU = 4;
  private static final int STATE_PAUSED = 6;
  private static final int STATE_QUITTING = 7;
  /**
   * Starts in the slide-to-play transition, and the constructor sets it again, so the first paints
   * slide the background into play.
   */
  private static int screenState = STATE_TO_PLAYING;

  /**
   * Starts at 208, below the resting points the transitions move toward.
   */
  private static int backgroundY = 208;
  private static String[] menuItems;
  private static boolean soundOn;
  private static int cash;

  /**
   * Counts paints; drives the blinking image and nothing else.
   */
  private static int frameCount;

  private static RoundController game;

  /**
   * Grey levels for the selected menu item, stepped once per paint.
   */
  private static final int[] cursorLevels = { 0, 25, 50, 75 };
  private int selectedItem;
  private int cursorStep;
  private boolean cursorUp = true;
  private int pointerStartX;
  private int pointerStartY;

  public MenuCanvas(final CasinoMIDlet newMidlet) {
    midlet = newMidlet;
    frameCount = 0;
    new PokerTable();
    game = new RoundController(this);
    settings = new SettingsStore(new String[] { "sound", "cash" });
    // get returns -1 for an unknown key, and any nonzero value turns sound on.
    if (SettingsStore.get("sound") == 0) {
      soundOn = false;
    } else {
      soundOn = true;
    }
    cash = SettingsStore.get("cash");
    // This replaces the value just read, so cash ends up as setting 253.
    cash = SettingStore.getSetting((short) 253);
    System.out.println("buildMenu()");
    // The sound item sits at index 3 when "Resume game" is present, and at index 2 otherwise.
    if (cash != 0) {
      menuItems = new String[] { "New game", "Resume game", "Instructions",
          "Sound on", "About", "Quit" };
      if (soundOn)
        menuItems[3] = "Sound on";
      else
        menuItems[3] = "Sound off";
    } else {
      menuItems = new String[] { "New game", "Instructions", "Sound on",
          "About", "Quit" };
      if (soundOn)
        menuItems[2] = "Sound on";
      else
        menuItems[2] = "Sound off";
    }
    new ScreenRenderer();
    screenState = STATE_TO_PLAYING;
  }

  /**
   * Any command shows this canvas and puts it in the menu state.
   */
  public final void commandAction(Command c, Displayable d) {
    System.out.println("commandAction");
    CasinoMIDlet.showScreen(this);
    screenState = STATE_MENU;
  }

  /**
   * The guard makes suspendGame run once per quit.
   */
  public static void exitGame() {
    if (screenState == STATE_QUITTING)
      return;
    CasinoMIDlet.suspendGame();
    screenState = STATE_QUITTING;
  }

  protected final void hideNotify() {
    screenState = STATE_PAUSED;
  }

  public final void keyReleased(int keyCode) {
    if (screenState == STATE_MENU) {
      // Up and down move the selection; the soft keys -6 and -5 act on the selected item.
      if (keyCode == -1 && selectedItem > 0)
        selectedItem--;
      if (keyCode == -2 && selectedItem < menuItems.length - 1)
        selectedItem++;
      // Items are matched by their label text, so a changed label needs the same change in these
      // comparisons.
      if (keyCode == -6 || keyCode == -5) {
        if (menuItems[selectedItem].compareTo("Sound on") == 0
            || menuItems[selectedItem].compareTo("Sound off") == 0) {
          soundOn = !soundOn; // Turn sound on/off
          if (soundOn) {
            settings.put("sound", 1);
          } else {
            settings.put("sound", 0);
          }
          // The sound choice is written to the record store at once, not when leaving the menu.
          settings.save();
          if (soundOn)
            menuItems[selectedItem] = "Sound on";
          else
            menuItems[selectedItem] = "Sound off";
          return;
        } else if (menuItems[selectedItem].compareTo("New game") == 0) {
          // A new controller replaces the old one, so no state is carried over from the previous
          // round.
          game = new RoundController(this);
          screenState = STATE_TO_PLAYING;
          return;
        } else if (menuItems[selectedItem].compareTo("Resume game") == 0) {
          // Resume puts the stored cash back into the wallet before sliding into play.
          RoundController.wallet.credits = cash;
          screenState = STATE_TO_PLAYING;
          return;
        } else if (menuItems[selectedItem].compareTo("Quit") == 0) {
          midlet.exitMidlet();
          return;
        } else if (menuItems[selectedItem].compareTo("Instructions") == 0) {
          return;
        }
      }
    } else if (screenState == STATE_PLAYING) {
      RoundController.handleKey(keyCode);
      return;
    } else if (screenState == STATE_PAUSED) {
      // In the paused state, any key resumes play.
      screenState = STATE_PLAYING;
    }
  }

  public final void paint(Graphics g) {
    DeviceControl.setLights(0, 100);
    frameCount++;
    ScreenRenderer.setGraphics(g);
    // All three menu-related states share the background and the blinking image.
    if (screenState == STATE_MENU || screenState == STATE_TO_PLAYING
        || screenState == STATE_TO_MENU) {
      System.out.println("menu() ");
      ScreenRenderer.drawImage(0, backgroundY, 0);
      System.out.println("?????");
      // The image is drawn when frameCount modulo 8 is 0 to 3 and skipped when it is 4 to 7, so it
      // blinks every 4 paints.
      if (frameCount % 8 < 4)
        ScreenRenderer.drawImage(11, backgroundY + 3, 10);
      if (cash != 0 && screenState == STATE_TO_PLAYING);
      // Integer division truncates toward zero. From 208 the menu step gives 204, 202, 201 and
      // then stops at 201. From 199 it stays at 199.
      if (screenState == STATE_MENU) {
        // The first item is at y 53, and each item is 16 px below the one before.
        int y = 53;
        // Each frame moves backgroundY half the remaining distance toward 200.
        backgroundY += (200 - backgroundY) / 2;
        ScreenRenderer.drawSpriteFrame(13, 51, 18, 0);
        ScreenRenderer.getGraphics().setColor(0, 0, 0);
        for (int i = 0; i < menuItems.length; i++) {
          if (i == selectedItem) {
            // Steps the selected item's grey level up and down through cursorLevels, one step per
            // paint.
            if (this.cursorUp) {
              this.cursorStep++;
              if (this.cursorStep >= cursorLevels.length) {
                this.cursorStep = cursorLevels.length - 1;
                this.cursorUp = false;
              }
            } else {
              this.cursorStep--;
              if (this.cursorStep < 0) {
                this.cursorStep = 0;
                this.cursorUp = true;
              }
            }
            // Starting from step 0 going up, the grey levels over successive paints are 25, 50,
            // 75, 75, 50, 25, 0, 0, 25.
            int grey = cursorLevels[this.cursorStep];
            ScreenRenderer.getGraphics().setColor(grey, grey, grey);
            ScreenRenderer.drawText(menuItems[i], 32, y);
            // Colour goes back to black so the following items are drawn black.
            ScreenRenderer.getGraphics().setColor(0, 0, 0);
          } else {
            ScreenRenderer.drawText(menuItems[i], 32, y);
          }
          y += 16;
        }

        ScreenRenderer.drawText("Select", 1, 309);
        return;
      }
      if (screenState == STATE_TO_PLAYING) {
        System.out.println("kStateChangeToPlaying");
        // Moves backgroundY halfway toward -1 each paint. When the next step would be 0, it sets
        // backgroundY to 0 and starts play.
        backgroundY += (-1 - backgroundY) / 2;
        // From 208 the steps give 104, 52, 26, 13, 6, 3, 1 and 0. At 0 the next step is (-1)/2,
        // which is 0, so play starts on that same paint.
        if ((-1 - backgroundY) / 2 == 0) {
          backgroundY = 0;
          screenState = STATE_PLAYING;
          return;
        }
      } else if (screenState == STATE_TO_MENU) {
        // From 0 the steps give 100, 150, 175, 187, 193, 196, 198 and 199. The next step is then
        // 1/2, which is 0, so the menu state starts at 199.
        backgroundY += (200 - backgroundY) / 2;
        if ((200 - backgroundY) / 2 == 0)
          screenState = STATE_MENU;
        return;
      }
    } else if (screenState == STATE_PLAYING) {
      // Game state is advanced before it is drawn, so each frame shows the updated round.
      game.update();
      game.paintFrame();
      return;
    } else if (screenState == STATE_PAUSED) {
      // Font 0, 1, 8 is the system face, bold, small. Anchor 17 is HCENTER plus TOP, so the three
      // lines are centred 11 px apart around mid-height.
      g.setClip(0, 0, getWidth(), getHeight());
      Font messageFont = Font.getFont(0, 1, 8);
      g.setColor(0, 0, 0);
      g.setClip(0, 0, getWidth(), getHeight());
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setFont(messageFont);
      g.setColor(255, 255, 255);
      g.drawString("PRESS", getWidth() / 2, getHeight() / 2 - 11, 17);
      g.drawString("ANY KEY", getWidth() / 2, getHeight() / 2, 17);
      g.drawString("TO RESUME", getWidth() / 2, getHeight() / 2 + 11, 17);
      return;
    }
  }

  /**
   * Copies the wallet credits into cash and saves them under "cash", then shows the end screen
   * without changing screenState.
   */
  public static void returnToMenu() {
    System.out.println("returnToMenu()");
    cash = RoundController.wallet.credits;
    settings.put("cash", cash);
    settings.save();
    midlet.showEndScreen();
  }

  /**
   * In game state 3 the current bet is taken off before saving. For example, 100 credits with a
   * bet of 5 stores 95.
   */
  public static void saveScore() {
    if (RoundController.gameState == 3)
      SettingStore.setSetting((short) 253, game.getCredits()
          - RoundController.wallet.getBet());
    else
      SettingStore.setSetting((short) 253, game.getCredits());
    SettingStore.save();
  }

  protected final void showNotify() {
    System.out.println("showNotify");
    // Sets play directly from any state, including the menu and the transitions.
    screenState = STATE_PLAYING;
  }

  protected final void pointerDragged(int x, int y) {
    if (Math.abs(this.pointerStartX - x) > 10
        || Math.abs(this.pointerStartY - y) > 10) {
    }
  }

  protected final void pointerPressed(int x, int y) {
    this.pointerStartX = x;
    this.pointerStartY = y;
  }

  /**
   * Only a release within 10 px of the press acts. The first match sends its key code and returns.
   */
  protected final void pointerReleased(int x, int y) {
    if (Math.abs(this.pointerStartX - x) <= 10
        && Math.abs(this.pointerStartY - y) <= 10) {
      // Between y 62 and 197 there are five columns split at x 49, 96, 143 and 190, sending 49 to
      // 53. For example, x 100 sends 51.
      if (y >= 62 && y <= 197) {
        if (x < 49) {
          keyReleased(49);
          return;
        }
        if ((x >= 49) && (x < 96)) {
          keyReleased(50);
          return;
        }
        if ((x >= 96) && (x < 143)) {
          keyReleased(51);
          return;
        }
        if ((x >= 143) && (x < 190)) {
          keyReleased(52);
          return;
        }
        if (x >= 190) {
          keyReleased(53);
          return;
        }
      }
      // The area right of x 160, from y 200 to 245, sends 57.
      if ((x >= 160) && (y >= 200) && (y <= 245)) {
        keyReleased(57);
        return;
      }
      // The row from y 249 to 279 sends 55 left of x 120 and 56 otherwise.
      if ((y >= 249) && (y < 280)) {
        if (x < 120) {
          keyReleased(55);
          return;
        }
        keyReleased(56);
        return;
      }
      // This does not return, so a tap in the right zone sends -7 and then 48. Any tap matched by
      // none of the zones above sends 48.
      if (Buttons.isRightZone(x, y)) {
        keyReleased(-7);
      }
      keyReleased(48);
    }
  }
}
