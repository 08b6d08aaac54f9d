package unnamed;

/**
 * Position with a target on top of Card2; forcedDone makes isVisible return true early.
 */
public final class Tween extends Card2 {
  int x;
  int y;
  int targetX;
  int targetY;
  int elapsed;
  boolean forcedDone = false;

  public Tween(int x, int y) {
    resetTo(x, y);
  }

  public final void resetTo(int x, int y) {
    this.x = x;
    this.y = y;
    this.targetX = x;
    this.targetY = y;

    this.elapsed = 0;
  }

  /**
   * Returns rank plus 1, capped at 10.
   */
  public final int getLevel() {
    if (rank >= 9) {
      return 10;
    }
    return rank + 1;
  }

  public final boolean isVisible() {
    if (forcedDone) {
      return true;
    }
    return super.isVisible();
  }

  public final void setTarget(int x, int y) {
    this.targetX = x;
    this.targetY = y;
  }
}
