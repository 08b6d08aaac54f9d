package unnamed;

import javax.microedition.lcdui.Image;

public final class TableRenderer extends Renderer {
	
	private static int animFrame;
	
	public TableRenderer()
	{
		setAnimFrame(1);	
	}
	
	public static void paintSeat(Player2 seat){    
		
	    graphics.setClip(seat.currentX,seat.currentY,100,50); // Main Clip 
	
        // Draw Main Layer
		drawImage(seat.currentX,seat.currentY,38,0);
		
		//Draw Name		
		graphics.setColor(255, 255, 255); 
		graphics.setFont(Layout.smallFont);
		
		drawString(seat.playerName,seat.currentX+45,seat.currentY+10+Layout.verticalTextOffset);
		
        // Picture
		drawImageRotated(seat.currentX+4,seat.currentY+4,seat.playerId,seat.faceFrame,0);
		
        // Chips
		drawNumber("" + seat.bankroll, seat.currentX + 42, seat.currentY + 29);

		// Draw the images (dealt/unrevealed cards)
        int curLeft = seat.currentX+8;
        int isMarked = seat.redealPending;
        
		// Only the first five cards are drawn; cards that are not face up are skipped entirely.
		for (int i=0;i<5;i++) {
			if (seat.cards[i].faceUp) {
				int l = curLeft + CasinoGame.centerX*i + (i<<1);
                int initt = seat.currentY-36;
                int count = i+1;
				Card3 t_card = seat.cards[i];
                
                // Flip
                int top = initt;
                int left = l;
                // This check repeats the one above, so it is always true here.
                if (t_card.faceUp) {
                	top = initt;
                	Card3 card = t_card;
                	// Flip lift: the speed grows by 3 to 7, then to 10, which sets flipState 1;
                	// after that it falls by 3 each frame. Once the speed is zero or negative,
                	// updates stop, and a negative value leaves the card drawn lower.
                	if (card.flipSpeed > 0) 
                	{
                		if (card.flipDelay > 0) 
                		{
                			card.flipDelay--;
                		} 
                		else 
                		{
                			top = top - card.flipSpeed;
                			if (card.flipState == 0) {
                				card.flipSpeed = card.flipSpeed + 3;
                				if (card.flipSpeed >= 8) 
                				{ 
                					card.flipState = 1;
                				}
                			} 
                			else {
                				card.flipSpeed = card.flipSpeed - 3;
                			}
                		}
                	}

                    drawImageRotated(left+1,top+1,34,t_card.flipState, 0);
                    drawImageRotated(left,top,5,t_card.flipState, 0);
                    
                    if (t_card.flipState == 1) {
                            int suittype = 2;
                            // Offsets 0 and 13, the first two suits, use sprite 3 for ranks; the
                            // others use sprite 2.
                            if (t_card.suitOffset == 13 || t_card.suitOffset == 0) suittype = 3;
                            drawImageRotated(left+1,top+2,suittype,t_card.rank,0);
                            drawImageRotated(left+8,top+20,4,t_card.suit,0);
                    }                    
                }
                
                if (isMarked==1) {
                    int img = 39;
                    Image marker = getImage(img);
                    // Centres the marker over the card, using centerX as the card width, and draws
                    // the card's one-based position in it.
                    int xi = l + (CasinoGame.centerX/2)-(marker.getWidth()/2);
                    int yi = initt - marker.getHeight();                    
                    drawImage(xi,yi,img,0);
            		graphics.setColor(0, 0, 0);
                    graphics.drawString("" + count, xi+4, yi-1, 0);
                }
			}                               
		}	
		
		// Slide
		if (seat.isDealer) {
			drawImage(seat.currentX+123,seat.currentY+25,31,0);			
		}		
	}
	
	public static void setAnimFrame(int animFrame) {
		TableRenderer.animFrame = animFrame;
	}
	
	public static int getAnimFrame() {
		return animFrame;
	}
}
