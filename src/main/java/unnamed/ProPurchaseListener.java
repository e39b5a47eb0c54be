/*
 * Purchase result handler. When a purchase succeeds for this app's own package name, it stores
 * "ispro" as the string "true" and refreshes the inventory. All other results are ignored.
 */
package unnamed;

import com.calsano.applock.MainActivity;

public final class ProPurchaseListener implements DetailedResultListener {
    private MainActivity activity;

    public ProPurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(OperationResult result, PurchaseDetails purchase) {
        if (result.isSuccess() && purchase.packageName.equals("com.calsano.applock")) {
            MainActivity.getPrefs(this.activity).putString("ispro", "true");
            MainActivity.refreshInventory(this.activity);
        }

    }
}
