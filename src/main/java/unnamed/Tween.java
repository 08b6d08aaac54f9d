package unnamed;

/**
 * Position with a target on top of Card2; forcedDone makes isDone return true early.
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
   * Returns level plus 1, capped at 10.
   */
  public final int getLevel() {
    if (level >= 9) {
      return 10;
    }
    return level + 1;
  }

  public final boolean isDone() {
    if (forcedDone) {
      return true;
    }
    return super.isDone();
  }

  public final void setTarget(int x, int y) {
    this.targetX = x;
    this.targetY = y;
  }
}
