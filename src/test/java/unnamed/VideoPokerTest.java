/*
 * Plays video poker through the phone harness with digit keys, soft keys and taps. It checks
 * betting, the deal, holds, the draw, payouts and quitting, and tests Hand.evaluate and Wallet on
 * their own. start goes from the main menu to the betting screen. play deals the placed bet,
 * writes chosen cards into the hand by reflection, presses hold keys and draws until state 5. Game
 * state lives in static fields of RoundController, Hand, StatusBar and PokerTable, read directly
 * or through get, and credits persist as setting 253.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;

/** Video poker (game list entry 3), played through MenuCanvas as the player plays it. */
public class VideoPokerTest {
  /**
   * Codes of digit keys 1 to 5, one hold key per card position.
   */
  private static final int[] ALL = {49, 50, 51, 52, 53};
  /**
   * No pair, straight or flush: evaluate ranks it 0 and it pays nothing.
   */
  private static final String NOTHING = "2C 5S 8D JH KC";

  /** A field of the game, for the cards in play and the lamps. */
  private static Object get(Object owner, String name) throws Exception {
    // A Class owner reads a static field with a null receiver; any other object reads a field
    // declared on its own class, so inherited fields are not found.
    Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner instanceof Class ? null : owner);
  }

  private static Hand hand() throws Exception {
    return (Hand) get(RoundController.class, "hand");
  }

  private static Card[] cardsInHand() throws Exception {
    return (Card[]) get(hand(), "cards");
  }

  /** Cards written as rank and suit, e.g. "TH" = ten of hearts (suits C, S, D, H as in Card). */
  private static Card[] cards(String text) {
    String[] names = text.split(" ");
    Card[] cards = new Card[names.length];
    for (int i = 0; i < names.length; i++) {
      // Card index is the suit's position in "CSDH" times 13 plus the rank's position in
      // "23456789TJQKA", e.g. "TH" is 3 x 13 + 8 = 47 and "AC" is 12.
      cards[i] = new Card("CSDH".indexOf(names[i].charAt(1)) * 13 + "23456789TJQKA".indexOf(names[i].charAt(0)));
    }
    return cards;
  }

  private static Hand setCards(Hand hand, String text) throws Exception {
    Field field = Hand.class.getDeclaredField("cards");
    field.setAccessible(true);
    // Replaces the whole card array, so the hand scored is the one written here, not the one
    // dealt.
    field.set(hand, cards(text));
    return hand;
  }

  /** From the main menu into video poker, through the lamp intro to the betting screen. */
  private static void start() throws Exception {
    Phone.toMenu();
    Phone.startGame(3);
    // Status message 75 arrives with state 2 once the lamp intro ends.
    Phone.paintUntil(() -> StatusBar.messageId == 75, 40);
  }

  /** Deals the placed bet, puts the given cards in the hand, presses the hold keys and draws. */
  private static void play(String text, int... holds) throws Exception {
    // Key 57 deals the placed bet, turning up one card per frame.
    Phone.key(57);
    Phone.paintUntil(() -> Hand.shownCards == 5, 10);
    // Written only after all five are shown, so the draw works on these cards.
    setCards(hand(), text);
    for (int key : holds) {
      Phone.key(key);
    }
    Phone.key(57);
    // The second 57 draws; state 5 follows once the replacements are in.
    Phone.paintUntil(() -> RoundController.gameState == 5, 10);
  }

  private static boolean lamps(int facing) throws Exception {
    // True only when every lamp matches; the intro first turns all lamps to 1 and then all to -1.
    for (int lamp : (int[]) get(PokerTable.class, "slotFacing")) {
      if (lamp != facing) {
        return false;
      }
    }
    return true;
  }

  private static boolean quitConfirmShown() {
    // The confirmation is any screen other than MenuCanvas titled with string 136.
    return !(Phone.current() instanceof MenuCanvas) && StringTable.get(136).equals(Phone.title());
  }

  @Test
  public void startPlaysTheLampIntroThenBetsWithTheSavedCredits() throws Exception {
    Phone.toMenu();
    Phone.startGame(3);
    assertTrue(Phone.current() instanceof MenuCanvas);
    Phone.paintUntil(() -> lamps(1), 20);
    Phone.paintUntil(() -> lamps(-1), 20);
    assertEquals(1, RoundController.gameState);
    Phone.paintUntil(() -> StatusBar.messageId == 75, 20);
    assertEquals(2, RoundController.gameState);
    assertEquals(0, Hand.shownCards);
    // Betting starts at state 2 with no cards shown and the stored 5000 credits loaded.
    assertEquals(5000, Phone.setting(253));
    assertEquals(5000, RoundController.getCredits());
  }

  @Test
  public void betOneRisesToFiveAndWrapsAndBetMaxSetsFive() throws Exception {
    start();
    // Key 55 raises the bet by one up to 5, then wraps to 0.
    for (int bet : new int[] {1, 2, 3, 4, 5, 0}) {
      Phone.key(55);
      assertEquals(bet, RoundController.wallet.bet);
    }
    // The tap at (200, 260) sets the bet to 5 at once; credits stay 5000 because the bet is only
    // taken at the deal.
    Phone.tap(200, 260);
    assertEquals(5, RoundController.wallet.bet);
    assertEquals(5000, RoundController.wallet.credits);
  }

  @Test
  public void dealTurnsUpOneCardPerFrameOnlyWithABet() throws Exception {
    start();
    // With no bet, 57 does not deal and state stays 2.
    Phone.key(57);
    Phone.paint(3);
    assertEquals(2, RoundController.gameState);
    Phone.key(55);
    Phone.key(57);
    Phone.paint(1);
    // The frame after the deal shows message 100; each later frame turns up one more card,
    // stopping at five.
    assertEquals(100, StatusBar.messageId);
    for (int shown = 1; shown <= 5; shown++) {
      Phone.paint(1);
      assertEquals(shown, Hand.shownCards);
    }
    Phone.paint(3);
    assertEquals(5, Hand.shownCards);
  }

  @Test
  public void holdTogglesAndDrawReplacesOnlyTheUnheldCards() throws Exception {
    start();
    Phone.key(55);
    Phone.key(57);
    Phone.paintUntil(() -> Hand.shownCards == 5, 10);
    Card[] dealt = cardsInHand().clone();
    // Keys 1 and 3 hold cards 1 and 3, the second 3 releases card 3, and the tap at (200, 100)
    // holds card 5.
    Phone.key(49);
    Phone.key(51);
    Phone.key(51);
    Phone.tap(200, 100);
    assertTrue(PokerTable.isHeld(1));
    assertFalse(PokerTable.isHeld(3));
    assertTrue(PokerTable.isHeld(5));
    Phone.key(57);
    Phone.paintUntil(() -> RoundController.gameState == 5, 10);
    Card[] drawn = cardsInHand();
    // Held positions keep the same objects; each unheld position gets a new one.
    assertSame(dealt[0], drawn[0]);
    assertSame(dealt[4], drawn[4]);
    for (int i = 1; i < 4; i++) {
      assertNotSame(dealt[i], drawn[i]);
    }
  }

  @Test
  public void payoutShowsTheHandAndTheWinAndIsSaved() throws Exception {
    start();
    // Key 56 bets 5: a flush pays 5 per credit bet, so 5000 - 5 + 25 = 5020 with a win of 25.
    Phone.key(56);
    play("2H 5H 9H JH KH", ALL);
    assertEquals(5020, RoundController.getCredits());
    // The hand's name comes first (116, "Flush"), then -3241 with the win in score, then 165.
    Phone.paintUntil(() -> StatusBar.messageId == 116, 10);
    assertEquals("Flush", StringTable.get(StatusBar.messageId));
    Phone.paintUntil(() -> StatusBar.messageId == -3241, 10);
    assertEquals(25, StatusBar.score);
    Phone.paintUntil(() -> StatusBar.messageId == 165, 10);
    Phone.leaveGame();
    assertEquals(5020, Phone.setting(253));
  }

  @Test
  public void anyKeyDealsTheNextHandUntilTheCreditsRunOut() throws Exception {
    start();
    // Two credits pay for two one-credit losing hands, leaving 0.
    RoundController.wallet.credits = 2;
    Phone.key(55);
    play(NOTHING, ALL);
    // Key 48 after a hand goes back to betting (state 2, no cards) while credits remain.
    Phone.key(48);
    Phone.paint(1);
    assertEquals(2, RoundController.gameState);
    assertEquals(0, Hand.shownCards);
    Phone.key(55);
    play(NOTHING, ALL);
    assertEquals(0, RoundController.getCredits());
    Phone.key(48);
    // With no credits the same key shows message 112 and state 4; key 53 then leads to the menu,
    // where the entry of string 135 is gone and 0 is stored.
    Phone.paintUntil(() -> StatusBar.messageId == 112, 10);
    assertEquals(4, RoundController.gameState);
    Phone.key(53);
    Phone.settle();
    assertTrue(Phone.atMenu());
    assertFalse(Arrays.asList(Phone.entries()).contains(StringTable.get(135)));
    assertEquals(0, Phone.setting(253));
  }

  @Test
  public void quitSavesTheCreditsLessADealtBet() throws Exception {
    start();
    Phone.key(55);
    Phone.key(55);
    Phone.key(55);
    Phone.key(-7);
    Phone.settle();
    assertTrue(quitConfirmShown());
    Phone.command(0);
    // A bet of 3 not yet dealt is not taken, so 5000 is kept.
    assertEquals(5000, Phone.setting(253));
    assertEquals(StringTable.get(30), Phone.entries()[3]);
    Phone.select(3);
    Phone.paintUntil(() -> StatusBar.messageId == 75, 40);
    Phone.key(55);
    Phone.key(55);
    Phone.key(57);
    Phone.key(-7);
    Phone.command(0);
    // A bet of 2 already dealt before quitting is lost: 5000 - 2 = 4998.
    assertEquals(4998, Phone.setting(253));
  }

  @Test
  public void handRanksEveryCategory() throws Exception {
    Phone.toMenu();
    String[] hands = {"TH JH QH KH AH", "5S 6S 7S 8S 9S", "9C 9S 9D 9H 2C", "KC KS KD 2H 2C",
        "2D 7D 9D JD KD", "AC 2S 3D 4H 5C", "7C 7S 7D KH 2C", "JC JS 4D 4H 9C", "QC QS 4D 7H 9C",
        "TC TS 4D 7H 9C", NOTHING};
    // A flush ranks 116, which is also the StringTable id of "Flush"; A-2-3-4-5 ranks 46 like a
    // straight, and a pair of tens ranks 89, which pays nothing while queens pay 1.
    int[] ranks = {57, 45, 114, 113, 116, 46, 43, 39, 108, 89, 0};
    for (int i = 0; i < hands.length; i++) {
      assertEquals(hands[i], ranks[i], setCards(new Hand(), hands[i]).evaluate());
    }
  }

  @Test
  public void walletPaysByThePayTable() throws Exception {
    Phone.toMenu();
    Wallet wallet = new Wallet();
    int[] ranks = {57, 45, 114, 113, 116, 46, 43, 39, 108, 89, 0};
    int[] pays = {250, 50, 20, 7, 5, 4, 3, 2, 1, 0, 0};
    for (int i = 0; i < ranks.length; i++) {
      wallet.credits = 100;
      wallet.bet = 2;
      // Pays per credit bet and resets the bet to 0, e.g. bet 2 on a full house (113) returns 14
      // and leaves 100 - 2 + 14 = 112.
      assertEquals(2 * pays[i], wallet.payout(ranks[i]));
      assertEquals(98 + 2 * pays[i], wallet.credits);
      assertEquals(0, wallet.bet);
    }
    wallet.credits = 100;
    wallet.bet = 5;
    // A royal flush (57) at bet 5 pays 1000 per credit, 5000, not 5 x 250.
    assertEquals(5000, wallet.payout(57));
    assertEquals(100 - 5 + 5000, wallet.credits);
  }

  @Test
  public void betWrapsPastTheCredits() throws Exception {
    Phone.toMenu();
    Wallet wallet = new Wallet();
    wallet.credits = 3;
    // The bet wraps to 0 past the 3 credits, and maxBet stops at the credits rather than at 5.
    for (int bet : new int[] {1, 2, 3, 0}) {
      wallet.increaseBet();
      assertEquals(bet, wallet.bet);
    }
    wallet.maxBet();
    assertEquals(3, wallet.bet);
  }

  /** The second -7 opens the quit confirmation again and the hand is not stuck. */
  @Test
  public void minusSevenWhileRevealingOpensTheQuitConfirmationAgain() throws Exception {
    start();
    Phone.key(-7);
    Phone.settle();
    // Command 4 on the confirmation returns to MenuCanvas without quitting.
    Phone.command(4);
    assertTrue(Phone.current() instanceof MenuCanvas);
    Phone.key(55);
    Phone.key(57);
    Phone.paint(3);
    // Opening and cancelling the confirmation mid-reveal still lets all five cards turn up and the
    // draw complete.
    Phone.key(-7);
    Phone.settle();
    assertTrue(quitConfirmShown());
    Phone.command(4);
    Phone.paint(6);
    assertEquals(5, Hand.shownCards);
    Phone.key(57);
    Phone.paintUntil(() -> RoundController.gameState == 5, 10);
  }

  /** -7 on the game-over screen goes to the main menu: no exception, no quit confirmation. */
  @Test
  public void minusSevenOnGameOverGoesToTheMainMenu() throws Exception {
    start();
    RoundController.wallet.credits = 1;
    Phone.key(55);
    play(NOTHING, ALL);
    // With the one credit lost, 48 reaches game over, where -7 goes straight to the menu with 0
    // stored.
    Phone.key(48);
    Phone.key(-7);
    Phone.settle();
    assertTrue(Phone.atMenu());
    assertEquals(0, Phone.setting(253));
  }

  /** The canvas's own menu (state 1, as commandAction sets it) acts on the entry moved to, not on the first. */
  @Test
  public void theMenuActsOnTheSelectedEntry() throws Exception {
    start();
    Field state = MenuCanvas.class.getDeclaredField("screenState");
    state.setAccessible(true);
    // Forces the canvas menu (screenState 1) by reflection; three -2 presses move to entry 3, and
    // -5 there flips the sound setting and its label.
    state.setInt(null, 1);
    int sound = SettingsStore.get("sound");
    String[] items = (String[]) get(MenuCanvas.class, "menuItems");
    for (int key : new int[] {-2, -2, -2, -5}) {
      Phone.key(key);
    }
    assertEquals(sound == 0 ? 1 : 0, SettingsStore.get("sound"));
    assertEquals(sound == 0 ? "Sound on" : "Sound off", items[3]);
    assertEquals("New game", items[0]);
    Phone.key(-1);
    Phone.key(-1);
    // Two -1 presses move back two entries, and acting there takes screenState to 2.
    Phone.key(-5);
    Phone.paintUntil(() -> state.getInt(null) == 2, 20);
  }
}
