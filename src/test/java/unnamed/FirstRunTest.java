package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A phone with an empty record store: no high score and no player yet. */
public class FirstRunTest {
  @Test
  public void firstRunHasNoScoreAndNewGameGoesStraightToTheFaces() throws Exception {
    Phone.bootToMenu();
    Phone.select(1);
    // With no score stored, the high score screen shows text 80.
    assertEquals(StringTable.get(80), Phone.text());
    Phone.command(9);
    Phone.select(0);
    assertEquals(StringTable.get(137), Phone.title());
    // Entry 19 gives player id 26. The balance (253) and setting 252 both start at 5000.
    Phone.select(19);
    assertEquals(26, Phone.setting(254));
    assertEquals(5000, Phone.setting(253));
    assertEquals(5000, Phone.setting(252));
    assertEquals(5, Phone.entries().length);
  }
}
