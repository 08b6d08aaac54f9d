/*
 * Loads PNG images from /images on demand and draws them, or a single frame of one, onto the
 * shared Graphics that callers set before drawing. Each image is a strip of equal frames, counted
 * in imageColumns. Loading records the frame size and the whole size in two-entry slots of
 * scaledSizes and rawSizes. Draw methods clip to one frame and shift the image so only that frame
 * shows, and use the Nokia DirectGraphics API when it is rotated or flipped. The constructor
 * allocates the arrays, so a Renderer must be created before any static call.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Renderer {
  /**
   * Parallel to imageColumns: one index names a file and its frame count. The image numbers used
   * in the draw calls (5 cards, 29 dialog, 30 numbers, 32 opt, 43 opt2, faces 7 to 26) are
   * positions in this list.
   */
  private static String[] imageNames = {"background", "title", "numbers-black", "numbers-red", "suits-small", "cards", "bar", "faces/0", "faces/1", "faces/2", "faces/3", "faces/4", "faces/5", "faces/6", "faces/7", "faces/8", "faces/9", "faces/10", "faces/11", "faces/12", "faces/13", "faces/14", "faces/15", "faces/16", "faces/17", "faces/18", "faces/19", "border", "pot", "dialog", "numbers", "dealer", "opt", "sunset", "cardshadow", "common/inky", "common/octopi", "playerinfo", "dialog2", "circle", "common/logo", "blackjack/cursor", "rsk", "opt2", "softkey"};
  private static int[] imageColumns = {1, 1, 13, 13, 4, 2, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 1, 1, 10, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1};
  public static Graphics graphics;
  /**
   * Two entries per image, at 2i and 2i+1: frame width and height here, and the whole image's
   * width and height in rawSizes.
   */
  private static int[] scaledSizes;
  private static int[] rawSizes;
  private static Image[] images;
  /**
   * Clip and offset of the last drawImageRotated call; they are kept static and overwritten only
   * when the image has a nonzero column count.
   */
  private static int clipWidth;
  private static int clipHeight;
  private static int offsetX;
  private static int offsetY;

  public static void reset() {
  }

  public Renderer() {
    int sizeCount = imageNames.length << 1;
    images = new Image[imageNames.length];
    scaledSizes = new int[sizeCount];
    rawSizes = new int[sizeCount];
  }

  public static void unloadImages() {
    int i;

    // The size entries are left as they are; loadImage recomputes them when an image is read
    // again.
    for (i = 0; i < imageNames.length; i++) {
      if (images[i] != null) {
        images[i] = null;
      }
    }

    System.gc();
  }

  public static boolean loadAllImages() {
    boolean loaded = true;

    // Only the 20 face images. Because of &&, the first failed load skips the rest and the result
    // is false.
    for (int i = 7; i <= 26; i++) {
      loaded = loaded && loadImage(i);
    }

    return loaded;
  }

  private static boolean loadImage(int i) {
    // An image already loaded is not read again.
    if (images[i] != null) {
      return true;
    }

    try {
      int base = i << 1;
      images[i] = Image.createImage(new StringBuffer().append("/images/").append(imageNames[i]).append(".png").toString());

      // a negative count means the frames are stacked vertically
      if (imageColumns[i] < 0) {
        scaledSizes[base] = images[i].getWidth();
        scaledSizes[base + 1] = Math.abs(images[i].getHeight() / imageColumns[i]);
      } else {
        // Zero columns count as one. Example: a numbers-black strip 130 pixels wide with 13
        // columns gives frames 10 pixels wide.
        scaledSizes[base] = images[i].getWidth() / (imageColumns[i] == 0 ? 1 : imageColumns[i]);
        scaledSizes[base + 1] = images[i].getHeight();
      }

      rawSizes[base] = images[i].getWidth();
      rawSizes[base + 1] = images[i].getHeight();
      return true;
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("Unable to load image: /images/").append(imageNames[i]).append(".png").toString());
      return false;
    }
  }

  public static int getImageWidth(int i) {
    if (images[i] == null) {
      loadImage(i);
    }

    return images[i].getWidth();
  }

  public static int getImageHeight(int i) {
    if (images[i] == null) {
      loadImage(i);
    }

    return images[i].getHeight();
  }

  public static void drawPlayerPanel(Player3 player) {
    // Layout is relative to posX, posY: face frame 4 pixels in, name at +45, chips at +42, cards
    // at +117 and +141, dealer mark at +98, +25.
    graphics.setClip(player.posX, player.posY, 100, 50);
    drawImage(player.posX, player.posY, 29, 0);
    graphics.setColor(255, 255, 255);
    graphics.setFont(Layout.smallFont);
    drawString(player.name, player.posX + 45, player.posY + 10 + Layout.verticalTextOffset);
    drawImageRotated(player.posX + 4, player.posY + 4, player.faceImage, player.faceFrame, 0);
    drawNumber("" + player.chips, player.posX + 42, player.posY + 29);
    int cardX;
    drawCard((cardX = player.posX + 82) + 35, player.posY + 3, player.firstCard);
    drawCard(cardX + 59, player.posY + 3, player.secondCard);

    if (player.isDealer) {
      drawImage(player.posX + 98, player.posY + 25, 31, 0);
    }
  }

  public static void drawCard(int x, int y, Card2 card) {
    if (card.dealt) {
      // advanceFlip gives the y to draw at, and revealed picks frame 0 or 1 of the two-frame cards
      // image.
      int flipY = card.advanceFlip(y);
      drawImageRotated(x, flipY, 5, card.revealed, 0);

      if (card.revealed == 1) {
        // Image 3 ("numbers-red") when suitOffset is 13 or 0, otherwise 2 ("numbers-black").
        int numbersImage = 2;

        if (card.suitOffset == 13 || card.suitOffset == 0) {
          numbersImage = 3;
        }

        // rank and suit choose frames of the 13-frame number strip and the 4-frame suit strip.
        drawImageRotated(x + 1, flipY + 2, numbersImage, card.rank, 0);
        drawImageRotated(x + 8, flipY + 20, 4, card.suit, 0);
      }
    }
  }

  public static void resetClip() {
    graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
  }

  public static void drawImage(int x, int y, int index, int anchor) {
    if (images[index] == null) {
      loadImage(index);
    }

    // A full-screen clip, so a frame clip left by an earlier call does not cut this image.
    graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    graphics.drawImage(images[index], x, y, anchor);
  }

  public static Image getImage(int i) {
    if (images == null || images[i] == null) {
      loadImage(i);
    }

    return images[i];
  }

  public static void drawImageRotated(int x, int y, int index, int frame, int angle) {
    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);

    if (images[index] == null) {
      loadImage(index);
    }

    if (imageColumns[index] != 0) {
      offsetX = 0;
      offsetY = 0;
      clipWidth = Layout.screenWidth;
      clipHeight = Layout.screenHeight;
      int sizeIndex = index << 1;

      if (angle == 0) {
        // Angle 0 shifts the strip left by whole frames so the wanted frame lands at x; frame 2 of
        // 10-pixel frames draws at x - 20 under a 10-pixel-wide clip.
        offsetX = -scaledSizes[sizeIndex] * frame;
        offsetY = 0;
        clipWidth = scaledSizes[sizeIndex];
        clipHeight = scaledSizes[sizeIndex + 1];
      } else if (angle == 90) {
        offsetX = 0;
        // For 90 and 270 the clip swaps the frame's width and height. The offset here counts from
        // the far end of the strip: raw width 30 with 10-pixel frames puts frame 0 at offsetY -20.
        offsetY = -rawSizes[sizeIndex] + scaledSizes[sizeIndex] * (frame + 1);
        clipWidth = scaledSizes[sizeIndex + 1];
        clipHeight = scaledSizes[sizeIndex];
      } else if (angle == 180) {
        // Turned half round, the strip runs backwards, so frame 0 of a 30-pixel strip with
        // 10-pixel frames is drawn at x - 20.
        offsetX = -rawSizes[sizeIndex] + scaledSizes[sizeIndex] * (frame + 1);
        offsetY = 0;
        clipWidth = scaledSizes[sizeIndex];
        clipHeight = scaledSizes[sizeIndex + 1];
      } else if (angle == 270) {
        offsetX = 0;
        offsetY = -scaledSizes[sizeIndex] * frame;
        clipWidth = scaledSizes[sizeIndex + 1];
        clipHeight = scaledSizes[sizeIndex];
      }
    }

    graphics.setClip(x, y, clipWidth, clipHeight);
    // An angle other than 0, 90, 180 or 270, such as the flip in drawBackground, keeps zero
    // offsets and a full-screen clip; the value goes to DirectGraphics as the manipulation.
    directGraphics.drawImage(images[index], x + offsetX, y + offsetY, 0, angle);
  }

  public static void drawImageFrame(int x, int y, int index, int frame) {
    if (images[index] == null) {
      loadImage(index);
    }

    // Unlike drawImageRotated, this draws without DirectGraphics and shifts vertically when the
    // column count is negative.
    if (imageColumns[index] == 0) {
      graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    } else {
      graphics.setClip(x, y, scaledSizes[index << 1], scaledSizes[(index << 1) + 1]);
    }

    if (imageColumns[index] >= 0) {
      graphics.drawImage(images[index], x - frame * scaledSizes[index << 1], y, 0);
    } else {
      graphics.drawImage(images[index], x, y - frame * scaledSizes[(index << 1) + 1], 0);
    }
  }

  public static void drawBackground() {
    drawImageRotated(0, 0, 0, 0, 0);
    // 8192 is DirectGraphics.FLIP_HORIZONTAL, so the right half is the background mirrored from
    // centerX.
    drawImageRotated(Layout.centerX, 0, 0, 0, 8192);
  }

  public static void drawNumber(String text, int x, int y) {
    int offset = 0;

    // Starting at x 191 or more draws nothing. Frame 10 of image 30 goes first, then one 7-pixel
    // step per digit, stopping before any glyph at x 220 or more: "250" at x 42 draws at 42, 49,
    // 56 and 63.
    if (x < 191) {
      drawImageFrame(x, y, 30, 10);
      offset = offset + 7;

      for (int index = 0; index < text.length(); index++) {
        // Subtracting 48, the code of '0', turns a digit character into its frame number.
        int digit = text.charAt(index) - 48;

        if (x + offset >= 220) {
          return;
        }

        drawImageFrame(x + offset, y, 30, digit);
        offset = offset + 7;
      }
    }
  }

  public static void drawString(String text, int x, int y) {
    graphics.drawString(text, x, y, 0);
  }

  public static void drawShadowString(String text, int x, int y) {
    // A black copy one pixel down and right, then white on top; graphics is left set to white.
    graphics.setColor(0, 0, 0);
    drawString(text, x + 1, y + 1);
    graphics.setColor(255, 255, 255);
    drawString(text, x, y);
  }

  public static Image[] loadThumbnails() {
    // Twenty thumbnails are read again on each call; one that fails to load stays null.
    Image[] thumbs = new Image[20];

    for (int i = 0; i < thumbs.length; i++) {
      try {
        thumbs[i] = Image.createImage(new StringBuffer().append("/images/faces/thumbs/").append(i).append(".png").toString());
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return thumbs;
  }
}
