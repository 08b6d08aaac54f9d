/*
 * A playing card drawn from a shared deck of 52 indexes, plus a small lift-and-flip animation.
 * initDeck must run before deal, which picks an unused index, records it in the shared list and
 * derives rank, value and suit from it. startFlip and advanceFlip then raise the card, turn it
 * face up and lower it again.
 */
package unnamed;

import java.util.Vector;

public class Card2 {
  private static Vector usedCards;
  public boolean dealt = false;
  public short revealed = 0;
  public short suitOffset;
  public short suit;
  public short rank;
  public int cardValue;
  private int cardIndex;
  private int flipOffset;
  private int flipDelay;

  public Card2() {
    this.cardIndex = -1;
    this.suit = (short)(this.cardIndex = -1);
    this.rank = (short)-1;
    this.cardValue = -1;
    this.dealt = false;
    this.revealed = 0;
    this.flipOffset = 0;
  }

  public static void initDeck() {
    usedCards = new Vector();
  }

  public final void startFlip(int delay) {
    this.flipOffset = 1;
    this.flipDelay = delay;
  }

  public boolean isVisible() {
    if (!this.dealt) {
      return false;
    } else {
      return this.revealed == 1 || this.flipOffset > 0;
    }
  }

  // returns y shifted by the flip offset; the card turns face up at the top of the lift
  public final int advanceFlip(int y) {
    if (this.flipOffset <= 0) {
      return y;
    } else if (this.flipDelay > 0) {
      --this.flipDelay;
      return y;
    } else {
      // From offset 1 the card rises by 1, 4 and 7, turns face up when the offset reaches 10, then
      // drops back by 10, 7, 4 and 1 until the offset goes negative.
      y -= this.flipOffset;
      if (this.revealed == 0) {
        this.flipOffset += 3;
        if (this.flipOffset >= 8) {
          this.revealed = 1;
        }
      } else {
        this.flipOffset -= 3;
      }

      return y;
    }
  }

  public final void deal() {
    this.cardIndex = Layout.randomUnusedIndex(52, usedCards);
    usedCards.addElement("" + this.cardIndex);
    // Index 27 gives rank 1, value 2, suit 2 and offset 26; rank 0 is the ace, valued 14.
    this.rank = (short)(this.cardIndex % 13);
    this.cardValue = this.rank + 1;
    if (this.cardValue == 1) {
      this.cardValue = 14;
    }

    this.suitOffset = 39;
    this.suit = 3;
    if (this.cardIndex < 13) {
      this.suitOffset = 0;
      this.suit = 0;
    } else if (this.cardIndex < 26) {
      this.suitOffset = 13;
      this.suit = 1;
    } else if (this.cardIndex < 39) {
      this.suitOffset = 26;
      this.suit = 2;
    }

  }
}
