/*
 * A blackjack hand with its own money, bets, dealt cards and on-screen panel. computeValues
 * rebuilds the cached list of possible totals from the cards, and the score and rule checks read
 * that cache, so it must be called after cards change. update runs once per frame: it eases the
 * panel toward the target chosen by setMode, draws it through ScreenHolder, and slides, flips and
 * draws each card. setLayout fixes the positions each mode aims for.
 */
package unnamed;

import java.util.Vector;

public final class PlayerHand {
  public int money;
  public int bet;
  public int insuranceBet;
  public int faceImage;
  public short faceFrame = 0;
  public short mode;

  public Vector cards;
  private Vector values;
  public boolean doubled;
  boolean finished;
  public boolean split;
  public boolean settled;
  public boolean dealer;
  public boolean hidden;
  int delay;
  private int modeTimer;
  private int idleX;
  private int idleY;
  private int offsetX;
  private int offsetY;
  int posX;
  int posY;
  int cardRowX;
  int cardRowY;
  boolean moving;
  private int targetX;
  private int targetY;

  public PlayerHand() {
    this.reset();
    this.setMode((short)1);
  }

  /**
   * Money and position are kept. faceFrame becomes 1, not the field's initial 0.
   */
  public final void reset() {
    this.doubled = false;
    this.finished = false;
    this.split = false;
    this.settled = true;
    this.delay = 0;
    this.faceFrame = 1;
    this.bet = 0;
    this.insuranceBet = 0;
    this.cards = new Vector();
    this.values = new Vector();
  }

  /**
   * Mode 1 heads to the idle spot and 2 to the offset spot; 4 also heads to the offset spot but
   * falls back to mode 2 after 18 updates; 3 and any other value head to (15, 60).
   */
  public final void setMode(short newMode) {
    this.moving = true;
    this.targetX = 15;
    this.targetY = 60;
    if(newMode == 1) {
      this.targetX = this.idleX;
      this.targetY = this.idleY;
    }else if(newMode == 2) {
      this.targetX = this.offsetX;
      this.targetY = this.offsetY;
    }else if(newMode == 4) {
      this.modeTimer = 18;
      this.targetX = this.offsetX;
      this.targetY = this.offsetY;
    } else if(newMode == 3) {
      this.targetX = 15;
      this.targetY = 60;
    }

    this.mode = newMode;
  }

  /**
   * Returns 21 at once if any total is 21, else the highest total under 21, else the smallest:
   * totals [8, 18, 18, 28] give 18 and [22, 32] give 22.
   */
  public final int getBestScore() {
    if(this.values == null) {
      return 0;
    }else {
      int best = 0;

      for(int i = 0; i < this.values.size(); ++i) {
        int value;
        if((value = ((Integer)this.values.elementAt(i)).intValue()) == 21) {
          return 21;
        }

        if(value < 21 && value > best) {
          best = value;
        }
      }

      if(best == 0) {
        best = this.getMinScore();
      }

      return best;
    }
  }

  /**
   * Smallest cached total, or 0 when the cache is empty.
   */
  public final int getMinScore() {
    int min = 999;

    for(int i = 0; i < this.values.size(); ++i) {
      int value;
      if((value = ((Integer)this.values.elementAt(i)).intValue()) < min) {
        min = value;
      }
    }

    if(min == 999) {
      min = 0;
    }

    return min;
  }

  public final void addMoney(int amount) {
    this.money += amount;
    // The new total is also saved as setting 253, the balance the profile screen shows.
    SettingStore.setAndLog((short)253, this.money);
  }

  public final boolean canDouble() {
    if(this.doubled) {
      return false;
    }else if(this.cards == null) {
      return false;
    }else if(this.cards.size() != 2) {
      return false;
    }else {
      // Needs exactly two cards, no earlier double, and money at least equal to the current bet to
      // match it.
      return this.money - this.bet >= 0;
    }
  }

  public final boolean canHit() {
    if(this.finished) {
      return false;
    }else if(this.values == null) {
      return true;
    }else if(this.dealer) {
      // The dealer stands on any total of 17, including one counting an ace as 11, or on 21;
      // otherwise it hits while the best score is under 17.
      if(this.hasValue(17)) {
        return false;
      }else if(this.hasValue(21)) {
        return false;
      }else {
        return this.getBestScore() < 17;
      }
    }else if(this.hasValue(21)) {
      return false;
    }else {
      // A player may hit while any total is below 21.
      for(int i = 0; i < this.values.size(); ++i) {
        if(((Integer)this.values.elementAt(i)).intValue() < 21) {
          return true;
        }
      }

      return false;
    }
  }

  private boolean hasValue(int target) {
    if(this.values == null) {
      return false;
    }else {
      for(int i = 0; i < this.values.size(); ++i) {
        if(((Integer)this.values.elementAt(i)).intValue() == target) {
          return true;
        }
      }

      return false;
    }
  }

  public final void update() {
    // The panel waits out its delay before moving and clears moving once it sits on its target.
    if(this.posX == this.targetX && this.posY == this.targetY) {
      this.moving = false;
    } else if(this.delay <= 0) {
      this.posX = Layout.stepTowards(this.posX, this.targetX);
      this.posY = Layout.stepTowards(this.posY, this.targetY);
    } else {
      --this.delay;
    }

    if(!this.hidden) {
      ScreenHolder.drawHandPanel(this);
    }

    for(int i = 0; i < this.cards.size(); ++i) {
      Tween card = (Tween)this.cards.elementAt(i);
      // A card is neither moved nor drawn until its own delay countdown passes zero.
      if(card.dealt && card.delay-- <= 0) {
        // raise the card while it flips, then slide it toward its slot
        card.y = card.advanceFlip(card.y);
        card.x = Layout.stepTowards(card.x, card.targetX);
        card.y = Layout.stepTowards(card.y, card.targetY);
        ScreenHolder.drawImageRotated(card.x + 1, card.y + 1, 34, card.revealed, 0);
        ScreenHolder.drawImageRotated(card.x, card.y, 5, card.revealed, 0);
        // Rank and suit are overlaid only face up; the first two suits use rank image 3, the
        // others image 2.
        if(card.revealed == 1) {
          int rankImage = 2;
          if(card.suitOffset == 13 || card.suitOffset == 0) {
            rankImage = 3;
          }

          ScreenHolder.drawImageRotated(card.x + 1, card.y + 2, rankImage, card.rank, 0);
          ScreenHolder.drawImageRotated(card.x + 8, card.y + 20, 4, card.suit, 0);
        }
      }

      // a card that reached its slot face down starts flipping
      if(card.targetX == card.x && card.targetY == card.y && !card.isVisible()) {
        card.startFlip(0);
      }
    }

    if(this.mode == 4) {
      if(this.modeTimer <= 0) {
        this.setMode((short)2);
        return;
      }

      --this.modeTimer;
    }

  }

  public final void hit(int delay) {
    // A hand that has doubled takes this one card and is then finished.
    if(this.doubled) {
      this.finished = true;
    }

    Tween card;
    (card = new Tween(Layout.screenWidth, this.cardRowY)).deal();
    this.addCard(card, delay, Layout.screenWidth, this.cardRowY);
  }

  public final void addCard(Tween card, int delay, int fromX, int fromY) {
    card.resetTo(fromX, fromY);
    card.delay = delay;
    card.dealt = true;
    // Slot x is taken before the card is added: a third card lands at cardRowX + 52.
    card.setTarget(this.cardRowX + this.cards.size() * 26, this.cardRowY);
    this.cards.addElement(card);
  }

  public final boolean isBlackjack() {
    if(this.cards == null) {
      return false;
    }else if(this.cards.size() != 2) {
      return false;
    }else {
      Tween first = (Tween)this.cards.elementAt(0);
      Tween second = (Tween)this.cards.elementAt(1);
      // Exactly two cards with points 1 and 10, in either order.
      if(first.getPoints() == 1 && second.getPoints() == 10) {
        return true;
      }else {
        return first.getPoints() == 10 && second.getPoints() == 1;
      }
    }
  }

  /**
   * Bust only when every total exceeds 21; an empty total list also counts as bust.
   */
  public final boolean isBust() {
    for(int i = 0; i < this.values.size(); ++i) {
      if(((Integer)this.values.elementAt(i)).intValue() <= 21) {
        return false;
      }
    }

    return true;
  }

  /**
   * True once every card is dealt and either face up or mid-flip, and true for a hand with no
   * cards.
   */
  public final boolean allCardsStopped() {
    for(int i = 0; i < this.cards.size(); ++i) {
      if(!((Tween)this.cards.elementAt(i)).isVisible()) {
        return false;
      }
    }

    return true;
  }

  /**
   * Each card adds its points to every total, and an ace then doubles the list with copies plus
   * 10. Ace then 6 gives [7, 17]; another ace makes [8, 18, 18, 28], keeping the duplicates.
   */
  public final Vector computeValues() {
    this.values = new Vector();

    for(int i = 0; i < this.cards.size(); ++i) {
      int cardValue = ((Tween)this.cards.elementAt(i)).getPoints();
      if(this.values.size() == 0) {
        this.values.addElement(new Integer(cardValue));
        if(cardValue == 1) {
          this.values.addElement(new Integer(11));
        }
      }else {
        for(int j = 0; j < this.values.size(); ++j) {
          int total = ((Integer)this.values.elementAt(j)).intValue() + cardValue;
          this.values.setElementAt(new Integer(total), j);
        }

        // an ace adds a second total counting it as eleven
        if(cardValue == 1) {
          int count = this.values.size();

          for(int j = 0; j < count; ++j) {
            int total = ((Integer)this.values.elementAt(j)).intValue() + 10;
            this.values.addElement(new Integer(total));
          }
        }
      }
    }

    return this.values;
  }

  /**
   * With top 100 the panel idles at (60, 120), cards sit from (10, 152) and the offset spot is
   * (10, 130); mode 1 is set so the panel heads to its idle spot.
   */
  public final void setLayout(int top) {
    this.idleX = 60;
    this.idleY = top + 20;
    this.cardRowX = 10;
    this.cardRowY = top + 52;
    this.offsetX = 10;
    this.offsetY = 130;
    this.setMode((short)1);
  }
}
