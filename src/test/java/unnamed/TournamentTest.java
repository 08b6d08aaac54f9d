/*
 * Drives the Hold'em tournament end to end through the phone harness. Every test begins with
 * start, which resets to the main menu and a new player and fixes Layout's random with a seed. The
 * helpers then advance frames with until, which records each distinct message in seen, and answer
 * the human's action menu with choose. State is read from GameEngine's static fields, from
 * PokerBot (partly by reflection) and from SettingStore. The checks cover blinds, bet sizes,
 * streets, payouts, level changes, and what the save keys hold across quitting and restarting.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Form;
import org.junit.Test;

/** Hold'em tournament (game-list entry 2), played through the canvas. */
public class TournamentTest {
  /**
   * Filled by until: a message is added only when it differs from the last one kept, so a message
   * held over many frames appears once but can appear again after another. start clears it.
   */
  static final List<String> seen = new ArrayList<String>();
  /**
   * The keys whose presence counts as a save: the quit test shows 61 to 64 hold each opponent's
   * face index, 65 the level, and 40 present after quitting.
   */
  static final int[] SAVE = {40, 61, 62, 63, 64, 65};

  /** Main menu, a new player (which clears every save), setting 65 = level, a fixed deal, entry 2. */
  static void start(int level) throws Exception {
    Phone.toMenu();
    // newPlayer runs before the level is written because it clears every save, setting 65
    // included.
    Phone.newPlayer();
    // Level 0 writes nothing; start(2) restores as "Round 3" and start(3) opens on "Final round".
    if (level > 0) {
      SettingStore.setSetting((short) 65, level);
    }
    // Layout's static random is swapped by reflection for a seed-7 Random, so draws made from here
    // on repeat from run to run.
    Field random = Layout.class.getDeclaredField("random");
    random.setAccessible(true);
    random.set(null, new Random(7));
    Phone.select(2);
    // Cleared last so menu messages and earlier tests are not counted.
    seen.clear();
  }

  /** Paints frames until done, keeping every message shown on the way. */
  static void until(Callable<Boolean> done, int limit) throws Exception {
    // done is checked before each frame, so nothing is painted if it already holds; at most limit
    // frames are painted before the assertion fails.
    for (int i = 0; !done.call(); i++) {
      assertTrue("not reached in " + limit + " frames", i < limit);
      Phone.paint(1);
      String text = GameEngine.message;
      if (text != null && (seen.isEmpty() || !text.equals(seen.get(seen.size() - 1)))) {
        seen.add(text);
      }
    }
  }

  /**
   * Seat 0 is the human and seats 1 to 4 the opponents; a restore can leave a broke opponent's
   * seat null.
   */
  static Player3 seat(int i) {
    return GameEngine.players[i];
  }

  static PokerBot bot() throws Exception {
    return (PokerBot) Phone.field(GameEngine.class, "bot");
  }

  /** The human's action menu is up and takes a choice. */
  static boolean myTurn() {
    // True only when all four hold: state 4, seat 0 to act, the menu built and no pending index.
    return GameEngine.state == 4 && GameEngine.currentSeat == 0 && Selector.menuBuilt && Selector.pendingIndex < 0;
  }

  static Selector[] menu() throws Exception {
    return (Selector[]) Phone.field(GameEngine.class, "options");
  }

  /**
   * Action codes in menu order; with fold last, foldAndSkip picks entry menu().length.
   */
  static int[] actions() throws Exception {
    Selector[] menu = menu();
    int[] actions = new int[menu.length];
    for (int i = 0; i < menu.length; i++) {
      actions[i] = menu[i].action;
    }
    return actions;
  }

  /** Picks menu entry n (1-based) with its digit key and paints until it is applied. */
  static void choose(int n) throws Exception {
    // 48 + n is the MIDP code of digit key n, so n must be 1 to 9.
    Phone.key(48 + n);
    // The menu being torn down marks the choice as applied.
    until(() -> !Selector.menuBuilt, 100);
  }

  static void foldAndSkip() throws Exception {
    until(TournamentTest::myTurn, 2000);
    choose(menu().length);
    Phone.key(-6);
  }

  static void paidOut() throws Exception {
    until(() -> bot().bestHands.isEmpty(), 1000);
  }

  /** Chips on the table: every seat's chips plus the pot. */
  static int total() {
    // Null seats count 0. Four opponents at 1000 plus the new player's 5000 give 9000, and that
    // total holds while chips only move between stacks and pot.
    int total = PokerBot.pot;
    for (Player3 player : GameEngine.players) {
      total += player == null ? 0 : player.chips;
    }
    return total;
  }

  /** Sets cards through Card2's own fields from text such as "KhKs9d": value 2-9 T J Q K A, suit h d c s. */
  static void cards(String text, Card2... cards) {
    for (int i = 0; i < cards.length; i++) {
      Card2 card = cards[i];
      // Value is the position in "23456789TJQKA" plus 2, e.g. 'K' at index 11 gives 13, so values
      // run 2 to 14.
      card.cardValue = "23456789TJQKA".indexOf(text.charAt(2 * i)) + 2;
      // The ace moves to rank 0 and every other value becomes value minus 1, e.g. a king 12 and a
      // two 1.
      card.rank = (short) (card.cardValue == 14 ? 0 : card.cardValue - 1);
      card.suit = (short) "hdcs".indexOf(text.charAt(2 * i + 1));
      // Offset is suit times 13, e.g. 'c' is suit 2 and offset 26; only these four fields are
      // written.
      card.suitOffset = (short) (card.suit * 13);
    }
  }

  /**
   * True if any one save key remains, so false means all six are gone.
   */
  static boolean saved() {
    for (int key : SAVE) {
      if (SettingStore.hasSetting((short) key)) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void startsAtRoundOneWithFourOpponents() throws Exception {
    start(0);
    Phone.paint(1);
    assertTrue(Phone.current() instanceof CardGameCanvas);
    assertEquals("Round 1", GameEngine.message);
    // The human sits down with the stored chips, setting 253.
    assertEquals(Phone.setting(253), seat(0).chips);
    Set<Short> faces = new HashSet<Short>();
    faces.add(seat(0).faceImage);
    for (int i = 1; i < 5; i++) {
      assertEquals(1000, seat(i).chips);
      // Opponent faces come from 7 to 25, and five distinct faces show that no two seats, the
      // human included, share one.
      assertTrue(seat(i).faceImage >= 7 && seat(i).faceImage < 26);
      faces.add(seat(i).faceImage);
    }
    assertEquals(5, faces.size());
  }

  @Test
  public void blindsMenuAndBetsMoveTheRightAmounts() throws Exception {
    start(0);
    until(TournamentTest::myTurn, 2000);
    assertTrue(seen.contains("Dealer: You"));
    // With the human dealing, seat 1 posts 12 and seat 2 posts 25, hence 988 and 975.
    assertTrue(seen.contains(StringTable.format(72, new String[] {seat(1).name, "12", Labels.smallBlindText})));
    assertTrue(seen.contains(StringTable.format(72, new String[] {seat(2).name, "25", Labels.bigBlindText})));
    assertEquals(988, seat(1).chips);
    assertEquals(975, seat(2).chips);
    assertEquals(9000, total());
    // call (owed), raise (owed + unit), the chip leader's all in, fold
    int owed = bot().currentBet - seat(0).betThisRound;
    assertArrayEquals(new int[] {1, 8, 512, 4}, actions());
    // The call entry shows the owed amount and the raise entry shows owed plus the 25 unit.
    assertEquals("" + owed, Phone.field(menu()[0], "extraText"));
    assertEquals("" + (owed + 25), Phone.field(menu()[1], "extraText"));
    int chips = seat(0).chips;
    int pot = PokerBot.pot;
    // The raise moves owed + 25 from the human's stack into the pot.
    choose(2);
    assertEquals(StringTable.format(20, new String[] {"25"}), GameEngine.message);
    assertEquals(chips - owed - 25, seat(0).chips);
    assertEquals(pot + owed + 25, PokerBot.pot);
    // on the flop the chip leader's all in bets the second-richest stack, as nobody has bet yet
    until(TournamentTest::myTurn, 2000);
    assertEquals(9000, total());
    assertEquals(512, actions()[2]);
    chips = seat(0).chips;
    // Read before the choice, while the second-richest stack is still unchanged.
    int stack = seat(PokerBot.findSecondRichestSeat()).chips;
    choose(3);
    assertEquals("You go all in", GameEngine.message);
    assertEquals(chips - stack, seat(0).chips);
    assertEquals(9000, total());
  }

  @Test
  public void streetsTurnTheBoardAndTheBestHandTakesThePot() throws Exception {
    start(0);
    // The board and hole cards are overwritten once state 4 is reached: AhAd on the board with
    // AsAc makes four aces.
    until(() -> GameEngine.state == 4, 500);
    cards("AhAdKs7c2d", GameEngine.tableCards);
    cards("AsAc", seat(0).firstCard, seat(0).secondCard);
    List<String> streets = Arrays.asList("Flop", "Turn", "River", "Showdown");
    int[] shown = new int[4];
    int before = 0;
    for (int frame = 0; GameEngine.state != 6; frame++) {
      assertTrue(frame < 5000);
      if (myTurn()) {
        // Expected stack after calling: chips less what is still owed this round (currentBet minus
        // betThisRound).
        int chips = seat(0).chips - bot().currentBet + seat(0).betThisRound;
        choose(1);
        assertEquals(chips, seat(0).chips);
      }
      Phone.paint(1);
      int street = streets.indexOf(GameEngine.message);
      // On the first frame showing each street's name, count face-up board cards and note chips
      // plus pot; the value kept at Showdown is what the human holds after taking the whole pot.
      if (street >= 0 && shown[street] == 0) {
        for (Card2 card : GameEngine.tableCards) {
          shown[street] += card.isVisible() ? 1 : 0;
        }
        before = seat(0).chips + PokerBot.pot;
      }
    }
    // Three cards on the flop, four on the turn, five on the river and still five at showdown.
    assertArrayEquals(new int[] {3, 4, 5, 5}, shown);
    assertEquals(50, PokerBot.betUnit);
    for (int i = 1; i < 5; i++) {
      // Every opponent has either folded or shown both cards.
      assertTrue(seat(i).folded || seat(i).firstCard.isVisible() && seat(i).secondCard.isVisible());
    }
    paidOut();
    assertEquals(before, seat(0).chips);
    assertEquals("You win with Four of a Kind", GameEngine.message);
  }

  @Test
  public void foldThenSkipGoesStraightToTheShowdown() throws Exception {
    start(0);
    until(TournamentTest::myTurn, 2000);
    int chips = seat(0).chips;
    choose(menu().length);
    assertEquals("You fold", GameEngine.message);
    assertTrue(seat(0).folded);
    Phone.key(-6);
    // After the fold, key -6 reaches state 6 while the bot's stage is still under 4.
    assertEquals(6, GameEngine.state);
    assertTrue(bot().stage < 4);
    paidOut();
    // The human posted no blind as dealer, so a preflop fold leaves the stack unchanged.
    assertEquals(chips, seat(0).chips);
    assertTrue(GameEngine.message.contains(" wins "));
    assertFalse(GameEngine.message.startsWith("You"));
  }

  @Test
  public void clearingEveryOpponentRaisesTheLevelAndTheFinalRoundWins() throws Exception {
    start(0);
    foldAndSkip();
    paidOut();
    Set<Short> old = new HashSet<Short>();
    List<String> out = new ArrayList<String>();
    for (int i = 1; i < 5; i++) {
      old.add(seat(i).faceImage);
      out.add(StringTable.format(64, new String[] {seat(i).name}));
      // With every opponent at 25 after the payout, the next key reports each one with message 64
      // and moves to level 1.
      seat(i).chips = 25;
    }
    Phone.key(-6);
    assertEquals(1, GameEngine.level);
    until(TournamentTest::myTurn, 3000);
    assertTrue(seen.contains("Round 2"));
    assertTrue(seen.containsAll(out));
    for (int i = 1; i < 5; i++) {
      // The new level seats fresh opponents, none wearing a face from the old table.
      assertFalse(old.contains(seat(i).faceImage));
    }
    // At level 1 the blinds are 25 and 50.
    assertTrue(seen.contains(StringTable.format(72, new String[] {seat(2).name, "25", Labels.smallBlindText})));
    assertTrue(seen.contains(StringTable.format(72, new String[] {seat(3).name, "50", Labels.bigBlindText})));
    // Each level-1 opponent starts with 5000; at start(3) they hold 50000.
    assertEquals(4 * 5000, total() - seat(0).chips);

    start(3);
    Phone.paint(1);
    assertEquals("Final round", GameEngine.message);
    assertEquals(50000, seat(1).chips);
    foldAndSkip();
    paidOut();
    for (int i = 1; i < 5; i++) {
      // All four dropping to 200 after a final-round hand ends the tournament at the menu, stores
      // the human's chips in setting 253 and removes every save key.
      seat(i).chips = 200;
    }
    Phone.key(-6);
    Phone.settle();
    assertTrue(Phone.atMenu());
    assertEquals(seat(0).chips, Phone.setting(253));
    assertFalse(saved());
  }

  @Test
  public void theHumanOutEndsTheGameAndClearsTheSave() throws Exception {
    start(0);
    // Leaving mid-game writes the save, which select(2) restores.
    Phone.leaveGame();
    assertTrue(saved());
    Phone.select(2);
    foldAndSkip();
    paidOut();
    // At 25 chips the human is out: the game ends at the menu with 25 stored and the save cleared.
    seat(0).chips = 25;
    Phone.key(-6);
    Phone.settle();
    assertTrue(Phone.atMenu());
    assertEquals(25, Phone.setting(253));
    assertFalse(saved());
  }

  @Test
  public void aBrokeOpponentSavedAtQuitLosesTheSeatOnRestore() throws Exception {
    start(0);
    until(TournamentTest::myTurn, 2000);
    // The save stores handStartChips, not chips, so zeroing it drops seat 3 on restore while seat
    // 1 stays.
    seat(3).handStartChips = 0;
    Phone.leaveGame();
    Phone.select(2);
    assertTrue(seat(1) != null);
    assertNull(seat(3));
  }

  @Test
  public void aSavedTableWithEveryOpponentOutEndsAtTheMenu() throws Exception {
    start(0);
    until(TournamentTest::myTurn, 2000);
    for (int i = 1; i < 5; i++) {
      seat(i).handStartChips = 0;
    }
    Phone.leaveGame();
    Phone.select(2);
    assertTrue(Phone.atMenu());
    // With every opponent broke, the restore ends at the menu and keys 40 and 61 are removed.
    assertFalse(SettingStore.hasSetting((short) 40) || SettingStore.hasSetting((short) 61));
    Phone.select(0);
    Phone.key(-5);
    Phone.settle();
    // After entry 0 and back, entry 2 again seats all four opponents.
    Phone.select(2);
    for (int i = 1; i < 5; i++) {
      assertTrue(seat(i) != null);
    }
  }

  @Test
  public void quitSavesTheTableAndStartingAgainRestoresIt() throws Exception {
    start(2);
    until(TournamentTest::myTurn, 2000);
    choose(1);
    until(TournamentTest::myTurn, 2000);
    // Key -7 on the human's turn opens the "Quit game" form; command 0 saves and returns to the
    // menu, which then lists the tournament.
    Phone.key(-7);
    Phone.settle();
    assertTrue(Phone.current() instanceof Form);
    assertEquals("Quit game", Phone.title());
    Phone.command(0);
    assertTrue(Arrays.asList(Phone.entries()).contains("Hold'em Tournament"));
    assertTrue(seat(0).chips < 5000);
    assertEquals(seat(0).chips, Phone.setting(253));
    assertEquals(2, Phone.setting(65));
    assertEquals(-999, Phone.setting(41));
    int[] faces = new int[5];
    int[] chips = new int[5];
    for (int i = 1; i < 5; i++) {
      faces[i] = seat(i).faceImage;
      chips[i] = seat(i).handStartChips;
      // Each opponent's face index (faceImage minus 7) is stored at key 60 + seat and its
      // hand-start stack at 41 + face index, e.g. face 12 in seat 2 gives 5 at key 62 and the
      // stack at key 46.
      assertEquals(faces[i] - 7, Phone.setting(60 + i));
      assertEquals(chips[i], Phone.setting(41 + faces[i] - 7));
    }
    assertTrue(SettingStore.hasSetting((short) 40));
    Phone.select(2);
    Phone.paint(1);
    assertEquals(2, GameEngine.level);
    assertEquals("Round 3", GameEngine.message);
    assertEquals(Phone.setting(253), seat(0).chips);
    for (int i = 1; i < 5; i++) {
      assertEquals(faces[i], seat(i).faceImage);
      // Each restored opponent keeps its face, with its hand-start stack as chips.
      assertEquals(chips[i], seat(i).chips);
    }
  }
}
