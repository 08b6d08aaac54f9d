package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/** Hold'em tournament (game-list entry 2): the jobs, played through the canvas. */
public class TournamentTest {
  static final List<String> seen = new ArrayList<String>();
  static final int[] SAVE = {40, 61, 62, 63, 64, 65};

  static Object get(Object owner, String name) throws Exception {
    Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner instanceof Class ? null : owner);
  }

  /** Main menu, a new player (which clears every save), setting 65 = level, a fixed deal, entry 2. */
  static void start(int level) throws Exception {
    Phone.toMenu();
    Phone.newPlayer();
    if (level > 0) {
      SettingStore.setSetting((short) 65, level);
    }
    Field random = Layout.class.getDeclaredField("random");
    random.setAccessible(true);
    random.set(null, new Random(7));
    Phone.select(2);
    seen.clear();
  }

  /** Paints frames until done, keeping every message shown on the way. */
  static void until(Callable<Boolean> done, int limit) throws Exception {
    for (int i = 0; !done.call(); i++) {
      assertTrue("not reached in " + limit + " frames", i < limit);
      Phone.paint(1);
      String text = GameEngine.message;
      if (text != null && (seen.isEmpty() || !text.equals(seen.get(seen.size() - 1)))) {
        seen.add(text);
      }
    }
  }

  static Player3 seat(int i) {
    return GameEngine.players[i];
  }

  static PokerBot bot() throws Exception {
    return (PokerBot) get(GameEngine.class, "bot");
  }

  /** The human's action menu is up and takes a choice. */
  static boolean myTurn() {
    return GameEngine.state == 4 && GameEngine.currentPlayer == 0 && Selector.needsRedraw && Selector.pendingIndex < 0;
  }

  static Selector[] menu() throws Exception {
    return (Selector[]) get(GameEngine.class, "options");
  }

  static int[] actions() throws Exception {
    Selector[] menu = menu();
    int[] actions = new int[menu.length];
    for (int i = 0; i < menu.length; i++) {
      actions[i] = menu[i].count;
    }
    return actions;
  }

  /** Picks menu entry n (1-based) with its digit key and paints until it is applied. */
  static void choose(int n) throws Exception {
    Phone.key(48 + n);
    until(() -> !Selector.needsRedraw, 100);
  }

  static void foldAndSkip() throws Exception {
    until(TournamentTest::myTurn, 2000);
    choose(menu().length);
    Phone.key(-6);
  }

  static void paidOut() throws Exception {
    until(() -> bot().bestHands.isEmpty(), 1000);
  }

  /** Chips on the table: every seat's chips plus the pot. */
  static int total() {
    int total = PokerBot.pot;
    for (Player3 player : GameEngine.players) {
      total += player == null ? 0 : player.chips;
    }
    return total;
  }

  /** Sets cards through Card2's own fields from text such as "KhKs9d": value 2-9 T J Q K A, suit h d c s. */
  static void cards(String text, Card2... cards) {
    for (int i = 0; i < cards.length; i++) {
      Card2 card = cards[i];
      card.cardValue = "23456789TJQKA".indexOf(text.charAt(2 * i)) + 2;
      card.rank = (short) (card.cardValue == 14 ? 0 : card.cardValue - 1);
      card.suit = (short) "hdcs".indexOf(text.charAt(2 * i + 1));
      card.suitOffset = (short) (card.suit * 13);
    }
  }

  static boolean saved() {
    for (int key : SAVE) {
      if (SettingStore.hasSetting((short) key)) {
        return true;
      }
    }
    return false;
  }
}
