package unnamed;

import com.nokia.mid.appl.casino.common.CasinoMIDlet;
import java.awt.Graphics2D;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import org.microemu.MIDletBridge;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Boots the MIDlet once per test JVM in MicroEmulator's headless mode, then drives it as the player
 * does. The test JAD has a day-long Period-Speed-ms, so the game timer paints once when a canvas is
 * scheduled and the tests paint every further frame themselves.
 */
public final class Phone {
  static CasinoMIDlet midlet;
  private static Graphics screen;
  private static final java.util.List<String> drawn = new java.util.ArrayList<String>();

  static synchronized void boot(String jad) throws Exception {
    // There is one MIDlet per JVM. Later calls return at once, whatever jad they name, and all
    // tests share its state.
    if (midlet != null) {
      return;
    }
    URL url = Phone.class.getResource("/" + jad);
    final String path = new File(url.toURI()).getPath();
    // Headless.main blocks while the emulator runs, so it gets a thread of its own.
    new Thread() {
      public void run() {
        // The memory record store means settings last only as long as the JVM. The system class
        // loader lets tests read the same statics the MIDlet writes.
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--resizableDevice", "240", "320", "--propertiesjad", path, CasinoMIDlet.class.getName()});
      }
    }.start();
    // Polls every 50 ms, 200 times, so it waits up to 10 s for the MIDlet and a current screen.
    for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof CasinoMIDlet && current() != null); i++) {
      Thread.sleep(50);
    }
    midlet = (CasinoMIDlet) MIDletBridge.getCurrentMIDlet();
    // Frames are painted into an off-screen image the same 240×320 size as the device.
    J2SEMutableImage image = new J2SEMutableImage(240, 320);
    Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
    awt.setClip(0, 0, 240, 320);
    screen = new J2SEDisplayGraphics(awt, image) {
      // Records every string drawn, so texts() can report what a frame showed.
      public void drawString(String text, int x, int y, int anchor) {
        drawn.add(text);
        super.drawString(text, x, y, anchor);
      }
    };
    settle();
  }

  /** Boots and passes the splash: the main menu is current. */
  static void bootToMenu() throws Exception {
    boot("test.jad");
    // This only passes the splash while a canvas is current. From the menu it does nothing.
    if (current() instanceof Canvas) {
      paint(23);
      settle();
    }
  }

  static Displayable current() {
    return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
  }

  static Canvas canvas() {
    return (Canvas) current();
  }

  /** Lets the game timer's first paint of a newly shown canvas pass. */
  static void settle() throws InterruptedException {
    // This is a fixed wait, not a handshake: tests assume the timer's first paint is done within
    // 300 ms.
    Thread.sleep(300);
  }

  /** Calls one of the canvas's protected event methods, as the phone does. */
  private static void send(Canvas target, String event, Class type, Object... args) {
    try {
      // Int events are looked up by argument count: one int for keys, two for pointer x and y.
      Method method = type == int.class
          ? Canvas.class.getDeclaredMethod(event, args.length == 1 ? new Class[] {int.class} : new Class[] {int.class, int.class})
          : Canvas.class.getDeclaredMethod(event, type);
      method.setAccessible(true);
      method.invoke(target, args);
    } catch (InvocationTargetException e) {
      // Rethrows the game's own exception as the cause, not the reflection wrapper.
      throw new RuntimeException(e.getCause());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** Paints the current canvas frames times, as the game timer does. */
  static void paint(int frames) {
    Canvas target = canvas();
    for (int i = 0; i < frames; i++) {
      // Cleared every frame, so texts() holds only the last frame's strings.
      drawn.clear();
      send(target, "paint", Graphics.class, screen);
    }
  }

  /** The texts the last painted frame drew. */
  static java.util.List<String> texts() {
    // This returns the live list, and the next paint clears it.
    return drawn;
  }

  static void key(int code) {
    Canvas target = canvas();
    // A press followed by a release, as a real key stroke sends.
    send(target, "keyPressed", int.class, code);
    send(target, "keyReleased", int.class, code);
  }

  static void tap(int x, int y) {
    Canvas target = canvas();
    send(target, "pointerPressed", int.class, x, y);
    send(target, "pointerReleased", int.class, x, y);
  }

  static String title() {
    return current().getTitle();
  }

  static String[] entries() {
    List list = (List) current();
    String[] texts = new String[list.size()];
    for (int i = 0; i < texts.length; i++) {
      texts[i] = list.getString(i);
    }
    return texts;
  }

  static String text() {
    Form form = (Form) current();
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < form.size(); i++) {
      text.append(((StringItem) form.get(i)).getText());
    }
    return text.toString();
  }

  /** Picks an entry of the current list, as the list's select command does. */
  static void select(int index) throws InterruptedException {
    List list = (List) current();
    list.setSelectedIndex(index, true);
    // Sent straight to the endScreen listener with a new Command labelled by string id 1.
    CasinoMIDlet.endScreen.commandAction(new Command(StringTable.get(1), Command.OK, 0), list);
    settle();
  }

  /** Presses the command of the current screen labelled with string id. */
  static void command(int id) throws InterruptedException {
    CasinoMIDlet.endScreen.commandAction(new Command(StringTable.get(id), Command.SCREEN, 0), current());
    settle();
  }

  static int setting(int key) {
    return SettingStore.getSetting((short) key);
  }

  /** From the main menu: a new player with face row 0 and 5000, then the game list. */
  static void newPlayer() throws InterruptedException {
    // With a stored player, the menu has an extra first entry. New game then sits at index 1 and
    // asks to confirm.
    boolean hasPlayer = setting(253) > 0 && SettingStore.hasSetting((short) 254);
    select(hasPlayer ? 1 : 0);
    if (hasPlayer) {
      command(0);
    }
    // Face row 0. ShellTest shows this stores a bankroll of 5000 under setting 253.
    select(0);
  }

  /** From the main menu: a new player, then the game at the game-list index. */
  static void startGame(int index) throws InterruptedException {
    newPlayer();
    select(index);
  }

  /** A private field of the game: a static one when owner is a class, else the object's own. */
  static Object field(Object owner, String name) throws Exception {
    java.lang.reflect.Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner instanceof Class ? null : owner);
  }

  /** Paints frames until the condition holds; fails after limit frames. */
  static void paintUntil(java.util.concurrent.Callable<Boolean> condition, int limit) throws Exception {
    // The condition is checked before each frame, so one already true paints nothing.
    for (int i = 0; !condition.call(); i++) {
      if (i >= limit) {
        throw new AssertionError("condition not reached in " + limit + " frames");
      }
      paint(1);
    }
  }

  static boolean atMenu() {
    return current() instanceof List && java.util.Arrays.asList(entries()).contains(StringTable.get(86));
  }

  /** From any screen back to the main menu, as the player gets there: leave the game, then Back. */
  static void toMenu() throws Exception {
    bootToMenu();
    if (current() instanceof Canvas) {
      // The right soft key asks to leave the game. The question titled by string 136 is then
      // answered with command 0.
      key(-7);
      settle();
    }
    if (StringTable.get(136).equals(title())) {
      command(0);
    }
    // Backs out of at most three nested screens.
    for (int i = 0; i < 3 && !atMenu(); i++) {
      command(9);
    }
  }

  /** Leaves the running game with the right soft key and answers Yes. */
  static void leaveGame() throws InterruptedException {
    key(-7);
    command(0);
  }
}
