/*
 * Stores the result of the purchase inventory query in settings: "ispro" becomes "true" when the
 * inventory has SKU details for the fixed product id, and "false" otherwise.
 */
package unnamed;

import com.calsano.applock.MainActivity;

public final class ProStatusListener implements InventoryListener {
    private MainActivity activity;

    public ProStatusListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onInventory(Inventory inventory) {
        if (inventory.hasSkuDetails("com.calsano.applock")) {
            MainActivity.getPrefs(this.activity).setSetting("ispro", "true");
        } else if (!inventory.hasSkuDetails("com.calsano.applock")) {
            MainActivity.getPrefs(this.activity).setSetting("ispro", "false");
        }
    }
}
