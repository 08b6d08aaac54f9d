/*
 * Plays Texas Hold'em through the emulated phone, reading seats, board and pot from the game's
 * static fields. play paints frames until a condition holds. On each frame it can turn the acting
 * opponent's choice into a call, records each new status message in seen, and presses key 1 at the
 * human's menu when passive is set. pick and foldAndSkip build on play to make one human choice
 * and check that its cost went into the pot. deal and set overwrite cards so showdowns have known
 * hands. steer, passive and seen are static, so start resets them, and the one case that skips
 * start sets steer and passive by hand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import org.junit.Test;

/** Texas Hold'em (game list entry 1), played through GameCanvas3 as the player plays it. */
public class HoldemTest {
  /**
   * What play() does with the opponents' choices: 0 keeps them, 1 turns a fold (4) into a call (1), 2
   * turns any fold, raise (8), all in (128) or max pot (512) into a call.
   */
  private static int steer;
  /** Whether play() answers each of the human's menus with key 1 (check, or call). */
  private static boolean passive;
  /** Every status message shown while play() ran. */
  private static List<String> seen = new ArrayList<String>();

  @Test
  public void startSeatsFourOpponentsAndTheBankroll() throws Exception {
    // Phase 1 is the seating: each seat has its own face between 7 and 25, the human has the saved
    // bankroll, and each opponent has 1000.
    start(0, false);
    assertEquals(1, Game.phase);
    Set<Short> faces = new HashSet<Short>();
    for (int i = 0; i < 5; i++) {
      faces.add(seat(i).faceImage);
      assertEquals(i == 0 ? 5000 : 1000, seat(i).chips);
      assertTrue(seat(i).faceImage >= 7 && seat(i).faceImage <= 25);
    }
    assertEquals(5, faces.size());
    assertEquals(Phone.setting(253), seat(0).chips);
    Set<Integer> steps = new HashSet<Integer>();
    // Seat 4's x takes more than three values before phase 1 ends, so the seats slide to their
    // places over several frames.
    play(() -> {
      steps.add(seat(4).posX);
      return Game.phase != 1;
    });
    assertTrue(steps.size() > 3);
    for (int i = 0; i < 5; i++) {
      assertTrue(seat(i).atTarget());
    }
  }

  @Test
  public void seatsAfterTheDealerPostTheBlinds() throws Exception {
    start(0, false);
    // The two seats after dealer seat 0 post 12 and 25, so the pot is 37.
    play(() -> seat(2).chips < 1000);
    assertEquals(0, Game.dealerSeat);
    assertTrue(seen.contains("Dealer: You"));
    assertTrue(seen.contains(seat(1).name + " posts the small blind (12)"));
    assertTrue(seen.contains(seat(2).name + " posts the big blind (25)"));
    assertEquals(988, seat(1).chips);
    assertEquals(975, seat(2).chips);
    assertEquals(37, BettingRound.pot);
  }

  @Test
  public void humanActsFromTheMenuByKeyArrowsOrTap() throws Exception {
    start(2, false);
    // Keys 49 then 50, or -2 then -5, both lead to a bet of 25. A tap at (150, 160) checks, and
    // key 51 goes all in for exactly seat 1's chip count.
    assertEquals(25, pick(() -> {
      Phone.key(49);
      Phone.key(50);
    }));
    assertEquals("You bet 25", Game.statusMessage);
    assertEquals(25, pick(() -> {
      Phone.key(-2);
      Phone.key(-5);
    }));
    assertEquals("You bet 25", Game.statusMessage);
    assertEquals(0, pick(() -> Phone.tap(150, 160)));
    assertEquals("You check", Game.statusMessage);
    assertEquals(seat(1).chips, pick(() -> Phone.key(51)));
    assertEquals("You go all in", Game.statusMessage);
  }

  @Test
  public void aTieForTheMostChipsOffersAllInAndNoMaxPot() throws Exception {
    start(2, false);
    play(() -> seat(1).chips < 1000);
    // The human is set to seat 1's chips, and the menu then has All in but no Max pot.
    seat(0).chips = seat(1).chips;
    play(HoldemTest::menu);
    // The labels show up some frames after the menu opens, hence the wait for "Fold".
    Phone.paintUntil(() -> Phone.texts().contains("Fold"), 100);
    assertTrue(Phone.texts().contains("All in"));
    assertFalse(Phone.texts().contains("Max pot"));
  }

  @Test
  public void allInOfASeatAlreadyInThatCoversWhatItOwesPaysOnlyThatAfterABet() throws Exception {
    start(2, true);
    // steer 2 makes every opponent call up to the flop. From then on steer 0 leaves the all-in
    // flags forced on seats 1 and 2 as they are.
    play(() -> "Flop".equals(Game.statusMessage));
    steer = 0;
    seat(1).chips = 100;
    seat(1).actionFlags = 128;
    play(() -> Game.currentSeat == 2);
    seat(2).chips = 110;
    seat(2).actionFlags = 128;
    int pot = BettingRound.pot;
    // After seat 1's all in for 100, seat 2's all in pays only those 100, leaving it 10 of its
    // 110, and the pot grows by exactly 100.
    play(() -> seat(2).chips != 110);
    assertEquals(10, seat(2).chips);
    assertEquals(pot + 100, BettingRound.pot);
  }

  @Test
  public void opponentsActAndTheStreetsTurnUp() throws Exception {
    start(1, true);
    // Each street shows one more board card (3, then 4, then 5); the betting unit is 25 on the
    // flop and turn and 50 on the river.
    String[] streets = {"Flop", "Turn", "River"};
    for (int s = 0; s < 3; s++) {
      String street = streets[s];
      play(() -> street.equals(Game.statusMessage));
      int shown = 0;
      for (Card2 card : Game.tableCards) {
        shown += card.isVisible() ? 1 : 0;
      }
      assertEquals(3 + s, shown);
      assertEquals(s < 2 ? 25 : 50, BettingRound.unit);
    }
    // Seats 3 and 4 each had a message starting with their name, so the opponents act by
    // themselves.
    for (int i = 3; i < 5; i++) {
      String name = seat(i).name;
      assertTrue(seen.stream().anyMatch(m -> m.startsWith(name)));
    }
  }

  @Test
  public void showdownPaysTheBestHand() throws Exception {
    start(1, true);
    play(() -> Game.phase == 4);
    // With no pair on the board, seat 1's aces and seat 2's kings each make a pair and the aces
    // win; the human's Q6 is only high card.
    deal("2c7d9hJs4c", "Qd6s", "AsAd", "KsKd", "Qh3s", "Td5h");
    play(() -> "Showdown".equals(Game.statusMessage));
    int pot = BettingRound.pot;
    Player3[] table = Game.players.clone();
    int[] chips = new int[5];
    for (int i = 0; i < 5; i++) {
      chips[i] = table[i].chips;
    }
    play(() -> Game.phase == 6);
    nextHand();
    for (int i = 0; i < 5; i++) {
      // Only seat 1 gains, by the whole pot as read at "Showdown".
      assertEquals(chips[i] + (i == 1 ? pot : 0), table[i].chips);
    }
    assertTrue(seen.contains(table[1].name + " shows a Pair"));
    assertTrue(seen.contains(table[2].name + " shows a Pair"));
    assertTrue(seen.contains("You show a High Card"));
    assertTrue(seen.contains(table[1].name + " wins with a Pair"));
  }

  @Test
  public void foldAndSkipPlaysTheHandOutWithoutTheHumanAndFoldedSeatsStayOut() throws Exception {
    start(1, false);
    for (int hand = 0; hand < 2; hand++) {
      // Opponents 1-3 fold and seat 4 stays, so the human's fold leaves seat 4 the pot. The fold
      // costs nothing, and the human ends at 5000.
      int[] before = foldAndSkip("fff-", "");
      assertEquals(6, Game.phase);
      nextHand();
      for (int i = 0; i < 4; i++) {
        assertEquals(before[i], seat(i).chips);
      }
      assertEquals(before[4] + before[5], seat(4).chips);
    }
    assertTrue(seen.contains("You fold"));
    assertEquals(5000, seat(0).chips);
  }

  @Test
  public void nextHandSendsTheBrokeAwayAndTheHumanOutEndsTheGame() throws Exception {
    start(1, false);
    play(HoldemTest::menu);
    // At 20 chips seat 3 is out at the next hand; later the human at 20 is out too, which ends the
    // game with 20 saved.
    seat(3).chips = 20;
    String out = seat(3).name + " is out";
    foldAndSkip("--f-", "");
    nextHand();
    assertNull(seat(3));
    play(() -> seen.contains(out));
    seat(0).chips = 20;
    foldAndSkip("----", "");
    nextHand();
    Phone.settle();
    assertTrue(Phone.atMenu());
    assertEquals(20, Phone.setting(253));
  }

  @Test
  public void quitSavesAndStartingAgainRestoresTheTableFaceZeroIncluded() throws Exception {
    steer = 0;
    passive = false;
    Phone.toMenu();
    boolean hasPlayer = Phone.setting(253) > 0 && SettingStore.hasSetting((short) 254);
    Phone.select(hasPlayer ? 1 : 0);
    if (hasPlayer) {
      Phone.command(0);
    }
    Phone.select(1);
    Phone.select(1);
    play(() -> seat(2).chips < 1000);
    // The lowest face, 0, goes through the save and the restore; after the restore seat 1 is named
    // "Ace".
    seat(1).setFace((short) 0);
    Player3[] saved = Game.players.clone();
    Phone.key(-7);
    Phone.settle();
    assertEquals("Leave this game? Your bankroll is saved.", Phone.text());
    Phone.command(0);
    assertEquals("Texas Hold'em", Phone.entries()[1]);
    assertEquals(5000, Phone.setting(253));
    // Quitting writes 8 to setting 10, each opponent's face minus 7 to settings 31-34, and a bank
    // of 1000 to setting 11 plus that number.
    assertEquals(8, Phone.setting(10));
    for (int i = 1; i < 5; i++) {
      assertEquals(saved[i].faceImage - 7, Phone.setting(30 + i));
      assertEquals(1000, Phone.setting(11 + saved[i].faceImage - 7));
    }
    Phone.select(1);
    assertEquals("Ace", seat(1).name);
    for (int i = 1; i < 5; i++) {
      assertEquals(saved[i].faceImage, seat(i).faceImage);
      assertEquals(1000, seat(i).chips);
    }
  }

  @Test
  public void aBrokeOpponentSavedAtQuitLosesTheSeatOnRestore() throws Exception {
    start(0, false);
    play(HoldemTest::menu);
    // handStartChips 0 makes seat 2 broke in the save, so the restored table leaves that seat
    // empty.
    seat(2).handStartChips = 0;
    Phone.leaveGame();
    Phone.select(1);
    assertTrue(seat(1) != null);
    assertNull(seat(2));
  }

  @Test
  public void aSavedTableWithEveryOpponentOutEndsAtTheMenu() throws Exception {
    start(0, false);
    play(HoldemTest::menu);
    for (int i = 1; i < 5; i++) {
      // With every opponent saved broke, the restore goes back to the menu and removes settings 10
      // and 31; a new game then seats four opponents again.
      seat(i).handStartChips = 0;
    }
    Phone.leaveGame();
    Phone.select(1);
    assertTrue(Phone.atMenu());
    assertFalse(SettingStore.hasSetting((short) 10) || SettingStore.hasSetting((short) 31));
    Phone.select(0);
    Phone.key(-5);
    Phone.settle();
    Phone.select(1);
    for (int i = 1; i < 5; i++) {
      assertTrue(seat(i) != null);
    }
  }

  @Test
  public void knockingOutTheLastOpponentEndsTheGame() throws Exception {
    start(1, true);
    play(HoldemTest::menu);
    // Seat 4, the only opponent left, is all in with 0 chips and holds just a pair of 2s against
    // seat 0's aces. The loss puts it out, and the game ends in phase 8 with the human's chips
    // saved.
    deal("2d7s9hJc4s", "AsAd", "", "", "", "2c3c");
    for (int i = 1; i < 5; i++) {
      seat(i).chips = 0;
      seat(i).folded = i < 4;
    }
    seat(4).allIn = true;
    play(() -> Game.phase == 6);
    nextHand();
    Phone.settle();
    assertTrue(Phone.atMenu());
    assertEquals(8, Game.phase);
    assertEquals(seat(0).chips, Phone.setting(253));
  }

  @Test
  public void tiedWinnersSplitThePot() throws Exception {
    start(1, false);
    int[] before = foldAndSkip("bbff", "AhKhQhJhTh");
    nextHand();
    // The royal flush on the board ties the two all-in seats, and each gains half the pot by
    // integer division.
    assertEquals(before[1] + before[5] / 2, seat(1).chips);
    assertEquals(before[2] + before[5] / 2, seat(2).chips);
  }

  @Test
  public void twoPairKickerDecides() throws Exception {
    start(1, false);
    // On a KK99 board the kicker decides: seat 1's Q beats seat 2's 5.
    int[] before = foldAndSkip("bbff", "KhKs9d9c2h", "", "Qd3c", "5d3c");
    nextHand();
    assertEquals(before[1] + before[5], seat(1).chips);
    assertEquals(before[2], seat(2).chips);
  }

  @Test
  public void flushCardsDecide() throws Exception {
    start(1, false);
    // Both seats make a heart flush, and seat 1's Qh tops seat 2's, whose 3h is its lowest card.
    int[] before = foldAndSkip("bbff", "Th8h6h4hAs", "", "Qh2d", "3hKd");
    nextHand();
    assertEquals(before[1] + before[5], seat(1).chips);
    assertEquals(before[2], seat(2).chips);
  }

  @Test
  public void handRankingCoversEveryCategory() throws Exception {
    start(1, false);
    String[][] deals = {
      {"2h3h4h9s9d", "", "Ah5h", "9c9h", "2s2d", "Kh7h"},
      {"2h3h4d9s9d", "", "5s6c", "9cKs", "2s3c", "KsQc"},
      {"AhKhQhJh8s", "", "Th2c", "7d5c", "Ts3d", "9h3c"}};
    // Each row gives the categories of seats 1-4 for that deal. In the first deal Ah 5h with 2h 3h
    // 4h make a straight flush (8), and two 9s in hand with the board's pair make four of a kind
    // (7).
    int[][] categories = {{8, 7, 6, 5}, {4, 3, 2, 1}, {9, 0, 4, 5}};
    for (int d = 0; d < 3; d++) {
      foldAndSkip("bbbb", deals[d][0], Arrays.copyOfRange(deals[d], 1, 6));
      for (int i = 1; i < 5; i++) {
        assertEquals(deals[d][i + 1], categories[d][i - 1], seat(i).handRank);
      }
      nextHand();
    }
  }

  private static Player3 seat(int i) {
    return Game.players[i];
  }

  private static boolean menu() {
    return Game.phase == 4 && Selector.maxIndex > 0 && Selector.pendingIndex < 0;
  }

  /** Starts Hold'em for a new player, with the given opponent steering and human play. */
  private static void start(int steering, boolean checks) throws Exception {
    steer = steering;
    passive = checks;
    seen.clear();
    Phone.toMenu();
    Phone.startGame(1);
  }

  /** Paints frames until the condition holds. */
  private static void play(Callable<Boolean> until) throws Exception {
    Phone.paintUntil(() -> {
      Player3 p = seat(Game.currentSeat);
      int flags = p == null ? 0 : p.actionFlags;
      // 652 = 4 + 8 + 128 + 512. The flags are rewritten before the seat acts, so it calls
      // instead.
      if (Game.currentSeat > 0 && (steer == 1 ? flags == 4 : steer == 2 && (flags & 652) != 0)) {
        p.actionFlags = 1;
      }
      if (Game.statusMessage != null && !seen.contains(Game.statusMessage)) {
        seen.add(Game.statusMessage);
      }
      // The condition is checked before key 49 is pressed, so a wait for the menu returns with the
      // menu unanswered.
      if (until.call()) {
        return true;
      }
      if (passive && menu()) {
        Phone.key(49);
      }
      return false;
    }, 5000);
  }

  /** Waits for the human's menu, gives the input, plays until the pick is made; returns its chips. */
  private static int pick(Runnable input) throws Exception {
    play(HoldemTest::menu);
    int chips = seat(0).chips;
    int pot = BettingRound.pot;
    input.run();
    play(() -> Selector.maxIndex == 0);
    // Everything the human paid must be in the pot; the return is that cost, 0 for a check or a
    // fold.
    assertEquals(chips - seat(0).chips, BettingRound.pot - pot);
    return chips - seat(0).chips;
  }

  /** Presses -6 until the next hand starts (or the game ends): every winner has been paid by then. */
  private static void nextHand() throws Exception {
    play(() -> {
      // Key -6 is pressed on every frame until phase 6 is left, by the next hand or the end of the
      // game.
      Phone.key(-6);
      return Game.phase != 6;
    });
  }

  private static void set(Card2 card, String text) {
    card.cardValue = "23456789TJQKA".indexOf(text.charAt(0)) + 2;
    // For example, "Qd" gives cardValue 12, rank 11, suit 2 (from "hsdc") and suitOffset 26; an
    // ace gets 14 and rank 0.
    card.rank = (short) ((card.cardValue - 1) % 13);
    card.suit = (short) "hsdc".indexOf(text.charAt(1));
    card.suitOffset = (short) (13 * card.suit);
  }

  /** Sets the board ("" keeps it) and the two cards of seats 0, 1, ... ("" keeps a seat's cards). */
  private static void deal(String board, String... seats) {
    // Two characters per card fill table cards from index 0; an empty board sets none.
    for (int i = 0; i < board.length() / 2; i++) {
      set(Game.tableCards[i], board.substring(2 * i, 2 * i + 2));
    }
    for (int i = 0; i < seats.length; i++) {
      // The first two characters go to firstCard and the rest to secondCard.
      if (seats[i].length() > 0) {
        set(seat(i).firstCard, seats[i].substring(0, 2));
        set(seat(i).secondCard, seats[i].substring(2));
      }
    }
  }

  /**
   * At the human's first menu: sets the cards, marks opponent i all in ('b') or folded ('f') by
   * states.charAt(i - 1), folds (the menu's last entry) and skips (-6) to the showdown. Returns the
   * chips of seats 0-4 and the pot as they were just before the skip.
   */
  private static int[] foldAndSkip(String states, String board, String... seats) throws Exception {
    play(HoldemTest::menu);
    deal(board, seats);
    for (int i = 1; i < 5; i++) {
      if (seat(i) != null) {
        // |= keeps a seat that is already all in or folded; '-' changes nothing.
        seat(i).allIn |= states.charAt(i - 1) == 'b';
        seat(i).folded |= states.charAt(i - 1) == 'f';
      }
    }
    // Key 48 + maxIndex is the digit of the last entry, the fold, which costs 0.
    assertEquals(0, pick(() -> Phone.key(48 + Selector.maxIndex)));
    // The fold is applied over later frames, so the chips are read only once seat 0 is marked
    // folded.
    play(() -> seat(0).folded);
    int[] before = new int[6];
    for (int i = 0; i < 5; i++) {
      before[i] = seat(i) == null ? 0 : seat(i).chips;
    }
    // before[5] is the pot that the showdown then awards or splits.
    before[5] = BettingRound.pot;
    Phone.key(-6);
    return before;
  }
}
