/*
 * Draws one white status line centred at y 10. The line is StringTable text for messageId, or the
 * score label plus score when messageId is -3241. A messageId of 0 draws nothing, and the
 * constructor resets both fields to 0.
 */
package unnamed;

import javax.microedition.lcdui.Font;

final class StatusBar
{

    public static void drawStatus()
    {
        // resetClip runs first so a clip left by an earlier frame draw cannot cut off the text.
        ScreenRenderer.resetClip();
        ScreenRenderer.graphics.setColor(255, 255, 255);
        Font font = Font.getFont(0, 1, 8);
        if(messageId != 0 && messageId != -3241)
        {
            String msg = StringTable.get(messageId);
            ScreenRenderer.drawText(msg, ScreenRenderer.centerX(msg, font, 0, Layout.screenWidth), 10);
        } else
        if(messageId == -3241)
        {
            String msg = scoreLabel + " " + score;
            ScreenRenderer.drawText(msg, ScreenRenderer.centerX(msg, font, 0, Layout.screenWidth), 10);
        }
    }

    public static int score;
    public static int messageId;
    private static String scoreLabel = StringTable.get(76);
    
    public StatusBar()
    {
        score = 0;
        messageId = 0;
    }
}
