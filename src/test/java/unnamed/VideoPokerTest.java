package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

/** Video poker (game list entry 3), played through MenuCanvas as the player plays it. */
public class VideoPokerTest {
  private static final int[] ALL = {49, 50, 51, 52, 53};
  private static final String NOTHING = "2C 5S 8D JH KC";

  /** A field of the game, for the cards in play and the lamps. */
  private static Object get(Object owner, String name) throws Exception {
    Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner instanceof Class ? null : owner);
  }

  private static Hand hand() throws Exception {
    return (Hand) get(RoundController.class, "hand");
  }

  /** Cards written as rank and suit, e.g. "TH" = ten of hearts (suits C, S, D, H as in Card). */
  private static Card[] cards(String text) {
    String[] names = text.split(" ");
    Card[] cards = new Card[names.length];
    for (int i = 0; i < names.length; i++) {
      cards[i] = new Card("CSDH".indexOf(names[i].charAt(1)) * 13 + "23456789TJQKA".indexOf(names[i].charAt(0)));
    }
    return cards;
  }

  private static Hand setCards(Hand hand, String text) throws Exception {
    Field field = Hand.class.getDeclaredField("cards");
    field.setAccessible(true);
    field.set(hand, cards(text));
    return hand;
  }

  /** From the main menu into video poker, through the lamp intro to the betting screen. */
  private static void start() throws Exception {
    Phone.toMenu();
    Phone.startGame(3);
    Phone.paintUntil(() -> StatusBar.messageId == 75, 40);
  }

  /** Deals the placed bet, puts the given cards in the hand, presses the hold keys and draws. */
  private static void play(String text, int... holds) throws Exception {
    Phone.key(57);
    Phone.paintUntil(() -> Hand.shownCards == 5, 10);
    setCards(hand(), text);
    for (int key : holds) {
      Phone.key(key);
    }
    Phone.key(57);
    Phone.paintUntil(() -> RoundController.gameState == 5, 10);
  }

  private static boolean quitConfirmShown() {
    return !(Phone.current() instanceof MenuCanvas) && StringTable.get(136).equals(Phone.title());
  }

  /** Slip 1: the second -7 opens the quit confirmation again and the hand is not stuck. */
  @Test
  public void minusSevenWhileRevealingOpensTheQuitConfirmationAgain() throws Exception {
    start();
    Phone.key(-7);
    Phone.settle();
    Phone.command(4);
    assertTrue(Phone.current() instanceof MenuCanvas);
    Phone.key(55);
    Phone.key(57);
    Phone.paint(3);
    Phone.key(-7);
    Phone.settle();
    assertTrue(quitConfirmShown());
    Phone.command(4);
    Phone.paint(6);
    assertEquals(5, Hand.shownCards);
    Phone.key(57);
    Phone.paintUntil(() -> RoundController.gameState == 5, 10);
  }

  /** Slip 2: -7 on the game-over screen goes to the main menu: no exception, no quit confirmation. */
  @Test
  public void minusSevenOnGameOverGoesToTheMainMenu() throws Exception {
    start();
    RoundController.wallet.credits = 1;
    Phone.key(55);
    play(NOTHING, ALL);
    Phone.key(48);
    Phone.key(-7);
    Phone.settle();
    assertTrue(Phone.atMenu());
    assertEquals(0, Phone.setting(253));
  }
}
