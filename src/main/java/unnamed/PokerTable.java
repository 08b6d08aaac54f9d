/*
 * Keeps table state in static arrays indexed by slot, so every PokerTable shares one table.
 * Constructing an instance resets it. Callers change slots with setSlot, showSlot, clearSlot and
 * the hold methods, and tickSlots advances the blink and countdown modes once per call. paintSlots
 * draws the slots from the facing, image and hold state, then draws image 19 for one second after
 * startFlash. Hold state uses 3 for not held, 5 for held and 4 for released after being held.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Holds the static state of nine screen slots: position, image, blink mode, counter, facing and
 * hold state. Slots 1-5 are the five card positions.
 */
final class PokerTable
{
    /**
     * Only state 5 counts as held; 4 does not.
     */
    public static boolean isHeld(int i)
    {
        if(holdState[i] == 5)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * A slot in state 4 also becomes 5, since only 5 goes back to 3.
     */
    public static void toggleHold(int i)
    {
        if(holdState[i] == 5)
        {
            holdState[i] = 3;
        } else
        {
            holdState[i] = 5;
        }
    }

    /**
     * Only slots 1 to 5 are touched. Held slots become 4, and paintSlots still draws the red image
     * for them.
     */
    public static void releaseHolds()
    {
        for(int i = 1; i < 6; i++)
            if(holdState[i] == 5)
            {
                holdState[i] = 4;
            }

    }

    /**
     * Slots 1 to 5 return to 3 whatever their state, including 4.
     */
    public static void clearHolds()
    {
        for(int i = 1; i < 6; i++)
        {
            holdState[i] = 3;
        }

    }

    /**
     * Modes 10, 20 and 30 blink the slot every 2, 4 and 8 ticks. Modes 40 and 50 count counter down
     * by 2 per tick, then hide the slot (40) or show it (50). Mode 40 starts the slot visible and
     * mode 50 starts it hidden.
     */
    public static void setSlot(int i, int mode, int counter)
    {
        slotMode[i] = mode;
        slotCounter[i] = counter;
        // Modes 10 to 30 leave the facing unchanged, so blinking starts from whatever the slot
        // shows now.
        if(mode == 40)
        {
            slotFacing[i] = 1;
        }
        if(mode == 50)
        {
            slotFacing[i] = -1;
        }
    }

    public static void clearAllSlots()
    {
        // Positions hold an x,y pair per slot, so half their length is the slot count, 9.
        for(int i = 0; i < slotPositions.length >> 1; i++)
        {
            clearSlot(i);
        }
    }

    /**
     * Stops the mode and hides the slot; the counter is left as it is.
     */
    public static void clearSlot(int i)
    {
        slotFacing[i] = -1;
        slotMode[i] = -1;
    }

    public static void showSlot(int i)
    {
        slotMode[i] = -1;
        slotFacing[i] = 1;
    }

    public static void tickSlots()
    {
        for(int i = 0; i < slotPositions.length >> 1; i++)
        {
            // The counter is incremented before the switch. In modes 40 and 50 the net change is
            // -1 per tick, so a counter of 3 gives 2, 1, 0 and ends on the third tick.
            if(slotMode[i] != -1)
            {
                slotCounter[i]++;
                switch(slotMode[i])
                {
                case 10: 
                    // In mode 10 the slot flips whenever the incremented counter is even. From 0
                    // it flips on ticks 2, 4, 6 and so on.
                    if(slotCounter[i] % 2 == 0)
                    {
                        flipSlot(i);
                    }
                    break;

                case 20: 
                    if(slotCounter[i] % 4 == 0)
                    {
                        flipSlot(i);
                    }
                    break;

                case 30: 
                    if(slotCounter[i] % 8 == 0)
                    {
                        flipSlot(i);
                    }
                    break;
                case 40:
                    slotCounter[i] -= 2;
                    if(slotCounter[i] <= 0)
                    {
                        clearSlot(i);
                        slotMode[i] = -1;
                    }
                    break;

               case 50:
                  slotCounter[i] -= 2;
                    if(slotCounter[i] <= 0)
                    {
                        showSlot(i);
                        slotMode[i] = -1;
                    }
                    break;

                default:
                    break;
                }            
            }
        }

    }

    private static void flipSlot(int i)
    {
        // Facing is always 1 or -1, so negating it swaps shown and hidden.
        slotFacing[i] = -slotFacing[i];
    }

    public static void paintSlots()
    {
        for(int i = 0; i < slotPositions.length >> 1; i++)
        {
            // Slots with an image draw it and, for images 4, 16 and 1, a centred caption when
            // facing up.
            if(slotFacing[i] == 1 && slotImages[i] != 0)
            {
                int x = slotPositions[i << 1];
                int y = slotPositions[(i << 1) + 1];
                ScreenRenderer.drawImage(x, y, slotImages[i]);
                // This is the same font that drawText sets, so centerX measures the width that is
                // actually drawn.
                Font f = Font.getFont(0, 1, 8);
                if(slotImages[i] == 4)
                {
                    // The label is centred in the span from x 184 to 237.
                    ScreenRenderer.drawShadowedText(dealLabel, ScreenRenderer.centerX(dealLabel, f, 184, 237), (y + 9) + Layout.verticalTextOffset);
                }
                if(slotImages[i] == 16)
                {
                    ScreenRenderer.drawShadowedText(betOneLabel, ScreenRenderer.centerX(betOneLabel, f, 2, 99), (y + 8) + Layout.verticalTextOffset);
                } else if(slotImages[i] == 1)
                {
                    ScreenRenderer.drawShadowedText(betMaxLabel, ScreenRenderer.centerX(betMaxLabel, f, 140, 237), (y + 8) + Layout.verticalTextOffset);
                }
            }
            // A slot with image 0 is a card slot. A held or released slot draws the red hold image,
            // lit when facing up and dim when facing down. Any other card slot draws the green
            // image only when facing up.
            if(slotImages[i] == 0)
            {
                if(holdState[i] == 5 || holdState[i] == 4)
                {
                    // A hold slot facing down draws dim image 7, and one facing up draws lit image
                    // 8. A blink mode therefore alternates between the two.
                    ScreenRenderer.drawImage(slotPositions[i << 1], slotPositions[(i << 1) + 1], slotFacing[i] != 1 ? 7 : 8);
                    if(holdState[i] == 5)
                    {
                        int x = slotPositions[i << 1] + 5;
                        int y = slotPositions[(i << 1) + 1] + 8;
                        ScreenRenderer.drawShadowedText(StringTable.get(105), x, y);
                    }
                } else
                if(slotFacing[i] == 1)
                {
                    ScreenRenderer.drawImage(slotPositions[i << 1], slotPositions[(i << 1) + 1], 6);
                }
            }
        }

        // flashStart starts at 0, so the light shows only after startFlash has been called.
        if(Math.abs(System.currentTimeMillis() - flashStart) < 1000L)
        {
            ScreenRenderer.drawImage(109, 199, 19);
        }
    }

    public static void startFlash()
    {
        flashStart = System.currentTimeMillis();
    }

    
    /**
     * Slot i's x is at 2i and its y is at 2i+1. Slots 1 to 5 sit in a row at y 148, 47 px apart,
     * starting at x 4.
     */
    private static final int[] slotPositions =
    {
        14, 33, 4, 148, 51, 148, 98, 148, 145, 148,
        192, 148, 184, 208, 2, 251, 140, 251
    };
    /**
     * An image of 0 marks a card slot, which paintSlots draws from the hold images instead.
     */
    private static final int[] slotImages =
    {
        10, 0, 0, 0, 0, 0, 4, 16, 1
    };
    private static int[] slotMode = new int[9];
    private static int[] slotCounter = new int[9];
    private static int[] holdState = new int[9];
    /**
     * 1 means shown and -1 means hidden; flipSlot relies on these two values.
     */
    private static int[] slotFacing = new int[9];
    private static String betOneLabel = StringTable.get(152);
    private static String betMaxLabel = StringTable.get(153);
    private static String dealLabel = StringTable.get(131);
    private static long flashStart;

    /**
     * Every slot is reset: mode stopped, counter 0, not held and hidden.
     */
    public PokerTable()
    {
        for(int i = 0; i < slotPositions.length >> 1; i++)
        {
            slotMode[i] = -1;
            slotCounter[i] = 0;
            holdState[i] = 3;
            slotFacing[i] = -1;
        }

    }
}
