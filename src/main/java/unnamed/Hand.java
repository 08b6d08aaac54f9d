/*
 * Holds a five-card poker hand drawn from a shared Deck and scores it as a numeric code. evaluate
 * caches the code until redeal, which reshuffles the deck and draws five new cards. replaceCard
 * draws the next card from the same shuffle, so a replacement never repeats a dealt card.
 * renderHand draws only the first shownCards cards, a static counter that the round logic raises
 * one card at a time. Wallet.payout maps each code to a multiplier, and the round logic also shows
 * the code as a status message id.
 */
package unnamed;

public final class Hand {
   private Card[] cards;
   private int handRank;
   /**
    * Shared by every Hand; redeal sets it to 0 and RoundController raises it to 5 as the cards are
    * revealed.
    */
   public static int shownCards = 0;
   private boolean evaluated;
   private static Deck deck;

   public Hand() {
      this.cards = new Card[5];
      this.handRank = 0;
      this.evaluated = false;
      deck = new Deck();

      for(int index = 0; index < 5; ++index) {
         this.cards[index] = deck.drawCard();
      }

   }

   /**
    * Codes: 114 four of a kind, 113 full house, 57 ace-high straight flush, 45 other straight
    * flush, 116 flush, 46 straight, 43 three of a kind, 39 two pair, 108 pair of J or higher, 89
    * lower pair, 0 nothing.
    */
   public final int evaluate() {
      if(this.evaluated) {
         return this.handRank;
      } else {
         this.evaluated = true;
         int matchCount = 1;
         int hasPair = 0;
         int highPair = 0;
         int pairCount = 0;
         int matchRank = 0;
         int lastPairRank = 0;
         boolean hasThree = false;
         boolean isFlush = true;
         boolean[] ranksPresent = new boolean[15];

         int i;
         for(i = 0; i < 15; ++i) {
            ranksPresent[i] = false;
         }

         // For each card i, matchCount ends as 1 plus the number of other cards of the same rank.
         // For example, one pair gives 2 for both of its cards.
         for(i = 0; i < 5; ++i) {
            for(int j = 0; j < 5; ++j) {
               if(i != j) {
                  if(this.cards[i].getRank() == this.cards[j].getRank()) {
                     ++matchCount;
                     matchRank = this.cards[i].getRank();
                     if(this.cards[i].getRank() > 10) {
                        highPair = 1;
                     }
                  }

                  if(this.cards[i].value / 13 != this.cards[j].value / 13) {
                     isFlush = false;
                  }
               }
            }

            if(matchCount == 2) {
               // Both cards of a pair report matchCount 2; lastPairRank stops the second one from
               // counting again. A card without a match leaves lastPairRank unchanged, so this
               // still works when the two cards are not next to each other.
               if(matchRank != lastPairRank) {
                  hasPair = 1;
                  ++pairCount;
                  if(pairCount == 2) {
                     return this.handRank = 39;
                  }
               }

               lastPairRank = matchRank;
            }

            if(matchCount == 3) {
               hasThree = true;
            }

            if(matchCount == 4) {
               return this.handRank = 114;
            }

            // Checked after every card, so a full house returns as soon as both a pair and a
            // triple have been seen, whichever comes first.
            if(hasPair != 0 && hasThree) {
               return this.handRank = 113;
            }

            matchCount = 1;
         }

         if(hasThree) {
            return this.handRank = 43;
         } else if(highPair != 0) {
            return this.handRank = 108;
         } else {
            // An ace also counts as rank 1 for a low straight
            for(i = 0; i < 5; ++i) {
               ranksPresent[this.cards[i].getRank()] = true;
               if(this.cards[i].getRank() == 14) {
                  ranksPresent[1] = true;
               }
            }

            int run = 0;

            // Counts consecutive ranks present. For example, A-2-3-4-5 reaches a run of 5 at i =
            // 5, and 10-J-Q-K-A reaches it at i = 14, which marks the royal case.
            for(i = 1; i < 15; ++i) {
               if(ranksPresent[i]) {
                  ++run;
               } else {
                  run = 0;
               }

               if(run == 5) {
                  if(i == 14 && isFlush) {
                     return this.handRank = 57;
                  }

                  return this.handRank = isFlush ? 45 : 46;
               }
            }

            // A flush or straight cannot hold a pair, because the deck has one card of each rank
            // and suit, so checking the pair last loses nothing.
            return this.handRank = isFlush ? 116 : (hasPair != 0 ? 89 : 0);
         }
      }
   }

   public final void redeal() {
      shownCards = 0;
      this.cards = new Card[5];
      Deck.shuffle();
      this.evaluated = false;
      this.handRank = 0;

      for(int index = 0; index < 5; ++index) {
         this.cards[index] = deck.drawCard();
      }

   }

   public final void renderHand() {
      for(int index = 0; index < shownCards; ++index) {
         Card card = this.cards[index];
         // Values below 26 are suits 0 and 1 (C and S in Card.toString) and choose frame set 0 and
         // image 2; the others choose set 1 and image 14. Each card is 47 pixels to the right of
         // the last.
         ScreenRenderer.drawFrame(3 + index * 47, 66, 3, card.value < 26 ? 0 : 1);
         ScreenRenderer.drawFrame(6 + index * 47, 67, card.value < 26 ? 2 : 14, card.getRank() - 2);
         ScreenRenderer.drawFrame(10 + index * 47, 100, 15, card.value / 13);
      }

   }

   public final void replaceCard(int index) {
      this.cards[index] = deck.drawCard();
   }
}
