package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import org.junit.Test;

/** Five-card draw poker (game-list entry 0), driven through the game canvas as the player does. */
public class DrawPokerTest {
  static Object field(String name) {
    try {
      Field f = CasinoGame.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(null);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static PokerTable2 table() {
    return (PokerTable2) field("table");
  }

  static String message() {
    return (String) field("message");
  }

  static Player2 seat(int i) {
    return CasinoGame.players[i];
  }

  /** A phone with no saved draw game, then the game from the game list, painted to the first deal. */
  static void start() throws Exception {
    Phone.toMenu();
    for (short key = 1; key <= 9; key++) {
      SettingStore.removeSetting(key);
    }
    Phone.startGame(0);
    Phone.paintUntil(() -> CasinoGame.state == 4, 200);
  }

  /** The human's action menu is built and waits for a key. */
  static boolean menuReady() {
    return Boolean.TRUE.equals(field("menuOpen")) && Selector.needsRedraw && Selector.pendingIndex < 0 && !Selector.active;
  }

  /** The action codes of the human's menu entries, top to bottom (entry n is key n). */
  static int[] menu() {
    Selector[] items = (Selector[]) field("menuItems");
    int[] actions = new int[items.length];
    for (int i = 0; i < items.length; i++) {
      actions[i] = items[i].count;
    }
    return actions;
  }

  /** Paints, answering the human's menus with entry 1 (ante, check or call, draw) and 9 (stand pat). */
  static void play(Callable<Boolean> done) throws Exception {
    for (int i = 0; !done.call(); i++) {
      assertTrue("the game does not move on", i < 5000);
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
    while (menu()[entry] != action) {
      entry++;
    }
    Phone.key(49 + entry);
    Phone.paintUntil(() -> !Boolean.TRUE.equals(field("menuOpen")), 100);
  }

  /** All banks plus the pot. */
  static int chips() {
    int sum = PokerTable2.pot;
    for (Player2 p : CasinoGame.players) {
      sum += p == null ? 0 : p.bankroll;
    }
    return sum;
  }

  /** Folds at the human's first menu of round 1 and skips the rest of the hand with -5. */
  static void foldAndSkip() throws Exception {
    toTurn(1);
    choose(4);
    Phone.key(-5);
  }

  /** Sets a seat's five cards through Card3's fields, e.g. "9h 9s 9d 4c 4h". */
  static void hand(int s, String cards) {
    String[] c = cards.split(" ");
    for (int i = 0; i < 5; i++) {
      Card3 card = seat(s).cards[i];
      card.displayRank = "23456789TJQKA".indexOf(c[i].charAt(0)) + 2;
      card.rank = (short) (card.displayRank == 14 ? 0 : card.displayRank - 1);
      card.suit = (short) "cdhs".indexOf(c[i].charAt(1));
      card.suitOffset = (short) (card.suit * 13);
    }
  }

  /** The ranks of the cards the seat keeps at the draw (those the evaluation marks). */
  static String kept(int s) {
    PokerTable2.evaluateHand(s);
    String ranks = "";
    for (Card3 card : seat(s).cards) {
      ranks += card.dealt ? "23456789TJQKA".charAt(card.displayRank - 2) : "";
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
    assertEquals(131203, seat(1).winCount);
    assertEquals(131205, seat(2).winCount);
  }

  @Test
  public void humanOutEndsTheGameToTheMainMenu() throws Exception {
    start();
    Phone.leaveGame();
    Phone.select(0);
    assertTrue(SettingStore.hasSetting((short) 9));
    foldAndSkip();
    Phone.paintUntil(() -> table().winners.isEmpty(), 200);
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
      if (seat(s).stood) {
        assertEquals("folded seat " + s, banks[s], seat(s).bankroll);
      }
      oneIn |= !seat(s).stood;
    }
    assertTrue(oneIn);
    assertTrue("chips made or lost: " + (chips() - total), chips() <= total && chips() > total - 2);
  }
}
