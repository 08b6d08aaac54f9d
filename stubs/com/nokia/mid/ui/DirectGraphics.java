/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
 * Written on MIDP 2.0 for the calls the code makes: drawImage with no manipulation (0) or the
 * horizontal flip (8192), and fillPolygon with an ARGB colour whose alpha is honoured.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
  public static final int FLIP_HORIZONTAL = 8192;
  private final Graphics g;

  DirectGraphics(Graphics g) {
    this.g = g;
  }

  public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
    // Every manipulation but FLIP_HORIZONTAL draws unchanged here, whereas Nokia's DirectGraphics
    // also flips vertically and rotates.
    int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
  }

  /** Fills the polygon's bounding box with the ARGB colour, blended over what is drawn. */
  public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
    int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
    for (int i = 0; i < n; i++) {
      left = Math.min(left, xs[xOffset + i]);
      right = Math.max(right, xs[xOffset + i]);
      top = Math.min(top, ys[yOffset + i]);
      bottom = Math.max(bottom, ys[yOffset + i]);
    }
    int w = right - left, h = bottom - top;
    if (w <= 0 || h <= 0) {
      return;
    }
    int[] pixels = new int[w * h];
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = argb;
    }
    g.drawImage(Image.createRGBImage(pixels, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
  }
}
