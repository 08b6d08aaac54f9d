package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Video poker (game list entry 3), played through MenuCanvas as the player plays it. */
public class VideoPokerTest {
  /** From the main menu into video poker, through the lamp intro to the betting screen. */
  private static void start() throws Exception {
    Phone.toMenu();
    Phone.startGame(3);
    Phone.paintUntil(() -> StatusBar.messageId == 75, 40);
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
}
