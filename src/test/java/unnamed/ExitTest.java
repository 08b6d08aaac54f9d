/*
 * Destroys the MIDlet in the middle of Blackjack and checks that the balance was saved, then exits
 * from the main menu and checks that MicroEmulator's bridge has dropped it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The host destroys the MIDlet during a game, then the player exits from the main menu. */
public class ExitTest {
  @Test
  public void destroySavesTheRunningGameAndExitEndsTheMidlet() throws Exception {
    Phone.toMenu();
    Phone.startGame(4);
    Phone.paint(3);
    Phone.key(49);
    Phone.paint(3);
    Method destroyApp = MIDlet.class.getDeclaredMethod("destroyApp", boolean.class);
    destroyApp.setAccessible(true);
    // destroyApp is protected in MIDlet, hence the reflection; false lets the MIDlet refuse
    // instead of forcing it.
    destroyApp.invoke(Phone.midlet, Boolean.FALSE);
    // Key 49 staked $5, so the saved balance is 5000 - 5.
    assertEquals(4995, Phone.setting(253));
    Phone.toMenu();
    Phone.command(6);
    assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
  }
}
