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
  public static final short[] lowStakes;
  public static final short[] lowStakesAlt;
  public static final short[] midStakes;
  public static final short[] highStakes;
  public static final short[] mediumStakes;
  public static final short[] maxStakes;
  public static final int[] bankrolls;
  public static final int[] sequence;
  public static int counter;

  /**
   * Each construction overwrites the shared size, so the last one made wins.
   */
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
   * Returns -1 once all count indices are used. Otherwise it starts at a random index and probes
   * upward, wrapping to 0. Used entries are decimal strings, matching Card2.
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

  public static int readInt(byte[] bytes) {
    // Little-endian: byte 0 is lowest, so {1, 0, 0, 0} gives 1. Needs at least four bytes.
    return (255 & bytes[3]) << 24 | (255 & bytes[2]) << 16 | (255 & bytes[1]) << 8 | 255 & bytes[0];
  }
  static {
    screenWidth = 0;
    screenHeight = 0;
    centerX = 0;
    random = new Random();
    lowStakes = new short[]{12, 25, 50, 100};
    lowStakesAlt = new short[]{13, 25, 50, 100};
    midStakes = new short[]{25, 50, 100, 200};
    highStakes = new short[]{100, 200, 400, 800};
    mediumStakes = new short[]{50, 100, 200, 400};
    maxStakes = new short[]{250, 500, 1000, 2000};
    bankrolls = new int[]{1000, 5000, 10000, 50000};
    sequence = new int[]{6, 3, 7, 3, 4, 5, 3, 4, 8, 8, 3, 2, 1, 2, 4, 5, 1, 2, 6, 9};
    counter = 0;
  }
}
