/*
 * Tracks the credit balance and the current bet, starting from the value stored in setting 253.
 * increaseBet and maxBet set the bet, payout settles it against a Hand code, and showCredits draws
 * the balance and the stake.
 */
package unnamed;

final class Wallet {
   public int credits = SettingStore.getSetting((short)253);
   public int bet = 0;

   static {
      int[] payouts = new int[]{0, 0, 0, 250, 50, 7, 5, 20, 4, 2, 1, 0, 0, 0, 3};
   }

   public Wallet() {
   }

   public final int getBet() {
      return this.bet;
   }

   public final int payout(int handRank) {
      int winnings;
      int placedBet = this.bet;
      // The bet is taken out only when settling, so until then the display subtracts it from
      // credits instead.
      this.credits -= this.bet;
      int multiplier = 0;
      if(handRank == 57) {
         multiplier = 250;
      }

      if(handRank == 45) {
         multiplier = 50;
      }

      if(handRank == 113) {
         multiplier = 7;
      }

      if(handRank == 116) {
         multiplier = 5;
      }

      if(handRank == 114) {
         multiplier = 20;
      }

      if(handRank == 46) {
         multiplier = 4;
      }

      if(handRank == 39) {
         multiplier = 2;
      }

      if(handRank == 108) {
         multiplier = 1;
      }

      if(handRank == 43) {
         multiplier = 3;
      }

      // For example, a bet of 3 on two pair (39, multiplier 2) takes off 3 and adds back 6, a net
      // gain of 3; the method returns 6.
      this.credits += this.bet * multiplier;
      this.bet = 0;
      if(multiplier > 0) {
         MidiPlayer.getInstance().playSound(2);
      } else {
         MidiPlayer.getInstance().playSound(1);
      }

      // A royal flush on the maximum bet pays a flat 5000
      if(placedBet == 5 && handRank == 57) {
         // The normal 5 × 250 = 1250 was already added, and 3750 more makes the payment 5000, for
         // a net gain of 4995.
         this.credits = this.credits + 3750;
         winnings = 5000;
      } else {
         winnings = placedBet * multiplier;
      }

      return winnings;
   }

   public final void increaseBet() {
      // The bet can rise by 1 up to 5, or up to the credits if fewer, and the step after that
      // resets it to 0. For example, with 3 credits the bet goes 1, 2, 3, then 0.
      if(this.credits > this.bet - 1) {
         ++this.bet;
         if(this.bet == 6 || this.bet == this.credits + 1) {
            this.bet = 0;
         }
      }

   }

   public final void maxBet() {
      // The bet is the smaller of 5 and the credits.
      if(this.credits >= 5) {
         this.bet = 5;
      } else {
         this.bet = this.credits;
      }

   }

   public final void showCredits() {
      ScreenRenderer.drawNumber(this.credits - this.bet, 21);
      ScreenRenderer.drawNumber(this.bet, 122);
   }
}
