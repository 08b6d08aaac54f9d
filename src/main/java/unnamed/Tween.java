package unnamed;

/**
 * Position with a target on top of Card2; heldBack makes isVisible return true early.
 */
public final class Tween extends Card2 {
  int x;
  int y;
  int targetX;
  int targetY;
  int delay;
  boolean heldBack = false;

  public Tween(int x, int y) {
    resetTo(x, y);
  }

  public final void resetTo(int x, int y) {
    this.x = x;
    this.y = y;
    this.targetX = x;
    this.targetY = y;

    this.delay = 0;
  }

  /**
   * Returns rank plus 1, capped at 10.
   */
  public final int getPoints() {
    if (rank >= 9) {
      return 10;
    }
    return rank + 1;
  }

  public final boolean isVisible() {
    if (heldBack) {
      return true;
    }
    return super.isVisible();
  }

  public final void setTarget(int x, int y) {
    this.targetX = x;
    this.targetY = y;
  }
}
