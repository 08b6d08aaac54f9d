/*
 * A numbered entry of an on-canvas menu that slides from a shared start point to its place and
 * then draws its number, label and optional value. Static fields are shared by every entry: the
 * start point, the selected and touched numbers, and the pending choice that selectIndex records
 * until resetState clears it. draw shows text only after moveToward has found an entry at its
 * target, because that sets the shared highlighted flag which draw then clears.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Selector {
  private String label;
  private String numberText;
  private int x;
  private int y;
  public int action;
  private String extraText;
  private static int selectedNumber = 1;
  public static int startX = 0;
  public static int startY = 0;
  public static boolean menuBuilt = false;
  public static int pendingIndex = -1;
  public static int maxIndex = 0;
  public static boolean active = false;
  private static boolean highlighted;
  /**
   * The 1-based number of the entry under a held pointer, -1 when none.
   */
  private static int touchNumber = -1;

  /**
   * Each entry starts at startX, startY, so those must be set before entries are created.
   */
  public Selector(short index, String label) {
    this.numberText = new StringBuffer().append("").append((short)(index + 1)).toString();
    this.label = label;
    this.x = startX;
    this.y = startY;
    highlighted = false;
    this.action = 0;
    this.extraText = null;
    active = false;
  }

  /**
   * Unlike the first constructor, this leaves highlighted and active unchanged and adds a value
   * that draw shows with drawNumber.
   */
  public Selector(short index, String label, int extra) {
    this.numberText = new StringBuffer().append("").append((short)(index + 1)).toString();
    this.label = label;
    this.x = startX;
    this.y = startY;
    this.action = 0;
    this.extraText = new StringBuffer().append("").append(extra).toString();
  }

  public final boolean moveToward(int targetX, int targetY) {
    // Each call moves both axes one Layout.stepTowards step; the flag is set only once both
    // already match.
    if (x == targetX && y == targetY) {
      highlighted = true;
      return true;
    } else {
      x = Layout.stepTowards(x, targetX);
      y = Layout.stepTowards(y, targetY);
      return false;
    }
  }

  public final void draw() {
    Renderer.drawImage(x, y, 32, 0);

    if (highlighted) {
      Renderer.graphics.setFont(Font.getFont(0, 0, 8));

      // selectedNumber is 1-based like numberText. The matching entry, and the one under a held
      // pointer, gets the image 43 overlay and a yellow label.
      if (selectedNumber == Integer.parseInt(numberText) || touchNumber == Integer.parseInt(numberText)) {
        Renderer.drawImage(x, y, 43, 0);
        Renderer.graphics.setColor(255, 255, 36);
      } else {
        Renderer.graphics.setColor(255, 255, 255);
      }

      Renderer.drawString(label, x + 28, 2 + (y + 6) + Layout.verticalTextOffset);
      Renderer.graphics.setColor(0, 0, 0);
      Renderer.drawString(numberText, x + 10, y + 5);

      if (extraText != null) {
        Renderer.drawNumber(extraText, x + 83, y + 11);
      }

      // The flag is shared, so it is cleared after one entry draws its text.
      highlighted = false;
    }
  }

  public static void resetState() {
    menuBuilt = false;
    pendingIndex = -1;
    maxIndex = 0;
  }

  // stores a 1-based choice as a 0-based index, only if none is pending yet
  public static void selectIndex(int index) {
    // Example: with maxIndex 5, selectIndex(3) stores 2, and a second call before resetState is
    // ignored.
    if (pendingIndex < 0 && index <= maxIndex && index != 0) {
      pendingIndex = index - 1;
    }
  }

  public static void select(int number) {
    touchNumber = number;
  }

  public static void setSelectedNumber(int number) {
    selectedNumber = number;
  }

  public static int getSelectedNumber() {
    return selectedNumber;
  }
}
