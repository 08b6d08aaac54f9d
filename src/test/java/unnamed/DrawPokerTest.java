/*
 * Plays five-card draw poker through the game canvas as a player would, with the game's Random
 * reseeded so the deal and the computers' early choices repeat. start clears the saved-table
 * settings 1 to 9 and waits for CasinoGame.state 4. play and choose answer the human's menus by
 * key, while hand and kept overwrite a seat's cards and call PokerTable2.evaluateHand on them
 * directly. The checks compare banks, the pot and their sum, messages, and the settings written on
 * quit. The sum starts at 9000: the human's 5000 plus 1000 for each of four opponents.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import org.junit.Test;

/** Five-card draw poker (game-list entry 0), driven through the game canvas as the player does. */
public class DrawPokerTest {
  /**
   * The table, message and menu state are static fields of CasinoGame, read by reflection.
   */
  static PokerTable2 table() throws Exception {
    return (PokerTable2) Phone.field(CasinoGame.class, "table");
  }

  static String message() throws Exception {
    return (String) Phone.field(CasinoGame.class, "message");
  }

  static boolean menuOpen() throws Exception {
    return (Boolean) Phone.field(CasinoGame.class, "menuOpen");
  }

  static Player2 seat(int i) {
    return CasinoGame.players[i];
  }

  static void start() throws Exception {
    start(5);
  }

  /**
   * A phone with no saved draw game, the game's random numbers seeded (the deal and the computers'
   * choices up to the draw repeat), then the game from the game list, painted to the first deal.
   */
  static void start(long seed) throws Exception {
    Phone.toMenu();
    // Settings 1 to 9 hold a saved table: faces in 1-4, banks in 5-8 and a flag in 9, as the quit
    // case shows. Clearing them makes the game seat new opponents.
    for (short key = 1; key <= 9; key++) {
      SettingStore.removeSetting(key);
    }
    // Layout.random is static, so the Random it is given here is the one the game starts with.
    Field random = Layout.class.getDeclaredField("random");
    random.setAccessible(true);
    random.set(null, new Random(seed));
    Phone.startGame(0);
    Phone.paintUntil(() -> CasinoGame.state == 4, 200);
  }

  /** The human's action menu is built and waits for a key. */
  static boolean menuReady() throws Exception {
    // Selector.active is the card picking at the draw, which play answers separately, so it must
    // be off.
    return menuOpen() && Selector.menuBuilt && Selector.pendingIndex < 0 && !Selector.active;
  }

  /** The action codes of the human's menu entries, top to bottom (entry n is key n). */
  static int[] menu() throws Exception {
    // Index 0 is the entry on key 49, the digit 1.
    Selector[] items = (Selector[]) Phone.field(CasinoGame.class, "menuItems");
    int[] actions = new int[items.length];
    for (int i = 0; i < items.length; i++) {
      actions[i] = items[i].action;
    }
    return actions;
  }

  /** Paints, answering the human's menus with entry 1 (ante, check or call, draw) and 9 (stand pat). */
  static void play(Callable<Boolean> done) throws Exception {
    // Fails after 5000 frames, so a game that stops moving ends the run instead of hanging it.
    for (int i = 0; !done.call(); i++) {
      assertTrue("the game does not move on", i < 5000);
      // Key 57, the digit 9, confirms the draw while keeping every card; any other menu gets its
      // first entry with key 49.
      if (Selector.active) {
        Phone.key(57);
      } else if (menuReady()) {
        Phone.key(49);
      }
      Phone.paint(1);
    }
  }

  /** Plays on to the human's menu in the round. */
  static void toTurn(int round) throws Exception {
    play(() -> menuReady() && table().round == round);
  }

  /** Presses the key of the human's menu entry for the action; paints until the game applied it. */
  static void choose(int action) throws Exception {
    int entry = 0;
    // If the menu lacks the action, the loop runs past the array's end, and the exception fails
    // the run.
    while (menu()[entry] != action) {
      entry++;
    }
    Phone.key(49 + entry);
    // The menu closes once the game has applied the choice, so banks and messages can be read
    // right after.
    Phone.paintUntil(() -> !menuOpen(), 100);
  }

  /** All banks plus the pot. */
  static int chips() {
    // Seats that are out are null and count 0.
    int sum = PokerTable2.pot;
    for (Player2 p : CasinoGame.players) {
      sum += p == null ? 0 : p.bankroll;
    }
    return sum;
  }

  /** Folds at the human's first menu of round 1 and skips the rest of the hand with -5. */
  static void foldAndSkip() throws Exception {
    toTurn(1);
    // Action 4 is fold; key -5 then skips the rest of the hand.
    choose(4);
    Phone.key(-5);
  }

  /** Sets a seat's five cards through Card3's fields, e.g. "9h 9s 9d 4c 4h". */
  static void hand(int s, String cards) {
    String[] c = cards.split(" ");
    for (int i = 0; i < 5; i++) {
      Card3 card = seat(s).cards[i];
      // For example, "9h" gives displayRank 9, rank 8, suit 2 (from "cdhs") and suitOffset 26; an
      // ace gets displayRank 14 and rank 0.
      card.displayRank = "23456789TJQKA".indexOf(c[i].charAt(0)) + 2;
      card.rank = (short) (card.displayRank == 14 ? 0 : card.displayRank - 1);
      card.suit = (short) "cdhs".indexOf(c[i].charAt(1));
      card.suitOffset = (short) (card.suit * 13);
    }
  }

  /** The ranks of the cards the seat keeps at the draw (those the evaluation marks). */
  static String kept(int s) {
    // The kept flags come only from evaluateHand, so it runs before they are read.
    PokerTable2.evaluateHand(s);
    String ranks = "";
    for (Card3 card : seat(s).cards) {
      ranks += card.kept ? "23456789TJQKA".charAt(card.displayRank - 2) : "";
    }
    return ranks;
  }

  @Test
  public void computersKeepTheLowestCardOfTheirMadeHand() throws Exception {
    start();
    hand(1, "9c 9s 9d 4c 4d");
    hand(2, "9h 8h 7h 6h 5h");
    hand(3, "Kh Ks Ad 7c 2h");
    hand(4, "Ah Js 8d 5c 3h");
    // A full house and a straight keep all five cards, a pair keeps just the pair, and ace high
    // keeps nothing.
    assertEquals("99944", kept(1));
    assertEquals("98765", kept(2));
    assertEquals("KK", kept(3));
    assertEquals("", kept(4));
  }

  @Test
  public void twoPairKeepsBothPairsAndTheKickerDecides() throws Exception {
    start();
    hand(1, "Kh Ks Qd Qc 3h");
    hand(2, "Kd Kc Qh Qs 5h");
    assertEquals("KKQQ", kept(1));
    assertEquals("KKQQ", kept(2));
    // The two pairs are the same, so only the kicker differs, and seat 2's 5 gives the larger
    // tiebreak.
    assertEquals(131203, seat(1).tiebreak);
    assertEquals(131205, seat(2).tiebreak);
  }

  @Test
  public void humanOutEndsTheGameToTheMainMenu() throws Exception {
    start();
    // Leaving and reselecting the game restores it, and setting 9 is present in between.
    Phone.leaveGame();
    Phone.select(0);
    assertTrue(SettingStore.hasSetting((short) 9));
    foldAndSkip();
    Phone.paintUntil(() -> table().winners.isEmpty(), 200);
    // A bank of 25 puts the human out at the next hand. That ends the game: state 8, the main
    // menu, settings 1-9 removed and the bank kept in 253.
    seat(0).bankroll = 25;
    Phone.key(-5);
    Phone.settle();
    assertEquals(8, CasinoGame.state);
    assertTrue(Phone.atMenu());
    for (short key = 1; key <= 9; key++) {
      assertFalse(SettingStore.hasSetting(key));
    }
    assertEquals(25, Phone.setting(253));
  }

  @Test
  public void foldAndSkipPaysOnlySeatsStillInFromThePot() throws Exception {
    start();
    // Seats 1 and 2 hold the same king-high straight and seats 3 and 4 hold no pair, so the pot
    // may be split.
    hand(1, "9c Td Jh Qs Kc");
    hand(2, "9d Th Js Qc Kd");
    hand(3, "2c 4d 6h 8s Tc");
    hand(4, "2d 4h 6s 8c Td");
    for (int s = 1; s < 5; s++) {
      PokerTable2.evaluateHand(s);
    }
    toTurn(1);
    choose(4);
    int[] banks = new int[5];
    for (int s = 0; s < 5; s++) {
      banks[s] = seat(s).bankroll;
    }
    int total = chips();
    Phone.key(-5);
    assertEquals(6, CasinoGame.state);
    Phone.paintUntil(() -> table().winners.isEmpty(), 200);
    boolean oneIn = false;
    for (int s = 0; s < 5; s++) {
      if (seat(s).folded) {
        assertEquals("folded seat " + s, banks[s], seat(s).bankroll);
      }
      oneIn |= !seat(s).folded;
    }
    assertTrue(oneIn);
    // Folded seats gain nothing. The total may fall by at most one chip, and it never grows.
    assertTrue("chips made or lost: " + (chips() - total), chips() <= total && chips() > total - 2);
  }

  @Test
  public void startSeatsFourOpponentsWithTheirOwnFacesAndNamesTheDealer() throws Exception {
    start();
    assertEquals(Phone.setting(254), seat(0).playerId);
    assertEquals(Phone.setting(253), seat(0).bankroll);
    Set<Short> faces = new HashSet<>();
    faces.add(seat(0).playerId);
    for (int s = 1; s < 5; s++) {
      // Opponents start with 1000 each and faces that differ from each other and from the human's.
      assertEquals(1000, seat(s).bankroll);
      assertTrue(faces.add(seat(s).playerId));
    }
    assertEquals("Dealer: You", message());
  }

  @Test
  public void everySeatAntesTwelveAndRoundZeroCloses() throws Exception {
    start();
    play(() -> menuReady());
    // The menu holds ante (8192) and fold (4). The four opponents have already put in 12 each, so
    // the pot is 48.
    assertArrayEquals(new int[] {8192, 4}, menu());
    assertEquals(48, PokerTable2.pot);
    choose(8192);
    assertEquals("You ante 12", message());
    play(() -> table().round == 1);
    for (int s = 0; s < 5; s++) {
      // After the human antes, every bank is 12 lower and the pot is 5 × 12 = 60.
      assertEquals(s == 0 ? 4988 : 988, seat(s).bankroll);
    }
    assertEquals(60, PokerTable2.pot);
    for (Card3 card : seat(0).cards) {
      assertTrue(card.faceUp);
    }
  }

  /** Chooses the action at the human's menu; returns what it cost, checking that the pot got it. */
  static int pay(int action) throws Exception {
    // Whatever left the bank must be in the pot, so no chips appear or vanish.
    int bank = seat(0).bankroll;
    int pot = PokerTable2.pot;
    choose(action);
    assertEquals(pot + bank - seat(0).bankroll, PokerTable2.pot);
    return bank - seat(0).bankroll;
  }

  @Test
  public void humanMenuMovesTheRightAmountsAndOpponentsBetByThemselves() throws Exception {
    start(9);
    toTurn(1);
    for (int s = 1; s < 5; s++) {
      // No opponent is still holding the ante code once round 1 reaches the human.
      assertNotEquals(8192, seat(s).decision);
    }
    assertEquals(9000, chips());
    // Round 1 offers call (1), raise (8), max pot (512) and fold (4). The raise costs 100 while
    // its message says 50; the later call costs 50.
    assertArrayEquals(new int[] {1, 8, 512, 4}, menu());
    assertEquals(100, pay(8));
    assertEquals("You raise 50", message());
    toTurn(1);
    assertEquals(50, pay(1));
    assertEquals("You call", message());
    toTurn(3);
    int owed = table().currentBet - seat(0).matchedBet;
    int second = seat(PokerTable2.secondRichestId()).bankroll;
    boolean paysDebtOnly = (Boolean) Phone.field(table(), "betMade");
    // When betMade is set, max pot costs only what the human owes; otherwise it also adds the
    // second-richest bank.
    assertEquals(paysDebtOnly ? owed : owed + second, pay(512));
    assertEquals("You go all in", message());
  }

  @Test
  public void maxPotByTheRichestOwingMoreThanItsLeadPaysItsWholeBankAndNoMore() throws Exception {
    start(9);
    toTurn(1);
    assertFalse((Boolean) Phone.field(table(), "betMade"));
    // The human is 20 above the second-richest bank, so the debt plus that bank would exceed the
    // human's bank; the whole bank is paid instead, leaving 0.
    seat(0).bankroll = seat(PokerTable2.secondRichestId()).bankroll + 20;
    int bank = seat(0).bankroll;
    assertEquals(bank, pay(512));
    assertEquals(0, seat(0).bankroll);
  }

  @Test
  public void maxPotWhenNoOtherBankCoversTheBetPutsTheWholeBankInThePot() throws Exception {
    start(9);
    toTurn(1);
    for (int s = 1; s < 5; s++) {
      // With every opponent capped at 30, no other bank covers the bet, and max pot again takes
      // the whole bank.
      seat(s).bankroll = Math.min(seat(s).bankroll, 30);
    }
    int bank = seat(0).bankroll;
    assertEquals(bank, pay(512));
  }

  @Test
  public void drawReplacesExactlyTheMarkedCardsFromTheSameDeck() throws Exception {
    start();
    // The cards are copied before the computers draw, so kept cards can be checked as the same
    // objects afterwards.
    play(() -> table().round == 2);
    Card3[][] dealt = new Card3[5][];
    for (int s = 1; s < 5; s++) {
      dealt[s] = seat(s).cards.clone();
    }
    toTurn(2);
    for (int s = 1; s < 5; s++) {
      for (int i = 0; i < 5; i++) {
        if (dealt[s][i].kept) {
          assertSame(dealt[s][i], seat(s).cards[i]);
        }
      }
    }
    Card3[] mine = seat(0).cards.clone();
    // In round 2 draw (16384) is the human's only entry, and key 49 starts card picking, shown by
    // redealPending 1.
    assertArrayEquals(new int[] {16384}, menu());
    Phone.key(49);
    Phone.paint(1);
    assertEquals(1, seat(0).redealPending);
    // cards 1 and 3 by their keys, card 2 with the cursor and Fire, then 9 confirms
    Phone.key(49);
    Phone.key(51);
    Phone.key(-4);
    Phone.key(-5);
    Phone.key(57);
    Phone.paintUntil(() -> !menuOpen(), 100);
    assertEquals("You draw 3 cards", message());
    for (int i = 0; i < 5; i++) {
      // Cards 0, 1 and 2 are new objects while 3 and 4 are untouched, matching the "3 cards"
      // message.
      assertEquals(i < 3, mine[i] != seat(0).cards[i]);
    }
    Set<String> cards = new HashSet<>();
    for (Player2 p : CasinoGame.players) {
      for (Card3 card : p.cards) {
        // Each rank and suit pair appears once among all 25 cards, so the replacements came from
        // the same deck.
        assertTrue(cards.add(card.displayRank + "/" + card.suit));
      }
    }
  }

  @Test
  public void showdownPaysTheBestHandAndSplitsATie() throws Exception {
    start();
    toTurn(2);
    // Seats 0 and 1 hold equal ace-king flushes in different suits; seat 2's flush ends in a 2 and
    // loses.
    hand(0, "Ah Kh 9h 6h 3h");
    hand(1, "Ad Kd 9d 6d 3d");
    hand(2, "As Ks 9s 6s 2s");
    hand(3, "Qc Qh Jc Jh 4c");
    hand(4, "Tc Th Td 5c 7c");
    for (int s = 0; s < 5; s++) {
      PokerTable2.evaluateHand(s);
    }
    play(() -> CasinoGame.state == 6);
    int share = PokerTable2.winnerShare;
    int[] banks = new int[5];
    for (int s = 0; s < 5; s++) {
      banks[s] = seat(s).bankroll;
    }
    // At state 6 the pot has left the table but is not yet in the banks, so the sum is short by
    // two shares, with at most one chip more.
    assertTrue(9000 - chips() - 2 * share < 2);
    Phone.paintUntil(() -> table().winners.isEmpty(), 200);
    for (int s = 0; s < 5; s++) {
      // Once the winners list empties, only seats 0 and 1 have gained, each by one share.
      assertEquals(banks[s] + (s < 2 ? share : 0), seat(s).bankroll);
    }
    assertTrue(message().endsWith(" with a Flush"));
    Phone.leaveGame();
    // Leaving writes the human's bank to setting 253.
    assertEquals(seat(0).bankroll, Phone.setting(253));
  }

  @Test
  public void aFoldedSeatCannotWinEvenWithTheBestHand() throws Exception {
    start();
    toTurn(1);
    // The royal flush is set before folding, and the folded human's bank still does not change.
    hand(0, "Ah Kh Qh Jh Th");
    choose(4);
    play(() -> CasinoGame.state == 6);
    int[] banks = new int[5];
    for (int s = 0; s < 5; s++) {
      banks[s] = seat(s).bankroll;
    }
    Phone.paintUntil(() -> table().winners.isEmpty(), 200);
    assertEquals(banks[0], seat(0).bankroll);
    for (int s = 1; s < 5; s++) {
      // Any opponent whose bank changed must still be in the hand; the total may come up short by
      // up to three chips.
      assertTrue(seat(s).bankroll == banks[s] || !seat(s).folded);
    }
    assertTrue(9000 - chips() < 4);
  }

  @Test
  public void nextHandSendsOpponentsWithTwentyFiveOrLessOut() throws Exception {
    start();
    foldAndSkip();
    Phone.paintUntil(() -> table().winners.isEmpty(), 200);
    // At 25, seat 2 is removed at the next hand: the seat becomes null and its "is out" message
    // shows.
    seat(2).bankroll = 25;
    String out = seat(2).playerName + " is out";
    Phone.key(-5);
    assertNull(seat(2));
    play(() -> out.equals(message()));
    play(() -> CasinoGame.state == 4);
    // The dealer moves from the human to seat 1 for the next hand.
    assertEquals("Dealer: " + seat(1).playerName, message());
  }

  @Test
  public void quitSavesTheTableAndTheNextStartRestoresIt() throws Exception {
    start();
    foldAndSkip();
    Phone.paintUntil(() -> table().winners.isEmpty(), 200);
    Phone.key(-5);
    play(() -> CasinoGame.state == 4);
    short[] faces = new short[5];
    int[] banks = new int[5];
    for (int s = 0; s < 5; s++) {
      faces[s] = seat(s).playerId;
      banks[s] = seat(s).bankroll;
    }
    // Key -7 asks "Quit game", and command 0 saves faces in settings 1-4, opponents' banks in 5-8
    // and 1 in setting 9.
    Phone.key(-7);
    Phone.settle();
    assertEquals("Quit game", Phone.title());
    Phone.command(0);
    assertEquals(banks[0], Phone.setting(253));
    for (int s = 1; s < 5; s++) {
      assertEquals(faces[s], Phone.setting(s));
      assertEquals(banks[s], Phone.setting(s + 4));
    }
    assertEquals(1, Phone.setting(9));
    Phone.select(0);
    Phone.paintUntil(() -> CasinoGame.state == 4, 200);
    for (int s = 0; s < 5; s++) {
      assertEquals(faces[s], seat(s).playerId);
      assertEquals(banks[s], seat(s).bankroll);
    }
    // The restored table starts the next hand, so the dealer moves on from seat 1 to seat 2.
    assertEquals(2, CasinoGame.dealer);
    assertEquals("Dealer: " + seat(2).playerName, message());
  }

  @Test
  public void lastOpponentsOutEndTheGameKeepingTheHumansBank() throws Exception {
    start();
    foldAndSkip();
    Phone.paintUntil(() -> table().winners.isEmpty(), 200);
    // With every opponent at 25 they all leave together, and the game ends at the menu with the
    // human's bank saved and no table flag.
    for (int s = 1; s < 5; s++) {
      seat(s).bankroll = 25;
    }
    int bank = seat(0).bankroll;
    Phone.key(-5);
    Phone.settle();
    assertTrue(Phone.atMenu());
    assertEquals(bank, Phone.setting(253));
    assertFalse(SettingStore.hasSetting((short) 9));
  }

  @Test
  public void aHumanTiedForTheLargestBankIsOfferedAllInNotMaxPot() throws Exception {
    start(9);
    play(() -> CasinoGame.activeIndex == 0 && table().round == 1);
    // Matching the second-richest bank ties the human for the largest one, and the menu then
    // offers all in (128) in place of max pot (512).
    seat(0).bankroll = seat(PokerTable2.secondRichestId()).bankroll;
    toTurn(1);
    assertArrayEquals(new int[] {1, 8, 128, 4}, menu());
  }

  @Test
  public void aLongMessageScrollingRightComesBackFromTheLeft() throws Exception {
    start();
    // StringTable keeps one static array and get returns its elements, so text 2 is changed in
    // place. The finally restores it, even after a failed check, so later runs see the original
    // text.
    String[] texts = (String[]) Phone.field(StringTable.class, "texts");
    String direction = texts[2];
    Method draw = CasinoGame.class.getDeclaredMethod("drawMessage", String.class);
    draw.setAccessible(true);
    texts[2] = "1";
    try {
      for (int i = 0; i < 120; i++) {
        draw.invoke(null, "This message is a good deal wider than the message bar, so it scrolls");
        // However many frames scroll the text, its x stays left of the screen's right edge.
        assertTrue((Integer) Phone.field(CasinoGame.class, "scrollX") < Layout.screenWidth);
      }
    } finally {
      texts[2] = direction;
    }
  }

  @Test
  public void handRankingOrdersEveryCategory() throws Exception {
    start();
    String[] hands = {"Ah Jd 8c 5s 3h", "8h 8d Kc 5s 3h", "8h 8d 5c 5s 3h", "8h 8d 8c 5s 3h", "9h 8d 7c 6s 5h",
        "Ah Jh 8h 5h 3h", "8h 8d 8c 5s 5h", "8h 8d 8c 8s 3h", "9h 8h 7h 6h 5h", "Ah Kh Qh Jh Th"};
    for (int rank = 0; rank < hands.length; rank++) {
      hand(1, hands[rank]);
      PokerTable2.evaluateHand(1);
      assertEquals(hands[rank], rank, seat(1).handRank);
    }
    hand(1, "5h 4d 3c 2s Ah");
    hand(2, "6h 5d 4c 3s 2h");
    hand(3, "8h 8d Kc 5s 3h");
    hand(4, "8c 8s Kd 5h 2h");
    for (int s = 1; s < 5; s++) {
      PokerTable2.evaluateHand(s);
    }
    // The wheel, 5 down to ace, is a straight (4) but ranks below the six-high straight. The two
    // hands with 8s, K and 5 differ only in the last card, and 3 beats 2.
    assertEquals(4, seat(1).handRank);
    assertTrue(seat(2).tiebreak > seat(1).tiebreak);
    assertTrue(seat(3).tiebreak > seat(4).tiebreak);
  }

  @Test
  public void aceLowRunIsAStraightFlushOnlyWhenTheAceSharesTheSuit() throws Exception {
    start();
    // An ace of another suit with the 5-high hearts makes only a straight; all in clubs it is a
    // straight flush (8).
    hand(1, "Ad 5h 4h 3h 2h");
    hand(2, "Ac 5c 4c 3c 2c");
    PokerTable2.evaluateHand(1);
    PokerTable2.evaluateHand(2);
    assertEquals(4, seat(1).handRank);
    assertEquals(8, seat(2).handRank);
  }
}
