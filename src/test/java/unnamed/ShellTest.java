/*
 * Drives the menu shell of the one running MIDlet through Phone. Every test first returns to the
 * main menu, and some also make sure a player is stored. Tests write settings 252 to 254 directly
 * (best bankroll, bankroll and face) and then select entries, press commands or keys, and check
 * titles, texts and the stored settings. The game tests start Blackjack with a bet out to check
 * what leaving, resuming and pausing keep. Other tests check that timers of left screens are
 * cancelled and that table images load without errors.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.mid.appl.casino.common.CasinoMIDlet;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Timer;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu shell, driven from the main menu with a player in place. */
public class ShellTest {
  private static void menuWithPlayer() throws Exception {
    Phone.toMenu();
    // Entry 0 reads string 135 only once a player is stored. Otherwise a new player is made, which
    // ends in the game list, so toMenu runs again.
    if (!StringTable.get(135).equals(Phone.entries()[0])) {
      Phone.newPlayer();
      Phone.toMenu();
    }
  }

  private static int entry(int id) {
    // Gives -1 when no entry has string id's text, so callers find entries by text rather than by
    // a fixed position.
    return Arrays.asList(Phone.entries()).indexOf(StringTable.get(id));
  }

  /** Blackjack with a bet of 5 on the table: the balance is 4995. */
  private static void blackjackWithBet() throws Exception {
    Phone.toMenu();
    // Game-list index 4 is Blackjack, the last of the five games listed in the first test.
    Phone.startGame(4);
    Phone.paint(3);
    // Key code 49 is the '1' key; after it the balance must fall from 5000 to 4995.
    Phone.key(49);
    Phone.paint(3);
    assertEquals(4995, Input.playerHand.money);
  }

  @Test
  public void newGameAsksFirstThenStoresTheFaceAndKeepsTheBest() throws Exception {
    menuWithPlayer();
    // 7000 is above a new player's 5000, so the best bankroll must survive the new game unchanged.
    SettingStore.setSetting((short) 252, 7000);
    Phone.select(entry(86));
    assertEquals(StringTable.get(85), Phone.title());
    assertEquals(StringTable.get(34), Phone.text());
    // Command 4 declines the question and returns to the menu; command 0, used next, accepts it.
    Phone.command(4);
    assertTrue(Phone.atMenu());
    Phone.select(entry(86));
    Phone.command(0);
    List faces = (List) Phone.current();
    assertEquals(StringTable.get(137), faces.getTitle());
    assertEquals(20, faces.size());
    assertEquals(StringTable.get(146), faces.getString(4));
    assertNotNull(faces.getImage(19));
    // Face row 4 is stored as 11 in setting 254, and the bankroll is reset to 5000.
    Phone.select(4);
    assertEquals(11, Phone.setting(254));
    assertEquals(5000, Phone.setting(253));
    assertEquals(7000, Phone.setting(252));
    assertArrayEquals(new String[] {"5 Card Draw", "Texas Hold'em", "Hold'em Tournament", "Video Poker", "Blackjack"},
        Phone.entries());
  }

  @Test
  public void continueShowsTheProfileAndLeadsOn() throws Exception {
    menuWithPlayer();
    SettingStore.setSetting((short) 254, 7);
    // A bankroll of 123456 is drawn shortened as "Bankroll: 123k" on the profile's button canvas.
    SettingStore.setSetting((short) 253, 123456);
    Phone.select(0);
    assertTrue(Phone.current() instanceof Buttons);
    Phone.paint(1);
    assertTrue(Phone.texts().containsAll(Arrays.asList("Ace", "Bankroll: 123k", "Continue", "Back")));
    // Key -5 continues to the five-game list, while key -7, used below, goes back to the menu.
    Phone.key(-5);
    Phone.settle();
    assertEquals(5, Phone.entries().length);
    Phone.toMenu();
    Phone.select(0);
    Phone.key(-7);
    Phone.settle();
    assertTrue(Phone.atMenu());
  }

  @Test
  public void highScoreShowsTheBestBankroll() throws Exception {
    menuWithPlayer();
    SettingStore.setSetting((short) 252, 6400);
    Phone.select(entry(107));
    assertEquals(StringTable.get(107), Phone.title());
    assertEquals("Best bankroll:\n ** 6400 **", Phone.text());
    Phone.command(9);
    assertTrue(Phone.atMenu());
  }

  @Test
  public void helpListOpensEachPageAndBacksOut() throws Exception {
    Phone.toMenu();
    Phone.select(entry(5));
    assertArrayEquals(new String[] {"Getting started", "How to play 5 Card Draw", "How to play Texas Hold'em",
        "How to play Hold'em Tournament", "How to play Video Poker", "How to play Blackjack"}, Phone.entries());
    // Each pair holds the title and text string ids of one help page, in list order.
    int[][] pages = {{96, 35}, {104, 36}, {102, 33}, {119, 37}, {31, 32}, {148, 38}};
    for (int i = 0; i < pages.length; i++) {
      Phone.select(i);
      assertEquals(StringTable.get(pages[i][0]), Phone.title());
      assertEquals(StringTable.get(pages[i][1]), Phone.text());
      Phone.command(9);
      // After Back, the six-entry help list is current again, not the main menu.
      assertEquals(6, Phone.entries().length);
    }
    Phone.command(9);
    assertTrue(Phone.atMenu());
  }

  @Test
  public void leavingAGameAsksThenResumesOrSaves() throws Exception {
    blackjackWithBet();
    Displayable game = Phone.current();
    Phone.key(-7);
    Phone.settle();
    // The right soft key asks with title 136. Command 4 resumes the same canvas with the bet still
    // out, while leaveGame answers Yes.
    assertEquals(StringTable.get(136), Phone.title());
    assertEquals(StringTable.get(90), Phone.text());
    Phone.command(4);
    assertSame(game, Phone.current());
    assertEquals(4995, Input.playerHand.money);
    Phone.leaveGame();
    assertEquals(5, Phone.entries().length);
    // Leaving stores the balance with the bet already taken, 4995 rather than 5000.
    assertEquals(4995, Phone.setting(253));
  }

  @Test
  public void pauseSavesTheRunningGameButNotOneAlreadyLeft() throws Exception {
    blackjackWithBet();
    MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
    assertEquals(4995, Phone.setting(253));
    Phone.leaveGame();
    Phone.toMenu();
    Phone.newPlayer();
    // The new player starts at 5000. The later pause must not write the left game's 4995 back over
    // it.
    assertEquals(5000, Phone.setting(253));
    MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
    assertEquals(5000, Phone.setting(253));
  }

  @Test
  public void aGameLeftAtItsActionMenuDoesNotStallTheNextGame() throws Exception {
    Phone.toMenu();
    // Game-list index 1 is Texas Hold'em, left once its action menu is built; index 2 must then
    // still build its own menu.
    Phone.startGame(1);
    Phone.paintUntil(() -> Selector.menuBuilt, 3000);
    Phone.leaveGame();
    Phone.select(2);
    Phone.paintUntil(() -> Selector.menuBuilt, 3000);
    // 49 plus maxIndex minus 1 is the digit key of the last action in the menu, after which string
    // 17 must be drawn within 200 frames.
    Phone.key(49 + Selector.maxIndex - 1);
    Phone.paintUntil(() -> Phone.texts().contains(StringTable.get(17)), 200);
  }

  @Test
  public void theTimerOfAScreenLeftIsCancelled() throws Exception {
    menuWithPlayer();
    Phone.select(0);
    // gameTimer is read right after each screen opens. Timer.schedule throws IllegalStateException
    // on a cancelled timer, so both schedules below must throw.
    Timer profile = (Timer) Phone.field(CasinoMIDlet.class, "gameTimer");
    Phone.key(-5);
    Phone.settle();
    Phone.select(4);
    Timer game = (Timer) Phone.field(CasinoMIDlet.class, "gameTimer");
    Phone.leaveGame();
    for (Timer timer : new Timer[] {profile, game}) {
      try {
        timer.schedule(new GameTask(null), 1);
        fail("the timer of a screen left still runs");
      } catch (IllegalStateException cancelled) {
      }
    }
  }

  @Test
  public void everyImageOfTheTableLoads() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // A failed image load would appear as "Unable to load image" in the captured output over the
    // game start and 20 frames.
    System.setOut(new PrintStream(printed, true));
    try {
      blackjackWithBet();
      Phone.paint(20);
    } finally {
      System.setOut(out);
    }
    assertFalse(printed.toString(), printed.toString().contains("Unable to load image"));
  }
}
