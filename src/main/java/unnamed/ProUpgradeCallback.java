/*
 * Positive-button callback for the drawer's pro-feature dialog. It starts the purchase flow on the
 * owning listener's MainActivity, reached through that listener's package-visible field.
 */
package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calsano.applock.MainActivity;

final class ProUpgradeCallback implements MaterialDialog.SingleButtonCallback {
   private DrawerItemClickListener owner;

   ProUpgradeCallback(DrawerItemClickListener owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(MaterialDialog dialog, DialogAction action) {
      MainActivity.launchPurchase(this.owner.activity);
   }
}
