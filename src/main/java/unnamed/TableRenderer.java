/*
 * Draws one Player2 seat: a clipped panel with the name, face, bankroll, its face-up cards and the
 * dealer button. Drawing a card also advances its flip animation, so each paint moves an armed
 * card one step. Rank and suit images appear only once flipState reaches 1.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TableRenderer extends Renderer {
	
	private static int cardCursor;
	
	public TableRenderer()
	{
		setCardCursor(1);	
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
        
		for (int i=0;i<5;i++) {
			if (seat.cards[i].faceUp) {
				// Cards sit cardWidth plus 2 pixels apart, since i<<1 is 2*i.
				int cardLeft = curLeft + CasinoGame.cardWidth*i + (i<<1);
                int cardTop = seat.currentY-36;
                int cardNumber = i+1;
				Card3 card = seat.cards[i];
                
                // Flip
                int top = cardTop;
                if (card.faceUp) {
                	top = cardTop;
                	if (card.flipSpeed > 0) 
                	{
                		// flipDelay counts the paints for which the card stays flat before
                		// lifting.
                		if (card.flipDelay > 0) 
                		{
                			card.flipDelay--;
                		} 
                		else 
                		{
                			// Lift is recomputed from cardTop on every paint. Starting at speed 1,
                			// the lifts are 1, 4, 7, 10, 7, 4 and 1; the state turns to 1 as speed
                			// reaches 10, and the animation stops once speed falls to -2.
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

                    // The shadow image is drawn one pixel down and right, before the card face
                    // covers it.
                    drawImageRotated(cardLeft+1,top+1,34,card.flipState, 0);
                    drawImageRotated(cardLeft,top,5,card.flipState, 0);
                    
                    if (card.flipState == 1) {
                            int rankImage = 2;
                            // Suits 0 and 1 use rank image 3, and suits 2 and 3 use rank image 2.
                            if (card.suitOffset == 13 || card.suitOffset == 0) rankImage = 3;
                            drawImageRotated(cardLeft+1,top+2,rankImage,card.rank,0);
                            drawImageRotated(cardLeft+8,top+20,4,card.suit,0);
                    }                    
                }
                
                // Draws a numbered marker above each face-up card while a redeal is pending.
                if (seat.redealPending==1) {
                    Image marker = getImage(39);
                    // Centres the marker over the card, cardWidth wide, and draws
                    // the card's one-based position in it.
                    int markerX = cardLeft + (CasinoGame.cardWidth/2)-(marker.getWidth()/2);
                    int markerY = cardTop - marker.getHeight();                    
                    drawImage(markerX,markerY,39,0);
            		graphics.setColor(0, 0, 0);
                    graphics.drawString("" + cardNumber, markerX+4, markerY-1, 0);
                }
			}                               
		}	
		
		// Dealer button
		if (seat.isDealer) {
			// Drawn at x offset 123, to the right of the 100-pixel clip set above.
			drawImage(seat.currentX+123,seat.currentY+25,31,0);			
		}		
	}
	
	public static void setCardCursor(int cardCursor) {
		TableRenderer.cardCursor = cardCursor;
	}
	
	public static int getCardCursor() {
		return cardCursor;
	}
}
