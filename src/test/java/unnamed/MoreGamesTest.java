/*
 * Boots with a descriptor that turns on the more-games entry and passes the splash. The main
 * menu's last entry must be string 3, and selecting it must print the URL and leave the main menu
 * current. A second test checks that the descriptor's text offset reaches Layout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/** A descriptor with more_games_status "On", a URL and a text offset of 3. */
public class MoreGamesTest {
  @Test
  public void moreGamesAsksTheHostToOpenTheUrl() throws Exception {
    Phone.boot("moregames.jad");
    Phone.paint(23);
    Phone.settle();
    String[] entries = Phone.entries();
    assertEquals(StringTable.get(3), entries[entries.length - 1]);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The URL request is checked by what it prints, so output is captured only around the select,
    // and the finally restores it for later tests.
    System.setOut(new PrintStream(printed, true));
    try {
      Phone.select(entries.length - 1);
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString(), printed.toString().contains("http://localhost/more"));
    assertTrue(Phone.atMenu());
  }

  @Test
  public void theTextOffsetReachesTheLayout() throws Exception {
    Phone.boot("moregames.jad");
    assertEquals(3, Layout.verticalTextOffset);
  }
}
