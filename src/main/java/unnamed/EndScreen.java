/*
 * Drives the menu screens around the games: a main menu, a game list, a help list with its pages,
 * a score form, a face picker and yes/no confirm forms. Each screen is a numbered state.
 * showScreen builds a fresh List or Form for that state and drops the previous one, and
 * showCurrent displays whichever was built, with this object as its command listener.
 * commandAction then routes each command by the current state: to another state, to the midlet to
 * start or resume a game canvas, or to SettingStore. The remembered row indexes let a rebuilt list
 * reopen on the row chosen last.
 */
package unnamed;

import com.nokia.mid.appl.casino.common.CasinoMIDlet;
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

public final class EndScreen implements CommandListener {
  /**
   * Labels are kept as constants because commandAction identifies a command by comparing
   * getLabel() with these same String objects using ==, so each Command must be built from them.
   */
  private static final String exitLabel = StringTable.get(6);
  private static final String continueLabel = StringTable.get(8);
  private static final String backLabel = StringTable.get(9);
  private static final String yesLabel = StringTable.get(0);
  private static final String noLabel = StringTable.get(4);
  private static final String selectLabel = StringTable.get(1);
  private static Command backCommand = new Command(backLabel, Command.BACK, 0);
  private static Command exitCommand = new Command(exitLabel, Command.EXIT, 2);
  private static Command resumeCommand = new Command(continueLabel, Command.OK, 1);
  private static Command yesCommand = new Command(yesLabel, Command.OK, 1);
  private static Command noCommand = new Command(noLabel, Command.BACK, 0);
  private static Command selectCommand = new Command(selectLabel, Command.OK, 0);
  /**
   * Starts at -1 so the constructor's call for state 0 is not skipped by the same-state check in
   * showScreen.
   */
  private short screenState = -1;
  private CasinoMIDlet midlet;
  private List list = null;
  private Form form = null;
  /**
   * Last chosen row of the main menu, help list and game list; -1 means none yet, which leaves the
   * List's default selection.
   */
  private int menuIndex = -1;
  private int helpIndex = -1;
  private int gameIndex = -1;

  public EndScreen(CasinoMIDlet midlet) {
    this.midlet = midlet;
    showScreen((short) 0);
  }

  public final void showScreen(short state) {
    // Asking for the state already shown does nothing, so the list is not rebuilt and keeps its
    // selection; showQuitConfirm sets its state directly instead.
    if (screenState == state) {
      return;
    }

    // Both are cleared first so showCurrent shows only what this state builds; a state with no
    // branch here, such as 7, leaves nothing to show.
    list = null;
    form = null;
    screenState = state;

    if (screenState == 0) {
      list = new List(StringTable.get(42), List.IMPLICIT);

      // The extra first row appears only when settings 254 and 253 both exist and 253 is positive.
      // commandAction repeats this test to shift its row numbers, so the two tests must stay in
      // step.
      if (SettingStore.hasSetting((short) 254) && SettingStore.hasSetting((short) 253)) {
        if (SettingStore.getSetting((short) 253) > 0) {
          list.append(StringTable.get(135), null);
        }
      }

      list.append(StringTable.get(86), null);
      list.append(StringTable.get(107), null);
      list.append(StringTable.get(5), null);

      // The last row is added only with a non-empty link, and commandAction treats any row past
      // the three fixed ones as this link.
      if (midlet.moreGamesEnabled && midlet.moreGamesUrl != null && !midlet.moreGamesUrl.equals("")) {
        list.append(StringTable.get(3), null);
      }

      list.addCommand(exitCommand);
      list.setSelectCommand(selectCommand);

      if (menuIndex >= 0) {
        list.setSelectedIndex(menuIndex, true);
      }

      showCurrent();
    } else if (screenState == 1) {
      list = new List(StringTable.get(42), List.IMPLICIT);
      list.append(StringTable.get(103), null);
      list.append(StringTable.get(101), null);
      list.append(StringTable.get(118), null);
      list.append(StringTable.get(30), null);
      list.append(StringTable.get(147), null);
      list.addCommand(backCommand);
      list.setSelectCommand(selectCommand);

      if (gameIndex >= 0) {
        list.setSelectedIndex(gameIndex, true);
      }

      showCurrent();
    } else if (screenState == 4) {
      list = new List(StringTable.get(42), List.IMPLICIT);
      list.append(StringTable.get(95), null);
      // Each help row wraps a title in format string 56. The order here must match the table in
      // commandAction: row 0 opens 65, 1 opens 66, 2 opens 67, 3 opens 69, 4 opens 70 and 5 opens
      // 68.
      list.append(StringTable.format(56, new String[]{StringTable.get(103)}), null);
      list.append(StringTable.format(56, new String[]{StringTable.get(41)}), null);
      list.append(StringTable.format(56, new String[]{StringTable.get(118)}), null);
      list.append(StringTable.format(56, new String[]{StringTable.get(30)}), null);
      list.append(StringTable.format(56, new String[]{StringTable.get(147)}), null);
      list.addCommand(backCommand);
      list.setSelectCommand(selectCommand);

      if (helpIndex >= 0) {
        list.setSelectedIndex(helpIndex, true);
      }

      showCurrent();
    } else if (screenState == 5) {
      int score = SettingStore.getSetting((short) 252);
      form = new Form(StringTable.get(107));

      // Zero or less shows text 80 instead of a number; a value of 1200 shows text 109 followed by
      // ":\n ** 1200 **".
      if (score <= 0) {
        form.append(new StringItem("", StringTable.get(80)));
      } else {
        form.append(new StringItem("", new StringBuffer().append(StringTable.get(109)).append(":\n ** ").append(score).append(" **").toString()));
      }

      form.addCommand(backCommand);
      showCurrent();
    } else if (screenState == 3) {
      showFaceList();
    } else if (screenState == 50) {
      form = new Form(StringTable.get(85));
      form.append(new StringItem("", StringTable.get(34)));
      form.addCommand(yesCommand);
      form.addCommand(noCommand);
      showCurrent();
    } else if (screenState == 6) {
      form = new Form(StringTable.get(85));
      form.append(new StringItem("", "hit any key to resume"));
      form.addCommand(resumeCommand);
      showCurrent();
    } else if (screenState == 51) {
      midlet.exitMidlet();
    } else if (screenState == 65) {
      // Each help page is a titled text form whose only command is back.
      showMessage(StringTable.get(96), StringTable.get(35));
    } else if (screenState == 66) {
      showMessage(StringTable.get(104), StringTable.get(36));
    } else if (screenState == 67) {
      showMessage(StringTable.get(102), StringTable.get(33));
    } else if (screenState == 69) {
      showMessage(StringTable.get(119), StringTable.get(37));
    } else if (screenState == 70) {
      showMessage(StringTable.get(31), StringTable.get(32));
    } else if (screenState == 68) {
      showMessage(StringTable.get(148), StringTable.get(38));
    }
  }

  /**
   * Called from outside this class; it bypasses the same-state check, so it always rebuilds the
   * form under state 52, which commandAction answers by leaving the game or resuming it.
   */
  public final void showQuitConfirm() {
    list = null;
    form = null;
    screenState = 52;

    String title = StringTable.get(136);
    String text = StringTable.get(90);
    form = new Form(title);
    form.append(new StringItem("", text));
    form.addCommand(yesCommand);
    form.addCommand(noCommand);
    showCurrent();
  }

  public final void showCurrent() {
    // Sets the backlight to level 100 through the Nokia DeviceControl API on every screen shown.
    DeviceControl.setLights(0, 100);

    // A form takes precedence over a list; callers clear both before building, so normally only
    // one is set.
    if (form != null) {
      form.setCommandListener(this);
      CasinoMIDlet.showScreen(form);
    } else if (list != null) {
      list.setCommandListener(this);
      CasinoMIDlet.showScreen(list);
    }
  }

  private void showFaceList() {
    // Loads the full face images 7 to 26 for later use; the rows themselves show the separate
    // thumbnails.
    Renderer.loadAllImages();
    list = new List(StringTable.get(137), List.IMPLICIT);
    // Font.getFont(0, 1, 8) is the system face in bold at small size, applied to each row.
    Font font = Font.getFont(0, 1, 8);
    Image[] images = Renderer.loadThumbnails();

    // One row per thumbnail, so Labels.faceNames needs at least 20 entries. A thumbnail that
    // failed to load is null, and its row shows text only.
    for (int i = 0; i < images.length; i++) {
      list.append(Labels.faceNames[i], images[i]);
      list.setFont(i, font);
    }

    list.addCommand(backCommand);
    list.setSelectCommand(selectCommand);
    showCurrent();
  }

  private void showMessage(String title, String text) {
    form = new Form(title);
    form.append(new StringItem("", text));
    form.addCommand(backCommand);
    showCurrent();
  }

  public final void commandAction(Command command, Displayable displayable) {
    String label;

    // Labels are compared by reference, which matches only Commands built from the label constants
    // above. The exit check comes before any state test.
    if ((label = command.getLabel()) == exitLabel) {
      showScreen((short) 51);
      return;
    }

    // help pages (states 64 and up) go back to the help list
    if ((screenState & 64) == 64 && label == backLabel) {
      showScreen((short) 4);
      return;
    }

    if (screenState == 51) {
      if (label == yesLabel) {
        midlet.exitMidlet();
      } else {
        showScreen((short) 0);
      }
      return;
    }

    if (screenState == 52) {
      System.out.println("GAMEQUIT_CONFIRM");

      if (label == yesLabel) {
        // Saves and drops the running canvas and clears shownCards. Setting 253 then decides
        // between the game list and the main menu.
        CasinoMIDlet.pauseCurrentCanvas();
        CasinoMIDlet.exitToEndScreen();
        Hand.shownCards = 0;

        if (SettingStore.getSetting((short) 253) <= 0) {
          showScreen((short) 0);
        } else {
          showScreen((short) 1);
        }
      } else {
        midlet.resumeGame();
      }
      return;
    }

    if (screenState == 0) {

      if (list != null) {
        // The row is stored before acting so the main menu reopens on it when rebuilt.
        menuIndex = list.getSelectedIndex();
        boolean hasGames = false;

        if (SettingStore.hasSetting((short) 254) && SettingStore.hasSetting((short) 253)) {
          if (SettingStore.getSetting((short) 253) > 0) {
            hasGames = true;
          }
        }

        // index counts rows after the optional first one, and each index++ in the tests below
        // moves on by one row. With the extra row, row 1 asks for confirmation (50), row 2 shows
        // the score (5), row 3 the help list (4) and row 4 the link. Without it the same entries
        // sit one row higher, and row 0 opens the face list (3) directly.
        int index = 0;

        if (hasGames) {
          index++;

          if (list.getSelectedIndex() == 0) {
            // State 7 builds no screen, so list and form are dropped before the buttons canvas
            // takes over the display.
            showScreen((short) 7);
            midlet.createButtonsCanvas();
            midlet.scheduleGameTask();
            return;
          }
        }

        if (list.getSelectedIndex() == index++) {
          if (!hasGames) {
            showScreen((short) 3);
          } else {
            showScreen((short) 50);
          }
        } else if (list.getSelectedIndex() == index++) {
          showScreen((short) 5);
        } else if (list.getSelectedIndex() == index) {
          showScreen((short) 4);
        } else {
          try {
            // In MIDP, true means the platform needs the midlet to exit before it can open the
            // link.
            if (midlet.platformRequest(midlet.moreGamesUrl)) {
              midlet.exitMidlet();
            }
          } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
          }
        }
      }
    } else if (screenState == 1) {
      if (label == backLabel) {
        showScreen((short) 0);
        return;
      }


      if (list != null) {
        gameIndex = list.getSelectedIndex();
        // A game left with its action menu open must not hand that menu to the next game.
        Selector.resetState();

        // Rows follow the order of state 1 in showScreen. Row 3 starts without a sound, and row 4
        // falls through to createGameCanvas2 at the end.
        if (list.getSelectedIndex() == 0) {
          midlet.createGameCanvas();
          MidiPlayer.getInstance().playSound(0);
          midlet.scheduleGameTask();
          return;
        }

        if (list.getSelectedIndex() == 1) {
          midlet.createGameCanvas3();
          // A restored table with every opponent out ends in the constructor, which clears the save;
          // the finished canvas is then dropped for the main menu, not shown.
          if (Game.phase == 8) {
            CasinoMIDlet.exitToEndScreen();
            return;
          }
          MidiPlayer.getInstance().playSound(0);
          midlet.scheduleGameTask();
          return;
        }

        if (list.getSelectedIndex() == 2) {
          midlet.createCardGameCanvas();
          // As with row 1, a state of 8 right after construction returns to the menu instead of
          // starting the task.
          if (GameEngine.state == 8) {
            CasinoMIDlet.exitToEndScreen();
            return;
          }
          MidiPlayer.getInstance().playSound(0);
          midlet.scheduleGameTask();
          return;
        }

        if (list.getSelectedIndex() == 3) {
          midlet.createMenuCanvas();
          midlet.scheduleGameTask();
          return;
        }

        midlet.createGameCanvas2();
        MidiPlayer.getInstance().playSound(0);
        midlet.scheduleGameTask();
      }
    } else if (screenState == 4) {
      if (label == backLabel) {
        showScreen((short) 0);
        return;
      }


      if (list != null) {
        helpIndex = list.getSelectedIndex();

        if (list.getSelectedIndex() == 0) {
          showScreen((short) 65);
        } else if (list.getSelectedIndex() == 1) {
          showScreen((short) 66);
        } else if (list.getSelectedIndex() == 2) {
          showScreen((short) 67);
        } else if (list.getSelectedIndex() == 3) {
          showScreen((short) 69);
        } else if (list.getSelectedIndex() == 4) {
          showScreen((short) 70);
        } else {
          // Row 5, or any other row, opens page 68.
          showScreen((short) 68);
        }
      }
    } else {
      // The score form has only back, so any command returns to the main menu.
      if (screenState == 5) {
        showScreen((short) 0);
        return;
      }

      if (screenState == 3) {
        if (label == backLabel) {
          showScreen((short) 0);
          return;
        }

        int score;

        // The score survives the wipe below: it is read first, or set to 5000 when absent, and
        // written back after deleteStore.
        if (SettingStore.hasSetting((short) 252)) {
          score = SettingStore.getSetting((short) 252);
        } else {
          score = 5000;
        }

        SettingStore.deleteStore();
        SettingStore.setSetting((short) 252, score);
        // Face rows 0 to 19 map to Renderer image indexes 7 to 26, so row 3 stores 10, the index
        // of faces/3. Setting 253 is then 5000, which makes the main menu show its extra first
        // row.
        SettingStore.setSetting((short) 254, list.getSelectedIndex() + 7);
        SettingStore.setSetting((short) 253, 5000);
        SettingStore.save();
        showScreen((short) 1);
      } else {
        if (screenState == 50) {
          // noCommand carries noLabel, so it returns to the menu. Only yesLabel or continueLabel go
          // on to the face list.
          if (label == continueLabel || label == yesLabel) {
            gameIndex = -1;
            showScreen((short) 3);
          } else {
            showScreen((short) 0);
          }
        } else {
          if (screenState == 6) {
            // This form carries only the resume command, so any command resumes the game.
            midlet.resumeGame();
          }
        }
      }
    }
  }
}
