package unnamed;

/**
 * Every field is filled once, when the class initializes, and is final: StringTable's text at
 * first use stays for the run.
 */
public final class Labels {
  public static final String titleText;
  public static final String balanceLabel;
  public static final String[] statusMessages;
  public static final String startText;
  public static final String hitText;
  public static final String standText;
  public static final String doubleText;
  public static final String splitText;
  public static final String surrenderText;
  public static final String insuranceText;
  public static final String dealerText;
  public static final String playerText;
  public static final String winText;
  public static final String loseText;
  public static final String pushText;
  public static final String bustText;
  public static final String blackjackText;
  public static final String chipText;
  public static final String cardText;
  public static final String resultText;
  public static final String handText;
  public static final String deckText;
  public static final String buttonText;
  public static final String noticeText;
  public static final String quitText;
  public static final String rulesText;
  public static final String[] rankNames;

  static {
    titleText = StringTable.get(26);
    balanceLabel = StringTable.get(126) + ": ";
    // Buttons indexes this with setting 254 minus 7. The order of these 20 ids sets which message
    // each setting value shows, so entries must not be reordered or removed.
    statusMessages = new String[]{StringTable.get(93), StringTable.get(144), StringTable.get(134), StringTable.get(111), StringTable.get(146), StringTable.get(123), StringTable.get(92), StringTable.get(133), StringTable.get(132), StringTable.get(94), StringTable.get(139), StringTable.get(155), StringTable.get(163), StringTable.get(145), StringTable.get(55), StringTable.get(169), StringTable.get(121), StringTable.get(81), StringTable.get(91), StringTable.get(140)};
    startText = StringTable.get(78);
    StringTable.get(9);
    hitText = StringTable.get(117);
    standText = StringTable.get(40);
    doubleText = StringTable.get(59);
    splitText = StringTable.get(54);
    surrenderText = StringTable.get(83);
    insuranceText = StringTable.get(120);
    dealerText = StringTable.get(11);
    playerText = StringTable.get(112);
    winText = StringTable.get(143);
    loseText = StringTable.get(154);
    pushText = StringTable.get(138);
    bustText = StringTable.get(60);
    blackjackText = StringTable.get(115);
    chipText = StringTable.get(110);
    cardText = StringTable.get(167);
    resultText = StringTable.get(151);
    handText = StringTable.get(52);
    deckText = StringTable.get(166);
    StringTable.get(77);
    buttonText = StringTable.get(122);
    noticeText = StringTable.get(142);
    quitText = StringTable.get(141);
    rulesText = StringTable.get(125);
    // Ten entries; the order of ids fixes the name at each index.
    rankNames = new String[]{StringTable.get(170), StringTable.get(164), StringTable.get(39), StringTable.get(43), StringTable.get(158), StringTable.get(162), StringTable.get(160), StringTable.get(161), StringTable.get(157), StringTable.get(159)};
  }
}
