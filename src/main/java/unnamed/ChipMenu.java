/*
 * Builds a vertical menu of Selector items from a bit mask and draws them each frame, each item
 * easing toward its slot at x 85 and y 115 plus 30 per row. Items are added in a fixed order, not
 * bit order, so the 4096 and 8192 labels come before the 32 to 2048 ones.
 */
package unnamed;

import java.util.Vector;

public final class ChipMenu {
  final Vector items;
  public int doubleIndex;
  public int splitIndex;

  public ChipMenu() {
    // The shared start point matches the first slot, the position the first item is drawn toward.
    Selector.startX = 85;
    Selector.startY = 115;
    this.items = new Vector();
    this.doubleIndex = 0;
    this.splitIndex = 0;
  }

  public final void drawItems() {
    for(int i = 0; i < this.items.size(); ++i) {
      Selector item;
      if ((item = (Selector)this.items.elementAt(i)) != null) {
        item.moveToward(85, 115 + i * 30);
        item.draw();
      }
    }

  }

  public final void addOptions(int flags) {
    if (hasFlag(flags, 1)) {
      this.addItem("$ 5");
    }

    if (hasFlag(flags, 2)) {
      this.addItem("$ 10");
    }

    if (hasFlag(flags, 4)) {
      this.addItem("$ 25");
    }

    if (hasFlag(flags, 8)) {
      this.addItem("$ 50");
    }

    if (hasFlag(flags, 16)) {
      this.addItem("$ 100");
    }

    if (hasFlag(flags, 4096)) {
      this.addItem(StringTable.get(99) + "?");
    }

    if (hasFlag(flags, 8192)) {
      this.addItem(StringTable.get(149));
    }

    if (hasFlag(flags, 32)) {
      this.addItem(StringTable.get(106));
    }

    if (hasFlag(flags, 64)) {
      this.addItem(StringTable.get(47));
    }

    if (hasFlag(flags, 128)) {
      this.addItem(StringTable.get(84));
    }

    if (hasFlag(flags, 256)) {
      this.addItem(StringTable.get(61));
    }

    if (hasFlag(flags, 512)) {
      this.addItem(StringTable.get(51));
      // Stores the count after adding, which is the item's one-based position: flags 1 | 512 give
      // 2.
      this.splitIndex = this.items.size();
    }

    if (hasFlag(flags, 1024)) {
      this.addItem(StringTable.get(82));
    }

    if (hasFlag(flags, 2048)) {
      this.addItem(StringTable.get(124));
      this.doubleIndex = this.items.size();
    }

  }

  private static boolean hasFlag(int flags, int flag) {
    return (flags & flag) == flag;

  }

  private void addItem(String label) {
    Selector item = new Selector((short)this.items.size(), label);
    this.items.addElement(item);
  }
}
