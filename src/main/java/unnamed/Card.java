/*
 * Represents one playing card as a number; Deck builds values 0 to 51, rank comes from value % 13
 * and suit from value / 13. For example, value 25 gives rank 14 and suit 1, printed as "A of S".
 */
package unnamed;

final class Card {
   int value;

   public Card(int value) {
      this.value = value;
   }

   public final String toString() {
      String text = "";
      switch(this.getRank()) {
      case 11:
         text = text + "J";
         break;
      case 12:
         text = text + "Q";
         break;
      case 13:
         text = text + "K";
         break;
      case 14:
         text = text + "A";
         break;
      default:
         text = text + this.getRank();
      }

      text = text + " of ";
      switch(this.value / 13) {
      case 0:
         text = text + "C";
         break;
      case 1:
         text = text + "S";
         break;
      case 2:
         text = text + "D";
         break;
      case 3:
         text = text + "H";
      }

      return text;
   }

   public final int getRank() {
      // Ranks run from 2 to 14, where 11 to 14 print as J, Q, K and A.
      return this.value % 13 + 2;
   }

}
