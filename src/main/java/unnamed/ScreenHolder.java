/*
 * Static drawing helpers over Renderer's shared graphics: a blinking icon, a player's hand panel
 * and a centering offset for text. Constructing it resets the blink and loads the insurance icon
 * that drawHandPanel draws when a hand holds an insurance bet.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class ScreenHolder extends Renderer {
  private static Image insuranceIcon;
  private static int blinkTimer;
  private static boolean blinkOn;

  public static void drawBlinkIcon(int x, int y) {
    // toggle between the two frames every few calls
    if (blinkTimer-- <= 0) {
      blinkOn = !blinkOn;
      blinkTimer = 6;
    }

    if (blinkOn) {
      drawImageFrame(x, y, 41, 0);
    } else {
      drawImageFrame(x, y, 41, 1);
    }
  }

  public static void drawHandPanel(PlayerHand hand) {
    int x = hand.posX;
    int y = hand.posY;
    x += 65;
    y += 11;
    // The clip stays on this 100 by 50 area unless an insurance bet resets it to full screen.
    graphics.setClip(x, y, 100, 50);
    drawImage(x, y, 38, 0);
    graphics.setColor(255, 255, 255);
    graphics.setFont(Layout.smallFont);
    drawString(StringTable.format(150, new String[]{"" + BlackjackGame.pot}), x + 45, y + 11 + Layout.verticalTextOffset);
    drawImageRotated(x + 5, y + 5, hand.faceImage, hand.faceFrame, 0);
    drawNumber("" + hand.money, x + 42, y + 29);
    if (hand.insuranceBet > 0) {
      graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
      int iconX = x + 84;
      int iconY = y + 26;
      graphics.setClip(iconX, iconY, insuranceIcon.getWidth(), insuranceIcon.getHeight());
      graphics.drawImage(insuranceIcon, iconX, iconY, 0);
      graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
      drawNumber("" + hand.insuranceBet, x + 96, y + 29);
    }
  }

  public static int centerOffset(String text, Font font, int width) {
    // Negative when the text is wider than width.
    return 0 + (width - font.stringWidth(text)) / 2;
  }

  public ScreenHolder() {
    blinkOn = true;
    blinkTimer = 0;

    try {
      insuranceIcon = Image.createImage("/images/blackjack/insurance_icon.png");
    } catch (IOException e) {
      e.printStackTrace();
    }

  }


}
