/*
 * Shared screen metrics, a random source and fixed numeric tables, all static. Constructing a
 * Layout only overwrites screenWidth, screenHeight and centerX, so the latest construction wins.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class Layout {
  public static final Font smallFont = Font.getFont(0, 0, 8);
  public static final Font boldFont = Font.getFont(0, 1, 8);
  public static int screenWidth;
  public static int screenHeight;
  public static int centerX;
  private static Random random;
  public static final short[] smallBlinds;
  public static final short[] bigBlindRaises;
  public static final short[] betUnits;
  public static final short[] minBets;
  public static final short[] lateBetUnits;
  public static final short[] lateMinBets;
  public static final int[] startingChips;
  public static final int[] aggression;
  public static int verticalTextOffset;

  public Layout(int width, int height) {
    screenWidth = width;
    screenHeight = height;
    centerX = width / 2;
  }

  public static int nextRandom() {
    int value;
    return (value = random.nextInt()) >= 0 ? value : -value;
  }

  // moves halfway to the target, at least one step
  public static int stepTowards(int current, int target) {
    if (current != target) {
      // Half a step, then one more, without overshooting: 0 toward 10 goes 6, 9, 10, and 10 toward
      // 0 goes 4, 1, 0.
      current += (target - current) / 2;
      if (target - current < 0) {
        --current;
      } else if (target - current > 0) {
        ++current;
      }
    }

    return current;
  }

  /**
   * Returns -1 once used holds count entries; otherwise starts at a random index and probes
   * upward, wrapping to 0, until one is not in used. Entries are decimal strings, so contains
   * matches by string equality.
   */
  public static int randomUnusedIndex(int count, Vector used) {
    if (used.size() >= count) {
      return -1;
    } else {
      int index;
      for(index = nextRandom() % count; used.contains(index + ""); ) {
        if (++index >= count) {
          index = 0;
        }
      }

      return index;
    }
  }

  /**
   * Little-endian: bytes[0] is the lowest byte and masking stops sign extension, so {0, 1, 0, 0}
   * gives 256.
   */
  public static int readInt(byte[] bytes) {
    return (255 & bytes[3]) << 24 | (255 & bytes[2]) << 16 | (255 & bytes[1]) << 8 | 255 & bytes[0];
  }
  static {
    screenWidth = 0;
    screenHeight = 0;
    centerX = 0;
    random = new Random();
    smallBlinds = new short[]{12, 25, 50, 100};
    bigBlindRaises = new short[]{13, 25, 50, 100};
    betUnits = new short[]{25, 50, 100, 200};
    minBets = new short[]{100, 200, 400, 800};
    lateBetUnits = new short[]{50, 100, 200, 400};
    lateMinBets = new short[]{250, 500, 1000, 2000};
    startingChips = new int[]{1000, 5000, 10000, 50000};
    aggression = new int[]{6, 3, 7, 3, 4, 5, 3, 4, 8, 8, 3, 2, 1, 2, 4, 5, 1, 2, 6, 9};
    verticalTextOffset = 0;
  }
}
