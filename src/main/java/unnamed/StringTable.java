package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The texts of the program, one per id, read once from the UTF-8 resource /strings.txt (lines
 * "id=text"). get returns the same String object for an id on every call.
 */
public final class StringTable {
  private static String[] texts;

  /**
   * Loads on first use. An id outside 0..170 throws ArrayIndexOutOfBoundsException.
   */
  public static String get(int id) {
    if (texts == null) {
      load();
    }
    return texts[id];
  }

  /**
   * Replaces {0}, {1} and {2} in the text of id by the matching arguments.
   */
  public static String format(int id, String[] args) {
    String text = get(id);
    for (int i = 0; i < args.length; i++) {
      String mark = "{" + i + "}";
      int at;
      while ((at = text.indexOf(mark)) >= 0) {
        text = text.substring(0, at) + args[i] + text.substring(at + mark.length());
      }
    }
    return text;
  }

  private static synchronized void load() {
    // Checked again under the lock, so threads that all saw null in get read the file only once.
    if (texts != null) {
      return;
    }
    String[] table = new String[171];
    StringBuffer line = new StringBuffer();
    try {
      InputStream in = StringTable.class.getResourceAsStream("/strings.txt");
      InputStreamReader reader = new InputStreamReader(in, "UTF-8");
      int c;
      do {
        c = reader.read();
        if (c == '\n' || c == -1) {
          String entry = line.toString();
          int equals = entry.indexOf('=');
          // Lines with no '=', or with nothing before it, are skipped. A non-numeric id or one
          // above 170 throws, which ends reading but keeps the entries already read.
          if (equals > 0) {
            table[Integer.parseInt(entry.substring(0, equals))] = entry.substring(equals + 1);
          }
          line.setLength(0);
        } else if (c != '\r') {
          line.append((char) c);
        }
      } while (c != -1);
      reader.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Ids the file leaves out read as "" rather than null.
    for (int i = 0; i < table.length; i++) {
      if (table[i] == null) {
        table[i] = "";
      }
    }
    texts = table;
  }
}
