package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import org.junit.Test;

/** Blackjack (game list entry 4), driven with the player's keys; cards in play are set through Tween.rank. */
public class BlackjackTest {
  static final int A = 1, K = 13;
  BlackjackGame g;
  int drawn;

  static Object get(Class c, Object o, String name) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  static String message() throws Exception {
    return (String) get(Input.class, null, "pendingText");
  }

  String menu() throws Exception {
    StringBuffer b = new StringBuffer();
    for (Object item : g.menu.items) {
      b.append(get(Selector.class, item, "label")).append('|');
    }
    return b.toString();
  }

  /** A new player with the balance in 253, then Blackjack from the game list. */
  void start(int money) throws Exception {
    Phone.toMenu();
    Phone.newPlayer();
    SettingStore.setSetting((short) 253, money);
    Phone.select(4);
    Phone.paint(20);
    g = (BlackjackGame) get(Input.class, null, "game");
  }

  /** Card n of a hand gets value v (1 ace .. 13 king). */
  static void set(PlayerHand hand, int n, int v) {
    ((Tween) hand.cards.elementAt(n < 0 ? hand.cards.size() + n : n)).rank = (short) (v - 1);
  }

  /** Bets with the chip key; the deal gives the player p1, p2 and the dealer hole, up. */
  void deal(int chip, int p1, int p2, int hole, int up) throws Exception {
    Phone.key(chip);
    set(g.playerHand, 0, p1);
    set(g.playerHand, 1, p2);
    set(g.dealerHand, 0, hole);
    set(g.dealerHand, 1, up);
    drawn = 2;
    Phone.paintUntil(() -> g.state != 1, 200);
  }

  /** Plays frames until state, the dealer's new cards getting the values given. */
  void until(final int state, final int... dealer) throws Exception {
    Phone.paintUntil(() -> {
      if (g.dealerHand.cards.size() > drawn) {
        set(g.dealerHand, drawn, dealer[drawn++ - 2]);
      }
      return g.state == state;
    }, 400);
  }

  /** Presses key; the card it deals to hand gets value v. */
  static void hit(int key, PlayerHand hand, int v) {
    Phone.key(key);
    set(hand, -1, v);
  }

  @Test
  public void splitHandsArePaidOnTheirOwnStakes() throws Exception {
    start(1000);
    deal(49, 8, 8, 10, 7);
    Phone.key(51);
    set(g.playerHand, 1, 8);
    set(g.splitHand, 1, 10);
    until(7);
    Phone.key(50);
    until(2);
    Phone.key(50);
    until(2050);
    assertEquals(1000, Phone.setting(253));
    Phone.key(49);
    assertEquals(1032, g.state);
    assertEquals(1000, Phone.setting(253));
  }

  @Test
  public void naturalAgainstADealerNaturalPushesAtOnce() throws Exception {
    start(1000);
    deal(49, K, A, A, K);
    assertEquals(1033, g.state);
    assertEquals("Push", message());
    assertEquals(1000, Phone.setting(253));
  }

  @Test
  public void splitHandNaturalIsSettled() throws Exception {
    start(1000);
    deal(49, A, A, 10, 8);
    Phone.key(51);
    set(g.playerHand, 1, 9);
    set(g.splitHand, 1, K);
    until(2);
    Phone.key(50);
    until(2053);
    assertEquals("Blackjack!", message());
    assertEquals(1005, Phone.setting(253));
    Phone.key(49);
    assertEquals(1031, g.state);
    assertEquals(1015, Phone.setting(253));
  }

  @Test
  public void bustHandIsNotPaidWhenTheDealerBustsToo() throws Exception {
    start(1000);
    deal(49, 8, 8, 10, 6);
    Phone.key(51);
    set(g.playerHand, 1, 6);
    set(g.splitHand, 1, 10);
    until(7);
    Phone.key(50);
    until(2);
    hit(49, g.playerHand, 10);
    until(2050, 10);
    int money = Phone.setting(253);
    Phone.key(49);
    assertEquals(1029, g.state);
    assertEquals("Bust!", message());
    assertEquals(money, Phone.setting(253));
  }

  @Test
  public void dealerBustShowsThePlayersWinningFace() throws Exception {
    start(1000);
    deal(49, 10, 7, 10, 6);
    Phone.key(50);
    until(1030, 10);
    assertEquals(1, g.playerHand.handIndex);
    assertEquals(1005, Phone.setting(253));
  }
}
