/*
 * Drives the Blackjack game through the emulated phone's keys and paint loop, then checks the
 * balance kept in setting 253, the pot, the hand state and the menu labels. start opens the game
 * for a new player. deal presses a chip key and then overwrites the four dealt cards through
 * Tween.rank. until paints frames and gives each extra dealer card a chosen value, so every hand
 * is fixed. The numbered states that until waits for are only compared, never set. The last pure
 * checks build PlayerHand objects directly and compute their totals.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import org.junit.Test;

/** Blackjack (game list entry 4), driven with the player's keys; cards in play are set through Tween.rank. */
public class BlackjackTest {
  /**
   * Values for set and hand: set stores v - 1 in rank, so A is stored as 0 and K as 12.
   */
  static final int A = 1, K = 13;
  BlackjackGame g;
  /**
   * Counts the dealer cards that already have a chosen value; deal resets it to 2 and until
   * advances it.
   */
  int drawn;

  static String message() throws Exception {
    return (String) Phone.field(Input.class, "pendingText");
  }

  /**
   * Joins the menu labels, each followed by '|', e.g. "Hit|Stand|Double|", so a whole menu is
   * compared as one string.
   */
  String menu() throws Exception {
    StringBuffer b = new StringBuffer();
    for (Object item : g.menu.items) {
      b.append(Phone.field(item, "label")).append('|');
    }
    return b.toString();
  }

  /** A new player with the balance in 253, then Blackjack from the game list. */
  void start(int money) throws Exception {
    // The player is replaced before the balance is written, so the game reads that amount;
    // start(30) offers the chips $5, $10 and $25.
    Phone.toMenu();
    Phone.newPlayer();
    SettingStore.setSetting((short) 253, money);
    Phone.select(4);
    // A few frames let the game build its menu and message before the game object is read from
    // Input.
    Phone.paint(20);
    g = (BlackjackGame) Phone.field(Input.class, "game");
  }

  /** Card n of a hand gets value v (1 ace .. 13 king). */
  static void set(PlayerHand hand, int n, int v) {
    ((Tween) hand.cards.elementAt(n < 0 ? hand.cards.size() + n : n)).rank = (short) (v - 1);
  }

  /** Bets with the chip key; the deal gives the player p1, p2 and the dealer hole, up. */
  void deal(int chip, int p1, int p2, int hole, int up) throws Exception {
    // The ranks can be replaced right after the key because by then the hands already hold their
    // cards; painting then shows the deal with the new values.
    Phone.key(chip);
    set(g.playerHand, 0, p1);
    set(g.playerHand, 1, p2);
    set(g.dealerHand, 0, hole);
    set(g.dealerHand, 1, up);
    // The two dealt dealer cards already have their values, so the first value passed to until
    // goes to card index 2.
    drawn = 2;
    Phone.paintUntil(() -> g.state != 1, 200);
  }

  /** Plays frames until state, the dealer's new cards getting the values given. */
  void until(final int state, final int... dealer) throws Exception {
    Phone.paintUntil(() -> {
      // A card past drawn has just been dealt; it gets dealer[drawn - 2] and drawn moves on, so
      // values are used in deal order. For example, until(1031, 2) makes the third dealer card a
      // 2.
      if (g.dealerHand.cards.size() > drawn) {
        set(g.dealerHand, drawn, dealer[drawn++ - 2]);
      }
      return g.state == state;
    }, 400);
  }

  /** Presses key; the card it deals to hand gets value v. */
  static void hit(int key, PlayerHand hand, int v) {
    // The key deals its card at once, so the last card of the hand (index -1 for set) is the new
    // one.
    Phone.key(key);
    set(hand, -1, v);
  }

  static PlayerHand hand(boolean dealer, int... values) {
    PlayerHand hand = new PlayerHand();
    hand.dealer = dealer;
    for (int v : values) {
      Tween card = new Tween(0, 0);
      card.rank = (short) (v - 1);
      hand.cards.addElement(card);
    }
    // Totals are computed only once every card is in, because the ranks are set by hand.
    hand.computeValues();
    return hand;
  }

  @Test
  public void startShowsTheBalanceAndTheAffordableChips() throws Exception {
    start(30);
    // With 30 the three chips are shown; with 4 the game is in phase 8, and key 53 leads back to
    // the main menu.
    assertEquals(30, Input.playerHand.money);
    assertEquals("Place your bet", message());
    assertEquals("$ 5|$ 10|$ 25|", menu());
    start(4);
    assertEquals(8, ((Short) Phone.field(Input.class, "phase")).intValue());
    Phone.key(53);
    Phone.settle();
    assertTrue(Phone.atMenu());
  }

  @Test
  public void betTakesTheChipAndDealsTwoCardsEachWithTheHoleCardDown() throws Exception {
    start(1000);
    // Key 51 is the third chip, $25: 1000 - 25 = 975, with 25 in the pot.
    deal(51, 10, 7, 10, 7);
    assertEquals(975, Input.playerHand.money);
    assertEquals(25, BlackjackGame.pot);
    assertEquals(2, g.playerHand.cards.size());
    assertEquals(2, g.dealerHand.cards.size());
    Phone.paint(10);
    // After ten more frames the hole card at index 0 still has revealed 0, while the up card
    // shows.
    assertEquals(0, ((Tween) g.dealerHand.cards.elementAt(0)).revealed);
    assertEquals(1, ((Tween) g.dealerHand.cards.elementAt(1)).revealed);
    assertEquals("Your hand: 17", message());
    assertEquals("Hit|Stand|Double|", menu());
  }

  @Test
  public void hitPastTwentyOneBustsAndLosesTheStake() throws Exception {
    start(1000);
    // Key 49 bets $5 and later hits. 10 + 6 plus a 9 makes 25, a bust, so the balance ends at 1000
    // - 5 = 995.
    deal(49, 10, 6, 10, 7);
    hit(49, g.playerHand, 9);
    until(1029);
    assertEquals(3, g.playerHand.cards.size());
    assertEquals("Bust!", message());
    assertEquals(995, Phone.setting(253));
    assertEquals("Play again|Quit|", menu());
  }

  @Test
  public void standTurnsTheHoleCardAndTheDealerDrawsToSeventeen() throws Exception {
    start(1000);
    deal(49, 10, 9, 10, 6);
    // Key 50 stands. The dealer's 10 + 6 plus the given 2 makes 18, and the player's 19 wins: 1000
    // - 5 + 10 = 1005.
    Phone.key(50);
    until(1031, 2);
    assertEquals(1, ((Tween) g.dealerHand.cards.elementAt(0)).revealed);
    assertEquals(3, g.dealerHand.cards.size());
    assertEquals("You win!", message());
    assertEquals(1005, Phone.setting(253));
  }

  @Test
  public void doubleTakesASecondStakeAndOneCardThenStands() throws Exception {
    start(1000);
    deal(49, 6, 5, 10, 7);
    // Key 51 doubles: 6 + 5 plus a 10 is 21. The second $5 is taken at once (990), and the win
    // pays 20, so 1010.
    hit(51, g.playerHand, 10);
    assertEquals(990, Input.playerHand.money);
    until(1031);
    assertEquals(3, g.playerHand.cards.size());
    assertEquals(1010, Phone.setting(253));
  }

  @Test
  public void splitPlaysAndPaysEachHand() throws Exception {
    start(1000);
    deal(49, 8, 8, 10, 7);
    // Split is offered with the pair of 8s.
    assertEquals("Hit|Stand|Split|Double|", menu());
    // Key 51 now splits. The second card of each hand is set right after, so both hands hold 18
    // against the dealer's 17, and the second stake brings the money to 990.
    Phone.key(51);
    set(g.playerHand, 1, 10);
    set(g.splitHand, 1, 10);
    assertEquals(990, Input.playerHand.money);
    // Each hand is stood on in turn with key 50, and the menu offers Double again for each.
    until(7);
    assertEquals("Hit|Stand|Double|", menu());
    Phone.key(50);
    until(2);
    assertEquals("Hit|Stand|Double|", menu());
    Phone.key(50);
    // The first result waits for Continue (key 49) before the other hand settles. Two wins of 10
    // each give 990 + 20 = 1010.
    until(2050);
    assertEquals("Split hand wins!", message());
    assertEquals("Continue|", menu());
    Phone.key(49);
    assertEquals(1031, g.state);
    assertEquals(1010, Phone.setting(253));
  }

  @Test
  public void naturalIsSettledAtOnceAndPaysThreeTimesTheStake() throws Exception {
    start(1000);
    // A natural settles before any key, paying three times the stake: 1000 - 5 + 15 = 1010.
    deal(49, A, K, 10, 7);
    assertEquals(1034, g.state);
    assertEquals("Blackjack!", message());
    assertEquals(1010, Phone.setting(253));
  }

  @Test
  public void insuranceAgainstADealerAceIsTakenForHalfTheBetOrDeclined() throws Exception {
    start(1000);
    // Key 50 bets $10 against a dealer ace with a K in the hole. Insurance costs 5 and pays 10
    // against the dealer's Blackjack: 1000 - 10 - 5 + 10 = 995. The 17 then loses the 10, which
    // was already taken.
    deal(50, 10, 7, K, A);
    assertEquals("Insurance?|No insurance|", menu());
    Phone.key(49);
    assertEquals(5, g.playerHand.insuranceBet);
    assertEquals(995, Input.playerHand.money);
    assertEquals("Dealer has Blackjack. Insurance pays 10", message());
    until(2);
    Phone.key(50);
    until(1032);
    assertEquals(995, Phone.setting(253));
    Phone.key(49);
    // Key 49 plays again, now with a 7 in the hole. State 11 offers insurance, key 50 declines it,
    // and 18 against 18 is a push, back to 995.
    deal(50, 10, 8, 7, A);
    assertEquals(11, g.state);
    Phone.key(50);
    assertEquals(2, g.state);
    assertEquals(0, g.playerHand.insuranceBet);
    assertEquals(985, Input.playerHand.money);
    Phone.key(50);
    until(1033);
    assertEquals("Push", message());
    assertEquals(995, Phone.setting(253));
  }

  @Test
  public void resultMenuPlaysAgainOrQuitsAndTheRightSoftKeyAsksFirst() throws Exception {
    start(1000);
    deal(49, 10, 6, 10, 7);
    hit(49, g.playerHand, 9);
    until(1029);
    Phone.key(50);
    Phone.settle();
    assertTrue(Phone.current() instanceof Form);
    Phone.command(4);
    assertTrue(Phone.current() instanceof GameCanvas2);
    Phone.key(49);
    assertEquals(0, g.state);
    assertEquals(0, BlackjackGame.pot);
    // Play again clears the pot and Card2's list of used cards, so the next hand starts with none
    // recorded.
    assertEquals(0, ((Vector) Phone.field(Card2.class, "usedCards")).size());
    deal(49, 10, 7, 10, 7);
    // Key -7 opens a Form mid-hand as it does from the result menu. Command 4 returns to the
    // canvas in the same state, and command 0 quits with 990: the first $5 lost and the second $5
    // already staked.
    Phone.key(-7);
    Phone.settle();
    assertTrue(Phone.current() instanceof Form);
    Phone.command(4);
    assertTrue(Phone.current() instanceof GameCanvas2);
    assertEquals(2, g.state);
    Phone.key(-7);
    Phone.settle();
    Phone.command(0);
    assertEquals(990, Phone.setting(253));
    assertTrue(Phone.current() instanceof List);
  }

  @Test
  public void handTotalsCountAcesSoftOrHard() {
    // An ace counts 11 while the total stays at 21 or under: A+6 = 17, A+6+10 = 17, A+A = 12.
    // Three cards making 21 are not Blackjack.
    assertEquals(17, hand(false, A, 6).getBestScore());
    assertTrue(hand(false, A, 6).canHit());
    assertEquals(17, hand(false, A, 6, 10).getBestScore());
    assertEquals(12, hand(false, A, A).getBestScore());
    assertEquals(21, hand(false, A, 5, 5).getBestScore());
    assertFalse(hand(false, A, 5, 5).isBlackjack());
    assertTrue(hand(false, 10, 6, 9).isBust());
    assertFalse(hand(false, 10, 6, 9).canHit());
    assertTrue(hand(false, A, K).isBlackjack());
    assertFalse(hand(false, K, 10).isBlackjack());
    // A dealer hand stops drawing on A+6 but still draws on 16.
    assertFalse(hand(true, A, 6).canHit());
    assertTrue(hand(true, 10, 6).canHit());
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
    // 8 + 8 = 16 loses to 17, and 8 + 10 = 18 wins. After the first result the balance is 990 + 10
    // = 1000, and the losing hand adds nothing.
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
    // The aces are split, and the split hand's K makes a natural paying three times: 990 + 15 =
    // 1005. The other hand's A + 9 = 20 beats 18 for 10 more, giving 1015.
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
    // The main hand draws a 10 onto 14 and busts. The dealer's 16 draws a 10 and busts too, yet
    // Continue leaves the balance unchanged.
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
    // 10 + 6 plus the given 10 busts the dealer, and the player's face frame becomes 1.
    until(1030, 10);
    assertEquals(1, g.playerHand.faceFrame);
    assertEquals(1005, Phone.setting(253));
  }

  @Test
  public void dealerNaturalBeatsTwentyOneOnThreeCards() throws Exception {
    start(1000);
    // Both split hands reach 21 on three cards, but the dealer's A + K natural beats each, so both
    // $5 stakes are lost: 990.
    deal(49, 8, 8, A, K);
    Phone.key(51);
    set(g.playerHand, 1, 3);
    set(g.splitHand, 1, 3);
    until(7);
    hit(49, g.splitHand, K);
    until(2);
    hit(49, g.playerHand, K);
    // States above 2048 are the split results that wait for Continue, as in the split cases above.
    Phone.paintUntil(() -> g.state > 2048, 400);
    assertEquals(2051, g.state);
    Phone.key(49);
    assertEquals(1032, g.state);
    assertEquals(990, Phone.setting(253));
  }
}
