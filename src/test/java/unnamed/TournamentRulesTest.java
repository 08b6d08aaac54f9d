/*
 * Checks Hold'em Tournament rules by writing seats' cards, chips and flags directly through
 * TournamentTest's helpers. The rank helper asks the bot to score seat 1's best hand. The showdown
 * helper folds the human, puts chosen seats all in and skips ahead with key -6. Tests then check
 * the category, the score order, the winner message, chip moves, and that the table's chip total
 * is kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.TournamentTest.bot;
import static unnamed.TournamentTest.cards;
import static unnamed.TournamentTest.choose;
import static unnamed.TournamentTest.menu;
import static unnamed.TournamentTest.myTurn;
import static unnamed.TournamentTest.paidOut;
import static unnamed.TournamentTest.seat;
import static unnamed.TournamentTest.start;
import static unnamed.TournamentTest.total;
import static unnamed.TournamentTest.until;

import org.junit.Test;

/** Hold'em tournament: hand ranking and the betting and payout rules. */
public class TournamentRulesTest {
  /** Seat 1's category and tie score for board + hole cards, as the game ranks them. */
  static int[] rank(String board, String hole) throws Exception {
    cards(board, GameEngine.tableCards);
    // The board string fills the table cards and the hole string fills seat 1's two cards.
    // updateBestHand(1) then sets that seat's handRank and handScore.
    cards(hole, seat(1).firstCard, seat(1).secondCard);
    bot().updateBestHand(1);
    return new int[] {seat(1).handRank, seat(1).handScore};
  }

  /**
   * The human folds at the first turn; the board and the hole cards of seats 1.. are set, those
   * seats all in, the others folded; then -6 skips to the showdown. Returns the chips before.
   */
  static int[] showdown(String board, String... holes) throws Exception {
    start(0);
    until(TournamentTest::myTurn, 2000);
    // Choosing the last entry of the human's action menu folds at the first turn.
    choose(menu().length);
    cards(board, GameEngine.tableCards);
    // chips[1..4] hold each bot seat's chips before the showdown and chips[5] the table total;
    // chips[0] stays 0.
    int[] chips = new int[6];
    for (int i = 1; i < 5; i++) {
      Player3 player = seat(i);
      if (i <= holes.length) {
        cards(holes[i - 1], player.firstCard, player.secondCard);
        // Seats given hole cards go all in so no more betting follows; seats past holes.length
        // fold.
        player.allIn = true;
      } else {
        player.folded = true;
      }
      chips[i] = player.chips;
    }
    chips[5] = total();
    Phone.key(-6);
    return chips;
  }

  @Test
  public void handsRankByCategoryThenKickers() throws Exception {
    start(0);
    until(() -> GameEngine.state == 4, 500);
    // Hand i is built to rank as category i. They run from high card, pair, two pair and trips to
    // the A-to-5 straight (5c3d on A-9-7-4-2), flush, nines full, four nines, the 5-to-9 straight
    // flush and a royal flush.
    String[][] hands = {
      {"Ah9d7c4s2h", "Jc3d"}, {"Ah9d7c4s2h", "9c3d"}, {"Ah9d7c4s2h", "9c7d"}, {"Ah9d7c4s2h", "9c9s"},
      {"Ah9d7c4s2h", "5c3d"}, {"Ah9h7c4h2h", "Kh3d"}, {"Ah9d9c4s2h", "9sAd"}, {"Ah9d9c4s2h", "9s9h"},
      {"9h8h7h4s2h", "6h5h"}, {"AhKhQh4s2h", "JhTh"}};
    for (int category = 0; category < hands.length; category++) {
      assertEquals(hands[category][1], category, rank(hands[category][0], hands[category][1])[0]);
    }
    // within a category the kickers, the straight's top card and the full house's trips decide
    assertEquals(1411090704, rank("Ah9d7c4s2h", "Jc3d")[1]);
    assertTrue(rank("Ah9d7c4s2h", "Jc3d")[1] > rank("Ah9d7c4s2h", "Tc3d")[1]);
    assertTrue(rank("Ah9d7c4s2h", "9cKd")[1] > rank("Ah9d7c4s2h", "9cQd")[1]);
    assertTrue(rank("Ah9d9c4s2h", "9sKd")[1] > rank("Ah9d9c4s2h", "9sQd")[1]);
    // 6c3d makes the 2-to-6 straight and Ac3d the A-to-5 wheel, so the higher straight must
    // outscore the wheel despite its ace.
    assertTrue(rank("Kh9d5c4s2h", "6c3d")[1] > rank("Kh9d5c4s2h", "Ac3d")[1]);
    // Aces full of nines beats nines full of aces.
    assertTrue(rank("Ah9d9c4s2h", "AsAd")[1] > rank("Ah9d9c4s2h", "9sAd")[1]);
    // Both are four nines; the ace kicker on the board beats the king.
    assertTrue(rank("Ah9d9c4s2h", "9s9h")[1] > rank("Kh9d9c4s2h", "9s9h")[1]);
  }

  @Test
  public void twoPairKickerIsTheBestCardOutsideBothPairs() throws Exception {
    // Both seats hold kings and nines. Seat 1's queen kicker beats seat 2's five, so seat 2's
    // chips stay as they were and the total is kept.
    int[] chips = showdown("KhKs9d9c2h", "Qd3c", "5d3h");
    paidOut();
    assertEquals(StringTable.format(44, new String[] {seat(1).name, "Two Pair"}), GameEngine.message);
    assertEquals(chips[2], seat(2).chips);
    assertEquals(chips[5], total());
  }

  @Test
  public void flushTieIsBrokenByTheFlushSuitsCards() throws Exception {
    // The board has four hearts, so Qh and 3h each make a flush. Seat 1's queen-high flush wins,
    // and seat 2's off-suit Kd does not count.
    int[] chips = showdown("Th8h6h4hAs", "Qh2d", "3hKd");
    paidOut();
    assertEquals(StringTable.format(44, new String[] {seat(1).name, "a Flush"}), GameEngine.message);
    assertEquals(chips[2], seat(2).chips);
    assertEquals(chips[5], total());
  }

  @Test
  public void skippingLeavesFoldedOpponentsOutAndOneOpponentIn() throws Exception {
    start(0);
    for (int hand = 0; hand < 2; hand++) {
      until(TournamentTest::myTurn, 3000);
      choose(menu().length);
      int live = 1;
      while (seat(live).folded) {
        live++;
      }
      int[] chips = new int[5];
      for (int i = 1; i < 5; i++) {
        // Every bot seat but the first live one folds. After -6 only that seat's chips may change
        // and bestHands holds just it; the second -6 deals the next hand.
        seat(i).folded = i != live;
        chips[i] = seat(i).chips;
      }
      int before = total();
      Phone.key(-6);
      for (int i = 1; i < 5; i++) {
        assertTrue(i == live || chips[i] == seat(i).chips);
      }
      assertEquals(1, bot().bestHands.size());
      assertEquals(seat(live), bot().bestHands.elementAt(0));
      paidOut();
      assertEquals(before, total());
      Phone.key(-6);
    }
  }

  @Test
  public void anAllInAfterABetPaysOnlyWhatTheSeatOwes() throws Exception {
    start(0);
    until(TournamentTest::myTurn, 2000);
    seat(3).folded = seat(4).folded = true;
    choose(3); // the chip leader's all in bets the small blind's 988
    int pot = PokerBot.pot;
    bot().placeBet(2, seat(2).chips); // the big blind: 25 in, 975 left, owes 963
    // The seat pays only the 963 it owes, so 975 - 963 = 12 stays and the pot grows by 963, not
    // 975.
    assertEquals(12, seat(2).chips);
    assertEquals(pot + 963, PokerBot.pot);
  }

  @Test
  public void aTieForTheMostChipsGivesNoSeatTheChipLeadersMaxPot() throws Exception {
    start(0);
    until(TournamentTest::myTurn, 2000);
    for (int i = 0; i < 5; i++) {
      // With all five seats at 5000 no seat has the most chips. Of the 128 and 512 bits, seat 0's
      // allowed actions must keep 128 and lack 512.
      seat(i).chips = 5000;
    }
    assertEquals(128, bot().getAllowedActions(0) & (128 | 512));
  }

  @Test
  public void tiedHandsShareThePot() throws Exception {
    // Both seats have kings and nines with a queen kicker, so the pot is split equally. The total
    // may fall by at most one chip, as an odd pot does not divide evenly.
    int[] chips = showdown("KhKs9d9c2h", "Qd3c", "Qc4h");
    paidOut();
    int share = seat(1).chips - chips[1];
    assertTrue(share > 0);
    assertEquals(share, seat(2).chips - chips[2]);
    assertTrue(chips[5] - total() >= 0 && chips[5] - total() < 2);
  }
}
