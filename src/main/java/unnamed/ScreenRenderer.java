/*
 * Provides static drawing helpers over one shared Graphics object, which callers set at the start
 * of each paint. The constructor loads the images into a 20-slot table and works out frame widths
 * for horizontal sprite strips. Whole-image and text drawing reset the clip to the full 240 by 320
 * area. Frame drawing clips to one frame and shifts the strip left so that only the chosen frame
 * shows.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScreenRenderer
{
    /**
     * Must be set through setGraphics before any draw method runs; StatusBar also reads it
     * directly.
     */
    public static Graphics graphics;
    
    /**
     * Width and height pairs at 2i and 2i+1, which makes 40 entries for 20 images.
     */
    private static int[] imageSizes = new int[40];
    private static int[] frameSizes = new int[40];
    /**
     * Frames per image strip, used to divide each image's width into frame widths.
     */
    private static int[] frameCounts =
    {
        1, 2, 13, 2, 1, 1, 1, 1, 1, 1,
        1, 1, 10, 1, 13, 4, 1, 1, 1, 1
    };
    private static Image[] images = new Image[20];
    private static int drawOffset = 0;
    private static int clipWidth = 0;
    private static int clipHeight = 0;
    
    public static void drawImage(int x, int y, int index)
    {
        // Resets the clip that a frame draw may have narrowed. The size is fixed, not read from
        // the canvas.
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(images[index], x, y, 0);
    }
    
    public static void drawFrame(int x, int y, int index, int frame)
    {
        // For example, if image 12 is 110 px wide with 10 frames, frame 3 clips a 11 px cell at x
        // and draws the strip starting 33 px to the left.
        drawOffset = -frameSizes[index << 1] * frame;
        clipWidth = frameSizes[index << 1];
        clipHeight = frameSizes[(index << 1) + 1];
        graphics.setClip(x, y, clipWidth, clipHeight);
        graphics.drawImage(images[index], x + drawOffset, y, 0);
    }
    
    public static void resetClip()
    {
        graphics.setClip(0, 0, 240, 320);
    }
    
    public static void drawNumber(int value, int x)
    {
        // Digits go at a fixed y of 224, 11 px apart. For example, 305 draws frames 3, 0 and 5 at
        // x, x+11 and x+22.
        drawDigits(value + "", x);
    }

    private static void drawDigits(String digits, int x)
    {
        int offset = 0;
        int digitIndex = 0;
        for(int i = 0; i < digits.length(); i++)
        {
            for(int j = 0; j < "0123456789".length(); j++)
            {
                // Finds the sprite frame for each character by its position in "0123456789".
                if(digits.substring(i, i + 1).compareTo("0123456789".substring(j, j + 1)) == 0)
                {
                    digitIndex = j;
                    break;
                }
            }

            drawSpriteFrame(x + offset, 224, 12, digitIndex);
            offset += 11;
        }

    }

    /**
     * The clip is left narrowed after this call; drawImage, drawText and resetClip restore it.
     */
    public static void drawSpriteFrame(int x, int y, int index, int frame)
    {
        drawOffset = -frameSizes[index << 1] * frame;
        clipWidth = frameSizes[index << 1];
        clipHeight = frameSizes[(index << 1) + 1];
        graphics.setClip(x, y, clipWidth, clipHeight);
        graphics.drawImage(images[index], x + drawOffset, y, 0);
    }
    
    public static void setGraphics(Graphics newGraphics)
    {
        graphics = newGraphics;
    }
    
    public static Graphics getGraphics()
    {
        return graphics;
    }
    
    /**
     * Draws a black copy 1 px down and right, then white text on top, and leaves the colour set to
     * white.
     */
    public static void drawShadowedText(String text, int x, int y)
    {
        graphics.setColor(0, 0, 0);
        drawText(text, x + 1, y + 1);
        graphics.setColor(255, 255, 255);
        drawText(text, x, y);
    }
    
    public static void drawText(String text, int x, int y)
    {
        // Every text call sets the full clip and the system bold small font, so earlier clip or
        // font changes have no effect on it.
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(Font.getFont(0, 1, 8));
        graphics.drawString(text, x, y, Graphics.TOP|Graphics.LEFT);
    }
    
    /**
     * Returns a left edge that centres text between left and right, so the span measured is
     * right - left.
     */
    public static int centerX(String text, Font font, int left, int right)
    {
        // For example, text 40 px wide in the span 184 to 237 starts at 184 + (53 - 40) / 2, which
        // is 190.
        return left + (right - left - font.stringWidth(text)) / 2;
    }
    
    public ScreenRenderer()
    {
        try
        {
            // Every slot is cleared first, so any index not loaded below stays null and the sizing
            // loop skips it.
            for(int i = 0; i < 20; i++) {
                images[i] = null;
            }

            images[0] = Image.createImage("/images/videopoker/background.png");
            images[1] = Image.createImage("/images/videopoker/yellow_lit.png");
            images[2] = Image.createImage("/images/videopoker/blackcardvalues.png");
            images[3] = Image.createImage("/images/videopoker/cards.png");
            images[4] = Image.createImage("/images/videopoker/blue_lit.png");
            images[6] = Image.createImage("/images/videopoker/holdgreen_lit.png");
            images[7] = Image.createImage("/images/videopoker/holdred_dim.png");
            images[8] = Image.createImage("/images/videopoker/holdred_lit.png");
            images[10] = Image.createImage("/images/videopoker/messagebar.png");
            images[12] = Image.createImage("/images/videopoker/numbers.png");
            images[14] = Image.createImage("/images/videopoker/redcardnumbers.png");
            images[15] = Image.createImage("/images/videopoker/suits.png");
            images[16] = Image.createImage("/images/videopoker/yellow_lit.png");
            images[19] = Image.createImage("/images/videopoker/light01.png");
        }
        catch(Exception e) { }

        for(int i = 0; i < 20; i++)
        {
            if(images[i] != null)
            {
                // A count of 0 is treated as 1 to avoid dividing by zero.
                frameSizes[i << 1] = images[i].getWidth() / (frameCounts[i] == 0 ? 1 : frameCounts[i]);
                frameSizes[(i << 1) + 1] = images[i].getHeight();
                imageSizes[i << 1] = images[i].getWidth();
                imageSizes[(i << 1) + 1] = images[i].getHeight();
            }
        }
    }
}
