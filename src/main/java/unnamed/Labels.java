/*
 * Holds display strings looked up from StringTable by numeric id, each read once in the static
 * initializer when the class is first used, so the fields keep those values afterwards. The arrays
 * are ordered tables: faceNames is indexed from a settings value, and rankNames holds ten entries
 * in the order their ids are listed.
 */
package unnamed;

public final class Labels {
  public static final String humanName;
  public static final String dealerPrefix;
  public static final String[] faceNames;
  public static final String nextHandText;
  public static final String flopText;
  public static final String turnText;
  public static final String riverText;
  public static final String showdownText;
  public static final String newPlayerText;
  public static final String finalRoundText;
  public static final String youWinText;
  public static final String gameOverText;
  public static final String callText;
  public static final String betText;
  public static final String checkText;
  public static final String raiseText;
  public static final String foldText;
  public static final String allInText;
  public static final String maxPotText;
  public static final String bigBlindText;
  public static final String smallBlindText;
  public static final String drawText;
  public static final String anteText;
  public static final String continueText;
  public static final String cardText;
  public static final String cardsText;
  public static final String[] rankNames;

  static {
    humanName = StringTable.get(26);
    // The dealer label carries its own colon and space, so text placed after it needs no
    // separator.
    dealerPrefix = StringTable.get(126) + ": ";
    // Buttons indexes this with setting 254 minus 7. The order of these 20 ids sets which face name
    // each setting value shows, so entries must not be reordered or removed.
    faceNames = new String[]{StringTable.get(93), StringTable.get(144), StringTable.get(134), StringTable.get(111), StringTable.get(146), StringTable.get(123), StringTable.get(92), StringTable.get(133), StringTable.get(132), StringTable.get(94), StringTable.get(139), StringTable.get(155), StringTable.get(163), StringTable.get(145), StringTable.get(55), StringTable.get(169), StringTable.get(121), StringTable.get(81), StringTable.get(91), StringTable.get(140)};
    nextHandText = StringTable.get(78);
    StringTable.get(9);
    flopText = StringTable.get(117);
    turnText = StringTable.get(40);
    riverText = StringTable.get(59);
    showdownText = StringTable.get(54);
    newPlayerText = StringTable.get(83);
    finalRoundText = StringTable.get(120);
    youWinText = StringTable.get(11);
    gameOverText = StringTable.get(112);
    callText = StringTable.get(143);
    betText = StringTable.get(154);
    checkText = StringTable.get(138);
    raiseText = StringTable.get(60);
    foldText = StringTable.get(115);
    allInText = StringTable.get(110);
    maxPotText = StringTable.get(167);
    bigBlindText = StringTable.get(151);
    smallBlindText = StringTable.get(52);
    drawText = StringTable.get(166);
    StringTable.get(77);
    anteText = StringTable.get(122);
    continueText = StringTable.get(142);
    cardText = StringTable.get(141);
    cardsText = StringTable.get(125);
    // Any lookup by position into these ten entries depends on this order.
    rankNames = new String[]{StringTable.get(170), StringTable.get(164), StringTable.get(39), StringTable.get(43), StringTable.get(158), StringTable.get(162), StringTable.get(160), StringTable.get(161), StringTable.get(157), StringTable.get(159)};
  }
}
