/*
 * Boots with test.jad, where the splash is a Buttons canvas. After 23 painted frames the "Casino"
 * list with its three entries must be current.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;
import org.junit.Test;

public class StartTest {
  @Test
  public void splashPassesToTheMainMenu() throws Exception {
    Phone.boot("test.jad");
    assertTrue(Phone.current() instanceof Buttons);
    Phone.paint(23);
    Phone.settle();
    assertTrue(Phone.current() instanceof List);
    assertEquals("Casino", Phone.title());
    assertArrayEquals(new String[] {"New game", "High score", "Help"}, Phone.entries());
  }
}
