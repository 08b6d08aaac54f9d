package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
}
