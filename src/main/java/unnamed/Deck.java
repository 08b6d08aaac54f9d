/*
 * Holds the 52 cards and one shared dealing order; shuffle rebuilds the order and resets the
 * position, and drawCard deals from it in sequence.
 */
package unnamed;

import java.util.Random;

final class Deck {
   private static int[] dealOrder;
   private static int deckPos;
   private static Random rng = new Random();
   private Card[] cards;

   public Deck() {
      this.cards = new Card[52];

      for(int index = 0; index < this.cards.length; ++index) {
         this.cards[index] = new Card(index);
      }

      shuffle();
   }

   public static void shuffle() {
      // dealOrder[] holds card indices in dealing order, and deckPos is the next one to deal.
      dealOrder = new int[52];
      deckPos = 0;

      for(int index = 0; index < 52; ++index) {
         dealOrder[index] = 0;
      }

      for(int card = 0; card < 52; ++card) {
         // Math.abs keeps the remainder of a negative nextInt in 0..51.
         int position = Math.abs(rng.nextInt() % 52);
         if(dealOrder[position] == 0) {
            dealOrder[position] = card;
         } else {
            // A taken slot makes this card retry. Empty is marked by 0, so card 0's slot still
            // looks free; cards 1 to 51 fill 51 distinct slots, and the slot left over keeps 0.
            --card;
         }
      }

   }

   public final Card drawCard() {
      ++deckPos;
      return this.cards[dealOrder[deckPos - 1]];
   }
}
