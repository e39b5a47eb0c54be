/*
 * Runnable that queries the inventory through BillingHelper, then hands the outcome back on the
 * given Handler's thread. A ResultException replaces the default success result and leaves the
 * inventory null.
 */
package unnamed;

import android.os.Handler;

import java.util.List;

public final class InventoryRefreshTask implements Runnable {

    private BillingHelper helper;
    private boolean forceRefresh;
    private List skus;
    final InventoryListener listener;
    private Handler handler;

    public InventoryRefreshTask(BillingHelper helper, boolean forceRefresh, List skus, InventoryListener listener, Handler handler) {
        this.helper = helper;
        this.forceRefresh = forceRefresh;
        this.skus = skus;
        this.listener = listener;
        this.handler = handler;
    }

    public final void run() {
      
        OperationResult result = new OperationResult(0, "Inventory refresh successful.");
        Inventory inv = null;
        try {
            inv = helper.queryInventory(forceRefresh, skus);
        } 
        catch (ResultException ex) {
            result = ex.result;
        }

        // endRefresh runs whether or not the query threw a ResultException, and before anything is
        // delivered.
        helper.endRefresh();
        // Nothing is posted once the helper is disposed, or when no listener was given.
        if (!helper.disposed) {
            if (listener != null) {
                handler.post(new ResultDeliveryTask(this, result, inv));
            }
        }
        
    }
}
